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
 * (bespeak/cancelErBactYy) are answered from them.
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
}
