/*
 * Turns the raw analytics response body into a LogicResult, tags it with the request type and
 * leaves parsing to AnalyticsParser keyed by the request id.
 */
package com.veldanix.jmb.logic.analytics.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.analytics.parser.AnalyticsParser;

public class AnalyticsRequest extends AsyncQueryTask {
    @Override
    public Object buildResult(String jsonData) {


        LogicResult result = new LogicResult();
        // The request type is optional; without "request_type" in the parameters, the result's
        // request type is never set.
        if (getParams().get("request_type") != null) {
            result.setRequestType(getParams().get("request_type").toString());
        }
        AnalyticsParser parser = new AnalyticsParser();
        parser.parse(result, jsonData,getRequestId());

        return result;
    }

}
