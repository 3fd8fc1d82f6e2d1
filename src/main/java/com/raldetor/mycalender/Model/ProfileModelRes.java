/*
 * Read-only Gson target for a flat reply of user keys plus X_MSG/X_STS. Its keys are a subset of
 * those in DashboardDataModelRes, which adds X_PLAN, X_ACTICNT and the other X_PLAN keys; the two
 * are separate types, so data from one must be copied into the other by hand. Absent keys leave
 * fields null.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileModelRes {

    /**
     * Flag kept as a string, so callers compare text rather than a boolean.
     */
    @SerializedName("X_ACTIVE")
    @Expose
    private String xActive;


    @SerializedName("X_UROLE")
    @Expose
    private String xUrole;
    @SerializedName("X_EMAIL")
    @Expose
    private String xEmail;
    @SerializedName("X_MOBILE")
    @Expose
    private String xMobile;
    @SerializedName("X_DATEOFBIRTH")
    @Expose
    private String xDateofbirth;
    @SerializedName("X_ANNIDATE")
    @Expose
    private String xAnnidate;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    /**
     * X_UPHOTO is kept as the raw string received; nothing here fetches or validates it.
     */
    @SerializedName("X_UPHOTO")
    @Expose
    private String xUphoto;
    @SerializedName("X_UNAME")
    @Expose
    private String xUname;
    @SerializedName("X_STS")
    @Expose
    private String xSts;
    @SerializedName("X_UID")
    @Expose
    private String xUid;

    public String getXActive()
    {
        return xActive;
    }

    public String getXDateofbirth() {
        return xDateofbirth;
    }

    public String getXAnnidate() {
        return xAnnidate;
    }

    public String getXUrole() {
        return xUrole;
    }

    public String getXEmail() {
        return xEmail;
    }

    public String getXMobile() {
        return xMobile;
    }

    public String getXUphoto() {
        return xUphoto;
    }

    public String getXUname() {
        return xUname;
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
