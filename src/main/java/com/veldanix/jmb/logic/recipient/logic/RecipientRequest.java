/*
 * Turns a response body into a LogicResult. It copies the task's request_type parameter when
 * present, then lets RecipientParser fill the result by request id for
 * RecipientLogic.handleResponse.
 */
package com.veldanix.jmb.logic.recipient.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.recipient.parser.RecipientParser;

public class RecipientRequest extends AsyncQueryTask {
    @Override
    public Object parseResult(String content) {
        LogicResult logicResult = new LogicResult();
        if(getParams().get("request_type") != null){
            logicResult.setRequestType(getParams().get("request_type").toString());
        }
        new RecipientParser().parse(logicResult, content, getRequestId());
        return logicResult;
    }
}
