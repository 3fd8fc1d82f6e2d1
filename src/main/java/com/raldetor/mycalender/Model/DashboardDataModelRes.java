/*
 * Gson target for a single flat response that combines user details, X_PLAN and related plan keys,
 * an activity count and the usual X_MSG/X_STS pair. Every value, counts and dates included, is
 * kept as an unparsed string, so callers do any numeric or date conversion and must handle null
 * when a key is absent. Only xPlan has a setter; every other field is set solely by Gson's
 * reflective fill.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardDataModelRes
 {
     /**
      * Count kept as a string; turning it into a number is up to the caller, and Integer.parseInt
      * would throw on null or non-digit text.
      */
     @SerializedName("X_ACTICNT")
     @Expose
     private String xActicnt;
    /**
     * The two X_PLAN date keys arrive as independent strings; nothing here checks their format or
     * that one precedes the other.
     */
    @SerializedName("X_PLANSDT")
    @Expose
    private String xPlansdt;

    @SerializedName("X_PLANEDT")
    @Expose
    private String xPlanedt;
    @SerializedName("X_PLANEXPFLG")
    @Expose
    private String xPlanexpflg;

    @SerializedName("X_ACTIVE")
    @Expose
    private String xActive;

    @SerializedName("X_PLAN")
    @Expose
    private String xPlan;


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

    /**
     * Lower-case x getter and setter pair, unlike the rest, so this is the one field code can
     * overwrite after parsing.
     */
    public String getxPlan() {
        return xPlan;
    }

    public void setxPlan(String xPlan) {
        this.xPlan = xPlan;
    }

    public String getXActive() {
        return xActive;
    }

    public String getXPlanexpflg()
    {
        return xPlanexpflg;
    }

    public String getXPlanedt()
    {
        return xPlanedt;
    }

    public String getXPlansdt()
    {
        return xPlansdt;
    }

    public String getXActicnt()
    {
        return xActicnt;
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
