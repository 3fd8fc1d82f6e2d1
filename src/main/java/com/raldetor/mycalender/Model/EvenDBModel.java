/*
 * Plain mutable holder with the same seven string fields as EventModelRes.XEventListEntity but no
 * Gson annotations, so a default Gson instance would match it only against JSON keys spelled like
 * the Java field names. The two types are unrelated, so values must be copied across field by
 * field; every field starts null.
 */
package com.raldetor.mycalender.Model;

public class EvenDBModel
{
    private String xNotify;
    private String xAnnidate;
    private String xBirth;
    private String xEmail;
    private String xMobile;
    private String xName;
    /**
     * Identifier stored as text, like every other field here.
     */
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
