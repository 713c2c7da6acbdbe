/*
 * Registers, through the static register, the handlers for non-programme vaccine applications, the
 * vaccine catalogue and child orders on a BackendServer. Applications, orders and arrival notices
 * are held in in-memory lists that the handlers lock while they read or change them, and
 * applications and orders both take their ids from one counter that starts at 7001. Stock,
 * products and station details are read from the server's seed data on each call. Registrations
 * and bookings are read from the adult and appointment backends that the server holds.
 */
package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Part of the backend stand-in: the answers for non-programme vaccines (二类苗). The applications for
 * a vaccine (疫苗申请) live in memory ({@link #applications}), each in the app's ErBactInfo shape;
 * their list (bespeak/erBactYyList), detail (bespeak/erBactYy) and cancellation
 * (bespeak/cancelErBactYy) are answered from them. The vaccines offered for booking are the seed's
 * bacts of type 2, one product each ("P" + bact id). A listed station offers one ({@link #buttonType}) by
 * its seed stock and erbact_way: a notice of its arrival (bespeak/saveBactNotice, kept in {@link #notices})
 * where it has none in stock, else online booking, registration (群苗登记, bespeak/saveRegisterBact, kept
 * as the adult stand-in's registrations) or an application (bespeak/saveErBactYy). A vaccine's priced products ({@link #products},
 * 同类疫苗, pay/priceList) are the seed's or its own; vaccine/vaccineCountById offers each dose of its
 * course that is due.
 * Orders of such a vaccine for a bound child (二类疫苗预订, {@link #orders}, each in the app's
 * ElmVaccineInfo shape) are kept by elm/submitOrder and answered by elm/vaccineDetail,
 * elm/orderDetail and elm/cancelOrder; a booked order's reservation (pay/reservationPayDetail) is
 * read from the appointment stand-in's bookings, and a vaccine of several products in it offers them (pay/vaccinePriceList).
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
	/** Order flags: submitted (cancellable), confirmed by the clinic, cancelled. */
	public static final String ORDER_SUBMITTED = "0";
	public static final String ORDER_CANCELLED = "3";
	/** The orders of non-programme vaccines in the order they were made, each in the ElmVaccineInfo shape. */
	public final List<JSONObject> orders = new ArrayList<>();
	/** The arrival notices asked for (bespeak/saveBactNotice params), in order. */
	public final List<Map<String, String>> notices = new ArrayList<>();

	SpecificBackend(BackendServer server) {
		this.server = server;
	}

	static SpecificBackend register(BackendServer server) {
		SpecificBackend backend = new SpecificBackend(server);
		backend.registerApplications();
		backend.registerCatalogue();
		backend.registerOrders();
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
		JSONObject station = server.station(stationCode);
		return station == null ? "" : station.optString("station_name");
	}


	/** The seed's stock of a vaccine at a station (none where it names none). */
	int stock(String stationCode, String code) {
		JSONObject station = server.station(stationCode);
		JSONObject stock = station == null ? null : station.optJSONObject("stock");
		return stock == null ? 0 : stock.optInt(code);
	}

	/**
	 * How a station offers a non-programme vaccine (the station list's buttonType): "3" a notice of its
	 * arrival where it has none in stock, else its seed erbact_way: "1" online booking (where none is named),
	 * "2" registration, "4" an application.
	 */
	String buttonType(String stationCode, String code) {
		return stock(stationCode, code) == 0 ? "3" : server.station(stationCode).optString("erbact_way", "1");
	}

	/** The registrations waiting at a station for a vaccine. */
	int registered(String stationCode, String code) {
		int count = 0;
		synchronized (server.adult.registrations) {
			for (JSONObject registration : server.adult.registrations) {
				if (registration.optString("stationCode").equals(stationCode) && registration.optString("vaccineCode").equals(code)
						&& "0".equals(registration.optString("flag"))) {
					count++;
				}
			}
		}
		return count;
	}

	/** A vaccine's priced products: the seed's, else one of its own maker; the n-th has the priceId "P" + code + "-" + n. */
	JSONArray products(String code) throws JSONException {
		JSONObject bact = server.bact(code, null);
		JSONArray products = bact != null && bact.has("products") ? new JSONArray(bact.getJSONArray("products").toString())
				: new JSONArray().put(new JSONObject().put("factory_name", bact == null ? "" : bact.optString("factory_name")));
		for (int i = 0; i < products.length(); i++) {
			products.getJSONObject(i).put("priceId", "P" + code + "-" + (i + 1));
		}
		return products;
	}

	/** The makers of a vaccine's products, each once. */
	private List<String> makers(String code) throws JSONException {
		List<String> makers = new ArrayList<>();
		JSONArray products = products(code);
		for (int i = 0; i < products.length(); i++) {
			if (!makers.contains(products.getJSONObject(i).getString("factory_name"))) {
				makers.add(products.getJSONObject(i).getString("factory_name"));
			}
		}
		return makers;
	}

	/** The product of a vaccine with this priceId, else its first. */
	JSONObject product(String code, String priceId) throws JSONException {
		JSONArray products = products(code);
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("priceId").equals(priceId)) {
				return products.getJSONObject(i);
			}
		}
		return products.getJSONObject(0);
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
		return server.bact(code, "2");
	}

	private JSONObject product(String productNo) {
		return productNo != null && productNo.startsWith("P") ? vaccine(productNo.substring(1)) : null;
	}

	/** The seed's non-programme vaccines (bacts of type 2), each as {bact_id, bact_name, ...}. */
	private List<JSONObject> vaccines() throws JSONException {
		List<JSONObject> bacts = new ArrayList<>();
		JSONArray groups = server.data.optJSONArray("bacts");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray("bact_list");
			for (int j = 0; "2".equals(groups.getJSONObject(i).optString("type")) && j < list.length(); j++) {
				bacts.add(list.getJSONObject(j));
			}
		}
		return bacts;
	}

	private void registerCatalogue() {
		server.on("bespeak/specialBact", params -> {
			JSONArray bacts = new JSONArray();
			for (JSONObject bact : vaccines()) {
				bacts.put(new JSONObject().put("bactId", bact.getString("bact_id")).put("bactName", bact.getString("bact_name"))
						.put("shotType", "1").put("isRecommend", "0").put("productList", new JSONArray().put(new JSONObject()
								.put("productNo", "P" + bact.getString("bact_id")).put("productName", bact.getString("bact_name")))));
			}
			// 问卷调查的入口（问卷页面不由本服务提供，答完后页面转到应用的 success_survey 链接）
			return BackendServer.ok(new JSONObject().put("personCode", params.get("personCode"))
					.put("erBactSurveyMsg", "请先填写非免疫规划疫苗接种意向问卷")
					.put("surveyUrl", server.url() + "survey?personCode=" + params.get("personCode"))
					.put("ageVaccList", new JSONArray().put(new JSONObject().put("ageName", "全部年龄").put("bactList", bacts)))
					.put("bespeakMsgList", new JSONArray().put("非免疫规划疫苗自愿自费接种")));
		});
		// 非免疫规划疫苗列表（旧的预约页面“查看非免疫规划疫苗”）：一个年龄段，列出全部
		server.on("vaccine/ageVaccineList", params -> {
			JSONArray list = new JSONArray();
			for (JSONObject bact : vaccines()) {
				list.put(new JSONObject().put("vaccineCode", bact.getString("bact_id")).put("vaccineName", bact.getString("bact_name")));
			}
			return BackendServer.ok(new JSONObject().put("ageVaccList", new JSONArray()
					.put(new JSONObject().put("ageName", "全部年龄").put("vaccList", list))));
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
		// 门诊的筛选条件：全部区域及城市中有门诊的区县、距离最近、疫苗各产品的厂家（厂家名即其编号）
		server.on("bespeak/bespeakStationSearch", params -> {
			JSONArray areas = new JSONArray().put(new JSONObject().put("name", "全部区域").put("type", ""));
			JSONArray counties = ((JSONObject) server.handler("station/stationAreaList").handle(params)).getJSONArray("data");
			for (int i = 0; i < counties.length(); i++) {
				areas.put(new JSONObject().put("name", counties.getJSONObject(i).getString("station_area_name"))
						.put("type", counties.getJSONObject(i).getString("station_area_code")));
			}
			JSONArray factories = new JSONArray();
			JSONObject bact = product(params.get("productNo"));
			for (String maker : bact == null ? new ArrayList<String>() : makers(bact.getString("bact_id"))) {
				factories.put(new JSONObject().put("name", maker).put("no", maker));
			}
			return BackendServer.ok(new JSONObject().put("areaList", areas)
					.put("typeList", new JSONArray().put(new JSONObject().put("name", "距离最近").put("type", "1")))
					.put("factoryList", factories));
		});
		// 可预约的接种门诊：接种人所在城市中所选区县（areaCode）里名称含 searchName 的门诊，各按其库存和接种方式（buttonType）；
		// 选了厂家（factoryNo，逗号分隔）时只列有这疫苗库存的门诊（有库存的门诊有它各厂家的产品）；type 1 按离 addressInfo 由近到远；
		// 接种人所属门诊标为本门诊；接种人在该门诊有这疫苗已备苗的登记时预约（buttonType 1）
		server.on("bespeak/bespeakStationList", params -> {
			JSONArray list = new JSONArray();
			JSONObject person = server.mine.binder(params.get("personCode"));
			List<JSONObject> stations = server.city.stationsOf(person == null ? null : person.optString("cityCode"));
			JSONObject bact = product(params.get("productNo"));
			JSONObject at = new JSONObject(params.getOrDefault("addressInfo", "{}"));
			ToDoubleFunction<JSONObject> km = s -> CityBackend.distance(at.optDouble("latitude"), at.optDouble("longitude"),
					s.optDouble("lat"), s.optDouble("lng")) / 1000;
			if ("1".equals(params.get("type"))) {
				stations.sort(Comparator.comparingDouble(km));
			}
			String factoryNo = params.getOrDefault("factoryNo", "");
			for (int i = 0; bact != null && i < stations.size(); i++) {
				JSONObject station = stations.get(i);
				String code = station.getString("station_code");
				int stock = stock(code, bact.getString("bact_id"));
				if (!station.optString("area_code").startsWith(params.getOrDefault("areaCode", ""))
						|| !station.getString("station_name").contains(params.getOrDefault("searchName", ""))
						|| !factoryNo.isEmpty() && (stock == 0 || Collections.disjoint(makers(bact.getString("bact_id")),
								Arrays.asList(factoryNo.split(","))))) {
					continue;
				}
				boolean own = code.equals(person.optString("stationCode"));
				list.put(new JSONObject().put("stationCode", code).put("stationName", station.getString("station_name"))
						.put("distance", String.format(Locale.ROOT, "%.1fkm", km.applyAsDouble(station)))
						.put("stockNum", String.valueOf(stock)).put("isSelfStation", own ? "1" : "0")
						.put("buttonType", server.adult.inStock(params.get("personCode"), code, bact.getString("bact_id")) != null ? "1"
								: buttonType(code, bact.getString("bact_id"))).put("buttonFlag", "1").put("needSign", "0"));
			}
			return BackendServer.ok(list);
		});
		// 到货通知：疫苗到货时通知接种人
		server.on("bespeak/saveBactNotice", params -> {
			JSONObject bact = product(params.get("productNo"));
			if (bact == null || server.mine.binder(params.get("personCode")) == null) {
				return BackendServer.fail("疫苗或接种人不存在");
			}
			synchronized (notices) {
				notices.add(params);
			}
			return BackendServer.ok(new JSONObject().put("name", "已订阅&" + bact.getString("bact_name") + "&的到货通知，"
					+ stationName(params.get("stationCode")) + "到货后将短信通知您"));
		});
		// 申请预约：在收申请的门诊为一剂疫苗提交申请，等门诊确认
		server.on("bespeak/saveErBactYy", params -> {
			JSONObject bact = product(params.get("productNo"));
			JSONObject person = server.mine.binder(params.get("personCode"));
			if (bact == null || person == null) {
				return BackendServer.fail("疫苗或接种人不存在");
			}
			JSONObject application = addApplication(params.get("personCode"), person.optString("name"), params.get("stationCode"),
					bact.getString("bact_id"), bact.getString("bact_name"), "1", params.get("mobPhone"));
			return BackendServer.ok(new JSONObject().put("erBactYyId", application.getString("erBactYyId"))
					.put("showMsg", application.getString("remindMsg")));
		});
		// 群苗登记：在登记的门诊为一剂疫苗排号
		server.on("bespeak/saveRegisterBact", params -> {
			String personCode = params.get("personCode");
			JSONArray vaccines = server.appointment.dueVaccines(personCode, params.get("stationCode"), params.get("vaccineCode"),
					params.get("priceId"), null);
			JSONObject person = server.mine.binder(personCode);
			if (vaccines.length() == 0 || person == null) {
				return BackendServer.fail("所选疫苗暂不能登记");
			}
			JSONObject vaccine = vaccines.getJSONObject(0);
			String sortNum = String.valueOf(registered(params.get("stationCode"), vaccine.getString("vaccineCode")) + 1);
			JSONObject registration = server.adult.addRegistration(personCode, person.optString("name"), person.optString("cid"),
					params.get("stationCode"), vaccine.getString("vaccineCode"), vaccine.getString("bactName"), sortNum);
			registration.put("vaccinePrice", vaccine.getString("totalPrice")).put("vaccineCount", vaccine.getString("vaccineCount"));
			JSONObject answer = new JSONObject().put("orderId", registration.getString("registerId")).put("personCode", personCode)
					.put("personName", person.optString("name")).put("stationName", registration.getString("stationName"))
					.put("isNeedPay", "0").put("flag", "0").put("sortNum", sortNum)
					.put("showMsgList", new JSONArray().put(AdultBackend.QUEUE_NOTICE));
			server.appointment.awaitPayment(answer, registration, registration.getString("registerId"), server.adult.registrations,
					vaccines, params.get("payType"));
			return BackendServer.ok(answer);
		});
		// 同类疫苗：门诊该疫苗的各个产品
		server.on("pay/priceList", params -> {
			JSONArray list = new JSONArray();
			JSONArray products = products(params.get("vaccineCode"));
			for (int i = 0; i < products.length(); i++) {
				JSONArray vaccines = server.appointment.dueVaccines(params.get("personCode"), params.get("stationCode"),
						params.get("vaccineCode"), products.getJSONObject(i).getString("priceId"), null);
				for (int j = 0; j < vaccines.length(); j++) {
					list.put(vaccines.get(j));
				}
			}
			return BackendServer.ok(list);
		});
		// 预约剂次：接种人该疫苗到期的各剂，第 n 剂以疫苗编号重复 n 次表示；门诊无库存时不能选
		server.on("vaccine/vaccineCountById", params -> {
			JSONArray list = new JSONArray();
			String code = params.getOrDefault("productNo", "").replaceFirst("^P", "");
			int stock = stock(params.get("stationCode"), code);
			String codes = code;
			for (JSONObject dose : server.appointment.dueDoses(params.get("personCode"), code)) {
				list.put(new JSONObject().put("vaccineCode", codes).put("vaccineCount", dose.getString("vaccineCount"))
						.put("stockNum", String.valueOf(stock)).put("canSelect", stock > 0 ? "1" : "0").put("showMsg", stock > 0 ? "" : "库存不足"));
				codes += "," + code;
			}
			return BackendServer.ok(list);
		});
	}

	// ---------------------------------------------------------------- 二类疫苗预订

	/** The order with this id, or the child's order of the vaccine that is not cancelled; null if none. */
	private JSONObject order(String yyId, String childCode, String vaccineCode) {
		synchronized (orders) {
			for (JSONObject order : orders) {
				boolean ofChild = childCode == null || order.optString("child_code").equals(childCode);
				if (ofChild && (yyId != null ? order.optString("yy_id").equals(yyId)
						: order.optString("vaccine_code").equals(vaccineCode) && !ORDER_CANCELLED.equals(order.optString("flag")))) {
					return order;
				}
			}
		}
		return null;
	}

	private void registerOrders() {
		// 疫苗介绍及孩子的预订状态：已有预订时带其编号（页面只给“查看详情”），否则可预订
		server.on("elm/vaccineDetail", params -> {
			JSONObject vaccine = vaccine(params.get("vaccine_code"));
			JSONObject child = server.mine.binder(params.get("child_code"));
			if (vaccine == null || child == null) {
				return BackendServer.fail("疫苗或儿童不存在");
			}
			JSONObject order = order(null, params.get("child_code"), params.get("vaccine_code"));
			return BackendServer.ok(new JSONObject().put("vaccine_code", params.get("vaccine_code"))
					.put("vaccine_name", vaccine.getString("bact_name")).put("child_code", params.get("child_code"))
					.put("child_name", child.getString("name")).put("station_name", child.getString("stationName"))
					.put("vaccine_info", "<p>" + vaccine.getString("bact_name") + "为非免疫规划疫苗，自愿自费接种。</p>")
					.put("is_allow_reservation", "1").put("eryy_id", order == null ? "" : order.getString("yy_id")));
		});
		server.on("elm/submitOrder", params -> {
			JSONObject vaccine = vaccine(params.get("vaccine_code"));
			JSONObject child = server.mine.binder(params.get("child_code"));
			if (vaccine == null || child == null || !params.getOrDefault("mobphone", "").matches("1\\d{10}")) {
				return BackendServer.fail("预订信息不完整");
			}
			if (order(null, params.get("child_code"), params.get("vaccine_code")) != null) {
				return BackendServer.fail("该疫苗已预订");
			}
			JSONObject order = new JSONObject();
			synchronized (orders) {
				order.put("yy_id", String.valueOf(nextId++));
				orders.add(order);
			}
			order.put("child_code", params.get("child_code")).put("child_name", child.getString("name"))
					.put("vaccine_code", params.get("vaccine_code")).put("vaccine_name", vaccine.getString("bact_name"))
					.put("yy_station", child.getString("stationName")).put("mobphone", params.get("mobphone"))
					.put("create_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
					.put("flag", ORDER_SUBMITTED).put("msg", "疫苗到货后，接种门诊会通知您预约接种");
			return BackendServer.ok(order);
		});
		server.on("elm/orderDetail", params -> {
			JSONObject order = order(params.get("yy_id"), params.get("child_code"), null);
			return order == null ? BackendServer.fail("预订不存在") : BackendServer.ok(order);
		});
		// 按预订编号，或按孩子和疫苗取消；只有未确认的预订能取消
		server.on("elm/cancelOrder", params -> {
			JSONObject order = order(params.get("yy_id"), params.get("child_code"), params.get("vaccine_code"));
			if (order == null || !ORDER_SUBMITTED.equals(order.optString("flag"))) {
				return BackendServer.fail("该预订不能取消");
			}
			order.put("flag", ORDER_CANCELLED);
			return BackendServer.answer("0", "取消预订成功", null);
		});
		// 预订疫苗的预约详情（带支付信息），由预约服务保存的预约得出
		server.on("pay/reservationPayDetail", params -> {
			JSONObject booking = server.appointment.booking(params.get("reservation_code"));
			if (booking == null) {
				return BackendServer.fail("预约不存在");
			}
			JSONObject station = server.station(booking.getString("stationCode"));
			JSONArray vaccines = new JSONArray();
			JSONArray list = booking.getJSONArray("vaccineList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject vaccine = list.getJSONObject(i);
				JSONObject bact = server.bact(vaccine.getString("vaccineName"), null);
				String code = bact == null ? "" : bact.getString("bact_id");
				vaccines.put(new JSONObject().put("vaccine_code", code)
						.put("vaccine_name", vaccine.getString("vaccineName"))
						.put("vaccine_count", vaccine.getString("vaccineCount")).put("vaccine_price", vaccine.getString("vaccinePrice"))
						.put("total_price", vaccine.getString("vaccinePrice")).put("price_id", product(code, null).getString("priceId"))
						.put("is_multiple_price", products(code).length() > 1 ? "1" : "0"));
			}
			return BackendServer.ok(new JSONObject().put("reservation_code", booking.getString("bespeakId"))
					.put("reservation_display_code", booking.getString("displayCode"))
					.put("reservation_status", booking.getString("reservationStatus"))
					.put("child_code", booking.getString("personCode")).put("child_name", booking.getString("personName"))
					.put("station_code", booking.getString("stationCode"))
					.put("station_name", booking.getString("stationName")).put("yydate", booking.getString("reservationDate"))
					.put("station_desc", station == null ? "" : station.optString("address"))
					.put("begin_time", booking.getString("reservationBeginTime"))
					.put("end_time", booking.getString("reservationEndTime"))
					.put("vaccine_all_price", booking.getString("allPrice")).put("is_cancel", booking.getString("isCancel"))
					.put("type", Double.parseDouble(booking.getString("allPrice")) > 0 ? "2" : "0")
					.put("pay_status", booking.optString("payStatus")).put("pay_status_desc", booking.optString("payStatusDesc"))
					.put("is_alipay", booking.optString("isAlipay")).put("is_wpay", booking.optString("isWpay"))
					.put("is_go_pay", AppointmentBackend.toPay(booking) ? "1" : "-1")
					.put("is_cancel_refund", AppointmentBackend.paid(booking) ? "1" : "0")
					.put("canChangeTime", AppointmentBackend.notDue(booking) ? "1" : "0")
					.put("vaccine_list", vaccines));
		});
		// 选择疫苗商品：vaccine_code 为页面该行的价格编号，其疫苗的各个产品都记在该行下，价格为门诊已备苗的登记价
		server.on("pay/vaccinePriceList", params -> {
			String row = params.getOrDefault("vaccine_code", "");
			String code = row.replaceAll("^P|-\\d+$", "");
			JSONObject bact = server.bact(code, null);
			if (bact == null) {
				return BackendServer.fail("疫苗不存在");
			}
			String price = "0.00";
			synchronized (server.adult.registrations) {
				for (JSONObject registration : server.adult.registrations) {
					if (registration.optString("stationCode").equals(params.get("station_code"))
							&& registration.optString("vaccineCode").equals(code) && "1".equals(registration.optString("flag"))) {
						price = registration.optString("vaccinePrice");
					}
				}
			}
			JSONArray list = new JSONArray();
			JSONArray products = products(code);
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				list.put(new JSONObject().put("productId", row).put("priceId", product.getString("priceId"))
						.put("vaccineName", product.optString("product_name", bact.getString("bact_name")))
						.put("manufacturer", product.getString("factory_name")).put("vaccinePrice", price).put("subtotal", price));
			}
			return BackendServer.ok(list);
		});
	}
}
