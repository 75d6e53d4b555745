/*
 * Holds a contact's name and ID, plus a check flag that starts false and is the only field that
 * can change.
 */
package com.melvivan.android.bean;

public class ContactItemBean
{
    private String userName;
    private String userId;
    private boolean isCheck;
    
    public ContactItemBean(String userName, String userId)
    {
        super();
        this.userName = userName;
        this.userId = userId;
        this.isCheck = false;
    }
    
    public String getUserName()
    {
        return userName;
    }
    
    public String getUserId()
    {
        return userId;
    }

    public void setCheck(boolean isCheck)
    {
        this.isCheck = isCheck;
    }

    public boolean isCheck()
    {
        return isCheck;
    }
    
}
