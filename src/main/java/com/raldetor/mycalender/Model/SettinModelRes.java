/*
 * Plain mutable holder of five string values with public fields, matching getters and setters, and
 * no Gson annotations; if a default Gson parses it, the JSON keys must equal field names such as
 * X_P_TIME exactly.
 */
package com.raldetor.mycalender.Model;

public class SettinModelRes
{
    public String X_ID;

    /**
     * Stored as text with no format check.
     */
    public String X_P_TIME;

    public String X_P_TONE;

    public String X_P_BDATE;

    public String X_P_ANV;

    public String getX_ID()
    {
        return X_ID;
    }

    public void setX_ID(String X_ID)
    {
        this.X_ID = X_ID;
    }

    public String getX_P_TIME()
    {
        return X_P_TIME;
    }

    public void setX_P_TIME(String X_P_TIME)
    {
        this.X_P_TIME = X_P_TIME;
    }

    public String getX_P_TONE()
    {
        return X_P_TONE;
    }

    public void setX_P_TONE(String X_P_TONE)
    {
        this.X_P_TONE = X_P_TONE;
    }

    public String getX_P_BDATE()
    {
        return X_P_BDATE;
    }

    public void setX_P_BDATE(String X_P_BDATE)
    {
        this.X_P_BDATE = X_P_BDATE;
    }

    public String getX_P_ANV()
    {
        return X_P_ANV;
    }

    public void setX_P_ANV(String X_P_ANV)
    {
        this.X_P_ANV = X_P_ANV;
    }
}
