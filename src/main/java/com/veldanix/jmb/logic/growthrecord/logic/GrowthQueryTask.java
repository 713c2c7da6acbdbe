/*
 * Turns a raw reply string into a LogicResult. It copies any request_type param into the result's
 * title, then passes the string and the task's request id to GrowthParser, which picks the Gson
 * type and fills validity, code, message and payload.
 */
package com.veldanix.jmb.logic.growthrecord.logic;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryTask;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.growthrecord.parser.GrowthParser;

public class GrowthQueryTask extends AsyncQueryTask {
    @Override
    public Object parseResponse(String result) {
        LogicResult mResponseResult = new LogicResult();
        if (getParams().get("request_type") != null) {
            mResponseResult.setTitle(getParams().get("request_type")
                    .toString());
        }
        GrowthParser mParser = new GrowthParser();
        mParser.parse(mResponseResult, result, getRequestIdValue());
        return mResponseResult;
    }
}
