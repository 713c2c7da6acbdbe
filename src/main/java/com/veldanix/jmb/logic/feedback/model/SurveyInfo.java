/*
 * Holds one survey entry: its code, the URL to open and whether it has been answered. is_answer is
 * kept as a String, so callers compare its text; unlike HistoryFeedBackInfo, the class is not
 * Serializable.
 */
package com.veldanix.jmb.logic.feedback.model;

public class SurveyInfo {
    private String survey_code;    //调查Code
    private String survey_url;    //调查URL
    private String is_answer;    //是否已作答

    public String getSurvey_code() {
        return survey_code;
    }

    public void setSurvey_code(String survey_code) {
        this.survey_code = survey_code;
    }

    public String getSurvey_url() {
        return survey_url;
    }

    public void setSurvey_url(String survey_url) {
        this.survey_url = survey_url;
    }

    public String getIs_answer() {
        return is_answer;
    }

    public void setIs_answer(String is_answer) {
        this.is_answer = is_answer;
    }
}
