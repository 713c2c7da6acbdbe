/*
 * Turns the JSON text of vaccine service responses into a shared LogicResult. Each public method
 * builds a JSONObject from the text, sets success, code and message from the top-level "code" and
 * "message" keys, and then maps the "data" member onto one vaccine model object or a list of them.
 * Success is true only when code is the exact string "0". A JSONException is logged under TAG and
 * swallowed, so the caller keeps whatever was set on the result before the failure. The class
 * holds no state besides the constant tag, so one instance can parse any number of responses in
 * any order.
 */
package com.veldanix.jmb.logic.vaccine.api;

import android.text.TextUtils;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.ChildJzJlInfo;
import com.veldanix.jmb.logic.vaccine.model.ElmBactInfo;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccineInfoParser {

	/**
	 * Log tag passed to Logger.error by every catch block, so parse failures from all methods here
	 * are reported under one name.
	 */
	private static final String TAG = "VaccineInfoParser";

	/**
	 * 获取最新疫苗短信信息
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineMessage(LogicResult logicResult, String result) {
		// The whole parse sits in one try block: text that is not a JSON object throws while
		// building the JSONObject, before any setter runs, and logicResult is then left as the
		// caller passed it.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			// Starts false so that any code other than "0" ends as failure.
			boolean ok = false;
			// Only the exact string "0" sets success. For "1" the else-if branch assigns false
			// again, and any other code, an empty one, or a missing key (optString yields "" then)
			// keeps the default false. Example: {"code":"0"} gives true, {"code":"2"} gives false,
			// {} gives false with code "".
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			// Status, code and message are written before data is read, so if a later step throws,
			// the caller still sees the server's code and message.
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			// optJSONObject returns null when data is missing or is not an object; then setData is
			// skipped entirely, and a successful result can reach the caller with no data.
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				VaccineInfo vaccineInfo = new VaccineInfo();
				// Only the message type and text are copied here; any missing key becomes an empty
				// string through optString.
				vaccineInfo.setVaccine_message_type(dataObject
						.optString("vaccine_message_type"));
				vaccineInfo.setVaccine_message(dataObject
						.optString("vaccine_message"));
				logicResult.setData(vaccineInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 疫苗代办事项列表: data 为消息数组（也接受单个对象），每项含 vaccine_message_type 与 vaccine_message
	 */
	public void parseVaccineMessageList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.optString("code");
			// Same success rule as the other methods, written as one expression: true only for
			// code "0".
			logicResult.setSuccess(!StringUtils.isEmpty(status) && "0".equals(status));
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			// The list is created before data is inspected, so it is always set as data once the
			// text parses, even when it ends up empty.
			List<VaccineInfo> messages = new ArrayList<VaccineInfo>();
			// The same key is read both as an array and as an object because the server may send
			// either shape; at most one of the two lookups is non-null.
			JSONArray dataArray = jsonObject.optJSONArray("data");
			JSONObject single = jsonObject.optJSONObject("data");
			// Number of passes: the array length, or 1 for a single object, or 0 when data is
			// absent or another type. Example: three messages in an array give count 3, one plain
			// object gives 1, a missing data gives 0 and an empty list.
			int count = dataArray != null ? dataArray.length() : (single != null ? 1 : 0);
			for (int i = 0; i < count; i++) {
				// With an array each index is read in turn; without one the single pass reuses the
				// lone object.
				JSONObject item = dataArray != null ? dataArray.optJSONObject(i) : single;
				// Array elements that are not objects come back null from optJSONObject and are
				// skipped, so the list can be shorter than the array.
				if (item == null) {
					continue;
				}
				VaccineInfo vaccineInfo = new VaccineInfo();
				vaccineInfo.setChild_code(item.optString("child_code"));
				vaccineInfo.setVaccine_message_type(item.optString("vaccine_message_type"));
				vaccineInfo.setVaccine_message(item.optString("vaccine_message"));
				vaccineInfo.setVaccine_message_time(item.optString("vaccine_message_time"));
				vaccineInfo.setReservation_code(item.optString("reservation_code"));
				messages.add(vaccineInfo);
			}
			logicResult.setData(messages);
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 获取最新疫苗短信详细信息
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineMessageDetail(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject dataObject = jsonObject.optJSONObject("data");
			// Same envelope handling as parseVaccineMessage, but the detail also copies the
			// message time, the child code and both reservation codes.
			if (dataObject != null) {
				VaccineInfo vaccineInfo = new VaccineInfo();
				vaccineInfo.setVaccine_message_time(dataObject
						.optString("vaccine_message_time"));
				vaccineInfo.setVaccine_message_type(dataObject
						.optString("vaccine_message_type"));
				vaccineInfo.setVaccine_message(dataObject
						.optString("vaccine_message"));
				vaccineInfo.setChild_code(dataObject
						.optString("child_code"));
				vaccineInfo.setReservation_code(dataObject
						.optString("reservation_code"));
				vaccineInfo.setReservation_display_code(dataObject
						.optString("reservation_display_code"));
				logicResult.setData(vaccineInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 疫苗历史列表信息获取
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineHistoryList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			// 疫苗历史列表信息
			JSONArray dataArray = jsonObject.optJSONArray("data");
			// An absent or empty data array leaves data unset rather than setting an empty list,
			// so callers must expect no data on success.
			if (dataArray != null && dataArray.length() > 0) {
				List<VaccineHistoryInfo> vaccineHistoryList = new ArrayList<VaccineHistoryInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					VaccineHistoryInfo vaccineHistoryInfo = new VaccineHistoryInfo();
					// getJSONObject throws when an element is not an object; the catch below then
					// logs it and no list is set, even for entries already built.
					JSONObject vaccineObject = dataArray.getJSONObject(i);
					vaccineHistoryInfo.setVaccine_name(vaccineObject.optString("vaccine_name"));
					vaccineHistoryInfo.setVaccine_code(vaccineObject.optString("vaccine_code"));
					vaccineHistoryInfo.setVaccine_class(vaccineObject.optString("vaccine_class"));
					vaccineHistoryInfo.setPdfUrl(vaccineObject.optString("pdfUrl"));

					// getJSONArray, unlike optJSONArray, throws when child_vaccine_list is missing
					// or not an array, which ends the whole parse in the catch block with data
					// unset; the null test after it therefore only guards the length check.
					JSONArray childVaccineArray = vaccineObject.getJSONArray("child_vaccine_list");
					if(childVaccineArray!=null && childVaccineArray.length()>0){
						List<VaccineHistoryInfo> chidVaccineHistoryList = new ArrayList<VaccineHistoryInfo>();
						for (int j = 0; j < childVaccineArray.length(); j++) {
							// Each dose record uses the same VaccineHistoryInfo type as its parent
							// but fills only per-dose fields; vaccine_count and vaccine_time_type
							// are read with optInt, so missing or non-numeric values become 0.
							VaccineHistoryInfo childHistoryInfo = new VaccineHistoryInfo();
							JSONObject childObject = childVaccineArray.getJSONObject(j);

							childHistoryInfo.setChild_vaccine_code(childObject.optString("child_vaccine_code"));
							childHistoryInfo.setVaccine_count(childObject.optInt("vaccine_count"));
							childHistoryInfo.setVaccine_productno(childObject.optString("vaccine_productno"));
							childHistoryInfo.setVaccine_time(childObject.optString("vaccine_time"));//接种时间
							childHistoryInfo.setVaccine_time_color(childObject.optString("vaccine_time_color"));
							childHistoryInfo.setVaccine_time_type(childObject.optInt("vaccine_time_type"));
							childHistoryInfo.setVaccine_time_type_name(childObject.optString("vaccine_time_type_name"));

							//更多信息
							childHistoryInfo.setBatch_number(childObject.optString("batch_number"));
							childHistoryInfo.setManufacture_name(childObject.optString("manufacture_name"));
							childHistoryInfo.setVacc_unit(childObject.optString("vacc_unit"));
							childHistoryInfo.setMonitor_code(childObject.optString("monitor_code"));
							childHistoryInfo.setShot_place(childObject.optString("shot_place"));
							childHistoryInfo.setBatch_expiry_date(childObject.optString("batch_expiry_date"));

							chidVaccineHistoryList.add(childHistoryInfo);
						}
						// The child list is only attached when the array has entries, so a vaccine
						// with an empty child_vaccine_list keeps whatever list VaccineHistoryInfo
						// starts with.
						vaccineHistoryInfo.setVaccineHistoryInfoList(chidVaccineHistoryList);
					}
					vaccineHistoryList.add(vaccineHistoryInfo);
				}
				// Order of the result follows the order of the data array; nothing is sorted here.
				logicResult.setData(vaccineHistoryList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 下一步疫苗的获取
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseNextVaccineList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONArray dataArray = jsonObject.optJSONArray("data");
			// Any data array, even an empty one, is set as data, so an empty array gives an empty
			// outer list while a missing data gives none.
			if (dataArray != null) {
				//所有下一步疫苗列表
				List<List<NextVaccineInfo>> nextVaccineLists = new ArrayList<List<NextVaccineInfo>>();
				//所有下一步疫苗列表
				for (int i = 0; i < dataArray.length(); i++) {
					// Each element of data is one group: a main vaccine plus its optional
					// replacements, which become one inner list.
					JSONObject nextVaccineObject = dataArray.optJSONObject(i);
					//一个套餐疫苗
					List<NextVaccineInfo> nextVaccineList = new ArrayList<NextVaccineInfo>();

					//一个套餐下的疫苗详情
					NextVaccineInfo nextVaccineInfo = new NextVaccineInfo();
					// Type "0" marks the main vaccine, which is always the first entry of its
					// inner list; replacements after it get "1". Example: data [A with
					// replacements r1 and r2, B without] gives [[A, r1, r2], [B]].
					nextVaccineInfo.setVaccine_type("0");
					nextVaccineInfo.setVaccine_code(nextVaccineObject.optString("vaccine_code"));
					nextVaccineInfo.setVaccine_name(nextVaccineObject.optString("vaccine_name"));
					nextVaccineInfo.setVaccine_count(nextVaccineObject.optString("vaccine_count"));
					nextVaccineInfo.setVaccine_time(nextVaccineObject.optString("vaccine_time"));
					nextVaccineInfo.setIs_sign_name(nextVaccineObject.optString("is_sign_name"));
					nextVaccineInfo.setCount(nextVaccineObject.optString("count"));
					nextVaccineInfo.setOn_line_check(nextVaccineObject.optString("on_line_check"));
					nextVaccineInfo.setFeedback_reason(nextVaccineObject.optString("feedback_reason"));
					nextVaccineInfo.setHas_feedback(nextVaccineObject.optString("has_feedback"));
					nextVaccineInfo.setHas_notices(nextVaccineObject.optString("has_notices"));
					nextVaccineInfo.setVaccine_class(nextVaccineObject.optString("vaccine_class"));
					nextVaccineInfo.setVaccine_price(nextVaccineObject.optString("vaccine_price"));
					nextVaccineInfo.setVaccine_bactid(nextVaccineObject.optString("vaccine_bactid"));
					nextVaccineInfo.setProduct_name(nextVaccineObject.optString("product_name"));
					nextVaccineInfo.setProduct_no(nextVaccineObject.optString("product_no"));
					nextVaccineInfo.setType(nextVaccineObject.optString("type"));
					nextVaccineInfo.setReservation_code(nextVaccineObject.optString("reservation_code"));
					nextVaccineInfo.setMsg(nextVaccineObject.optString("msg"));
					// Unlike the string flags around it, is_reservation is read with optBoolean,
					// so a missing or non-boolean value becomes false.
					nextVaccineInfo.setIs_reservation(nextVaccineObject.optBoolean("is_reservation"));
					nextVaccineInfo.setIs_direct_payment(nextVaccineObject.optString("is_direct_payment"));

					nextVaccineList.add(nextVaccineInfo);

					//一个套餐下的多个替代的疫苗
					JSONArray replaceArray = nextVaccineObject.optJSONArray("replace_vaccine_list");
					// Without a replace_vaccine_list the group holds only its main vaccine.
					if (replaceArray != null) {
						for (int j = 0; j < replaceArray.length(); j++) {
							JSONObject replaceObject = replaceArray.optJSONObject(j);
							//每个套餐疫苗下的替代的疫苗
							NextVaccineInfo replaceVaccineInfo = new NextVaccineInfo();
							replaceVaccineInfo.setVaccine_type("1");
							// Replacement entries fill only the sign and check flags and the
							// replace_* fields; the main vaccine fields of these objects stay at
							// their defaults, so readers must branch on vaccine type.
							replaceVaccineInfo.setIs_sign_name(replaceObject.optString("is_sign_name"));
							replaceVaccineInfo.setOn_line_check(replaceObject.optString("on_line_check"));
							replaceVaccineInfo.setReplace_has_notices(replaceObject.optString("replace_has_notices"));
							replaceVaccineInfo.setReplace_vaccine_class(replaceObject.optString("replace_vaccine_class"));
							replaceVaccineInfo.setReplace_vaccine_code(replaceObject.optString("replace_vaccine_code"));
							replaceVaccineInfo.setReplace_vaccine_count(replaceObject.optString("replace_vaccine_count"));
							replaceVaccineInfo.setReplace_vaccine_name(replaceObject.optString("replace_vaccine_name"));
							replaceVaccineInfo.setReplace_vaccine_price(replaceObject.optString("replace_vaccine_price"));
							replaceVaccineInfo.setReplace_vaccine_bactid(replaceObject.optString("replace_vaccine_bactid"));
							// The replacement message is taken from the group object's msg, not
							// from the replacement object, so every replacement in a group carries
							// the main vaccine's message.
							replaceVaccineInfo.setReplace_msg(nextVaccineObject.optString("msg"));

							nextVaccineList.add(replaceVaccineInfo);
						}
					}

					// Inner lists are added in data order, so the index in the outer list matches
					// the index of the group in the response.
					nextVaccineLists.add(nextVaccineList);
				}
				logicResult.setData(nextVaccineLists);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 解析疫苗的列表
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONArray dataArray = jsonObject.optJSONArray("data");
			// As in parseNextVaccineList, an empty data array still yields an empty list as data;
			// only a missing or non-array data leaves data unset.
			if (dataArray != null) {
				List<VaccineInfo> vaccineInfoList = new ArrayList<VaccineInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject vaccineObject = dataArray.optJSONObject(i);
					VaccineInfo vaccineInfo = new VaccineInfo();
					// Only code and name are read from each entry; all other VaccineInfo fields
					// stay unset.
					vaccineInfo.setVaccine_code(vaccineObject.optString("vaccine_code"));
					vaccineInfo.setVaccine_name(vaccineObject.optString("vaccine_name"));

					vaccineInfoList.add(vaccineInfo);
				}
				logicResult.setData(vaccineInfoList);
			}

		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 解析疫苗历史儿童列表的相关信息
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineHistoryChildList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			// 疫苗历史列表信息
			JSONArray dataArray = jsonObject.getJSONArray("data");
			// data was read with getJSONArray, which throws when it is missing or not an array, so
			// reaching here means data is an array; an empty one leaves data unset.
			if (dataArray != null && dataArray.length() > 0) {
				// Flattens the nested response into one entry per dose, with no separate parent
				// entries. Example: two vaccines with 3 and 2 doses give a list of 5 entries.
				List<VaccineHistoryInfo> vaccineHistoryList = new ArrayList<VaccineHistoryInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject vaccineObject = dataArray.getJSONObject(i);
					// A parent without child_vaccine_list makes getJSONArray throw, which ends the
					// parse in the catch block with nothing set as data.
					JSONArray childArray = vaccineObject.getJSONArray("child_vaccine_list");
					if (childArray != null && childArray.length() > 0) {
						for (int j = 0; j < childArray.length(); j++) {
							VaccineHistoryInfo childVaccineHistoryInfo = new VaccineHistoryInfo();
							JSONObject childVaccineObject = childArray.getJSONObject(j);
							// Each dose copies its parent's vaccine code and name so that entries
							// in the flat list still tell which vaccine they belong to.
							childVaccineHistoryInfo.setVaccine_code(vaccineObject.optString("vaccine_code"));
							childVaccineHistoryInfo.setVaccine_name(vaccineObject.optString("vaccine_name"));
							childVaccineHistoryInfo.setChild_vaccine_code(childVaccineObject.optString("child_vaccine_code"));
							// Counts and time type come through optInt, so missing values become 0
							// rather than failing.
							childVaccineHistoryInfo.setVaccine_count(childVaccineObject.optInt("vaccine_count"));
							childVaccineHistoryInfo.setVaccine_time(childVaccineObject.optString("vaccine_time"));
							childVaccineHistoryInfo.setVaccine_time_color(childVaccineObject.optString("vaccine_time_color"));
							childVaccineHistoryInfo.setVaccine_time_type(childVaccineObject.optInt("vaccine_time_type"));
							childVaccineHistoryInfo.setVaccine_time_type_name(childVaccineObject.optString("vaccine_time_type_name"));
							vaccineHistoryList.add(childVaccineHistoryInfo);
						}
					}
				}
				logicResult.setData(vaccineHistoryList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 获取单个疫苗的详情
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineDetail(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject dataObject = jsonObject.optJSONObject("data");
			// A single vaccine object; missing or non-object data leaves data unset while code and
			// message are still filled.
			if (dataObject != null) {
				VaccineInfo vaccineInfo = new VaccineInfo();
				vaccineInfo.setVaccine_code(dataObject.optString("vaccine_code"));
				vaccineInfo.setVaccine_name(dataObject.optString("vaccine_name"));
				// descId and pageTitle keys are camelCase while the others are snake_case; the key
				// strings must match the server response exactly.
				vaccineInfo.setVaccine_desc(dataObject.optString("vaccine_desc"));
				vaccineInfo.setDescId(dataObject.optString("descId"));
				vaccineInfo.setUpdate_time(dataObject.optString("update_time"));
				vaccineInfo.setPageTitle(dataObject.optString("pageTitle"));
				vaccineInfo.setShotObject(dataObject.optString("shotObject"));
				vaccineInfo.setNotBespeakMsg(dataObject.optString("notBespeakMsg"));
				logicResult.setData(vaccineInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 获取疫苗摸查的内容
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineRemind(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				// Builds one VaccineInfo from the remind payload, copying the remind text together
				// with the sign and check flags and the update and read times.
				VaccineInfo vaccineInfo = new VaccineInfo();
				vaccineInfo.setVaccine_code(dataObject.optString("vaccine_code"));
				vaccineInfo.setVaccine_name(dataObject.optString("vaccine_name"));
				vaccineInfo.setVaccine_remind(dataObject.optString("vaccine_remind"));
				vaccineInfo.setSing_flag(dataObject.optString("sing_flag"));
				vaccineInfo.setUpdate_time(dataObject.optString("update_time"));
				vaccineInfo.setRead_time(dataObject.optString("read_time"));
				vaccineInfo.setIs_sign_name(dataObject.optString("is_sign_name"));
				vaccineInfo.setOn_line_check(dataObject.optString("on_line_check"));
				logicResult.setData(vaccineInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 家长疫苗历史记录获取
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseVaccineHistory(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONArray dataArray = jsonObject.optJSONArray("data");
			// An absent or empty array leaves data unset, as in parseVaccineHistoryList.
			if (dataArray != null && dataArray.length() > 0) {
				List<VaccineHistoryInfo> vaccineHistoryInfoList = new ArrayList<VaccineHistoryInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject vaccineObject = dataArray.getJSONObject(i);
					VaccineHistoryInfo vaccineHistoryInfo = new VaccineHistoryInfo();
					// Each array entry maps to one flat VaccineHistoryInfo holding both vaccine
					// and dose fields; there is no nested child list in this response.
					vaccineHistoryInfo.setVaccine_code(vaccineObject.optString("vaccine_code"));
					vaccineHistoryInfo.setVaccine_name(vaccineObject.optString("vaccine_name"));
					vaccineHistoryInfo.setVaccine_class(vaccineObject.optString("vaccine_class"));
					vaccineHistoryInfo.setChild_vaccine_code(vaccineObject.optString("child_vaccine_code"));
					// vaccine_count and vaccine_time_type are numeric and default to 0 through
					// optInt; the rest are strings.
					vaccineHistoryInfo.setVaccine_count(vaccineObject.optInt("vaccine_count"));
					vaccineHistoryInfo.setVaccine_productno(vaccineObject.optString("vaccine_productno"));
					vaccineHistoryInfo.setVaccine_time(vaccineObject.optString("vaccine_time"));
					vaccineHistoryInfo.setVaccine_time_color(vaccineObject.optString("vaccine_time_color"));
					vaccineHistoryInfo.setVaccine_time_type(vaccineObject.optInt("vaccine_time_type"));
					vaccineHistoryInfo.setVaccine_time_type_name(vaccineObject.optString("vaccine_time_type_name"));
					// The two exist flags are kept as strings exactly as sent, with "" when
					// absent.
					vaccineHistoryInfo.setExist_remind_vaccine(vaccineObject.optString("exist_remind_vaccine"));
					vaccineHistoryInfo.setExist_replace_vaccine(vaccineObject.optString("exist_replace_vaccine"));
					vaccineHistoryInfoList.add(vaccineHistoryInfo);
				}
				logicResult.setData(vaccineHistoryInfoList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 获取下次接种时间
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseCheckOrder(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				// Only nextShotTime is taken from data; other keys in the object are ignored.
				CheckOrderInfo checkOrderInfo = new CheckOrderInfo();
				checkOrderInfo.setNextShotTime(dataObject.optString("nextShotTime"));
				logicResult.setData(checkOrderInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 解析只存在状态码和消息对象中的数据
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseStatusOnly(LogicResult logicResult, String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			// For responses where data carries nothing needed: this method fills success, code and
			// message and never calls setData.
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 查询是否过期的提示
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseCheckOrderPast(LogicResult logicResult, String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));

			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				CheckOrderInfo checkOrderInfo = new CheckOrderInfo();
				// optBoolean yields false when is_past is missing or not boolean-like, so a
				// response without it reads as not past.
				checkOrderInfo.setPast(dataObject.optBoolean("is_past"));
				// The msg text is stored alongside the flag so the caller can show the server's
				// explanation.
				checkOrderInfo.setMsg(dataObject.optString("msg"));

				logicResult.setData(checkOrderInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 查询单个疫苗的状态
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseElmVaccine(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				// One ElmVaccineInfo built from the data object; missing keys become empty
				// strings, including is_allow_reservation, which stays a string rather than a
				// boolean.
				ElmVaccineInfo elmVaccineInfo = new ElmVaccineInfo();
				elmVaccineInfo.setVaccine_info(dataObject.optString("vaccine_info"));
				elmVaccineInfo.setIs_allow_reservation(dataObject.optString("is_allow_reservation"));
				elmVaccineInfo.setVaccine_name(dataObject.optString("vaccine_name"));
				elmVaccineInfo.setChild_name(dataObject.optString("child_name"));
				elmVaccineInfo.setStation_name(dataObject.optString("station_name"));
				elmVaccineInfo.setStation_desc(dataObject.optString("station_desc"));
				elmVaccineInfo.setMsg(dataObject.optString("msg"));
				elmVaccineInfo.setEryy_id(dataObject.optString("eryy_id"));
				elmVaccineInfo.setCancel_msg(dataObject.optString("cancel_msg"));
				elmVaccineInfo.setContentInfoUrl(dataObject.optString("contentInfoUrl"));
				elmVaccineInfo.setClickErrorMsg(dataObject.optString("clickErrorMsg"));
                elmVaccineInfo.setShotAges(dataObject.optString("shotAges"));

				logicResult.setData(elmVaccineInfo);
			}

		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 接种须知和接种禁忌的FAQ列表
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseFaqList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				// FAQ entries reuse ElmVaccineInfo, filling only faq_name and faq_answer; an
				// absent or empty array leaves data unset.
				List<ElmVaccineInfo> elmVaccineInfoList = new ArrayList<ElmVaccineInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					// getJSONObject throws for an element that is not an object, which ends the
					// parse and leaves no list set.
					JSONObject faqObject = dataArray.getJSONObject(i);
					ElmVaccineInfo elmVaccineInfo = new ElmVaccineInfo();
					elmVaccineInfo.setFaq_name(faqObject.optString("faq_name"));
					elmVaccineInfo.setFaq_answer(faqObject.optString("faq_answer"));

					elmVaccineInfoList.add(elmVaccineInfo);
				}
				logicResult.setData(elmVaccineInfoList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 解析查询电子疫苗列表
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseElmVaccineList(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONArray dataArray = jsonObject.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				List<ElmVaccineInfo> elmVaccineInfoList = new ArrayList<ElmVaccineInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					// Each element becomes one ElmVaccineInfo; flag and flagName are copied as
					// strings exactly as sent.
					JSONObject dataObject = dataArray.getJSONObject(i);
					ElmVaccineInfo elmVaccineInfo = new ElmVaccineInfo();
					elmVaccineInfo.setChild_code(dataObject.optString("child_code"));
					elmVaccineInfo.setYy_id(dataObject.optString("yy_id"));
					elmVaccineInfo.setVaccine_name(dataObject.optString("vaccine_name"));
					elmVaccineInfo.setChild_name(dataObject.optString("child_name"));
					elmVaccineInfo.setVaccine_code(dataObject.optString("vaccine_code"));
					elmVaccineInfo.setYy_from(dataObject.optString("yy_from"));
					elmVaccineInfo.setYy_station(dataObject.optString("yy_station"));
					elmVaccineInfo.setCreate_date(dataObject.optString("create_date"));
					elmVaccineInfo.setFlag(dataObject.optString("flag"));
					elmVaccineInfo.setFlagName(dataObject.optString("flagName"));

					elmVaccineInfoList.add(elmVaccineInfo);
				}
				logicResult.setData(elmVaccineInfoList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 解析可取消的电子疫苗的详细信息
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseElmVaccineDetail(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				// Reads the same keys as an item of parseElmVaccineList and adds mobphone, reason,
				// msg and remindMsg.
				ElmVaccineInfo elmVaccineInfo = new ElmVaccineInfo();
				elmVaccineInfo.setChild_code(dataObject.optString("child_code"));
				elmVaccineInfo.setYy_id(dataObject.optString("yy_id"));
				elmVaccineInfo.setVaccine_name(dataObject.optString("vaccine_name"));
				elmVaccineInfo.setChild_name(dataObject.optString("child_name"));
				elmVaccineInfo.setVaccine_code(dataObject.optString("vaccine_code"));
				elmVaccineInfo.setYy_from(dataObject.optString("yy_from"));
				elmVaccineInfo.setYy_station(dataObject.optString("yy_station"));
				elmVaccineInfo.setCreate_date(dataObject.optString("create_date"));
				elmVaccineInfo.setMobphone(dataObject.optString("mobphone"));
				elmVaccineInfo.setReason(dataObject.optString("reason"));
				elmVaccineInfo.setFlag(dataObject.optString("flag"));
				elmVaccineInfo.setMsg(dataObject.optString("msg"));
				elmVaccineInfo.setFlagName(dataObject.optString("flagName"));
				elmVaccineInfo.setRemindMsg(dataObject.optString("remindMsg"));

				logicResult.setData(elmVaccineInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * 显示科学接种助手提醒页面的信息
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseElmBact(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject != null) {
				ElmBactInfo elmBactInfo = new ElmBactInfo();
				elmBactInfo.setRemindMsg(dataObject.optString("remindMsg"));
				// vaccList lives inside data; when it is absent or empty, the ElmBactInfo carries
				// only remindMsg and no list is attached.
				JSONArray vaccArray = dataObject.optJSONArray("vaccList");
				if (vaccArray != null && vaccArray.length() > 0) {
					List<ElmVaccineInfo> elmVaccineInfoList = new ArrayList<ElmVaccineInfo>();
					for (int i = 0; i < vaccArray.length(); i++) {
						ElmVaccineInfo elmVaccineInfo = new ElmVaccineInfo();
						JSONObject vaccObject = vaccArray.optJSONObject(i);
						// Keys inside vaccList are camelCase (vaccineName, vaccineCode) and are
						// mapped onto the snake_case setters used by the other responses.
						elmVaccineInfo.setVaccine_name(vaccObject.optString("vaccineName"));
						elmVaccineInfo.setVaccine_code(vaccObject.optString("vaccineCode"));
						elmVaccineInfo.setClickErrorMsg(vaccObject.optString("clickErrorMsg"));
                        // shotAges is read from the outer data object, not from vaccObject, so
                        // every item in the list receives the same value.
                        elmVaccineInfo.setShotAges(dataObject.optString("shotAges"));
						elmVaccineInfoList.add(elmVaccineInfo);
					}
					elmBactInfo.setVaccList(elmVaccineInfoList);
				}
				// The ElmBactInfo is set as data whenever data is an object, even when vaccList
				// was missing.
				logicResult.setData(elmBactInfo);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Fills logicResult from an already parsed model object instead of JSON text. Code and message
	 * come from AdultModelBaseInfo or AdultModelObjectBaseInfo, and success is true only when that
	 * code is "0". A null or any other type leaves code and message null and success false. The
	 * object itself is stored as data in every case, including null.
	 */
	private void parseModelObject(LogicResult logicResult, Object result) {
		boolean ok = false;
		String status = null;
		String msg = null;
		if (result != null) {
			if (result instanceof AdultModelBaseInfo) {
				AdultModelBaseInfo adultModelBaseInfo = (AdultModelBaseInfo) result;
				status = adultModelBaseInfo.getCode();
				msg = adultModelBaseInfo.getMessage();
			} else if (result instanceof AdultModelObjectBaseInfo) {
				AdultModelObjectBaseInfo adultModelBaseInfo = (AdultModelObjectBaseInfo) result;
				status = adultModelBaseInfo.getCode();
				msg = adultModelBaseInfo.getMessage();
			}
			// TextUtils.isEmpty treats null and "" alike, so an object of neither type, or one
			// with an empty code, ends with success false.
			if (!TextUtils.isEmpty(status)) {
				if ("0".equals(status)) {
					ok = true;
				} else {
					ok = false;
				}
			}
		}
		logicResult.setSuccess(ok);
		logicResult.setCode(status);
		logicResult.setMessage(msg);
		// The given object is set as data unchanged, so the caller gets the same model it passed
		// in.
		logicResult.setData(result);
	}

	/**
	 * 接种记录获取
	 * 
	 * @param logicResult
	 * @param result
	 */
	public void parseChildJzJl(LogicResult logicResult, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 状态码
			String status = jsonObject.optString("code");
			boolean ok = false;
			if (!StringUtils.isEmpty(status) && "0".equals(status)) {
				ok = true;
			} else if (!StringUtils.isEmpty(status)) {
				if ("1".equals(status)) {
					ok = false;
				}
			}
			logicResult.setSuccess(ok);
			logicResult.setCode(status);
			logicResult.setMessage(jsonObject.optString("message"));
			JSONArray dataArray = jsonObject.optJSONArray("data");
			// An absent or empty data array leaves data unset; otherwise each element becomes one
			// ChildJzJlInfo in array order.
			if (dataArray != null && dataArray.length() > 0) {
				List<ChildJzJlInfo> childJzJlInfoList = new ArrayList<ChildJzJlInfo>();
				for (int i = 0; i < dataArray.length(); i++) {
					ChildJzJlInfo childJzJlInfo = new ChildJzJlInfo();
					// getJSONObject throws for a non-object element, which ends the parse in the
					// catch block with no list set.
					JSONObject dataObject = dataArray.getJSONObject(i);
					// Keys here are camelCase (vaccineCode, shotDate, bactId, productNo,
					// factoryNo) and must match the response exactly; missing ones become empty
					// strings.
					childJzJlInfo.setVaccineCode(dataObject.optString("vaccineCode"));
					childJzJlInfo.setShotDate(dataObject.optString("shotDate"));
					childJzJlInfo.setBactId(dataObject.optString("bactId"));
					childJzJlInfo.setProductNo(dataObject.optString("productNo"));
					childJzJlInfo.setFactoryNo(dataObject.optString("factoryNo"));
					childJzJlInfoList.add(childJzJlInfo);
				}
				logicResult.setData(childJzJlInfoList);
			}
		} catch (JSONException e) {
			Logger.error(TAG, e);
		}
	}
}
