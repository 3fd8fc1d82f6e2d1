/*
 * Reads a status and message from the keys XMSG and XSTS, without underscores, so a reply using
 * X_MSG and X_STS leaves both fields null.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonSucessModel
{
    @SerializedName("XMSG")
    @Expose
    private String xmsg;

    @SerializedName("XSTS")
    @Expose
    private String xsts;

    public String getXmsg()
    {
        return xmsg;
    }

    public String getXsts()
    {
        return xsts;
    }
}
