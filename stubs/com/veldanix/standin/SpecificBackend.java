package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the backend stand-in: the answers for non-programme vaccines (二类苗). The applications for
 * a vaccine (疫苗申请) live in memory ({@link #applications}), each in the app's ErBactInfo shape;
 * their list (bespeak/erBactYyList), detail (bespeak/erBactYy) and cancellation
 * (bespeak/cancelErBactYy) are answered from them. The vaccines offered for booking are the seed's
 * bacts of type 2, one product each ("P" + bact id); any listed station books them online.
 */
public class SpecificBackend {

	/** Application flags: waiting for the clinic, done, cancelled. */
	public static final String FLAG_WAITING = "0";
	public static final String FLAG_DONE = "1";
	public static final String FLAG_CANCELLED = "3";

	private final BackendServer server;
	/** The applications in the order they were made, each in the ErBactInfo shape. */
	public final List<JSONObject> applications = new ArrayList<>();
	private int nextId = 7001;

	SpecificBackend(BackendServer server) {
		this.server = server;
	}

	static SpecificBackend register(BackendServer server) {
		SpecificBackend backend = new SpecificBackend(server);
		backend.registerApplications();
		backend.registerCatalogue();
		return backend;
	}

	/** Keeps an application of a person at a station for one dose of a vaccine, waiting for the clinic. */
	public JSONObject addApplication(String personCode, String personName, String stationCode, String vaccineCode,
			String productName, String dose, String mobile) throws JSONException {
		JSONObject application = new JSONObject();
		synchronized (applications) {
			application.put("erBactYyId", String.valueOf(nextId++));
		}
		application.put("personCode", personCode);
		application.put("personName", personName);
		application.put("stationCode", stationCode);
		application.put("stationName", stationName(stationCode));
		application.put("vaccineCode", vaccineCode);
		application.put("productName", productName);
		application.put("vaccineCount", dose);
		application.put("mobPhone", mobile);
		application.put("jzStatus", "0");
		application.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		setFlag(application, FLAG_WAITING);
		synchronized (applications) {
			applications.add(application);
		}
		return application;
	}

	public JSONObject application(String id) {
		synchronized (applications) {
			for (JSONObject application : applications) {
				if (application.optString("erBactYyId").equals(id)) {
					return application;
				}
			}
		}
		return null;
	}

	private static void setFlag(JSONObject application, String flag) throws JSONException {
		application.put("flag", flag);
		if (FLAG_WAITING.equals(flag)) {
			application.put("flagName", "待确认");
			application.put("remindMsg", "申请已提交，等待接种门诊确认");
		} else if (FLAG_DONE.equals(flag)) {
			application.put("flagName", "已完成");
			application.put("remindMsg", "门诊已确认，可预约接种");
		} else {
			application.put("flagName", "已取消");
			application.put("remindMsg", "申请已取消");
		}
	}

	private String stationName(String stationCode) {
		JSONArray stations = server.data.optJSONArray("stations");
		for (int i = 0; stations != null && i < stations.length(); i++) {
			JSONObject station = stations.optJSONObject(i);
			if (station.optString("station_code").equals(stationCode)) {
				return station.optString("station_name");
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- 疫苗申请

	private void registerApplications() {
		// 申请列表：一个接种人的申请，新的在前，可按疫苗名搜索；只有一页
		server.on("bespeak/erBactYyList", params -> {
			JSONArray list = new JSONArray();
			String search = params.getOrDefault("searchName", "");
			if ("1".equals(params.getOrDefault("pageIndex", "1"))) {
				synchronized (applications) {
					for (int i = applications.size() - 1; i >= 0; i--) {
						JSONObject application = applications.get(i);
						if (application.optString("personCode").equals(params.get("personCode"))
								&& application.optString("productName").contains(search)) {
							list.put(application);
						}
					}
				}
			}
			return BackendServer.ok(list);
		});
		server.on("bespeak/erBactYy", params -> {
			JSONObject application = application(params.get("erBactYyId"));
			if (application == null || !application.optString("personCode").equals(params.get("personCode"))) {
				return BackendServer.fail("申请记录不存在");
			}
			return BackendServer.ok(application);
		});
		// 只有待确认的申请能取消
		server.on("bespeak/cancelErBactYy", params -> {
			JSONObject application = application(params.get("erBactYyId"));
			if (application == null || !FLAG_WAITING.equals(application.optString("flag"))) {
				return BackendServer.fail("该申请不能取消");
			}
			synchronized (applications) {
				setFlag(application, FLAG_CANCELLED);
			}
			return BackendServer.answer("0", "取消申请成功", null);
		});
	}

	// ---------------------------------------------------------------- 非免疫规划疫苗

	/** The non-programme vaccine with this code (bact id) as {bact_id, bact_name}, or null. */
	public JSONObject vaccine(String code) {
		JSONArray groups = server.data.optJSONArray("bacts");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray list = groups.optJSONObject(i).optJSONArray("bact_list");
			for (int j = 0; "2".equals(groups.optJSONObject(i).optString("type")) && j < list.length(); j++) {
				if (list.optJSONObject(j).optString("bact_id").equals(code)) {
					return list.optJSONObject(j);
				}
			}
		}
		return null;
	}

	private JSONObject product(String productNo) {
		return productNo != null && productNo.startsWith("P") ? vaccine(productNo.substring(1)) : null;
	}

	private void registerCatalogue() {
		server.on("bespeak/specialBact", params -> {
			JSONArray bacts = new JSONArray();
			JSONArray groups = server.data.optJSONArray("bacts");
			for (int i = 0; groups != null && i < groups.length(); i++) {
				JSONArray list = groups.getJSONObject(i).getJSONArray("bact_list");
				for (int j = 0; "2".equals(groups.getJSONObject(i).optString("type")) && j < list.length(); j++) {
					JSONObject bact = list.getJSONObject(j);
					bacts.put(new JSONObject().put("bactId", bact.getString("bact_id")).put("bactName", bact.getString("bact_name"))
							.put("shotType", "1").put("isRecommend", "0").put("productList", new JSONArray().put(new JSONObject()
									.put("productNo", "P" + bact.getString("bact_id")).put("productName", bact.getString("bact_name")))));
				}
			}
			// 问卷调查的入口（问卷页面不由本服务提供，答完后页面转到应用的 success_survey 链接）
			return BackendServer.ok(new JSONObject().put("personCode", params.get("personCode"))
					.put("erBactSurveyMsg", "请先填写非免疫规划疫苗接种意向问卷")
					.put("surveyUrl", server.url() + "survey?personCode=" + params.get("personCode"))
					.put("ageVaccList", new JSONArray().put(new JSONObject().put("ageName", "全部年龄").put("bactList", bacts)))
					.put("bespeakMsgList", new JSONArray().put("非免疫规划疫苗自愿自费接种")));
		});
		server.on("bespeak/specialBactDesc", params -> {
			JSONObject bact = product(params.get("productNo"));
			if (bact == null) {
				return BackendServer.fail("疫苗不存在");
			}
			return BackendServer.ok(new JSONObject().put("personCode", params.get("personCode"))
					.put("productNo", params.get("productNo")).put("productName", bact.getString("bact_name"))
					.put("vaccineCode", bact.getString("bact_id")).put("vaccineCount", "1")
					.put("vaccineTitle", bact.getString("bact_name")).put("vaccineDesc", bact.getString("bact_name") + "的说明")
					.put("bespeakMsgList", new JSONArray().put("请阅读疫苗说明后预约")).put("showMsg", "").put("isErBact", "0"));
		});
		server.on("bespeak/bespeakStationSearch", params -> BackendServer.ok(new JSONObject()
				.put("areaList", new JSONArray().put(new JSONObject().put("name", "全部区域").put("type", "")))
				.put("typeList", new JSONArray().put(new JSONObject().put("name", "距离最近").put("type", "1")))
				.put("factoryList", new JSONArray())));
		// 可预约的接种门诊：种子数据中的所有门诊，都可线上预约
		server.on("bespeak/bespeakStationList", params -> {
			JSONArray list = new JSONArray();
			JSONArray stations = server.data.optJSONArray("stations");
			for (int i = 0; product(params.get("productNo")) != null && i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				list.put(new JSONObject().put("stationCode", station.getString("station_code"))
						.put("stationName", station.getString("station_name")).put("distance", String.valueOf(i + 1) + ".0km")
						.put("stockNum", "10").put("isSelfStation", i == 0 ? "1" : "0").put("buttonType", "1")
						.put("buttonFlag", "1").put("needSign", "0"));
			}
			return BackendServer.ok(list);
		});
	}
}
