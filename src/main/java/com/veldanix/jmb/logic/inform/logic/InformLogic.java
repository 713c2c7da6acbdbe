/*
 * Sends two kinds of bact request and turns each reply into a message. getNBactInfo and
 * getBactInfo build a query URL, store it under the key "url" and pass it to a new InformRequest
 * with id 1131 or 1132, naming this object as the listener. onQueryComplete switches on the same
 * ids and posts success or failure messages with sendMessage and sendEmptyMessage. buildChildUrl
 * only returns a URL and sends nothing.
 */
package com.veldanix.jmb.logic.inform.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.asyncquery.Response.ResponseCode;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

public class InformLogic extends BaseLogic implements AsyncQueryListener{

	@Override
	public void onQueryComplete(int responseId, Response response) {
		// Id 2019100910 is handled first and returns at once, so it bypasses both the network
		// check and the switch.
		if (responseId == 2019100910) {
			sendEmptyMessage(2019100910);
			return;
		}else if (response.getResponseCode() == ResponseCode.NetworkUnavailable) {
			// network unavailable notice
			sendEmptyMessage(-100);
		}
		// A NetworkUnavailable reply reaches the switch after -100 has been sent. Its code is not
		// Succeed, so case 1131 also sends 2263 and case 1132 also sends 2265, giving two
		// messages.
		switch (responseId) {
		// bact list request
		case 1131:
			LogicResult logicResult = (LogicResult) response.getResult();
			if (response.getResponseCode() == ResponseCode.Succeed 
					&& logicResult != null
					&& logicResult.isSuccess()) {
				// On success this case passes the whole LogicResult, whereas case 1132 passes only
				// its data.
				sendMessage(2262, logicResult);
			}else if (response.getResponseCode() == ResponseCode.Succeed 
					&& logicResult != null
					&& !logicResult.isSuccess()) {
				sendMessage(2263, logicResult.getMessage());
			}else {
				// Reached when the call did not succeed or the result is null; no message text is
				// attached.
				sendEmptyMessage(2263);
			}
			break;
		// bact notices request
		case 1132:
			LogicResult logicResult2 = (LogicResult) response.getResult();
			if (response.getResponseCode() == ResponseCode.Succeed 
					&& logicResult2 != null
					&& logicResult2.isSuccess()) {
				sendMessage(2264, logicResult2.getData());
			}else if (response.getResponseCode() == ResponseCode.Succeed 
					&& logicResult2 != null
					&& !logicResult2.isSuccess()) {
				sendMessage(2265, logicResult2.getMessage());
			}else {
				sendEmptyMessage(2265);
			}
			break;
		default:
			break;
		}
	}

	public void getNBactInfo(String userCode,String city_code) {
		ContentValues params = new ContentValues();
		params.put("user_name", userCode);
		params.put("station_code", city_code);
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("url", StringUtils.buildUrl(AppConfig.N_BACT_LIST_URL, params));
		InformRequest request = new InformRequest();
		request.send(this, null, 1131, reqParams);
	}

	public void getBactInfo(String bactCode,String city_code) {
		ContentValues params = new ContentValues();
		params.put("bact_id", bactCode);
		params.put("station_code", city_code);
		HashMap<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("url", StringUtils.buildUrl(AppConfig.BACT_NOTICES_URL, params));
		InformRequest request = new InformRequest();
		request.send(this, null, 1132, reqParams);
	}

	public String buildChildUrl(String childCode) {
		ContentValues params = new ContentValues();
		params.put("child_code", childCode);
		// The current millisecond count makes the URL differ from call to call; for example, two
		// calls one second apart give time values 1000 apart.
		params.put("time", System.currentTimeMillis() + "");
		return StringUtils.buildUrl(AppConfig.VACCINE_CARD_URL, params);
	}

}
