package com.veldanix.jmb.logic.adult.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.children.model.ElectronicInfo;

import java.lang.reflect.Type;

public class AdultVaccineParser {

	private final String logTag = "AdultVaccineParser";

	/**
	 * Accepts either response wrapper; any other type, or null, leaves code and message null,
	 * which makes the result a failure.
	 */
	private void fillResult(LogicResult result, Object model) {
		String retCode = null;
		String retMsg = null;
		if (model != null) {
			if (model instanceof AdultModelBaseInfo) {
				AdultModelBaseInfo modelBaseInfo = (AdultModelBaseInfo) model;
				retCode = modelBaseInfo.getCode();
				retMsg = modelBaseInfo.getMessage();
			}
			else if (model instanceof AdultModelObjectBaseInfo) {
				AdultModelObjectBaseInfo modelObjectBaseInfo = (AdultModelObjectBaseInfo) model;
				retCode = modelObjectBaseInfo.getCode();
				retMsg = modelObjectBaseInfo.getMessage();
			}
		}

		// a return code of "0" means success
		result.setSuccess(TextUtils.isEmpty(retCode) ? false : retCode.equals("0"));

		// The parsed model is stored even when the code is not "0", so callers can still read it
		// on failure.
		result.setData(model);
		result.setCode(retCode);
		result.setMessage(retMsg);
	}

	/**
	 * Only request types 1167 and 1168 are parsed; any other type skips Gson and reports failure
	 * with null data.
	 */
	public void parse(LogicResult result, String entity, int requestType) {

		Object model = null;

		Type type = null;
		switch (requestType) {
		// electronic card submit and electronic card query
		case 1167:
		case 1168:
			type = new TypeToken<AdultModelObjectBaseInfo<ElectronicInfo>>() {
			}.getType();
			break;
		}

		if (null != type) {
			Gson gson = new Gson();
			// A blank entity makes Gson return null, which then reads as failure rather than
			// throwing.
			model = gson.fromJson(entity, type);
		}

		this.fillResult(result, model);
	}

	public void onEmpty(LogicResult result, String entity) {
	}
}
