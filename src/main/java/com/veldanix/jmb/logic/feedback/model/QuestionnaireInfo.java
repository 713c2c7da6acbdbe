/*
 * Describes one questionnaire as four strings: an id, a type, its address and how it is presented.
 * The class holds no logic, so the showType rule is applied by whoever reads it, and a null
 * showType does not equal "1".
 */
package com.veldanix.jmb.logic.feedback.model;

import java.io.Serializable;

/**
 * 问卷调查.
 */
public class QuestionnaireInfo implements Serializable {

    private String id;
    private String type;
    private String url;
    /**
     * "1" 只显示问卷入口，其他值弹出问卷.
     */
    private String showType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
