/*
 * Gson target for a reply with X_MSG, X_STS and X_TYPE_LIST, each entry holding X_TID, X_TNAME and
 * its own X_STS. Fields are filled by reflection and are read-only afterwards; missing keys give
 * null.
 */
package com.raldetor.mycalender.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypeModelRes
{
    @SerializedName("X_TYPE_LIST")
    @Expose
    private List<XTypeListEntity> xTypeList;
    @SerializedName("X_MSG")
    @Expose
    private String xMsg;
    @SerializedName("X_STS")
    @Expose
    private String xSts;

    public List<XTypeListEntity> getXTypeList() {
        return xTypeList;
    }

    public String getXMsg() {
        return xMsg;
    }

    public String getXSts() {
        return xSts;
    }

    public static class XTypeListEntity {
        /**
         * Per-entry status, separate from the outer reply's xSts even though both read a key named
         * X_STS.
         */
        @SerializedName("X_STS")
        @Expose
        private String xSts;
        @SerializedName("X_TID")
        @Expose
        private String xTid;
        @SerializedName("X_TNAME")
        @Expose
        private String xTname;

        public String getXSts() {
            return xSts;
        }

        public String getXTname() {
            return xTname;
        }

        public String getXTid() {
            return xTid;
        }
    }
}
