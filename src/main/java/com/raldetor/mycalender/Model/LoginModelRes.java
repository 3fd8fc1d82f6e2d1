/*
 * Read-only Gson target for a reply holding X_TOKEN, X_UID, X_UROLE and other user keys beside the
 * X_MSG/X_STS pair. All eight fields are strings filled by reflection from their exact JSON keys
 * and left null when a key is missing.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginModelRes
{
    /**
     * Token kept verbatim as a string; nothing here trims or checks it.
     */
    @SerializedName("X_TOKEN")
    @Expose
    private String xToken;

    @SerializedName("X_MSG")
    @Expose
    private String xMsg;

    @SerializedName("X_STS")
    @Expose
    private String xSts;

    @SerializedName("X_UID")
    @Expose
    private String xUid;

    @SerializedName("X_UFNAME")
    @Expose
    private String xUfname;

    @SerializedName("X_UEML")
    @Expose
    private String xUeml;

    @SerializedName("X_UMOB")
    @Expose
    private String xUmob;

    @SerializedName("X_UROLE")
    @Expose
    private String xUrole;

    public String getXToken() {
        return xToken;
    }

    public String getXUrole() {
        return xUrole;
    }

    public String getXUmob() {
        return xUmob;
    }

    public String getXUeml() {
        return xUeml;
    }

    public String getXUfname() {
        return xUfname;
    }

    public String getXUid() {
        return xUid;
    }

    public String getXMsg() {
        return xMsg;
    }

    public String getXSts() {
        return xSts;
    }
}
