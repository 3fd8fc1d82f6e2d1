package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of versioncheck.php: the latest published version name, and "y" when updating is
 * required (the update prompt can't be dismissed) or "n".
 */
public class VersionModel
{
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("key")
    @Expose
    private String key;

    public String getVersion()
    {
        return version;
    }

    public String getKey()
    {
        return key;
    }
}
