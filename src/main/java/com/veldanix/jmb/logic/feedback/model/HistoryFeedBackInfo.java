/*
 * Holds one earlier feedback entry for a child: who the child is, what was written and how the
 * station was rated, which vaccination it refers to, and when and how it was answered. Every field
 * is a String with a plain getter and setter and no checks, so dates and times stay as text, and
 * any sorting or formatting must parse them. Implementing Serializable lets an entry be placed in
 * an Android Bundle or Intent extra.
 */
package com.veldanix.jmb.logic.feedback.model;

import java.io.Serializable;

public class HistoryFeedBackInfo implements Serializable
{
    private String child_name;          //宝宝名字
    private String child_code;          //宝宝id
    private String feedback_content;    //反馈内容
    private String child_type;          //宝宝类型
    private String station_evaluate;    //接种点评价
    private String jz_date;             //接种日期
    private String jz_vaccine;          //接种疫苗
    private String create_time;         //反馈时间
    /**
     * reply_time and reply_content stay null until set, so an entry that was never given a reply
     * has both null.
     */
    private String reply_time;          //回复时间
    private String reply_content;       //回复内容

    public String getChild_name()
    {
        return child_name;
    }

    public void setChild_name(String child_name)
    {
        this.child_name = child_name;
    }

    public String getChild_code()
    {
        return child_code;
    }

    public void setChild_code(String child_code)
    {
        this.child_code = child_code;
    }

    public String getFeedback_content()
    {
        return feedback_content;
    }

    public void setFeedback_content(String feedback_content)
    {
        this.feedback_content = feedback_content;
    }

    public String getChild_type()
    {
        return child_type;
    }

    public void setChild_type(String child_type)
    {
        this.child_type = child_type;
    }

    public String getStation_evaluate()
    {
        return station_evaluate;
    }

    public void setStation_evaluate(String station_evaluate)
    {
        this.station_evaluate = station_evaluate;
    }

    public String getJz_date()
    {
        return jz_date;
    }

    public void setJz_date(String jz_date)
    {
        this.jz_date = jz_date;
    }

    public String getJz_vaccine()
    {
        return jz_vaccine;
    }

    public void setJz_vaccine(String jz_vaccine)
    {
        this.jz_vaccine = jz_vaccine;
    }

    public String getCreate_time()
    {
        return create_time;
    }

    public void setCreate_time(String create_time)
    {
        this.create_time = create_time;
    }

    public String getReply_time()
    {
        return reply_time;
    }

    public void setReply_time(String reply_time)
    {
        this.reply_time = reply_time;
    }

    public String getReply_content()
    {
        return reply_content;
    }

    public void setReply_content(String reply_content)
    {
        this.reply_content = reply_content;
    }
}
