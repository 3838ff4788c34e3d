/*
 * Holds one book version record as four string fields with plain getters and setters, filled from
 * a database row by BookVersionMapper.
 */
package com.eltelix.edu.parent.model;

import java.io.Serializable;

public class BookVersionBean implements Serializable
{
    /**
     * Fixes the serialized form's version. Changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 3898448469343512300L;
    private String bookVersionId;
    private String bookName;
    private String bookRemark;
    /**
     * Kept as the raw text from storage, with no date parsing here.
     */
    private String createTime;
    public String getBookVersionId()
    {
        return bookVersionId;
    }
    public void setBookVersionId(String bookVersionId)
    {
        this.bookVersionId = bookVersionId;
    }
    public String getBookName()
    {
        return bookName;
    }
    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }
    public String getBookRemark()
    {
        return bookRemark;
    }
    public void setBookRemark(String bookRemark)
    {
        this.bookRemark = bookRemark;
    }
    public String getCreateTime()
    {
        return createTime;
    }
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
    
    
}
