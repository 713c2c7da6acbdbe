/*
 * Turns the raw reply text of a feedback request into a LogicResult, picking a FeedBackInfoParser
 * method by the request code the task was sent with. FeedBackLogic creates a new task for each
 * request, so the code and params read here belong to that single request. For codes 1203 and
 * 1093, the request_type param is copied onto the result before parsing. getDefaultResult does the
 * same for 1093, so the caller's user type comes back with the reply.
 */
package com.veldanix.jmb.logic.feedback.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.feedback.parser.FeedBackInfoParser;

public class FeedBackTask extends AsyncQueryTask
{

    /**
     * Each case makes a fresh LogicResult, lets the parser fill it in place and returns that same
     * object; a code without a case returns null.
     */
    @Override
    public Object fetchInBackground(String result)
    {
        switch (getRequestCode())
        {
            case 1043:
                LogicResult lrOnlineFeedbackGetChildren = new LogicResult();
                FeedBackInfoParser bParserCHILDREN = new FeedBackInfoParser();
                bParserCHILDREN.parseReservation(lrOnlineFeedbackGetChildren, result);
                return lrOnlineFeedbackGetChildren;
            case 1044:
                LogicResult lrOnlineFeedbackSubmit = new LogicResult();
                FeedBackInfoParser bParserSUBMIT = new FeedBackInfoParser();
                bParserSUBMIT.parseResult(lrOnlineFeedbackSubmit, result);
                return lrOnlineFeedbackSubmit;
            case 1045:
                LogicResult lrOnlineSurveySubmit = new LogicResult();
                FeedBackInfoParser bParserSURVEYSUBMIT = new FeedBackInfoParser();
                bParserSURVEYSUBMIT.parseChildSurvey(lrOnlineSurveySubmit, result);
                return lrOnlineSurveySubmit;
            case 1210:
                LogicResult lrOnlineFeedbackGetChildFeedback = new LogicResult();
                FeedBackInfoParser bParserFEEDBACK = new FeedBackInfoParser();
                bParserFEEDBACK.parseHistoryFeedBackList(lrOnlineFeedbackGetChildFeedback, result);
                return lrOnlineFeedbackGetChildFeedback;
            case 1203:
                LogicResult lrGetCommonProblems = new LogicResult();
                // getCommonProblems always puts this key, but its value is null when needUserType
                // was null, and then nothing is copied.
                if (getParams().get("request_type") != null)
                {
                    lrGetCommonProblems.setRequestType(getParams().get("request_type").toString());
                }
                FeedBackInfoParser bParserCOMMON = new FeedBackInfoParser();
                bParserCOMMON.parseProblemList(lrGetCommonProblems, result);
                return lrGetCommonProblems;
            case 1198:
                LogicResult lrGetCommonProblemsType = new LogicResult();
                FeedBackInfoParser bParserCOMMONTYPE = new FeedBackInfoParser();
                bParserCOMMONTYPE.parseKdTypes(lrGetCommonProblemsType, result);
                return lrGetCommonProblemsType;
            case 1208:
                LogicResult lrSearchCommonProblems = new LogicResult();
                FeedBackInfoParser bParserCOMMONSEARCH = new FeedBackInfoParser();
                // Search replies share the common-problems format, so they reuse
                // parseProblemList. No request type is copied here.
                bParserCOMMONSEARCH.parseProblemList(lrSearchCommonProblems, result);
                return lrSearchCommonProblems;
            // 1202 uses parseFeedBackList, not parseHistoryFeedBackList, which serves the
            // per-child list under 1210.
            case 1202:
                LogicResult lrGetFeedback = new LogicResult();
                FeedBackInfoParser bParserJMB = new FeedBackInfoParser();
                bParserJMB.parseFeedBackList(lrGetFeedback, result);
                return lrGetFeedback;
            case 1093:
                LogicResult lrGetSyQuestion = new LogicResult();
                if (getParams().get("request_type") != null)
                {
                    lrGetSyQuestion.setRequestType(getParams().get("request_type").toString());
                }
                FeedBackInfoParser bParserSURVEY = new FeedBackInfoParser();
                bParserSURVEY.parseSurvey(lrGetSyQuestion, result);
                return lrGetSyQuestion;
        }
        return null;
    }

    @Override
    public Object getDefaultResult()
    {
        switch (getRequestCode())
        {
            // Only 1093 gets its own default: an otherwise empty LogicResult that carries
            // request_type like the parsed one. Every other code uses the superclass default.
            case 1093:
                LogicResult mResult = new LogicResult();
                if (getParams().get("request_type") != null)
                {
                    mResult.setRequestType(getParams().get("request_type").toString());
                }
                return mResult;
            default:
                return super.getDefaultResult();
        }
    }

    @Override
    public String getRequestTag() {
        return null;
    }

}
