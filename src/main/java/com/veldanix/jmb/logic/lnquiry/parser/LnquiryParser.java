/*
 * Converts a JSON reply into an AdultModelObjectBaseInfo<LnquiryInfo> with Gson, choosing the type
 * by request id, then records on the LogicResult whether the server code marks success, together
 * with the code, message and parsed object.
 */
package com.veldanix.jmb.logic.lnquiry.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;

import java.lang.reflect.Type;

public class LnquiryParser {
	private final String tag = "JzktParser";

	private void fillResult(LogicResult result, Object obj) {
		String code = null;
		String msg = null;
		boolean valid = false;
		if (obj != null) {
			if (obj instanceof AdultModelBaseInfo) {
				code = ((AdultModelBaseInfo) obj).getCode();
				msg = ((AdultModelBaseInfo) obj).getMessage();
			} else if (obj instanceof AdultModelObjectBaseInfo) {
				code = ((AdultModelObjectBaseInfo) obj).getCode();
				msg = ((AdultModelObjectBaseInfo) obj).getMessage();
			}
			// Valid only when the code is exactly "0": code "0" gives valid=true, while "00", null
			// or an unparsed reply stays invalid.
			if (!TextUtils.isEmpty(code) && "0".equals(code)) {
				valid = true;
			}
		}
		result.setValid(valid);
		result.setResultCode(code);
		result.setResponseMessage(msg);
		result.setPayload(obj);
	}

	public void parse(LogicResult result, String jsonData, int requstType) {
		Object obj = null;
		Type type = null;
		// Ids other than 1138 and 1139 leave type null, so nothing is parsed; a Gson exception is
		// printed and also leaves obj null. Either way fillResult marks the result invalid with a
		// null code and message.
		switch (requstType) {
		case 1138:
			type = new TypeToken<AdultModelObjectBaseInfo<LnquiryInfo>>() {
			}.getType();
			break;
		case 1139:
			type = new TypeToken<AdultModelObjectBaseInfo<LnquiryInfo>>() {
			}.getType();
			break;
		default:
			break;
		}
		if (type != null) {
			try {
				obj = new Gson().fromJson(jsonData, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fillResult(result, obj);

	}

}
