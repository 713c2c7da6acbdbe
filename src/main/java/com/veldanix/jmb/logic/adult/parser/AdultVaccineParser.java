/*
 * Turns a JSON response body into a LogicResult for the adult and electronic card requests. parse
 * chooses a Gson target type from the request type and deserializes the body into it. fillResult
 * then reads the code and message from whichever wrapper came back and marks success. Callers such
 * as ElectronicQueryTask pass in a new LogicResult and read success, data, code and message back
 * from it.
 */
package com.veldanix.jmb.logic.adult.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultBactDjList;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceInfo;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceListInfo;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveDetailInfo;
import com.veldanix.jmb.logic.adult.model.AdultBactSaveInfo;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultJdInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderDetailInfo;
import com.veldanix.jmb.logic.adult.model.AdultOrderInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.adult.model.AdultVaccineTipInfo;
import com.veldanix.jmb.logic.adult.model.CheckCidHasXGInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.HasBespeakInfo;
import com.veldanix.jmb.logic.adult.model.MxbsInfo;
import com.veldanix.jmb.logic.adult.model.StationAreaInfo;
import com.veldanix.jmb.logic.adult.model.StationDayInfo;
import com.veldanix.jmb.logic.adult.model.XGNewInfo;
import com.veldanix.jmb.logic.children.model.ElectronicInfo;

import java.lang.reflect.Type;

public class AdultVaccineParser {

	private final String logTag = "AdultVaccineParser";

	/**
	 * Success needs a model that is an instance of one of the two wrapper classes, with a code of
	 * exactly "0". A code of "00" or " 0", a null or empty code, or a null model all give failure.
	 * Data is set to the model in every case, so a failed response still carries the parsed
	 * wrapper and its message.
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

		result.setData(model);
		result.setCode(retCode);
		result.setMessage(retMsg);
	}

	/**
	 * The target type follows the request type: 1167 and 1168 (electronic card) and the adult
	 * requests of AdultLogic (1109 to 1192). Any other type skips Gson and reports failure with
	 * null data.
	 */
	public void parse(LogicResult result, String entity, int requestType) {

		Object model = null;

		// Each TypeToken is an anonymous subclass so the full generic type, wrapper plus payload,
		// survives erasure. With a raw wrapper class, Gson would fill the payload with generic
		// maps instead of the model class.
		Type type = null;
		switch (requestType) {
		// electronic card submit and electronic card query
		case 1167:
		case 1168:
			type = new TypeToken<AdultModelObjectBaseInfo<ElectronicInfo>>() {
			}.getType();
			break;
		// adult requests of AdultLogic
		case 1111:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultJdInfo>>() {
			}.getType();
			break;
		case 1114:
			type = new TypeToken<AdultModelObjectBaseInfo<HasBespeakInfo>>() {
			}.getType();
			break;
		case 1118:
			type = new TypeToken<AdultModelObjectBaseInfo<StationDayInfo>>() {
			}.getType();
			break;
		case 1120:
		case 1169:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultOrderDetailInfo>>() {
			}.getType();
			break;
		// A payload class can sit under both wrappers: AdultOrderInfo is read under
		// AdultModelObjectBaseInfo for 1121 but AdultModelBaseInfo for 1119, and
		// CheckUserHasXGInfo likewise across two groups. A new request type must therefore pick
		// the wrapper that matches its response shape.
		case 1121:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultOrderInfo>>() {
			}.getType();
			break;
		case 1171:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultBactSaveInfo>>() {
			}.getType();
			break;
		case 1173:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultBactSaveDetailInfo>>() {
			}.getType();
			break;
		case 1175:
			type = new TypeToken<AdultModelObjectBaseInfo<AdultBactPriceInfo>>() {
			}.getType();
			break;
		case 1177:
		case 1180:
		case 1182:
		case 1183:
		case 1184:
		case 1192:
			type = new TypeToken<AdultModelObjectBaseInfo<CheckUserHasXGInfo>>() {
			}.getType();
			break;
		case 1178:
			type = new TypeToken<AdultModelObjectBaseInfo<CheckCidHasXGInfo>>() {
			}.getType();
			break;
		case 1191:
			type = new TypeToken<AdultModelObjectBaseInfo<XGNewInfo>>() {
			}.getType();
			break;
		// With Object as payload, Gson yields its own maps, lists, Double numbers and Strings.
		// These requests get no typed model, but code and message are still read.
		case 1112:
		case 1131:
		case 1174:
		case 1179:
		case 1185:
		case 1186:
		case 1189:
			type = new TypeToken<AdultModelObjectBaseInfo<Object>>() {
			}.getType();
			break;
		case 1109:
		case 1147:
		case 1166:
			type = new TypeToken<AdultModelBaseInfo<AdultVaccineInfo>>() {
			}.getType();
			break;
		case 1113:
			type = new TypeToken<AdultModelBaseInfo<MxbsInfo>>() {
			}.getType();
			break;
		case 1115:
		case 1116:
		case 1117:
			type = new TypeToken<AdultModelBaseInfo<StationAreaInfo>>() {
			}.getType();
			break;
		case 1119:
			type = new TypeToken<AdultModelBaseInfo<AdultOrderInfo>>() {
			}.getType();
			break;
		case 1123:
		case 1124:
		case 1130:
			type = new TypeToken<AdultModelBaseInfo<AdultInfo>>() {
			}.getType();
			break;
		case 1110:
		case 1122:
		case 1125:
		case 1126:
		case 1128:
			type = new TypeToken<AdultModelBaseInfo<Object>>() {
			}.getType();
			break;
		case 1127:
			type = new TypeToken<AdultModelBaseInfo<AdultVaccineTipInfo>>() {
			}.getType();
			break;
		case 1170:
			type = new TypeToken<AdultModelBaseInfo<AdultBactPriceListInfo>>() {
			}.getType();
			break;
		case 1172:
			type = new TypeToken<AdultModelBaseInfo<AdultBactDjList>>() {
			}.getType();
			break;
		case 1181:
		case 1187:
		case 1188:
			type = new TypeToken<AdultModelBaseInfo<CheckUserHasXGInfo>>() {
			}.getType();
			break;
		}

		if (null != type) {
			// A new Gson instance is built for each call, so no state is shared between parses.
			Gson gson = new Gson();
			// Malformed JSON makes fromJson throw JsonSyntaxException, which is not caught here
			// and reaches the caller. A null entity returns null and so gives a failed result.
			model = gson.fromJson(entity, type);
		}

		this.fillResult(result, model);
	}

	public void onEmpty(LogicResult result, String entity) {
	}
}
