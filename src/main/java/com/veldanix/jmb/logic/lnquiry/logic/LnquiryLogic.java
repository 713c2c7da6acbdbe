/*
 * Fetches and submits lnquiry data for one child over HTTP and turns each reply into a message
 * code for whoever listens on this logic. loadLnquiry and submitLnquiry each build a URL with
 * parameters and send it through an LnquiryQueryTask as request 1138 or 1139. The task parses the
 * reply, and onResponse receives it under the same id and maps success, server-side rejection and
 * failure to separate message codes.
 */
package com.veldanix.jmb.logic.lnquiry.logic;

import android.content.ContentValues;

import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

public class LnquiryLogic extends BaseLogic implements AsyncQueryListener {

	@Override
	public void onResponse(int requestId, Response response) {
		// Request id 2019100910 skips the response code check and any result handling; only an
		// empty message with that same id is sent.
		if (requestId == 2019100910) {
			sendEmptyMessage(2019100910);
		} else {

			// There is no return here, so after -100 the switch still runs, and a listener for
			// 1138 or 1139 also receives that request's failure message.
			if (response.getCode() == Response.ResponseCode.NetworkUnavailable) {
				sendEmptyMessage(-100);
			}
			switch (requestId) {
			case 1138:
				// Succeed with a valid result gives 2278 and Succeed with an invalid result gives
				// 2279; any other code, or a null result, falls to postMessage with 2279, carrying
				// the possibly null result.
				LogicResult result = (LogicResult) response.getResult();
				if (response.getCode() == Response.ResponseCode.Succeed
						&& result != null && result.isValid()) {
					sendMessage(2278,
							result);
				} else if (response.getCode() == Response.ResponseCode.Succeed
						&& result != null && !result.isValid()) {
					sendMessage(2279,
							result);
				} else {
					postMessage(2279,
							result);
				}
				break;
			case 1139:
				// Unlike 1138, listeners get only the server's message text rather than the
				// LogicResult, and on failure 2281 carries nothing.
				LogicResult result2 = (LogicResult) response.getResult();
				if (response.getCode() == Response.ResponseCode.Succeed
						&& result2 != null && result2.isValid()) {
					sendMessage(2280,
							result2.getResponseMessage());
				} else if (response.getCode() == Response.ResponseCode.Succeed
						&& result2 != null && !result2.isValid()) {
					sendMessage(2281,
							result2.getResponseMessage());
				} else {
					sendEmptyMessage(2281);
				}
				break;
			default:
				break;
			}

		}
	}

	public void loadLnquiry(String child_code) {
		ContentValues params = new ContentValues();
		params.put("child_code", child_code);
		final HashMap<String, Object> task = new HashMap<String, Object>();
		task.put("url",
				StringUtils.buildUrl(
						AppConfig.CHILD_LNQUIRY_URL, params));

		new LnquiryQueryTask().send(this, null, 1138,
				task);
	}

	public void submitLnquiry(String child_code, String dataversion,
			String list) {
		ContentValues params = new ContentValues();
		params.put("child_code", child_code);
		// The data version and the answers string are passed to buildUrl along with the child
		// code, and the reply comes back as request 1139.
		params.put("dataversion", dataversion);
		params.put("lnquiry_answers", list);
		final HashMap<String, Object> task = new HashMap<String, Object>();
		task.put("url",
				StringUtils.buildUrl(
						AppConfig.SAVE_CHILD_LNQUIRY_URL, params));
		new LnquiryQueryTask().send(this, null, 1139,
				task);
	}

}
