/*
 * Turns a finished query's body into a LogicResult: it copies any request_type parameter onto the
 * result as text, then lets JzktParser fill the result according to the task's getRequestType()
 * value.
 */
package com.veldanix.jmb.logic.jzkt.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.jzkt.parser.JzktParser;

public class JzktQuery extends AsyncQueryTask {
    @Override
    public Object runQuery(String result) {
        LogicResult data = new LogicResult();
        String requestType = null;
        if (getParams().get("request_type") != null) {
            requestType = getParams().get("request_type").toString();
            data.setRequestType(requestType);
        }
        JzktParser parser = new JzktParser();
        parser.parse(data, result, getRequestType());
        return data;
    }
}
