/*
 * Registers the mine-tab handlers on the shared server. Person detail and health-evaluation detail
 * find a bound person in any account, while check, edit and unbind go through
 * HomeBackend.findBinder and so only reach the persons of the latest signed-in account. Edits
 * change the bound person object in place, so the home answers show them at once. Unbind removes
 * that object from every account's list while holding the binders lock.
 */
package com.veldanix.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's answers for the "mine" part (我的): the details of a bound person shown by
 * the binder detail screen, their edit (修改信息) and deletion (删除档案) by the signed-in account,
 * the health evaluations (健康评估) and the app's version check. Bound persons are those of {@link HomeBackend#binders}; collections are
 * answered by {@link ContentBackend}, settings and log out by {@link UserBackend}.
 */
public class MineBackend {

	/** The details that editing a bound person (person/changePerson) keeps on it, and its detail answers. */
	static final String[] EDITED = {"cid", "mobPhone", "address", "hjAddress", "hasInfection", "infectionTime"};

	/**
	 * A detail as it is kept. The forms send an address as the picked area's levels and the detail, all
	 * joined by dots (江苏省.南京市.秦淮区.夫子庙街道.平江府路3号); the edit forms read the area as what
	 * stands before the first dot, and 修改信息 keeps it only when it holds "*": so the area's levels are
	 * kept joined by "*" (江苏省*南京市*秦淮区*夫子庙街道.平江府路3号), which an untouched edit sends back.
	 */
	static String kept(String key, String value) {
		int dot = value == null || !key.toLowerCase().endsWith("address") ? -1 : value.lastIndexOf('.');
		return dot < 0 ? value : value.substring(0, dot).replace('.', '*') + value.substring(dot);
	}

	private final BackendServer server;
	/** Health evaluations (健康评估) per person code, in the order they were applied for. */
	public final Map<String, List<JSONObject>> evaluations = new LinkedHashMap<>();
	/** The newest app version the version check offers (seeded from "app_version"). */
	public String newestVersion;

	MineBackend(BackendServer server) {
		this.server = server;
	}

	static MineBackend register(BackendServer server) throws JSONException {
		MineBackend backend = new MineBackend(server);
		backend.registerPerson();
		backend.registerEvaluation();
		backend.registerVersion();
		return backend;
	}

	/** Adds a health evaluation applied for on applyDate; evalStatus "0" not yet evaluated, "1" evaluated. */
	public JSONObject addEvaluation(String personCode, String evalId, String applyDate, String evalStatus) throws JSONException {
		JSONObject eval = new JSONObject();
		eval.put("personCode", personCode);
		eval.put("evalID", evalId);
		eval.put("applyDate", applyDate);
		eval.put("evalStatus", evalStatus);
		eval.put("approvalStatus", "1");
		synchronized (evaluations) {
			evaluations.computeIfAbsent(personCode, k -> new ArrayList<>()).add(eval);
		}
		return eval;
	}

	private void registerEvaluation() {
		// 健康评估列表
		server.on("person/healthEvalList", params -> {
			org.json.JSONArray list = new org.json.JSONArray();
			synchronized (evaluations) {
				List<JSONObject> all = evaluations.get(params.get("personCode"));
				if (all != null) {
					for (JSONObject eval : all) {
						list.put(eval);
					}
				}
			}
			return BackendServer.ok(list);
		});
		// 健康评估详情: the evaluation with the person's own details from the bound person
		server.on("person/healthEvalInfo", params -> {
			synchronized (evaluations) {
				for (JSONObject eval : evaluations.getOrDefault(params.get("personCode"), new ArrayList<>())) {
					if (eval.optString("evalID").equals(params.get("evalID"))) {
						JSONObject detail = new JSONObject(eval.toString());
						JSONObject binder = binder(params.get("personCode"));
						detail.put("name", binder == null ? "" : binder.optString("name"));
						detail.put("birth", binder == null ? "" : binder.optString("birth"));
						return BackendServer.ok(detail);
					}
				}
			}
			return BackendServer.fail("未找到该评估记录");
		});
	}

	private void registerVersion() throws JSONException {
		newestVersion = server.data.getJSONObject("app_version").optString("versionNumber");
		// 检查版本: an older version_name gets code "1" with the newest version and its download address
		server.on("app/checkAppVersion", params -> {
			JSONObject info = new JSONObject(server.data.getJSONObject("app_version").toString());
			info.put("versionNumber", newestVersion);
			boolean older = compareVersions(params.get("version_name"), newestVersion) < 0;
			info.put("versionAddress", older ? server.url() + "download/jmb.apk" : "");
			return BackendServer.answer(older ? "1" : "0", older ? "发现新版本" : "当前已是最新版本", info);
		});
		// The new version's package (its bytes only stand for an apk).
		server.on("download/jmb.apk", params -> "PK jmb " + newestVersion);
	}

