package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the children part's calls. Binding a child that the vaccination
 * system already has a record of: the relations to the account holder (app/baseData type 13), the
 * search by name, birth date and record number or guardian's phone (person/personSearch) and the bind
 * (person/personBind), and the guardian's authentication when the account is not the record's guardian
 * (user/submitAuthenticate), shown by the binder's 认证信息 tab (user/authenticate). The records are seeded
 * from stubs/backend-data.json (child_records); a bound child joins the account's persons in
 * {@link HomeBackend#binders}, which the home tab and the children list read.
 */
public class ChildrenBackend {

	/** The relations to the account holder (与本人关系): code and name. "2001" (配偶) may be bound once. */
	static final String[][] RELATIONS = {{"1", "父亲"}, {"2", "母亲"}, {"3", "祖父母"}, {"4", "外祖父母"}, {"9", "其他"}};
	/** The other base-data lists of the self filing: 14 监护人关系 (52 is the default), 15 证件类型, 16 基础疾病. */
	static final Map<String, String[][]> BASE_DATA = Map.of("13", RELATIONS,
			"14", new String[][]{{"51", "父亲"}, {"52", "母亲"}, {"59", "其他监护人"}},
			"15", new String[][]{{"01", "居民身份证"}, {"02", "居民户口簿"}, {"03", "护照"}},
			"16", new String[][]{{"1", "高血压"}, {"2", "糖尿病"}, {"3", "慢性肾病"}});
	/** A self filing's own details that the child's detail (person/personDetail) answers: guardian, doses at birth, pregnancy. */
	static final String[] FILED = {"parentsType", "parentsName", "parentsPhone", "parentsIdType", "parentsCid",
			"BCGShotDate", "HEPBShotDate", "gestationalWeeks", "gestationalDays", "parity"};

	/** The filings (bespeak/zzdj) as sent; the medical-insurance authorisations (personCode + typeId); the health cards by child code. */
	public final List<Map<String, String>> filings = new ArrayList<>();
	public final java.util.Set<String> authorised = java.util.concurrent.ConcurrentHashMap.newKeySet();
	public final Map<String, JSONObject> healthCards = new java.util.concurrent.ConcurrentHashMap<>();

	private final BackendServer server;

	ChildrenBackend(BackendServer server) {
		this.server = server;
	}

	static ChildrenBackend register(BackendServer server) {
		ChildrenBackend backend = new ChildrenBackend(server);
		backend.registerBind();
		backend.registerServices();
		return backend;
	}

	private void registerBind() {
		// 基础数据：type 13 是与本人关系，其余交给先登记的处理
		BackendServer.Handler before = server.handler("app/baseData");
		server.on("app/baseData", params -> {
			if (!BASE_DATA.containsKey(params.get("type"))) {
				return before == null ? BackendServer.ok(new JSONArray()) : before.handle(params);
			}
			JSONArray list = new JSONArray();
			for (String[] item : BASE_DATA.get(params.get("type"))) {
				JSONObject relation = new JSONObject();
				relation.put("itemId", item[0]);
				relation.put("code", item[0]);
				relation.put("name", item[1]);
				relation.put("type", params.get("type"));
				relation.put("supId", params.get("supId") == null ? "0" : params.get("supId"));
				list.put(relation);
			}
			return BackendServer.ok(list);
		});
		// 查询接种人：姓名、出生日期、接种证编号（code 或 imuno）都给出时须全部相符；
		// 只按 imuno（扫码）和出生日期时也可；不给编号时按姓名、出生日期和监护人手机号（mobPhone）查；
		// 证件号码绑定只给姓名和证件号码（cid），按档案的 cid 查
		server.on("person/personSearch", params -> {
			String name = value(params, "name");
			String birth = value(params, "birth");
			String code = value(params, "code").isEmpty() ? value(params, "imuno") : value(params, "code");
			String phone = value(params, "mobPhone");
			String cid = value(params, "cid");
			if (cid.isEmpty() && (birth.isEmpty() || code.isEmpty() && (name.isEmpty() || phone.isEmpty()))) {
				return BackendServer.fail("请填写出生日期和接种证编号");
			}
			JSONArray found = new JSONArray();
			for (JSONObject record : records()) {
				if (cid.isEmpty() ? (code.isEmpty() ? phone.equals(record.optString("guardianPhone")) : code.equals(record.optString("personCode")))
						&& birth.equals(record.optString("birth"))
						&& (name.isEmpty() || name.equals(record.optString("name")))
						: cid.equals(record.optString("cid")) && name.equals(record.optString("name"))) {
					found.put(person(record));
				}
			}
			if (found.length() == 0) {
				return BackendServer.fail("未查询到该接种人的接种档案，请核对" + (!cid.isEmpty() ? "姓名和证件号码"
						: "姓名、出生日期和" + (code.isEmpty() ? "手机号码" : "接种证编号")));
			}
			return BackendServer.ok(found);
		});
		// 绑定接种人到当前账户；已绑定过的不再绑定
		server.on("person/personBind", params -> {
			UserBackend.Account account = server.home.currentAccount();
			if (account == null) {
				return BackendServer.fail("请先登录");
			}
			String personCode = value(params, "personCode");
			JSONObject record = record(personCode);
			if (record == null) {
				return BackendServer.fail("接种人不存在");
			}
			for (JSONObject binder : server.home.bindersOf(account.userId, null)) {
				if (personCode.equals(binder.optString("personCode"))) {
					return BackendServer.fail("该接种人已绑定，请勿重复绑定");
				}
			}
			JSONObject binder = server.home.addBinder(account.userId, record.optString("cityCode"), personCode,
					record.optString("name"), record.optString("birth"), "1001", record.optString("stationCode"));
			binder.put("sex", record.optString("sex"));
			relate(binder, value(params, "relationshipCode"));
			// 账户手机号不是档案中监护人的手机号时，须再做实名认证（type "1"）
			boolean guardian = record.optString("guardianPhone").equals(account.mobile);
			binder.put("isCheck", guardian ? "2" : "0");
			JSONObject result = new JSONObject();
			result.put("type", guardian ? "0" : "1");
			result.put("personCode", personCode);
			result.put("msg", "绑定成功");
			return BackendServer.answer("0", "绑定成功", result);
		});
		// 实名认证：监护人姓名和手机号须与档案相符；相符时该账户绑定的此人认证通过（is_check "2"）
		server.on("user/submitAuthenticate", params -> {
			UserBackend.Account account = server.home.currentAccount();
			if (account == null) {
				return BackendServer.fail("请先登录");
			}
			String personCode = value(params, "personCode");
			JSONObject record = record(personCode);
			if (record == null || !record.optString("guardianName").equals(value(params, "name"))
					|| !record.optString("guardianPhone").equals(value(params, "mob_phone"))) {
				return BackendServer.fail("认证信息与接种档案中的监护人信息不一致");
			}
			for (JSONObject binder : server.home.bindersOf(account.userId, null)) {
				if (personCode.equals(binder.optString("personCode"))) {
					binder.put("isCheck", "2");
				}
			}
			JSONObject info = new JSONObject();
			info.put("personCode", personCode);
			info.put("name", value(params, "name"));
			info.put("mob_phone", value(params, "mob_phone"));
			info.put("is_check", "2");
			return BackendServer.answer("0", "认证成功", info);
		});
		// 认证信息：该账户所绑此人的认证状态；认证通过（is_check "2"，以档案中监护人的身份）时给出监护人姓名和手机号
		server.on("user/authenticate", params -> {
			JSONObject binder = binder(value(params, "personCode"));
			if (binder == null) {
				return BackendServer.fail("未查询到该接种人");
			}
			JSONObject record = record(binder.optString("personCode"));
			boolean passed = "2".equals(binder.optString("isCheck")) && record != null;
			JSONObject info = new JSONObject();
			info.put("personCode", binder.optString("personCode"));
			info.put("name", passed ? record.optString("guardianName") : "");
			info.put("mob_phone", passed ? record.optString("guardianPhone") : "");
			info.put("is_check", binder.optString("isCheck"));
			return BackendServer.ok(info);
		});
	}

	/**
	 * Self filing (bespeak/zzdj): a child filed by the account joins its persons as a self-filed child
	 * (personType "1002"). The medical-insurance authorisation (person/checkPersonHas, user/addAuth), the
	 * electronic health card (person/healthCardInfo, person/healthCardCreate), the school-entry check
	 * (app/rxrtInfo) and one vaccine's doses on the certificate (person/vaccineCertJzjlDetail) of a bound child.
	 */
	private void registerServices() {
		server.on("bespeak/zzdj", params -> {
			UserBackend.Account account = server.home.currentAccount();
			if (account == null) {
				return BackendServer.fail("请先登录");
			}
			// personCode 是该账户已建档的人时（编辑）改其档案；证件类型、电话、证件号、地址（MineBackend.kept）、与本人关系、
			// 建档接种单位和 FILED（监护人、出生时接种、孕产情况）等随档案保存，由详情（person/personDetail）给出
			JSONObject filed = binder(value(params, "personCode"));
			String code = filed == null ? "ZZ" + (3201000 + filings.size() + 1) : filed.optString("personCode");
			filings.add(params);
			if (filed == null) {
				filed = server.home.addBinder(account.userId, "3201", code, value(params, "name"), value(params, "birth"), "1002",
						value(params, "stationCode"));
			}
			filed.put("name", value(params, "name")).put("birth", value(params, "birth")).put("sex", value(params, "sex"))
					.put("idType", value(params, "idType"))
					.put("stationCode", value(params, "stationCode")).put("stationName", value(params, "stationName"));
			for (String key : MineBackend.EDITED) {
				filed.put(key, MineBackend.kept(key, value(params, key)));
			}
			for (String key : FILED) {
				filed.put(key, value(params, key));
			}
			relate(filed, value(params, "relationshipCode"));
			return BackendServer.answer("0", "建档信息已提交", new JSONObject().put("personCode", code).put("msg", "建档信息已提交"));
		});
		server.on("person/checkPersonHas", params -> BackendServer.ok(authorisation(params)));
		server.on("user/addAuth", params -> {
			authorised.add(value(params, "personCode") + "/" + value(params, "typeId"));
			return BackendServer.answer("0", "授权成功", authorisation(params));
		});
		server.on("person/healthCardInfo", params -> {
			JSONObject card = healthCards.get(value(params, "child_code"));
			if (card != null) {
				return BackendServer.ok(card);
			}
			JSONObject binder = binder(value(params, "child_code"));
			if (binder == null) {
				return BackendServer.fail("未查询到该儿童");
			}
			return BackendServer.ok(new JSONObject().put("childCode", binder.optString("personCode"))
					.put("userName", binder.optString("name")).put("birthday", binder.optString("birth")));
		});
		server.on("person/healthCardCreate", params -> {
			if (value(params, "idCard").length() != 18) {
				return BackendServer.fail("证件号码有误");
			}
			JSONObject card = new JSONObject();
			for (String key : new String[]{"userName", "userSex", "idType", "idCard", "birthday", "mobile", "userType", "certificateMode"}) {
				card.put(key, value(params, key));
			}
			card.put("childCode", value(params, "child_code"));
			card.put("ehealthCardId", "EHC" + value(params, "child_code"));
			card.put("cardNo", "3201" + value(params, "idCard").substring(10));
			healthCards.put(value(params, "child_code"), card);
			return BackendServer.ok(card);
		});
		// 电子接种证上一种疫苗的接种记录
		server.on("person/vaccineCertJzjlDetail", params -> {
			JSONObject binder = binder(value(params, "personCode"));
			if (binder == null) {
				return BackendServer.fail("未查询到该儿童");
			}
			JSONArray doses = new JSONArray();
			for (RecordsBackend.Dose dose : server.records.dosesOf(value(params, "personCode"))) {
				if (dose.vaccineCode.equals(value(params, "bactId"))) {
					doses.put(new JSONObject().put("jzDate", dose.time).put("jc", String.valueOf(dose.count))
							.put("company", dose.manufacture).put("ph", dose.batchNumber)
							.put("stationName", binder.optString("stationName")));
				}
			}
			return BackendServer.ok(new JSONObject().put("name", binder.optString("name")).put("cid", "")
					.put("remark", "").put("vaccineList", doses));
		});
		// 入学入托查验：按儿童今天的月龄应种的免疫规划疫苗剂次（bacts 类型 1 的 dose_months），与接种记录中
		// 同种疫苗（编号前两位相同）的剂次数相比，缺的剂次列出；一剂不缺时通过
		server.on("app/rxrtInfo", params -> {
			JSONObject binder = binder(value(params, "personCode"));
			if (binder == null) {
				return BackendServer.fail("未查询到该儿童");
			}
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
			int months = HomeBackend.months(binder.optString("birth"), today);
			List<RecordsBackend.Dose> doses = server.records.dosesOf(value(params, "personCode"));
			JSONArray missing = new JSONArray();
			StringBuilder names = new StringBuilder();
			JSONArray groups = server.data.getJSONArray("bacts");
			for (int i = 0; i < groups.length(); i++) {
				if (!"1".equals(groups.getJSONObject(i).optString("type"))) {
					continue;
				}
				JSONArray bacts = groups.getJSONObject(i).getJSONArray("bact_list");
				for (int j = 0; j < bacts.length(); j++) {
					JSONObject bact = bacts.getJSONObject(j);
					JSONArray due = bact.optJSONArray("dose_months");
					int given = 0;
					for (RecordsBackend.Dose dose : doses) {
						given += dose.vaccineCode.startsWith(bact.getString("bact_id").substring(0, 2)) ? 1 : 0;
					}
					for (int k = given; due != null && k < due.length() && due.getInt(k) <= months; k++) {
						missing.put(new JSONObject().put("bactName", bact.optString("bact_name")).put("jc", "第" + (k + 1) + "剂").put("status", "未种"));
						if (k == given) {
							names.append(names.length() == 0 ? "" : "、").append(bact.optString("bact_name"));
						}
					}
				}
			}
			boolean pass = missing.length() == 0;
			return BackendServer.ok(new JSONObject().put("name", binder.optString("name")).put("sex", binder.optString("sex"))
					.put("birth", binder.optString("birth")).put("stationName", binder.optString("stationName"))
					.put("dwellAddr", area(binder.optString("stationCode"), 4) + area(binder.optString("stationCode"), 6))
					.put("pgTime", today).put("isPass", pass ? "1" : "0")
					.put("pgResult", pass ? "已完成入学所需疫苗接种。" : "未完成入学所需疫苗接种，需补种：").put("paResultRed", names.toString())
					.put("remark", pass ? "请妥善保存查验报告" : "请携带接种证到接种单位补种后再次查验")
					.put("enReportUrl", server.url() + "Encryption/person/childCheckEnPdf?child_code=" + binder.optString("personCode"))
					.put("reportUrl", server.url() + "Encryption/person/childCheckPdf?child_code=" + binder.optString("personCode")).put("vaccineList", missing));
		});
	}

	/** Sets the person's relation to the account holder (与本人关系) to the one of RELATIONS with this code, if any. */
	static void relate(JSONObject binder, String code) throws JSONException {
		for (String[] item : RELATIONS) {
			if (item[0].equals(code)) {
				binder.put("relationshipCode", item[0]);
				binder.put("relationshipName", item[1]);
			}
		}
	}

	/** The name of the item of this base-data type (app/baseData) with this code, "" when none. */
	static String named(String type, String code) {
		for (String[] item : BASE_DATA.get(type)) {
			if (item[0].equals(code)) {
				return item[1];
			}
		}
		return "";
	}

	private JSONObject authorisation(Map<String, String> params) throws JSONException {
		boolean has = authorised.contains(value(params, "personCode") + "/" + value(params, "typeId"));
		return new JSONObject().put("hasAuth", has ? "1" : "0")
				.put("url", has ? "https://example.invalid/yb?personCode=" + value(params, "personCode") : "");
	}

	/** The name of the area that the code's first digits name (3201 南京市, 320102 玄武区), "" when none. */
	private String area(String code, int digits) throws JSONException {
		JSONArray areas = server.data.getJSONArray("areas");
		for (int i = 0; code.length() >= digits && i < areas.length(); i++) {
			if (areas.getJSONObject(i).optString("area_code").equals(code.substring(0, digits))) {
				return areas.getJSONObject(i).optString("area_name");
			}
		}
		return "";
	}

	/** The current account's bound person with this code, or null. */
	private JSONObject binder(String personCode) throws JSONException {
		UserBackend.Account account = server.home.currentAccount();
		for (JSONObject binder : account == null ? new ArrayList<JSONObject>() : server.home.bindersOf(account.userId, null)) {
			if (personCode.equals(binder.optString("personCode"))) {
				return binder;
			}
		}
		return null;
	}

	/** The children the vaccination system has records of (child_records). */
	List<JSONObject> records() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray seed = server.data.optJSONArray("child_records");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			list.add(seed.getJSONObject(i));
		}
		return list;
	}

	JSONObject record(String personCode) throws JSONException {
		for (JSONObject record : records()) {
			if (record.optString("personCode").equals(personCode)) {
				return record;
			}
		}
		return null;
	}

	/** A record in the app's PersonInfoBean shape. */
	private JSONObject person(JSONObject record) throws JSONException {
		JSONObject person = new JSONObject();
		for (String key : new String[]{"personCode", "name", "birth", "sex", "cityCode", "stationCode"}) {
			person.put(key, record.optString(key));
		}
		JSONObject city = server.city.openCity(record.optString("cityCode"));
		person.put("cityName", city == null ? "" : city.optString("city_name"));
		JSONObject station = server.station(record.optString("stationCode"));
		person.put("stationName", station == null ? "" : station.optString("station_name"));
		return person;
	}

	private static String value(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value.trim();
	}
}
