/*
 * Builds requests for a child's vaccination feedback, surveys, feedback lists and common-problem
 * lists, and turns their replies into handler messages. Each request method puts its query values
 * into ContentValues and joins them with an AppConfig endpoint through StringUtils.buildUrl. It
 * stores that URL in a param map, adding a request_type for two of the requests, and sends it on a
 * new FeedBackTask tagged with a numeric request code. The task parses the reply into a
 * LogicResult and hands it back through onQueryComplete under the same code, where each code maps
 * to one success and one failure message. The short wrapper methods at the end only forward to
 * these request methods.
 */
package com.veldanix.jmb.logic.feedback.logic;

import android.content.ContentValues;
import android.os.Handler;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

public class FeedBackLogic extends BaseLogic implements
        AsyncQueryListener {

    /**
     * Each case follows one pattern. A Succeed response with a non-null result whose isSuccess is
     * true sends the success code with getData(). A Succeed response whose result reports failure
     * sends the failure code with the server message. Anything else, meaning a non-Succeed
     * response or a null result, sends the failure code alone or through sendFailureMessage. For
     * example, reqCode 1044 with a Succeed response and a result whose isSuccess is false and
     * whose message is "busy" ends in sendMessage(2087, "busy"). A code with no case sends nothing
     * from the switch.
     */
    @Override
    public void onQueryComplete(int reqCode, Response response) {
        // this request code is passed on as its own message without a result
        if (reqCode == 2019100910) {
            sendMessage(2019100910);
            return;
        }

        // There is no return here, so the switch still runs. Because the response is not Succeed,
        // it reaches the request's last branch, and a lost network yields -100 followed by that
        // request's failure message, for example -100 then 2085 for 1043.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }

        switch (reqCode) {
            case 1043: // children for vaccine feedback
                // The cast expects FeedBackTask to hand back a LogicResult or null for this code;
                // null is handled by the checks below.
                LogicResult lrOnlineFeedbackGetChildren = (LogicResult) response
                        .getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && lrOnlineFeedbackGetChildren != null
                        && lrOnlineFeedbackGetChildren.isSuccess()) {
                    sendMessage(2084, lrOnlineFeedbackGetChildren.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed
                        && lrOnlineFeedbackGetChildren != null
                        && !lrOnlineFeedbackGetChildren.isSuccess()) {
                    sendMessage(2085, lrOnlineFeedbackGetChildren.getMessage());
                } else {
                    // Reached for a non-Succeed response or a null result; the message carries no
                    // payload, so the receiver gets no server message in this case.
                    sendMessage(2085);
                }
                break;
            case 1044: // submit feedback
                LogicResult lrOnlineFeedbackSubmit = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineFeedbackSubmit != null && lrOnlineFeedbackSubmit.isSuccess()) {
                    sendMessage(2086, lrOnlineFeedbackSubmit.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineFeedbackSubmit != null && !lrOnlineFeedbackSubmit.isSuccess()) {
                    sendMessage(2087, lrOnlineFeedbackSubmit.getMessage());
                } else {
                    sendMessage(2087);
                }
                break;
            case 1045: // child survey
                LogicResult lrOnlineSurveySubmit = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineSurveySubmit != null && lrOnlineSurveySubmit.isSuccess()) {
                    sendMessage(2088, lrOnlineSurveySubmit.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineSurveySubmit != null && !lrOnlineSurveySubmit.isSuccess()) {
                    sendMessage(2089, lrOnlineSurveySubmit.getMessage());
                } else {
                    sendMessage(2089);
                }
                break;
            case 1210: // feedback list of a child
                LogicResult lrOnlineFeedbackGetChildFeedback = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineFeedbackGetChildFeedback != null && lrOnlineFeedbackGetChildFeedback.isSuccess()) {
                    sendMessage(2584, lrOnlineFeedbackGetChildFeedback.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrOnlineFeedbackGetChildFeedback != null && !lrOnlineFeedbackGetChildFeedback.isSuccess()) {
                    sendMessage(2585, lrOnlineFeedbackGetChildFeedback.getMessage());
                } else {
                    // This branch also runs when the result is null, so the value passed on may be
                    // null.
                    sendFailureMessage(2585, lrOnlineFeedbackGetChildFeedback);
                }
                break;
            case 1203: // common problems
                LogicResult lrGetCommonProblems = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetCommonProblems != null && lrGetCommonProblems.isSuccess()) {
                    sendMessage(2568, lrGetCommonProblems.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetCommonProblems != null && !lrGetCommonProblems.isSuccess()) {
                    sendMessage(2569, lrGetCommonProblems.getMessage());
                } else {
                    sendFailureMessage(2569, lrGetCommonProblems);
                }
                break;
            case 1198: // common problem types
                LogicResult lrGetCommonProblemsType = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetCommonProblemsType != null && lrGetCommonProblemsType.isSuccess()) {
                    sendMessage(2562, lrGetCommonProblemsType.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetCommonProblemsType != null && !lrGetCommonProblemsType.isSuccess()) {
                    sendMessage(2563, lrGetCommonProblemsType.getMessage());
                } else {
                    sendFailureMessage(2563, lrGetCommonProblemsType);
                }
                break;
            case 1208: // search common problems
                LogicResult lrSearchCommonProblems = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrSearchCommonProblems != null && lrSearchCommonProblems.isSuccess()) {
                    sendMessage(2580, lrSearchCommonProblems.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrSearchCommonProblems != null && !lrSearchCommonProblems.isSuccess()) {
                    sendMessage(2581, lrSearchCommonProblems.getMessage());
                } else {
                    sendFailureMessage(2581, lrSearchCommonProblems);
                }
                break;
            case 1202: // feedback list
                LogicResult lrGetFeedback = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetFeedback != null && lrGetFeedback.isSuccess()) {
                    sendMessage(2566, lrGetFeedback.getData());
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetFeedback != null && !lrGetFeedback.isSuccess()) {
                    sendMessage(2567, lrGetFeedback.getMessage());
                } else {
                    sendFailureMessage(2567, lrGetFeedback);
                }
                break;
            case 1093: // survey
                LogicResult lrGetSyQuestion = (LogicResult) response.getResult();
                if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetSyQuestion != null && lrGetSyQuestion.isSuccess()) {
                    // Unlike the other cases, the survey sends the whole LogicResult instead of
                    // getData(), so the receiver also gets the request type that FeedBackTask
                    // copied onto it.
                    sendMessage(2176, lrGetSyQuestion);
                } else if (response.getResponseCode() == Response.ResponseCode.Succeed && lrGetSyQuestion != null && !lrGetSyQuestion.isSuccess()) {
                    // The failure message also carries the whole result, with its message and
                    // request type, rather than getMessage().
                    sendMessage(2177, lrGetSyQuestion);
                } else {
                    sendFailureMessage(2177, lrGetSyQuestion);
                }
                break;
        }
    }

    /**
     * Asks for the vaccination data that a child's feedback is given on; FeedBackTask parses the
     * reply with parseReservation, and the outcome comes back as 2084 or 2085.
     */
    public void getChildFeedbackVaccine(String childCode) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.CHILD_FEEDBACK_VACCINE_URL, cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        // The request code ties three places together: this call, the matching case in
        // onQueryComplete and the parser case in FeedBackTask.fetchInBackground. Changing only one
        // of them leaves the reply unparsed or undelivered.
        feedBackTask.send(this, null, 1043, requestParam);
    }

    /**
     * pkCode is sent as reservation_code and evaluate as station_evaluate. Only the built URL goes
     * into the params, so all four values travel through buildUrl. The outcome arrives as 2086 or
     * 2087.
     */
    public void submitChildFeedback(String childCode, String pkCode, String feedbackContent, String evaluate) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);
        cv.put("reservation_code", pkCode);
        cv.put("feedback_content", feedbackContent);
        cv.put("station_evaluate", evaluate);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.SUBMIT_CHILD_FEEDBACK_URL, cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1044, requestParam);
    }

    /**
     * Fetches the survey for one child; the reply is parsed by parseChildSurvey and answered with
     * 2088 or 2089.
     */
    public void getChildSurvey(String childCode) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.CHILD_SURVEY_URL, cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1045, requestParam);
    }

    /**
     * The ContentValues stay empty, so the URL is the survey endpoint run through buildUrl with no
     * values. needUserType is kept out of the URL and stored as request_type. FeedBackTask copies
     * it onto both the parsed and the default result, so it reaches the 2176 and 2177 messages.
     */
    public void getSurvey(String needUserType) {
        ContentValues cv = new ContentValues();
        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.SY_SURVEY_URL, cv);
        requestParam.put("url", url);
        requestParam.put("request_type", needUserType);

        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1093, requestParam);
    }

    /**
     * jmbCode is never used. Static, so it can be called without a logic instance.
     */
    public static String buildSurveyUrl(String surveyUrl, String jmbCode, String surveyId, String needUserType) {
        // Builds a URL only and sends nothing: surveyId goes out as survey_id and needUserType as
        // user_type, joined to whatever surveyUrl the caller gives.
        ContentValues cv = new ContentValues();
        cv.put("survey_id", surveyId);
        cv.put("user_type", needUserType);
        return StringUtils.buildUrl(surveyUrl, cv);
    }

    /**
     * The server keys mix styles, typeId beside city_code, so they must be kept exactly as
     * written. The reply is parsed by parseKdTypes and answered with 2562 or 2563.
     */
    public void getProblemTypes(String typeId, String city_code) {
        ContentValues cv = new ContentValues();
        cv.put("typeId", typeId);
        cv.put("city_code", city_code);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.getBaseTypeUrl(), cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1198, requestParam);
    }


    /**
     * pageIndex is passed through as a string with no range check; the reply is parsed by
     * parseFeedBackList and answered with 2566 or 2567.
     */
    public void getFeedbackList(String cityCode, String pageIndex) {
        ContentValues cv = new ContentValues();
        cv.put("city_code", cityCode);
        cv.put("pageIndex", pageIndex);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.getFeedbackListUrl(), cv);
        requestParam.put("url", url);

        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1202, requestParam);
    }

    /**
     * needUserType does not go into the URL; it travels in the params and is copied onto the
     * result.
     */
    public void getCommonProblems(String typeId, String cityCode, String strPageIndex, String needUserType) {
        // Answered with 2568 or 2569; FeedBackTask attaches request_type to the result before
        // parsing it with parseProblemList.
        ContentValues cv = new ContentValues();
        cv.put("typeId", typeId);
        cv.put("city_code", cityCode);
        cv.put("pageIndex", strPageIndex);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.getCommonProblemsUrl(), cv);
        requestParam.put("url", url);
        requestParam.put("request_type", needUserType);

        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1203, requestParam);
    }

    /**
     * The reply is parsed the same way as the common-problems list.
     */
    public void searchCommonProblems(String searchContent, String cityCode, String pageIndex) {
        // The search text goes out under the key searchStr. Results come back as 2580 or 2581,
        // without a request type, since none is put into the params.
        ContentValues cv = new ContentValues();
        cv.put("searchStr", searchContent);
        cv.put("city_code", cityCode);
        cv.put("pageIndex", pageIndex);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.getSearchCommonProblemsUrl(), cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1208, requestParam);
    }

    /**
     * Lists a child's earlier feedback; the reply is parsed by parseHistoryFeedBackList and
     * answered with 2584 or 2585.
     */
    public void getChildFeedbackList(String childCode) {
        ContentValues cv = new ContentValues();
        cv.put("child_code", childCode);

        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        String url = StringUtils.buildUrl(AppConfig.CHILD_FEEDBACK_LIST_URL, cv);
        requestParam.put("url", url);
        FeedBackTask feedBackTask = new FeedBackTask();
        feedBackTask.send(this, null, 1210, requestParam);
    }

    /**
     * Each wrapper below calls one request method with the same arguments, so its reply uses that
     * method's request code, here 1043.
     */
    public void getBespeak(String childCode) {
        getChildFeedbackVaccine(childCode);
    }

    public void getQuestionnaire(String childCode) {
        getChildSurvey(childCode);
    }

    public void submitFeedback(String childCode, String pkCode, String feedbackContent, String evaluate) {
        submitChildFeedback(childCode, pkCode, feedbackContent, evaluate);
    }

    public void queryProblemTypes(String typeId, String cityCode) {
        getProblemTypes(typeId, cityCode);
    }

    public void queryCommonProblems(String typeId, String cityCode, String pageIndex, String needUserType) {
        getCommonProblems(typeId, cityCode, pageIndex, needUserType);
    }

    public void searchProblems(String searchContent, String cityCode, String pageIndex) {
        searchCommonProblems(searchContent, cityCode, pageIndex);
    }

    /** Results of later requests go to this handler. */
    public void attachHandler(Handler handler) {
        setHandler(handler);
    }

}
