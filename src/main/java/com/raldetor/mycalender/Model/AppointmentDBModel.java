/*
 * Mutable holder for ten string values describing one appointment record, with no JSON mapping or
 * validation of its own. Every field is public and also has a getter and setter that read or write
 * that same field, so code may use either route and both see the same value. Nothing is set at
 * construction, so each field stays null until a setter or a direct assignment fills it.
 */
package com.raldetor.mycalender.Model;

public class AppointmentDBModel
{
    /**
     * Identifier kept as a String like every other field, so any numeric parsing or ordering is
     * left to callers.
     */
    public String X_ID;

    public String X_P_CL_NO;

    public String X_P_TEXT;

    public String X_P_TIME;

    public String X_P_TYPE;

    public String X_P_NT_AS;

    public String X_P_FVRTS;

    public String X_P_DESC;

    /**
     * Date and time are stored as two separate unparsed strings; this class never checks their
     * format or combines them.
     */
    public String X_P_DATE;

    public String X_P_STUS;


    public String getX_ID()
    {
        return X_ID;
    }

    public void setX_ID(String X_ID)
    {
        this.X_ID = X_ID;
    }

    public String getX_P_DATE() {
        return X_P_DATE;
    }

    public void setX_P_DATE(String X_P_DATE) {
        this.X_P_DATE = X_P_DATE;
    }

    public String getX_P_TIME()
    {
        return X_P_TIME;
    }

    public void setX_P_TIME(String X_P_TIME)
    {
        this.X_P_TIME = X_P_TIME;
    }

    public String getX_P_NT_AS()
    {
        return X_P_NT_AS;
    }

    public void setX_P_NT_AS(String X_P_NT_AS)
    {
        this.X_P_NT_AS = X_P_NT_AS;
    }

    public String getX_P_TYPE()
    {
        return X_P_TYPE;
    }

    public void setX_P_TYPE(String X_P_TYPE)
    {
        this.X_P_TYPE = X_P_TYPE;
    }

    public String getX_P_TEXT()
    {
        return X_P_TEXT;
    }

    public void setX_P_TEXT(String X_P_TEXT)
    {
        this.X_P_TEXT = X_P_TEXT;
    }

    public String getX_P_DESC()
    {
        return X_P_DESC;
    }

    public void setX_P_DESC(String X_P_DESC)
    {
        this.X_P_DESC = X_P_DESC;
    }

    public String getX_P_CL_NO()
    {
        return X_P_CL_NO;
    }

    public void setX_P_CL_NO(String X_P_CL_NO)
    {
        this.X_P_CL_NO = X_P_CL_NO;
    }

    public String getX_P_FVRTS()
    {
        return X_P_FVRTS;
    }

    public void setX_P_FVRTS(String X_P_FVRTS)
    {
        this.X_P_FVRTS = X_P_FVRTS;
    }

    public String getX_P_STUS()
    {
        return X_P_STUS;
    }

    public void setX_P_STUS(String X_P_STUS)
    {
        this.X_P_STUS = X_P_STUS;
    }
}