	/** Compares dotted version numbers part by part, numerically. */
	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** The bound person with this person code, of any account, or null. */
	public JSONObject binder(String personCode) {
		synchronized (server.home.binders) {
			for (List<JSONObject> list : server.home.binders.values()) {
				for (JSONObject binder : list) {
					if (binder.optString("personCode").equals(personCode)) {
						return binder;
					}
				}
			}
		}
		return null;
	}

	private void registerPerson() {
		// 接种人详情（基本信息页）
		server.on("person/personDetail", params -> {
			JSONObject binder = binder(params.get("personCode"));
			if (binder == null) {
				return BackendServer.fail("未找到该接种人");
			}
			boolean child = "1001".equals(binder.optString("personType"));
			JSONObject info = new JSONObject();
			info.put("personCode", binder.optString("personCode"));
			info.put("personType", binder.optString("personType"));
			info.put("name", binder.optString("name"));
			info.put("birth", binder.optString("birth"));
			info.put("sex", binder.optString("sex"));
			info.put("sexId", "女".equals(binder.optString("sex")) ? "02" : "01");
			// 自助建档的证件类型随档案保存（bespeak/zzdj），名称按其表单的证件类型表（app/baseData type 15）
			info.put("idType", binder.optString("idType", child ? "03" : "01"));
			info.put("idTypeName", binder.has("idType") ? ChildrenBackend.named("15", binder.optString("idType")) : child ? "出生证" : "身份证");
			// 证件号、电话、地址和新冠阳性情况：修改信息（person/changePerson）保存的
			for (String key : EDITED) {
				info.put(key, binder.optString(key));
			}
			// 自助建档（bespeak/zzdj）的监护人、出生时接种和孕产情况，按 PersonInfo 读的名称（首字母小写，如 bCGShotDate）给出
			for (String key : ChildrenBackend.FILED) {
				info.put(Character.toLowerCase(key.charAt(0)) + key.substring(1), binder.optString(key));
			}
			info.put("parentsTypeName", ChildrenBackend.named("14", binder.optString("parentsType")));
			info.put("parentsIdTypeName", ChildrenBackend.named("15", binder.optString("parentsIdType")));
			info.put("relationshipCode", binder.optString("relationshipCode"));
			info.put("relationshipName", binder.optString("relationshipName"));
			info.put("stationCode", binder.optString("stationCode"));
			info.put("stationName", binder.optString("stationName"));
			info.put("isLessOne", "0");
			info.put("isCheck", "0");
			return BackendServer.ok(info);
		});
		// 修改或删除档案前的检查（type "1" 修改，"2" 删除）：修改不需提示；删除时给出须确认的提示语
		server.on("person/checkPerson", params -> {
			JSONObject binder = server.home.findBinder(params.get("personCode"));
			if (binder == null) {
				return BackendServer.fail("未找到该接种人");
			}
			JSONObject check = new JSONObject();
			check.put("personCode", binder.optString("personCode"));
			check.put("msg", "2".equals(params.get("type")) ? "删除档案后将解除与" + binder.optString("name") + "的绑定，确定删除吗？" : "");
			return BackendServer.ok(check);
		});
		// 保存修改的信息：与本人关系按 app/baseData type 13 取名称
		server.on("person/changePerson", params -> {
			JSONObject binder = server.home.findBinder(params.get("personCode"));
			if (binder == null) {
				return BackendServer.fail("未找到该接种人");
			}
			for (String key : EDITED) {
				if (params.get(key) != null) {
					binder.put(key, kept(key, params.get(key)));
				}
			}
			ChildrenBackend.relate(binder, params.get("relationshipCode"));
			return BackendServer.answer("0", "修改成功", null);
		});
		// 删除档案：该接种人从所绑定的账户中解除
		server.on("person/unbind", params -> {
			JSONObject binder = server.home.findBinder(params.get("personCode"));
			if (binder == null) {
				return BackendServer.fail("未找到该接种人");
			}
			synchronized (server.home.binders) {
				for (List<JSONObject> list : server.home.binders.values()) {
					list.remove(binder);
				}
			}
			return BackendServer.answer("0", "删除成功", null);
		});
	}
}
