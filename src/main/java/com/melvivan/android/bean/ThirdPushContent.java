package com.melvivan.android.bean;

/**
 * Third-party push message: the id it is confirmed by and its text.
 */
public class ThirdPushContent
{
    private String id;
    private String content;
    
    /**
     * Both values are stored as given and have no setters, so they stay fixed.
     */
    public ThirdPushContent(String id, String content)
    {
        super();
        this.id = id;
        this.content = content;
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getContent()
    {
        return content;
    }
    
}
