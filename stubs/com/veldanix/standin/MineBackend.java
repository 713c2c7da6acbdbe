package com.veldanix.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's answers for the "mine" part (我的): the details of a bound person shown by
 * the binder detail screen, and the health evaluations (健康评估). Bound persons are those of {@link HomeBackend#binders}; collections are
 * answered by {@link ContentBackend}, settings and log out by {@link UserBackend}.
 */
public class MineBackend {

	private final BackendServer server;
	/** Health evaluations (健康评估) per person code, in the order they were applied for. */
	public final Map<String, List<JSONObject>> evaluations = new LinkedHashMap<>();

	MineBackend(BackendServer server) {
		this.server = server;
	}

	static MineBackend register(BackendServer server) {
		MineBackend backend = new MineBackend(server);
		backend.registerPerson();
		backend.registerEvaluation();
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
			info.put("sex", "男");
			info.put("sexId", "01");
			info.put("idType", child ? "03" : "01");
			info.put("idTypeName", child ? "出生证" : "身份证");
			info.put("cid", "");
			info.put("mobPhone", "");
			info.put("address", "");
			info.put("hjAddress", "");
			info.put("relationshipCode", binder.optString("relationshipCode"));
			info.put("relationshipName", binder.optString("relationshipName"));
			info.put("stationCode", binder.optString("stationCode"));
			info.put("stationName", binder.optString("stationName"));
			info.put("isLessOne", "0");
			info.put("isCheck", "0");
			return BackendServer.ok(info);
		});
	}
}
