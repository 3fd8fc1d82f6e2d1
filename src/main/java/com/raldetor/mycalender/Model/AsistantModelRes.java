/*
 * Gson target for a response holding a status, a message and X_SECRETARY_LIST, a list of person
 * entries. Fields are filled by reflection from the named JSON keys and stay null when a key is
 * missing. Apart from the password setter, both classes are read-only once parsed.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AsistantModelRes
{
    @SerializedName("X_SECRETARY_LIST")
    @Expose
    private List<XSecretaryListEntity> xSecretaryList;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_STS")
    @Expose
    private String xSts;

    public List<XSecretaryListEntity> getXSecretaryList()
    {
        return xSecretaryList;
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
     * Static so Gson can build each list element on its own; its fields and key names match
     * ScreteryListModel.XSecretaryListEntity, yet the two are separate types and cannot be
     * assigned to each other.
     */
    public static class XSecretaryListEntity
    {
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
        @SerializedName("X_FULLNM")
        @Expose
        private String xFullnm;

        @SerializedName("X_PASSWORD")
        @Expose
        private String xPassword;
        @SerializedName("X_LINEID")
        @Expose
        private String xLineid;

        public String getxPassword()
        {
            return xPassword;
        }

        /**
         * Lets the parsed password value be replaced in place after Gson fills it.
         */
        public void setxPassword(String xPassword)
        {
            this.xPassword = xPassword;
        }

        public String getXAnnidate()
        {
            return xAnnidate;
        }

        public String getXBirth()
        {
            return xBirth;
        }

        public String getXEmail()
        {
            return xEmail;
        }

        public String getXMobile()
        {
            return xMobile;
        }

        public String getXFullnm()
        {
            return xFullnm;
        }

        public String getXLineid()
        {
            return xLineid;
        }
    }
}
