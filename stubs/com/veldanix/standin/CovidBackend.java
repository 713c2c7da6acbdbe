package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the COVID vaccination calls (新冠接种, ui/xgjz). Each account keeps its
 * COVID recipients in memory ({@link #patients}, in the app's PersonalInfo shape): their list
 * (adult/typeItems, an XGNewInfo), the check of an ID number before registering (adult/cid), the
 * QR code of one (adult/childItemsAll) and its removal (adult/childReservationList). The requests carry
 * no session, so the caller is the account that signed in last (HomeBackend.currentAccount). The
 * registration form itself is a web page of the backend (the addUrl); {@link #submitForm} stands for
 * its submit and gives the address the page goes on to. The consent notice (vaccine/vaccineNoticeInfo)
 * and its sign state (vaccine/updateSignState, kept in {@link #signs}) are answered too. Ordering a dose
 * offers the vaccine's products and factories (seed "xg_vaccine": adult/childSummary, adult/vaccineFactory
 * gives the products, adult/vaccineProduct a product's factories). Bookings ({@link #bookings}, in the
 * CheckUserHasXGInfo shape) are made once a clinic and time are chosen (adult/reservationTime), show
 * with their QR code (adult/reservationByCode) and are cancelled (adult/childReservation). The clinic is
 * chosen by district (adult/typeRecords, adult/addressPage), then among the district's adult clinics of
 * the seed's "stations" (adult/stationAddressPage, adult/stationChildren); the adult part's schedule
 * (adult/submitPrice) is answered for the recipient.
 */
public class CovidBackend {

	/** The COVID vaccination campaign the lists and forms belong to. */
	public static final String BACT_ID = "XG2021";
	/** Seconds the consent notice is to be read before it can be answered. */
	static final String READ_TIME = "3";

	private final BackendServer server;
	/** COVID recipients per account id, in the order they were registered. */
	public final Map<String, List<JSONObject>> patients = new LinkedHashMap<>();
	/** Sign states reported (child_code, sign_state, bact_id of each call). */
	public final List<Map<String, String>> signs = new ArrayList<>();
	/** COVID bookings by ID number (cid), each with its reservationCode, station, date and canCancel. */
	public final List<JSONObject> bookings = new ArrayList<>();
	/** Whether a newly registered recipient signs the consent first (needSign "1") or goes to order ("2"). */
	public boolean signFirst = true;
	private int nextCode = 1;

	CovidBackend(BackendServer server) {
		this.server = server;
	}

	static CovidBackend register(BackendServer server) {
		CovidBackend backend = new CovidBackend(server);
		backend.registerPatients();
		backend.registerConsent();
		backend.registerOrders();
		backend.registerClinics();
		return backend;
	}

	/** Registers a COVID recipient of the account; returns it in the PersonalInfo shape. */
	public JSONObject addPatient(String userId, String name, String cid) throws JSONException {
		JSONObject person = new JSONObject();
		synchronized (patients) {
			String code = "XG" + (nextCode++);
			person.put("name", name);
			person.put("cid", cid);
			person.put("childCode", code);
			person.put("qrCodeValue", "XGJZ-" + code);
			person.put("bactId", BACT_ID);
			person.put("canDelete", "1");
			person.put("deleteShowMsg", "确定删除新冠受种者" + name + "吗？");
			patients.computeIfAbsent(userId, k -> new ArrayList<>()).add(person);
		}
		return person;
	}

	/** The recipients of the account that signed in last. */
	public List<JSONObject> patientsOfCaller() {
		UserBackend.Account account = server.home.currentAccount();
		synchronized (patients) {
			return account == null ? new ArrayList<>() : patients.computeIfAbsent(account.userId, k -> new ArrayList<>());
		}
	}

	private JSONObject find(String childCode) {
		for (JSONObject person : patientsOfCaller()) {
			if (person.optString("childCode").equals(childCode)) {
				return person;
			}
		}
		return null;
	}

	/**
	 * The registration web page's submit: the person of the form's ID number (addUrl's "cid") is
	 * registered under this name for the caller; returns the success address the page then opens,
	 * whose parameters ask for the consent to be signed (needSign "1").
	 */
	public String submitForm(String addUrl, String name) throws Exception {
		String cid = addUrl.substring(addUrl.indexOf("cid=") + 4);
		UserBackend.Account account = server.home.currentAccount();
		JSONObject person = addPatient(account.userId, name, cid);
		JSONObject parameters = new JSONObject();
		parameters.put("needSign", signFirst ? "1" : "2");
		parameters.put("childCode", person.getString("childCode"));
		// a recipient booked already (e.g. at the clinic) gets the code of that booking
		JSONObject booking = bookingOf("cid", cid);
		if (booking != null && "1".equals(booking.optString("canCancel"))) {
			booking.put("childCode", person.getString("childCode"));
			parameters.put("needSign", "0");
			parameters.put("reservationCode", booking.getString("reservationCode"));
		}
		return server.url() + "mobileVaccine/success?parameters=" + URLEncoder.encode(parameters.toString(), "UTF-8");
	}

	/** Adds a booking of the seed's vaccine for the person of this ID number at a station on a date. */
	public JSONObject addBooking(String name, String cid, String stationName, String date) throws JSONException {
		JSONObject booking = new JSONObject();
		synchronized (bookings) {
			booking.put("reservationCode", "YY" + (nextCode++));
			booking.put("name", name);
			booking.put("cid", cid);
			booking.put("vaccineName", server.data.getJSONObject("xg_vaccine").getString("vaccineName"));
			booking.put("stationName", stationName);
			booking.put("yydate", date);
			booking.put("qrCodeValue", "XGYY-" + booking.getString("reservationCode"));
			booking.put("canCancel", "1");
			bookings.add(booking);
		}
		return booking;
	}

	public JSONObject bookingOf(String key, String value) {
		synchronized (bookings) {
			for (JSONObject booking : bookings) {
				if (booking.optString(key).equalsIgnoreCase(value == null ? "" : value)) {
					return booking;
				}
			}
		}
		return null;
	}

	private void registerOrders() {
		// 预约所需的疫苗信息：默认第一个制品及其第一个厂家
		server.on("adult/childSummary", params -> {
			JSONObject vaccine = server.data.getJSONObject("xg_vaccine");
			JSONObject product = vaccine.getJSONArray("products").getJSONObject(0);
			JSONObject info = new JSONObject(product.toString());
			info.remove("factories");
			info.put("factoryNo", product.getJSONArray("factories").getJSONObject(0).getString("factoryNo"));
			info.put("factoryName", product.getJSONArray("factories").getJSONObject(0).getString("factoryName"));
			info.put("vaccineCode", vaccine.getString("vaccineCode"));
			info.put("bactId", BACT_ID);
			info.put("childCode", params.get("child_code"));
			return find(params.get("child_code")) == null ? BackendServer.fail("未找到该受种者") : BackendServer.ok(info);
		});
		// 疫苗制品列表
		server.on("adult/vaccineFactory", params -> {
			JSONArray list = new JSONArray();
			JSONArray products = server.data.getJSONObject("xg_vaccine").getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject item = new JSONObject(products.getJSONObject(i).toString());
				item.remove("factories");
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		// 某制品的生产厂家列表
		server.on("adult/vaccineProduct", params -> {
			JSONArray products = server.data.getJSONObject("xg_vaccine").getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				if (products.getJSONObject(i).getString("productNo").equals(params.get("productNo"))) {
					return BackendServer.ok(products.getJSONObject(i).getJSONArray("factories"));
				}
			}
			return BackendServer.ok(new JSONArray());
		});
		// 核对后提交预约（选门诊和时段之后）：为该受种者记下预约，答复其预约编号
		server.on("adult/reservationTime", params -> {
			JSONObject person = find(params.get("child_code"));
			if (person == null) {
				return BackendServer.fail("未找到该受种者");
			}
			JSONObject station = server.station(params.get("station_code"));
			String stationName = station == null ? params.get("station_code") : station.optString("station_name");
			JSONObject booking = addBooking(person.getString("name"), person.getString("cid"), stationName,
					params.get("reservation_date") + " " + params.get("reservation_begin_time") + "-" + params.get("reservation_end_time"));
			booking.put("childCode", person.getString("childCode"));
			return BackendServer.ok(booking);
		});
		// 预约信息及二维码
		server.on("adult/reservationByCode", params -> {
			JSONObject booking = bookingOf("reservationCode", params.get("reservationCode"));
			return booking == null ? BackendServer.fail("未找到该预约") : BackendServer.ok(booking);
		});
		// 取消预约
		server.on("adult/childReservation", params -> {
			JSONObject booking = bookingOf("reservationCode", params.get("reservationCode"));
			if (booking == null || !"1".equals(booking.optString("canCancel"))) {
				return BackendServer.fail("该预约不能取消");
			}
			booking.put("canCancel", "0");
			booking.put("status", "已取消");
			return BackendServer.answer("0", "取消成功", null);
		});
	}

	/** Whether a seed station has an adult clinic (station_type "3"), where COVID doses are given. */
	private static boolean adultClinic(JSONObject station) {
		return java.util.Arrays.asList(station.optString("station_type").split(",")).contains("3");
	}

	private void registerClinics() {
		// 选择预约门诊的分类：新冠（type 1）按区县选择
		server.on("adult/typeRecords", params -> {
			JSONArray tabs = new JSONArray();
			if ("1".equals(params.get("type"))) {
				tabs.put(new JSONObject().put("type", "1").put("name", "按区县选择"));
			}
			return BackendServer.ok(tabs);
		});
		// 所选城市中有成人门诊的区县（StationAreaInfo），附门诊数
		server.on("adult/addressPage", params -> {
			JSONArray stations = new JSONArray(server.city.stationsOf(params.get("city_code")));
			JSONArray areas = server.data.getJSONArray("areas");
			JSONArray list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				String code = areas.getJSONObject(i).getString("area_code");
				int count = 0;
				for (int j = 0; j < stations.length(); j++) {
					count += adultClinic(stations.getJSONObject(j)) && code.equals(stations.getJSONObject(j).optString("area_code")) ? 1 : 0;
				}
				if (count > 0) {
					list.put(new JSONObject().put("station_area_code", code).put("station_area_name",
							areas.getJSONObject(i).getString("area_name")).put("showMsg", "可预约门诊" + count + "家"));
				}
			}
			return BackendServer.ok(list);
		});
		// 区县内的成人门诊
		server.on("adult/stationAddressPage", params -> {
			JSONArray stations = server.data.getJSONArray("stations");
			JSONArray list = new JSONArray();
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				if (adultClinic(station) && station.optString("area_code").equals(params.get("station_area_code"))) {
					list.put(new JSONObject().put("station_code", station.getString("station_code"))
							.put("station_name", station.getString("station_name")).put("station_address", station.optString("address"))
							.put("station_area_code", station.optString("area_code")).put("is_allow_bespeak", "1"));
				}
			}
			return BackendServer.ok(list);
		});
		// 选门诊时的检查：新冠受种者已有预约的不能再约
		server.on("adult/stationChildren", params -> {
			JSONObject person = find(params.get("child_code"));
			JSONObject booking = person == null ? null : bookingOf("cid", person.optString("cid"));
			if (booking != null && "1".equals(booking.optString("canCancel"))) {
				return BackendServer.fail("该受种者已有新冠疫苗预约");
			}
			return BackendServer.ok(new JSONArray());
		});
		// 门诊排班由成人部分给出；新冠受种者的姓名、证件号和疫苗名在此补上
		BackendServer.Handler schedule = server.handler("adult/submitPrice");
		server.on("adult/submitPrice", params -> {
			Object answer = schedule.handle(params);
			JSONObject person = find(params.get("child_code"));
			JSONObject day = answer instanceof JSONObject ? ((JSONObject) answer).optJSONObject("data") : null;
			if (person != null && day != null) {
				day.put("child_name", person.getString("name"));
				day.put("child_cid", person.getString("cid"));
				day.put("vaccine_name", server.data.getJSONObject("xg_vaccine").getString("vaccineName"));
			}
			return answer;
		});
	}

	private void registerPatients() {
		// 新冠受种者列表（XGNewInfo）
		server.on("adult/typeItems", params -> {
			JSONObject info = new JSONObject();
			info.put("bactId", BACT_ID);
			info.put("addUrl", server.url() + "mobileVaccine/add");
			info.put("personList", new JSONArray(patientsOfCaller().toString()));
			return BackendServer.ok(info);
		});
		// 按身份证号检索：已登记的给提示，否则给登记页地址
		server.on("adult/cid", params -> {
			String cid = params.get("cid");
			JSONObject info = new JSONObject();
			for (JSONObject person : patientsOfCaller()) {
				if (person.optString("cid").equalsIgnoreCase(cid)) {
					info.put("showMsg", "该受种者已登记，请勿重复添加");
					return BackendServer.ok(info);
				}
			}
			info.put("addUrl", server.url() + "mobileVaccine/add?cid=" + cid);
			return BackendServer.ok(info);
		});
		// 受种者的二维码（CheckUserHasXGInfo）
		server.on("adult/childItemsAll", params -> {
			JSONObject person = find(params.get("child_code"));
			return person == null ? BackendServer.fail("未找到该受种者") : BackendServer.ok(person);
		});
		// 删除受种者
		server.on("adult/childReservationList", params -> {
			JSONObject person = find(params.get("child_code"));
			if (person == null || "2".equals(person.optString("canDelete"))) {
				return BackendServer.fail("该受种者不能删除");
			}
			synchronized (patients) {
				patientsOfCaller().remove(person);
			}
			return BackendServer.answer("0", "删除成功", null);
		});
	}

	private void registerConsent() {
		// 新冠疫苗知情同意书（VaccineInfo）
		server.on("vaccine/vaccineNoticeInfo", params -> {
			JSONObject info = new JSONObject();
			info.put("vaccine_remind", "<p>新冠病毒疫苗接种知情同意书：接种前请如实告知健康状况。</p>");
			info.put("read_time", READ_TIME);
			return BackendServer.ok(info);
		});
		server.on("vaccine/updateSignState", params -> {
			synchronized (signs) {
				signs.add(params);
			}
			return BackendServer.ok(null);
		});
	}
}
