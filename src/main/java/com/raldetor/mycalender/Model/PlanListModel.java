/*
 * Gson target for a reply with a status, a message and X_PLAN_LIST, whose entries each carry six
 * string keys such as X_PLID and X_PAMT. Both levels have only getters, so the objects are
 * read-only after parsing, and any absent key yields null.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanListModel
{

    @SerializedName("X_PLAN_LIST")
    @Expose
    private List<XPlanListEntity> xPlanList;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_STS")
    @Expose
    private String xSts;


    public List<XPlanListEntity> getXPlanList() {
        return xPlanList;
    }


    public String getXMsg() {
        return xMsg;
    }


    public String getXSts() {
        return xSts;
    }

    /**
     * Static element type; X_PAMT and X_ACTCNT are unparsed strings, so numeric use needs
     * conversion and a null check by the caller.
     */
    public static class XPlanListEntity {
        @SerializedName("X_PAMT")
        @Expose
        private String xPamt;
        @SerializedName("X_PLNAME")
        @Expose
        private String xPlname;
        @SerializedName("X_ACTCNT")
        @Expose
        private String xActcnt;
        @SerializedName("X_PLID")
        @Expose
        private String xPlid;
        @SerializedName("X_TYPEID")
        @Expose
        private String xTypeid;

        @SerializedName("X_ACTIVE")
        @Expose
        private String xActive;


        public String getXActive()
        {
            return xActive;
        }

        public String getXActcnt() {
            return xActcnt;
        }

        public String getXTypeid() {
            return xTypeid;
        }

        public String getXPamt() {
            return xPamt;
        }

        public String getXPlname() {
            return xPlname;
        }

        public String getXPlid() {
            return xPlid;
        }
    }

}
