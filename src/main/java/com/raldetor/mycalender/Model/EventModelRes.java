/*
 * Gson target for a response with a status, a message and X_EVENT_LIST, a list of entries carrying
 * contact keys and dates. Each field is bound to its upper-case JSON key by @SerializedName and
 * filled by reflection; keys missing from the JSON leave fields null, the list included. Unlike
 * the other list responses, the entries here expose a setter for every field, so they can be
 * edited after parsing.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventModelRes
{
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    /**
     * The list getter is spelled getxEventList with a lower-case x, so callers must use that exact
     * name.
     */
    @SerializedName("X_EVENT_LIST")
    @Expose
    private List<XEventListEntity> xEventList;
    @SerializedName("X_STS")
    @Expose
    private String xSts;

    public String getXMsg()
    {
        return xMsg;
    }

    public List<XEventListEntity> getxEventList()
    {
        return xEventList;
    }

    public String getXSts()
    {
        return xSts;
    }

    /**
     * Static so Gson can build each element without an enclosing EventModelRes; its fields mirror
     * EvenDBModel one for one.
     */
    public static class XEventListEntity
    {
        /**
         * Raw string from X_NOTIFY; no parsing or default value is applied.
         */
        @SerializedName("X_NOTIFY")
        @Expose
        private String xNotify;

        @SerializedName("X_ANNIDATE")
        @Expose
        private String xAnnidate;
        @SerializedName("X_BIRTH")
        @Expose
        private String xBirth;
        @SerializedName("X_EMAIL")
        @Expose
        private String xEmail;
        @SerializedName("X_MOBILE")
        @Expose
        private String xMobile;
        @SerializedName("X_NAME")
        @Expose
        private String xName;
        @SerializedName("X_EID")
        @Expose
        private String xEid;

        public String getxNotify()
        {
            return xNotify;
        }

        public void setxNotify(String xNotify)
        {
            this.xNotify = xNotify;
        }

        public String getxAnnidate()
        {
            return xAnnidate;
        }

        public void setxAnnidate(String xAnnidate)
        {
            this.xAnnidate = xAnnidate;
        }

        public String getxBirth()
        {
            return xBirth;
        }

        public void setxBirth(String xBirth)
        {
            this.xBirth = xBirth;
        }

        public String getxEmail()
        {
            return xEmail;
        }

        public void setxEmail(String xEmail)
        {
            this.xEmail = xEmail;
        }

        public String getxMobile()
        {
            return xMobile;
        }

        public void setxMobile(String xMobile)
        {
            this.xMobile = xMobile;
        }

        public String getxName()
        {
            return xName;
        }

        public void setxName(String xName)
        {
            this.xName = xName;
        }

        public String getxEid()
        {
            return xEid;
        }

        public void setxEid(String xEid)
        {
            this.xEid = xEid;
        }
    }
}
