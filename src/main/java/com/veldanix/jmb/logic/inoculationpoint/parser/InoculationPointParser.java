/*
 * Parses JSON replies about inoculation points into a caller-supplied LogicResult. Each method
 * first copies a status field into success, code and message. It then maps its payload into model
 * objects and stores them as the result's data: a list of area or point records, one detail record
 * with an optional notice, a number description, an address string, or a coordinate pair. Six
 * methods read code, message and data; parseLatLng reads status, message and result instead.
 * JSONException is logged and swallowed, so the caller sees only what was set before the failure.
 */
package com.veldanix.jmb.logic.inoculationpoint.parser;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.inoculationpoint.model.BaiduMapLatLngInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.logic.specific.model.NoticeInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InoculationPointParser {

	private final String tag = "InoculationPointParser";

	/**
	 * Builds one InoculationPointAreaInfo per data element, holding only the area code and name.
	 * An empty array gives an empty list, and a missing array leaves data unset.
	 */
	public void parseAreas(LogicResult logicResult, String jsonString) {
		try {
			// A string that is not a JSON object throws here, before any setter runs, so the
			// result is left untouched.
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			// Only "0" yields success. A value of "1", any other value, and a missing code
			// (optString gives "") all leave it false; for example, code "2" gives success false
			// with "2" still stored as the code.
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				List<InoculationPointAreaInfo> infos = new ArrayList<InoculationPointAreaInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					InoculationPointAreaInfo info = new InoculationPointAreaInfo();
					info.setStation_area_code(obj
							.optString("station_area_code"));
					info.setStation_area_name(obj
							.optString("station_area_name"));
					infos.add(info);
				}
				logicResult.setData(infos);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Maps each data element to an InoculationPointInfo with six list fields. The coordinates stay
	 * strings, so no numeric check happens here.
	 */
	public void parseInfos(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				List<InoculationPointInfo> infos = new ArrayList<InoculationPointInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					InoculationPointInfo info = new InoculationPointInfo();
					info.setIs_number(obj.optString("is_number"));
					info.setIs_smart(obj.optString("is_smart"));
					info.setStation_code(obj.optString("station_code"));
					info.setStation_lat(obj.optString("station_lat"));
					info.setStation_lng(obj.optString("station_lng"));
					info.setStation_name(obj.optString("station_name"));
					infos.add(info);
				}
				logicResult.setData(infos);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Follows the same walk as parseInfos but also reads address, distance, operateType,
	 * stationDay, station_type and stationImgUrl. The camelCase keys sit beside snake_case ones,
	 * and each must match the reply exactly.
	 */
	public void parseInfosDetail(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONArray array = jsonObject.optJSONArray("data");
			if (array != null) {
				List<InoculationPointInfo> infos = new ArrayList<InoculationPointInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					InoculationPointInfo info = new InoculationPointInfo();
					info.setIs_number(obj.optString("is_number"));
					info.setIs_smart(obj.optString("is_smart"));
					info.setStation_code(obj.optString("station_code"));
					info.setStation_lat(obj.optString("station_lat"));
					info.setStation_lng(obj.optString("station_lng"));
					info.setStation_name(obj.optString("station_name"));
					info.setStation_address(obj.optString("station_address"));
					info.setDistance(obj.optString("distance"));
					info.setOperateType(obj.optString("operateType"));
					// This reads the key stationDay, while parseDetail reads station_day.
					info.setStationDay(obj.optString("stationDay"));
					info.setStation_type(obj.optString("station_type"));
					info.setStationImgUrl(obj.optString("stationImgUrl"));
					infos.add(info);
				}
				logicResult.setData(infos);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Here data is a single object, not an array, so the result's data is one
	 * InoculationPointDetailInfo rather than a list. If data arrives as an array instead of an
	 * object, data is left unset.
	 */
	public void parseDetail(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject obj = jsonObject.optJSONObject("data");
			if (obj != null) {
				InoculationPointDetailInfo detailInfo = new InoculationPointDetailInfo();
				detailInfo.setIs_number(obj.optString("is_number"));
				detailInfo.setIs_smart(obj.optString("is_smart"));
				detailInfo.setStation_address(obj.optString("station_address"));
				detailInfo.setStation_code(obj.optString("station_code"));
				detailInfo.setStation_contact(obj.optString("station_contact"));
				detailInfo.setStation_current_number(obj
						.optString("station_current_number"));
				detailInfo.setStation_day(obj.optString("station_day"));
				detailInfo.setStation_lat(obj.optString("station_lat"));
				detailInfo.setStation_lng(obj.optString("station_lng"));
				detailInfo.setStation_name(obj.optString("station_name"));
				detailInfo.setStation_phone(obj.optString("station_phone"));
				detailInfo.setStation_sum_number(obj
						.optString("station_sum_number"));
				detailInfo.setStation_program_url(obj
						.optString("station_program_url"));
				detailInfo.setStation_process_url(obj
						.optString("station_process_url"));
				detailInfo.setService_scope(obj.optString("service_scope"));
				detailInfo.setStation_type(obj.optString("station_type"));
				// showMap is kept as the raw string; no flag value is interpreted here.
				detailInfo.setShowMap(obj.optString("showMap"));
				detailInfo.setKnowledgeUrl(obj.optString("knowledgeUrl"));
				detailInfo.setStation_desc(obj.optString("station_desc"));
				
				// noticeInfo is optional. When it is absent, the detail is stored without a call
				// to setNoticeInfo.
				JSONObject noticeInfo = obj.optJSONObject("noticeInfo");
				if (noticeInfo != null) {
					// This NoticeInfo is the one from the specific.model package, not the inform
					// one.
					NoticeInfo info = new NoticeInfo();
					info.setNoticeTitle(noticeInfo.optString("noticeTitle"));
					info.setNoticeUrl(noticeInfo.optString("noticeUrl"));
					info.setNoticeId(noticeInfo.optString("noticeId"));
					info.setShowNotice(noticeInfo.optString("showNotice"));
					detailInfo.setNoticeInfo(info);
				}
				logicResult.setData(detailInfo);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Uses InoculationPointInfo only as a carrier for number_desc and update_time; its other
	 * fields stay unset.
	 */
	public void parseNumberDesc(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject obj = jsonObject.optJSONObject("data");
			if (obj != null) {
				InoculationPointInfo detailInfo = new InoculationPointInfo();
				detailInfo.setNumber_desc(obj.optString("number_desc"));
				detailInfo.setUpdate_time(obj.optString("update_time"));
				logicResult.setData(detailInfo);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Stores a plain String as data: the http_address value, or an empty string when the key is
	 * missing, because optString returns "" in that case.
	 */
	public void parseHttpAddress(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(code) && "0".equals(code)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			logicResult.setCode(code);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject obj = jsonObject.optJSONObject("data");
			if (obj != null) {
				logicResult.setData(obj.optString("http_address"));
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}

	/**
	 * Reads a different reply shape, with status instead of code and result instead of data, under
	 * the same rule that "0" means success.
	 */
	public void parseLatLng(LogicResult logicResult, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String status = jsonObject.optString("status");
			boolean isSueccess = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				isSueccess = true;
			} else if (!StringUtils.isEmpty(status) && "1".equals(status)) {
				isSueccess = false;
			}
			logicResult.setSuccess(isSueccess);
			// The status string is stored as the code, so callers read it the same way as for the
			// other methods.
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject obj = jsonObject.optJSONObject("result");
			if (obj != null) {
				BaiduMapLatLngInfo info = new BaiduMapLatLngInfo();
				// optDouble returns NaN for a missing or non-numeric x or y, so an absent
				// coordinate comes out as NaN rather than 0.
				info.setX(obj.optDouble("x"));
				info.setY(obj.optDouble("y"));

				logicResult.setData(info);
			}
		} catch (JSONException e) {
			Logger.error(tag, e);
		}
	}
}
