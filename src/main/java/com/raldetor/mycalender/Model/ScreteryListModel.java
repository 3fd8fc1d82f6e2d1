/*
 * Gson target for a reply holding X_MSG, X_STS and X_SECRETARY_LIST, keyed exactly like
 * AsistantModelRes. The two classes parse the same JSON shape into distinct types, so a list from
 * one cannot be passed where the other's entity type is expected. Absent keys, the list included,
 * leave fields null.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreteryListModel
{

    /**
     * Null rather than empty when the key is missing.
     */
    @SerializedName("X_SECRETARY_LIST")
    @Expose
    private List<XSecretaryListEntity> xSecretaryList;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_STS")
    @Expose
    private String xSts;


    public List<XSecretaryListEntity> getXSecretaryList() {
        return xSecretaryList;
    }


    public String getXMsg() {
        return xMsg;
    }

    public String getXSts() {
        return xSts;
    }


    /**
     * Static element type with seven string keys; only the password field has a setter, so
     * everything else is fixed once Gson fills it.
     */
    public static class XSecretaryListEntity {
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

        public void setxPassword(String xPassword)
        {
            this.xPassword = xPassword;
        }

        public String getXAnnidate() {
            return xAnnidate;
        }


        public String getXBirth() {
            return xBirth;
        }


        public String getXEmail() {
            return xEmail;
        }

        public String getXMobile() {
            return xMobile;
        }

        public String getXFullnm() {
            return xFullnm;
        }

        public String getXLineid() {
            return xLineid;
        }

    }

}
