/*
 * Read-only Gson target for a reply with X_MSG, X_STS and X_PASS; there are no setters, so the
 * fields change only through Gson's reflective fill and stay null for absent keys.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgetPasswordModel
{
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_PASS")
    @Expose
    private String xPass;
    @SerializedName("X_STS")
    @Expose
    private String xSts;

    public String getXMsg()
    {
        return xMsg;
    }

    public String getXPass() {
        return xPass;
    }

    public String getXSts() {
        return xSts;
    }
}
