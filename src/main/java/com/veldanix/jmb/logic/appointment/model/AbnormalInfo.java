/*
 * Mutable bean for one abnormal-reaction record. It is not Serializable, so it cannot travel as a
 * Serializable extra. Every date and flag is kept as text, and the bean does no parsing,
 * validation or ordering of its own.
 */
package com.veldanix.jmb.logic.appointment.model;

import java.util.List;

/**
 * 异常反应记录：列表项与详情共用，详情另有图片与往来留言。
 */
public class AbnormalInfo {

    private String abnormal_id;
    private String child_name;
    private String age;
    private String vaccine_name;
    private String jz_date;
    private String find_date;
    private String jz_site;
    private String jz_reaction;
    private String other_reaction;
    private String reply_flag;
    private String reply_type;
    /**
     * The getters for this list and for chatContentList return the stored list itself, so a
     * caller's changes show up in this record.
     */
    private List<String> images;
    private List<ChatContent> chatContentList;

    public String getAbnormal_id() {
        return abnormal_id;
    }

    public void setAbnormal_id(String abnormal_id) {
        this.abnormal_id = abnormal_id;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getVaccine_name() {
        return vaccine_name;
    }

    public void setVaccine_name(String vaccine_name) {
        this.vaccine_name = vaccine_name;
    }

    public String getJz_date() {
        return jz_date;
    }

    public void setJz_date(String jz_date) {
        this.jz_date = jz_date;
    }

    public String getFind_date() {
        return find_date;
    }

    public void setFind_date(String find_date) {
        this.find_date = find_date;
    }

    public String getJz_site() {
        return jz_site;
    }

    public void setJz_site(String jz_site) {
        this.jz_site = jz_site;
    }

    public String getJz_reaction() {
        return jz_reaction;
    }

    public void setJz_reaction(String jz_reaction) {
        this.jz_reaction = jz_reaction;
    }

    public String getOther_reaction() {
        return other_reaction;
    }

    public void setOther_reaction(String other_reaction) {
        this.other_reaction = other_reaction;
    }

    public String getReply_flag() {
        return reply_flag;
    }

    public void setReply_flag(String reply_flag) {
        this.reply_flag = reply_flag;
    }

    public String getReply_type() {
        return reply_type;
    }

    public void setReply_type(String reply_type) {
        this.reply_type = reply_type;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<ChatContent> getChatContentList() {
        return chatContentList;
    }

    public void setChatContentList(List<ChatContent> chatContentList) {
        this.chatContentList = chatContentList;
    }

    /**
     * A non-static inner class, so code outside needs an AbnormalInfo instance to construct one,
     * written as outer.new ChatContent().
     */
    public class ChatContent {
        private String send_content;
        /**
         * Kept as text, so sorting messages by time requires parsing this value first.
         */
        private String send_time;
        private String send_type;
        private String send_user;

        public String getSend_content() {
            return send_content;
        }

        public void setSend_content(String send_content) {
            this.send_content = send_content;
        }

        public String getSend_time() {
            return send_time;
        }

        public void setSend_time(String send_time) {
            this.send_time = send_time;
        }

        public String getSend_type() {
            return send_type;
        }

        public void setSend_type(String send_type) {
            this.send_type = send_type;
        }

        public String getSend_user() {
            return send_user;
        }

        public void setSend_user(String send_user) {
            this.send_user = send_user;
        }
    }
}
