/*
 * Deserializes analytics replies with Gson into a model type chosen by request id, then copies the
 * model's code and message into the LogicResult. The parsed model itself becomes the result data.
 */
package com.veldanix.jmb.logic.analytics.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.analytics.payload.AnalyticsPayload;

import java.lang.reflect.Type;

public class AnalyticsParser {
	private final String tag = "AnalyticsParser";

	/**
	 * Success requires a code of exactly "0". When data is null, or is neither model type, success
	 * stays false and the code and message are stored as null.
	 */
	private void applyModel(LogicResult result, Object data) {
		String errorCode = null;
		String msg = null;
		boolean isSucceed = false;
		if (data != null) {
			if (data instanceof AdultModelBaseInfo) {
				AdultModelBaseInfo modelBaseInfo = (AdultModelBaseInfo) data;

				errorCode = modelBaseInfo.getCode();
				msg = modelBaseInfo.getMessage();
			} else if (data instanceof AdultModelObjectBaseInfo<?>) {
				AdultModelObjectBaseInfo<?> modelObjectBaseInfo = (AdultModelObjectBaseInfo<?>) data;

				errorCode = modelObjectBaseInfo.getCode();
				msg = modelObjectBaseInfo.getMessage();
			}

			if (!TextUtils.isEmpty(errorCode) && "0".equals(errorCode)) {
				isSucceed = true;
			}
		}

		result.setSuccess(isSucceed);
		result.setErrorCode(errorCode);
		result.setMessage(msg);
		result.setData(data);
	}

	public void parse(LogicResult result,  String jsonString, int request_id) {
		Type type = null;
		switch (request_id) {
		// Only request id 100000 has a model type. Any other id leaves type null, so nothing is
		// parsed and the result is marked as failed.
		case 100000:
			type = new TypeToken<AdultModelObjectBaseInfo<AnalyticsPayload>>() {
			}.getType();
			break;
		default:

			break;
		}
		Object obj = null;
		if (null != type) {
			// Gson returns null for an empty body, which applyModel turns into a failed result.
			// Malformed JSON throws an unchecked exception that is not caught here.
			obj = new Gson().fromJson(jsonString, type);
		}
		applyModel(result, obj);
	}

}
