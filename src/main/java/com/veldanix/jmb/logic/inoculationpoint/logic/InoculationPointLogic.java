/*
 * Builds the vaccination-station requests and turns their replies into listener notifications.
 * Each request method puts its query values into ContentValues, folds them into a URL with
 * StringUtils.buildUrl, stores that under the "url" key and sends it through an
 * InoculationPointTask or a JsonResponseParser with an action id. Because this object is passed as
 * the listener, the reply comes back to handleResponse, which switches on the same id and notifies
 * listeners with a paired success or failure id. Several public methods only forward to another
 * one, so two names can produce the same action id and the same notifications.
 */
package com.veldanix.jmb.logic.inoculationpoint.logic;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncQueryListener;
import com.veldanix.jmb.framework.asyncquery.Response;
import com.veldanix.jmb.framework.logic.BaseLogic;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.appointment.model.AppointMentDateInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.StationSearchParamsInfo;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;

/**
 * <p>
 * 接种点相关Logic
 * </p>
 */
public class InoculationPointLogic extends BaseLogic implements
		AsyncQueryListener {

	/**
	 * Called with the action id the request was sent with. Each case below pairs one action with a
	 * success id and a failure id. Adding a request therefore means adding its case here and, for
	 * task-based requests, a parse case in InoculationPointTask.buildResult.
	 */
	@Override
	public void handleResponse(int actionId, Response response) {
		
		// Action 2019100910 is reported by its id alone and returns before the network check, so
		// its response contents are never read.
		if (actionId == 2019100910) {
			notifyListeners(2019100910);
			return;
		}

		// A network failure notifies -100 but does not return. The switch still runs, so for the
		// task-based actions below the payload-free failure id follows as well, because their
		// first two branches require Succeed.
		if (response.getResponseCode() == Response.ResponseCode.NetworkUnavailable) {
			notifyListeners(-100);
		}

		switch (actionId) {
		// Bookable dates of a station for the chosen category-two vaccines (2170/2171).
		case 1170: {
			// The instanceof check sends a result of any other type, or no result, down the
			// failure path, where the message is then null.
			LogicResult datesResult = response.getResult() instanceof LogicResult ? (LogicResult) response.getResult() : null;
			if (response.getCode() == Response.ResponseCode.Succeed && datesResult != null && datesResult.isSuccess()) {
				// Unlike the other cases, this outcome goes out through sendMessage, and the
				// payload comes from getData rather than getObject.
				sendMessage(2170, datesResult.getData());
			} else {
				sendMessage(2171, datesResult == null ? null : datesResult.getMessage());
			}
			break;
		}
		// 获取接种点更新数据
		case 1023:
			// Three-way outcome shared by the task-based cases. If the transport succeeded and the
			// LogicResult succeeded, the success id is sent with getObject. If the transport
			// succeeded but the result did not, the failure id is sent with the server message.
			// Anything else, including a null result, sends the failure id with no payload. For
			// example, a Succeed response whose result has isSuccess() false yields 2047 with
			// getMessage().
			LogicResult getTagResult = (LogicResult) response
					.getResult();

			if (response.getResponseCode() == Response.ResponseCode.Succeed && getTagResult != null
					&& getTagResult.isSuccess()) {
				notifyListeners(
						2046,
						getTagResult.getObject());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getTagResult != null && !getTagResult.isSuccess()) {
				notifyListeners(
						2047,
						getTagResult.getMessage());
			} else {
				notifyListeners(2047);
			}
			break;
		
		// The parser-based requests pass their success and failure ids to dispatchResponse instead
		// of testing the result here.
		case R.id.getNoticeList_action:
			dispatchResponse(response, R.id.getNoticeList_action_success, R.id.getNoticeList_action_failure);
			break;
			
		case R.id.get_station_search_action:
			dispatchResponse(response, R.id.get_station_search_action_success, R.id.get_station_search_action_failure);
			break;
			
		case R.id.showNotice_action:
			dispatchResponse(response, R.id.showNotice_action_success, R.id.showNotice_action_failure);
			break;
			
		// 根据儿童档案获取接种点
		case 1089:
			// Reply to fetchChildVaccinePoints, split three ways into 2168 or 2169.
			LogicResult childPointsResult = (LogicResult) response
					.getResult();

			if (response.getResponseCode() == Response.ResponseCode.Succeed && childPointsResult != null
					&& childPointsResult.isSuccess()) {
				notifyListeners(
						2168,
						childPointsResult.getObject());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& childPointsResult != null && !childPointsResult.isSuccess()) {
				notifyListeners(
						2169,
						childPointsResult.getMessage());
			} else {
				notifyListeners(2169);
			}
			break;
		// 根据经纬度请求地图接口
		case 1091:
			// Reply to fetchNearbyStations. Success 2172 carries getObject; both failure forms use
			// 2173.
			LogicResult nearbyResult = (LogicResult) response
					.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& nearbyResult != null
					&& nearbyResult.isSuccess()) {
				notifyListeners(
						2172,
						nearbyResult.getObject());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& nearbyResult != null
					&& !nearbyResult.isSuccess()) {
				notifyListeners(
						2173,
						nearbyResult.getMessage());
			} else {
				notifyListeners(2173);
			}
			break;
		// 获取接种区
		case 1019:
			// Reply to fetchInoculationPoints, which is also reached through requestAreaList.
			LogicResult getAreasListResult = (LogicResult) response
					.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getAreasListResult != null && getAreasListResult.isSuccess()) {
				notifyListeners(
						2038,
						getAreasListResult.getObject());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getAreasListResult != null && !getAreasListResult.isSuccess()) {
				notifyListeners(
						2039,
						getAreasListResult.getMessage());
			} else {
				notifyListeners(2039);
			}
			break;
		// 获取接种点列表
		case 1020:
			// Shared by fetchStationsByArea and requestNearbyPointsByVaccine, which are both sent
			// as 1020. The task stamps the request's "type" parameter onto the result, which is
			// why the success branch passes the whole result rather than getObject.
			LogicResult getGzddListResult = (LogicResult) response
					.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getGzddListResult != null && getGzddListResult.isSuccess()) {
				// 整个结果对象交给监听者
				notifyListeners(
						2040,
						getGzddListResult);
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getGzddListResult != null && !getGzddListResult.isSuccess()) {
				notifyListeners(
						2041,
						getGzddListResult.getMessage());
			} else {
				notifyListeners(2041);
			}
			break;
		// 查询接种点列表
		case 1021:
			// Reply to searchStations. That request passes no "type" parameter to the task, so the
			// result's type stays the task's empty default.
			LogicResult searchGzddListResult = (LogicResult) response
					.getResult();

			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& searchGzddListResult != null
					&& searchGzddListResult.isSuccess()) {

				notifyListeners(
						2042,
						searchGzddListResult.getObject());

			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& searchGzddListResult != null
					&& !searchGzddListResult.isSuccess()) {
				notifyListeners(
						2043,
						searchGzddListResult.getMessage());
			} else {
				notifyListeners(2043);
			}
			break;
		// 获取接种点详情
		case 1022:
			// Reply to fetchStationDetail and to its forwarders requestPointDetail and
			// loadPointDetail.
			LogicResult getDetailResult = (LogicResult) response
					.getResult();
			if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getDetailResult != null && getDetailResult.isSuccess()) {

				notifyListeners(
						2044,
						getDetailResult.getObject());
			} else if (response.getResponseCode() == Response.ResponseCode.Succeed
					&& getDetailResult != null && !getDetailResult.isSuccess()) {
				notifyListeners(
						2045,
						getDetailResult.getMessage());
			} else {
				notifyListeners(2045);
			}
			break;
			
		// 按地址请求
		case 1092:
			// Reply to fetchByUrl, whose raw text the task parses with parseLatLng.
			LogicResult urlResult = (LogicResult) response.getResult();
			if(response.getResponseCode() == Response.ResponseCode.Succeed && urlResult != null && urlResult.isSuccess()) {
				notifyListeners(2174, urlResult.getObject());
			} else if(response.getResponseCode() == Response.ResponseCode.Succeed && urlResult != null && !urlResult.isSuccess()) {
				notifyListeners(2175, urlResult.getMessage());
			} else{
				notifyListeners(2175);
			}
			break;

		}
	}

	/**
	 * <p>
	 * 获取接种区域和点接种区域接种点
	 * </p>
	 * 
	 * @param pageindex
	 *            页码
	 * @param yymc
	 *            疫苗编码
	 */
	public void fetchInoculationPoints(int pageindex,String yymc) {
		// The page index is sent as text, so pageindex 2 becomes the string "2". The reply comes
		// back as action 1019.
		ContentValues params = new ContentValues();
		params.put("page_index", String.valueOf(pageindex));
		params.put("vaccine_code", yymc);
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(AppConfig.STATION_AREA_LIST_URL,
				params);
		typedParams.put("url", url);
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1019, typedParams);
	}

	/**
	 * <p>
	 * 根据接种区域编码获取接种点
	 * </p>
	 * 
	 * @param gjbm
	 *            接种区域编码
	 */
	public void fetchStationsByArea(String gjbm,int pageindex,String yymc,String yylx) {
		ContentValues vals = new ContentValues();
		vals.put("vaccine_code", yymc);
		vals.put("station_area_code", gjbm);
		vals.put("station_type", yylx);
		vals.put("page_index",  String.valueOf(pageindex));
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		String desturl = StringUtils.buildUrl(AppConfig.STATION_LIST_URL,
				vals);
		typedParams.put("url", desturl);
		// Besides going into the query, the station type is passed to the task on its own, so
		// parseType can copy it onto the 1020 result.
		typedParams.put("type", yylx);

		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1020, typedParams);
	}
	
	/**
	 * <p>
	 * 按条件查询接种点
	 * </p>
	 */
	public void searchStations(String searchName, String areaCode,
			String orderType, String stationType, String operaType,
			String dayType, double userLng, double userLat) {
		ContentValues vals = new ContentValues();
		vals.put("searchName", searchName);
		vals.put("areaCode", areaCode);
		vals.put("orderType", orderType);
		vals.put("stationType", stationType);
		vals.put("operateType", operaType);
		vals.put("dayType", dayType);
		vals.put("user_lng", String.valueOf(userLng));
		vals.put("user_lat", String.valueOf(userLat));
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		// Unlike the other task requests, the URL is left bare and the values travel separately
		// under "params_contentvalues". No "type" is set, and the reply is action 1021.
		typedParams.put("url", AppConfig.STATION_LIST_NEW_URL);
		typedParams.put("params_contentvalues", vals);

		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1021,
				typedParams);
	}


	public void fetchStationSearchParams() {
		
		// No query values are added, so buildUrl receives an empty set.
		ContentValues vals = new ContentValues();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", StringUtils.buildUrl(
				AppConfig.getStationSearchUrl(), vals));
		// The empty anonymous subclass records the generic type argument in its class's superclass
		// signature, where reflection can read it. The reply is dispatched with the
		// get_station_search ids.
		JsonResponseParser<AdultModelObjectBaseInfo<StationSearchParamsInfo>> parser = new JsonResponseParser<AdultModelObjectBaseInfo<StationSearchParamsInfo>>() {
		};
		parser.send(this, null, R.id.get_station_search_action, params);
	}
	
	/**
	 * <p>
	 * 根据接种点编码获取接种点详情
	 * </p>
	 * 
	 * @param jzdbm
	 *            接种点编码
	 */
	public void fetchStationDetail(String jzdbm) {
		// The reply is action 1022, which is reported as 2044 or 2045.
		ContentValues val = new ContentValues();
		val.put("station_code", jzdbm);
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		String desturl = StringUtils.buildUrl(AppConfig.STATION_DETAILS_URL,
				val);
		typedParams.put("url", desturl);
		// 调用接口
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1022, typedParams);
	}

	
	/**
	 * <p>
	 * 获取接种点更新数据
	 * </p>
	 * 
	 * @param yylx
	 *            接种点类型
	 */
	public void fetchUpdatedStations(String yylx) {
		ContentValues val = new ContentValues();
		// update_time is fixed at 1970-01-01 rather than a stored time, so every call asks from
		// the same starting date. yylx goes only into the query as "type", not into the task
		// parameters.
		val.put("update_time", "1970-01-01");
		val.put("type", yylx);
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		String desturl = StringUtils.buildUrl(AppConfig.STATION_NUMBER_DESC_URL,
				val);
		typedParams.put("url", desturl);
		// 调用接口
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1023, typedParams);
	}
	
	/**
	 * <p>
	 * 根据儿童档案编码和疫苗编码获取接种点信息
	 * </p>
	 * 
	 * @param dabh
	 *            儿童档案编码
	 * @param jbbm
	 *            疫苗编码
	 */
	public void fetchChildVaccinePoints(String dabh, String jbbm) {

		// The reply is action 1089, reported as 2168 or 2169.
		ContentValues val = new ContentValues();
		val.put("child_code", dabh);
		val.put("vaccine_code", jbbm);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = StringUtils.buildUrl(
				AppConfig.POPULARIZE_VACCINE_URL, val);
		params.put("url", url);
		InoculationPointTask task =new InoculationPointTask();
		task.send(this, null, 1089, params);
	}
	
	/**
	 * <p>
	 * 根据经纬度请求地图接口
	 * </p>
	 * 
	 */
	public void fetchNearbyStations(String destLng,String destLat) {
		// The coordinates arrive as strings and are sent as given. The task parses the reply
		// (1091) with parseHttpAddress.
		ContentValues vals = new ContentValues();
		vals.put("user_lng", destLng);
		vals.put("user_lat", destLat);
		
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		String desturl = StringUtils.buildUrl(AppConfig.BAIDU_MAP_URL,
				vals);
		typedParams.put("url", desturl);
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1091, typedParams);
	}
	
	
	/**
	 * <p>
	 * 请求给定的地址
	 * </p>
	 * 
	 */
	public void fetchByUrl(String url) {
		// The caller's URL is used exactly as passed, with no query values added. The reply is
		// 1092.
		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		typedParams.put("url", url);
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1092, typedParams);
	}
	
	public void fetchNoticeDetail(String noticeId) {
		// Parsed by a JsonResponseParser rather than the task, so the reply goes through
		// dispatchResponse with the showNotice ids.
		ContentValues vals = new ContentValues();
		vals.put("noticeId", noticeId);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", StringUtils.buildUrl(AppConfig.getShowNoticeUrl(), vals));
		
		JsonResponseParser<AdultModelObjectBaseInfo<LogicResult>> parser = new JsonResponseParser<AdultModelObjectBaseInfo<LogicResult>>(){
			
		};
		parser.send(this, null, R.id.showNotice_action, params);
		
	}
	
	
	public void fetchNoticeList(String stationCode, String yylx ) {
		ContentValues vals = new ContentValues();
		vals.put("stationCode", stationCode);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", StringUtils.buildUrl(AppConfig.getNoticeListUrl(), vals));
		
		JsonResponseParser<AdultModelBaseInfo<MessageInfo>> parser = new JsonResponseParser<AdultModelBaseInfo<MessageInfo>>(){
			
		};
		// The reply reaches dispatchResponse with the getNoticeList success and failure ids.
		parser.send(this, null, R.id.getNoticeList_action, params);
		
	}

	/**
	 * Forwards to fetchInoculationPoints, so listeners hear 2038 or 2039.
	 */
	public void requestAreaList(int pageIndex, String vaccineCode) {
		fetchInoculationPoints(pageIndex, vaccineCode);
	}

	/**
	 * <p>
	 * 按用户位置查询附近的接种点，结果同接种点列表（2040/2041），结果的 type 为 stationType
	 * </p>
	 */
	public void requestNearbyPoints(double userLng, double userLat, String stationType) {
		// Passes a null vaccine code, which leaves vaccine_code out of the request.
		requestNearbyPointsByVaccine(userLng, userLat, null, stationType);
	}

	public void requestNearbyPoints(double userLng, double userLat, String vaccineCode, String stationType) {
		requestNearbyPointsByVaccine(userLng, userLat, vaccineCode, stationType);
	}

	/**
	 * <p>
	 * 按用户位置和疫苗查询附近可接种的接种点，结果同接种点列表（2040/2041）
	 * </p>
	 */
	public void requestNearbyPointsByVaccine(double userLng, double userLat, String vaccineCode, String stationType) {
		ContentValues vals = new ContentValues();
		vals.put("user_lng", String.valueOf(userLng));
		vals.put("user_lat", String.valueOf(userLat));
		// vaccine_code is added only when given. For example, (116.4, 39.9, null, "1") sends only
		// user_lng "116.4", user_lat "39.9" and station_type "1". No page index or area code is
		// sent, unlike fetchStationsByArea.
		if (vaccineCode != null) {
			vals.put("vaccine_code", vaccineCode);
		}
		vals.put("station_type", stationType);

		HashMap<String, Object> typedParams = new HashMap<String, Object>();
		typedParams.put("url", StringUtils.buildUrl(AppConfig.STATION_LIST_URL, vals));
		// Repeated under "type" so that the task's parseType stamps it on the 1020 result, just as
		// for fetchStationsByArea.
		typedParams.put("type", stationType);
		InoculationPointTask task = new InoculationPointTask();
		task.send(this, null, 1020, typedParams);
	}

	/**
	 * This method and loadPointDetail both forward to fetchStationDetail, so their replies arrive
	 * as 2044 or 2045.
	 */
	public void requestPointDetail(String stationCode) {
		fetchStationDetail(stationCode);
	}

	public void loadPointDetail(String stationCode) {
		fetchStationDetail(stationCode);
	}

	/**
	 * Forwards to fetchStationSearchParams; the reply uses the get_station_search ids.
	 */
	public void requestStationSearchParams() {
		fetchStationSearchParams();
	}

	/**
	 * 以 Toast 提示一段文字
	 */
	public void showTip(String message) {
		// Null or empty text shows nothing. The application instance serves as the context, so no
		// activity is needed.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(AppDroid.getInstance(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forwards to showTip, with the same empty-text rule.
	 */
	public void showMessage(String message) {
		showTip(message);
	}

	/**
	 * 接种点可预订的日期及各日时段（二类疫苗预订）
	 */
	public void requestAppointDates(String childCode, String vaccineCodes, String stationCode) {
		// vaccineCodes is sent whole as a single vaccine_code value. The reply is action 1170,
		// reported as 2170 with the dates or 2171 with a message.
		ContentValues values = new ContentValues();
		values.put("child_code", childCode);
		values.put("vaccine_code", vaccineCodes);
		values.put("station_code", stationCode);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("url", StringUtils.buildUrl(AppConfig.getAppointDatesUrl(), values));
		// Sent with a JsonResponseParser, so handleResponse sees the reply as 1170 and reads its
		// payload through getData.
		new JsonResponseParser<AdultModelBaseInfo<AppointMentDateInfo>>() {
		}.send(this, null, 1170, params);
	}
}
