/*
 * Sends an analytics event to the analytics URL from AppConfig and handles the asynchronous reply.
 * sendAnalytics builds the request parameters and starts an AnalyticsRequest with this object as
 * the listener, under request tag 100000. The reply comes back through onResponse, which reports
 * selected outcomes to the BaseLogic message channel through sendMessage.
 */
package com.veldanix.jmb.logic.analytics.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;

import java.util.HashMap;

public class AnalyticsLogic extends BaseLogic implements AsyncQueryListener {

    @Override
    public void onResponse(int requestTag, Response response) {
        // Tag 2019100910 is passed straight on as its own message and returns early, so the
        // network check below never runs for it.
        if (requestTag == 2019100910) {
            sendMessage(2019100910);
            return;
        }
        // The network check does not end the method: after -100 is sent, the tag-specific handling
        // below still runs.
        if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
            sendMessage(-100);
        }

        if (requestTag == 100000) {
            // For tag 100000 the result object is the LogicResult that
            // AnalyticsRequest.buildResult returned.
            LogicResult result = (LogicResult) response.getResult();

            if (response.getResponseCode() == Response.ResponseCode.Succeed) {
                if (result != null) {
                    if (result.isSuccess()) {
                    } else {
                    }
                }
            } else if (response.getResponseCode() == Response.ResponseCode.Succeed && result != null) {
            }
        }
    }

    public void sendAnalytics(String request_type) {
        // The event type travels twice: as the "type" form parameter sent to the server, and as
        // "request_type" in the task map so that buildResult can stamp it onto the LogicResult.
        ContentValues paramsMap = new ContentValues();
        paramsMap.put("type", request_type);
        HashMap<String, Object> task_param = new HashMap<String, Object>();
        task_param.put("url", AppConfig.getAnalyticsUrl());
        task_param.put("params_contentvalues", paramsMap);
        task_param.put("request_type", request_type);

        AnalyticsRequest request = new AnalyticsRequest();
        // Tag 100000 is the value that onResponse checks and that AnalyticsParser switches on to
        // choose the response model.
        request.send(this, null, 100000, task_param);

    }
}
