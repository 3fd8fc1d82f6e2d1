/*
 * Gson target for a response that carries a status string, a message and a list of activity
 * entries. Each @SerializedName binds a field to its exact upper-case JSON key, so renaming a Java
 * field is harmless but changing an annotation string breaks parsing. Gson fills the private
 * fields by reflection, which is why the outer class needs only getters. Any key absent from the
 * JSON leaves its field null, and an absent list stays null rather than empty.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppointmentModelRes
{
    /**
     * Null when the response has no X_ACTIVITY_LIST key, so callers must check before iterating.
     */
    @SerializedName("X_ACTIVITY_LIST")
    @Expose
    private List<XActivityListEntity> xActivityList;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_STS")
    @Expose
    private String xSts;

    public List<XActivityListEntity> getXActivityList()
    {
        return xActivityList;
    }

    public String getXMsg()
    {
        return xMsg;
    }

    public String getXSts()
    {
        return xSts;
    }

    /**
     * One entry of X_ACTIVITY_LIST, static so Gson can create it without an outer instance. All
     * values, including those whose keys hint at dates, times or ids, arrive as raw strings with
     * no parsing.
     */
    public static class XActivityListEntity
    {
        @SerializedName("X_NOTITIME")
        @Expose
        private String xNotitime;

        @SerializedName("X_ACCSTS")
        @Expose
        private String xAccsts;
        @SerializedName("X_FAVSTS")
        @Expose
        private String xFavsts;
        @SerializedName("X_TIME")
        @Expose
        private String xTime;
        @SerializedName("X_DATE")
        @Expose
        private String xDate;
        @SerializedName("X_MOBILE")
        @Expose
        private String xMobile;
        @SerializedName("X_DESC")
        @Expose
        private String xDesc;
        @SerializedName("X_TITLE")
        @Expose
        private String xTitle;
        @SerializedName("X_TYPNAME")
        @Expose
        private String xTypname;
        @SerializedName("X_TYPEID")
        @Expose
        private String xTypeid;
        @SerializedName("X_CREATENAME")
        @Expose
        private String xCreatename;
        @SerializedName("X_CREATED")
        @Expose
        private String xCreated;
        @SerializedName("X_AID")
        @Expose
        private String xAid;

        /**
         * The only getter in this entity spelled with a lower-case x, and xNotitime is the only
         * field here with a setter, so it alone can be overwritten after parsing.
         */
        public String getxNotitime()
        {
            return xNotitime;
        }

        public void setxNotitime(String xNotitime)
        {
            this.xNotitime = xNotitime;
        }

        public String getXAccsts()
        {
            return xAccsts;
        }

        public String getXFavsts()
        {
            return xFavsts;
        }

        public String getXTime()
        {
            return xTime;
        }

        public String getXDate()
        {
            return xDate;
        }

        public String getXMobile()
        {
            return xMobile;
        }

        public String getXDesc()
        {
            return xDesc;
        }

        public String getXTitle()
        {
            return xTitle;
        }

        public String getXTypname()
        {
            return xTypname;
        }

        public String getXTypeid()
        {
            return xTypeid;
        }

        public String getXCreatename()
        {
            return xCreatename;
        }

        public String getXCreated()
        {
            return xCreated;
        }

        public String getXAid()
        {
            return xAid;
        }
    }
}
