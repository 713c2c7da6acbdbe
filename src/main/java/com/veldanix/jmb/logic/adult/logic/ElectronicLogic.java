/*
 * Sends the electronic health card requests and turns their answers into handler messages.
 * submitInfo and queryChildInfo each build a URL from their arguments, put it under "url" in a
 * params map and hand it to a new ElectronicQueryTask, with this object as listener and a request
 * type of 1167 or 1168. onQueryResult, called back as the listener, switches on the request type.
 * It maps the Response to 2500/2501 for the submit and 2502/2503 for the query, sending -100 first
 * when the network was unavailable.
 */
package com.veldanix.jmb.logic.adult.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.asyncquery.Response.ResponseCode;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.children.model.ElectronicInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

public class ElectronicLogic extends BaseLogic implements AsyncQueryListener {

	@Override
	public void onQueryResult(int requestType, Response response) {

		// This request type is sent on as an empty message of the same value. It returns before
		// the network check, so it never also produces -100.
		if (requestType == 2019100910) {
			sendEmptyMessage(2019100910);
			return;
		}
		
		// report the missing network, then still go on to the failure message below
		if (response.getResponseCode() == ResponseCode.NetworkUnavailable) {
			sendEmptyMessage(-100);
		}

		switch (requestType) {
		case 1167:
			LogicResult result = (LogicResult) response.getResult();
			// Succeed with a successful LogicResult sends its data as 2500. Succeed with a failed
			// result sends its message as 2501. Any other response code, or a null result, sends
			// an empty 2501.
			if (response.getResponseCode() == ResponseCode.Succeed && result != null && result.isSuccess()) {

					sendMessage(2500, result.getData());
			}
			else if (response.getResponseCode() == ResponseCode.Succeed && result != null && !result.isSuccess()) {
				
				sendMessage(2501, result.getMessage());

			} else {
				sendEmptyMessage(2501);
			}

			break;
		case 1168:
			LogicResult resultEC = (LogicResult) response.getResult();
			// Same three-way split as 1167, with 2502 carrying the data and 2503 carrying the
			// message or the empty failure.
			if (response.getResponseCode() == ResponseCode.Succeed && resultEC != null && resultEC.isSuccess()) {

					sendMessage(2502, resultEC.getData());

			}
			else if (response.getResponseCode() == ResponseCode.Succeed && resultEC != null && !resultEC.isSuccess()) {

					sendMessage(2503, resultEC.getMessage());

			} else {
					sendEmptyMessage(2503);
			}

			break;
		}
	}

    public void submitInfo(ElectronicInfo info) {
        ContentValues values = new ContentValues();
        values.put("userName", info.getUserName());
        values.put("userSex", info.getUserSex());
        values.put("idType", info.getIdType());
        values.put("idCard", info.getIdCard());
        values.put("birthday", info.getBirthday());
        values.put("mobile", info.getMobile());
        values.put("userType", info.getUserType());
        values.put("certificateMode", info.getCertificateMode());

        values.put("child_code", info.getChildCode());
        HashMap<String, Object> params = new HashMap<String, Object>();

        String url;

        url = StringUtils.buildUrl(AppConfig.HEALTH_CARD_CREATE_URL,
                    values);

        // Each call creates its own task. 1167 is the value the submit branch of onQueryResult
        // matches.
        params.put("url",
                url);
        (new ElectronicQueryTask()).send(ElectronicLogic.this, null,
                1167, params);

    }

    /**
     * Follows the submitInfo flow with child_code as the only URL value and request type 1168,
     * which the query branch answers.
     */
    public void queryChildInfo(String code) {

        ContentValues values = new ContentValues();
        values.put("child_code", code);
        HashMap<String, Object> params = new HashMap<String, Object>();

        String url = StringUtils.buildUrl(AppConfig.HEALTH_CARD_INFO_URL,
                values);

        params.put("url",
                url);
        (new ElectronicQueryTask()).send(ElectronicLogic.this, null,
                1168, params);

    }
}
