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
 * Part of the backend stand-in: the adult part's calls. Full-course (missing-vaccine) registrations
 * (缺苗登记单) live in memory ({@link #registrations}): their paged list per person
 * (bespeak/registerBactList, in the RegistrationInfo shape), the detail of one (adult/submitRegisterId,
 * in the AdultBactSaveDetailInfo shape; for the booking screens bespeak/registerBactInfo, in the RegistrationInfo
 * shape with its pay state) and its cancel (adult/queryRegisterId, flag "3"). The request
 * names follow the app's AdultLogic, whose method and address names do not match what the screens do
 * with them: the screen is what counts. Booking a dose: a station's schedule for a vaccine
 * (adult/submitPrice: the next {@link #WORK_DAYS} weekdays, a morning and an afternoon slot with
 * {@link #SLOT_COUNT} places each) and the price check before the order (adult/vaccineDate). Orders: the
 * detail of one (adult/cancelReservation) and its cancel by the user who bound the person (adult/reservationDetail).
 */
public class AdultBackend {

	static final int PAGE_SIZE = 10;
	static final int WORK_DAYS = 5;
	static final String SLOT_COUNT = "20";

	private final BackendServer server;
	/**
	 * Registrations, each with its person, station, vaccine, flag (0 waiting, 1 stocked, 2 booked, 3 cancelled, 4 expired)
	 * and payStatus (2000 unpaid, 2001 locked to pay online, 2002 failed, 2003 paid; see AppointmentBackend.payOnline).
	 */
	public final List<JSONObject> registrations = new ArrayList<>();
	/** What a registration waiting in the queue is told. */
	static final String QUEUE_NOTICE = "疫苗到货后，接种门诊将按排号顺序通知您接种";
	/** Adult orders made (adult/createReservation), in the AdultBeSpeakInfo shape. */
	public final List<JSONObject> orders = new ArrayList<>();
	/** The voice code last given out per person (adult/childPage); an order needs it. */
	public final java.util.Map<String, String> voiceCodes = new java.util.LinkedHashMap<>();
	private int nextId = 1;

	AdultBackend(BackendServer server) {
		this.server = server;
	}

	static AdultBackend register(BackendServer server) {
		AdultBackend backend = new AdultBackend(server);
		backend.registerRegistrations();
		backend.registerBooking();
		backend.registerOrders();
		return backend;
	}

	/** Adds a registration of a person for a vaccine at a station, waiting for stock (flag "0") at the given place in the queue. */
	public JSONObject addRegistration(String personCode, String name, String cid, String stationCode, String bactId,
			String bactName, String sortNum) throws JSONException {
		JSONObject registration = new JSONObject();
		synchronized (registrations) {
			registration.put("registerId", "R" + (nextId++));
			registration.put("personCode", personCode);
			registration.put("personName", name);
			registration.put("personCid", cid);
			registration.put("stationCode", stationCode);
			JSONObject station = server.station(stationCode);
			registration.put("stationName", station == null ? "" : station.optString("station_name"));
			registration.put("stationDesc", "");
			registration.put("vaccineCode", bactId);
			registration.put("vaccineName", bactName);
			registration.put("vaccinePrice", "128.00");
			registration.put("sortNum", sortNum);
			registration.put("flag", "0");
			registration.put("payStatus", "2000");
			registration.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			registrations.add(registration);
		}
		return registration;
	}

	public JSONObject findRegistration(String registerId) {
		synchronized (registrations) {
			for (JSONObject registration : registrations) {
				if (registration.optString("registerId").equals(registerId)) {
					return registration;
				}
			}
		}
		return null;
	}

	/** The person's registration for the vaccine that is in stock (the one being booked), at the station where one is named; null where none is. */
	JSONObject inStock(String personCode, String stationCode, String vaccineCode) {
		synchronized (registrations) {
			for (JSONObject registration : registrations) {
				if (registration.optString("personCode").equals(personCode)
						&& registration.optString("vaccineCode").equals(vaccineCode)
						&& (stationCode == null || registration.optString("stationCode").equals(stationCode))
						&& "1".equals(registration.optString("flag"))) {
					return registration;
				}
			}
		}
		return null;
	}

	/** The price of the person's registration for the vaccine that is in stock, "0.00" where none is. */
	String price(String personCode, String vaccineCode) {
		JSONObject registration = inStock(personCode, null, vaccineCode);
		return registration == null ? "0.00" : registration.optString("vaccinePrice");
	}

	private static String statusText(String flag) {
		switch (flag) {
			case "0":
				return "排队中";
			case "1":
				return "已备苗";
			case "2":
				return "已预订";
			case "3":
				return "已取消";
			default:
				return "已失效";
		}
	}

	private void registerRegistrations() {
		// 缺苗登记单列表：某接种人的登记（searchName 非空时只给姓名含它的），第 pageIndex 页（从 1 起）
		server.on("bespeak/registerBactList", params -> {
			String personCode = params.get("personCode");
			String search = params.get("searchName");
			int page = Math.max(1, parseInt(params.get("pageIndex"), 1));
			List<JSONObject> found = new ArrayList<>();
			synchronized (registrations) {
				for (JSONObject registration : registrations) {
					if ((personCode == null || personCode.isEmpty() || personCode.equals(registration.optString("personCode")))
							&& (search == null || search.isEmpty() || registration.optString("personName").contains(search))) {
						found.add(registration);
					}
				}
			}
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
				JSONObject registration = found.get(i);
				JSONObject item = new JSONObject(registration.toString());
				item.put("registerStatus", statusText(registration.optString("flag")));
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		// 登记单详情（AdultQmdjDetailActivity）
		server.on("adult/submitRegisterId", params -> {
			JSONObject registration = findRegistration(params.get("registerId"));
			if (registration == null) {
				return BackendServer.fail("登记单不存在");
			}
			JSONObject detail = new JSONObject();
			detail.put("registerId", registration.optString("registerId"));
			detail.put("childCode", registration.optString("personCode"));
			detail.put("adultName", registration.optString("personName"));
			detail.put("adultCid", registration.optString("personCid"));
			detail.put("stationCode", registration.optString("stationCode"));
			detail.put("stationName", registration.optString("stationName"));
			detail.put("stationDesc", registration.optString("stationDesc"));
			detail.put("bactId", registration.optString("vaccineCode"));
			detail.put("bactName", registration.optString("vaccineName"));
			detail.put("priceId", "P" + registration.optString("vaccineCode"));
			detail.put("vaccine_price", registration.optString("vaccinePrice"));
			detail.put("total_price", registration.optString("vaccinePrice"));
			detail.put("sortNum", registration.optString("sortNum"));
			detail.put("flag", registration.optString("flag"));
			detail.put("createTime", registration.optString("createTime"));
			detail.put("other_cost_list", new JSONArray());
			return BackendServer.ok(detail);
		});
		// 登记详情（登记成功页、继续支付、提示详情）：接种人自己的登记，带其支付状态
		server.on("bespeak/registerBactInfo", params -> {
			JSONObject registration = findRegistration(params.get("registerId"));
			if (registration == null || !registration.optString("personCode").equals(params.get("personCode"))) {
				return BackendServer.fail("登记单不存在");
			}
			return BackendServer.ok(new JSONObject(registration.toString()).put("registerStatus", statusText(registration.optString("flag")))
					.put("showMsgList", new JSONArray().put(QUEUE_NOTICE)));
		});
		// 取消登记：排队中或已备苗的登记变为已取消
		server.on("adult/queryRegisterId", params -> {
			JSONObject registration = findRegistration(params.get("registerId"));
			if (registration == null) {
				return BackendServer.fail("登记单不存在");
			}
			String flag = registration.optString("flag");
			if (!"0".equals(flag) && !"1".equals(flag)) {
				return BackendServer.fail("该登记单不能取消");
			}
			registration.put("flag", "3");
			return BackendServer.answer("0", "取消登记成功", new JSONObject());
		});
	}

	private void registerBooking() {
		// 门诊某疫苗的可预订日期与时段（AdultAppointTimeActivity）：从明天起的工作日，上午、下午各一段
		server.on("adult/submitPrice", params -> {
			JSONObject station = server.station(params.get("station_code"));
			if (station == null) {
				return BackendServer.fail("接种门诊不存在");
			}
			JSONObject day = new JSONObject();
			day.put("date_type", "0");
			day.put("needSign", "0");
			day.put("vaccine_code", params.get("bact_id"));
			day.put("vaccine_count", "1");
			day.put("station_name", station.optString("station_name"));
			day.put("child_code", params.get("child_code"));
			JSONObject person = person(params.get("child_code"));
			day.put("child_name", person.optString("name"));
			day.put("child_cid", person.optString("cid"));
			JSONArray dates = new JSONArray();
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			while (dates.length() < WORK_DAYS) {
				calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
				int weekday = calendar.get(java.util.Calendar.DAY_OF_WEEK);
				if (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY) {
					continue;
				}
				JSONObject date = new JSONObject();
				date.put("date_day", format.format(calendar.getTime()));
				date.put("reservation_last_count", SLOT_COUNT);
				date.put("is_allow_reservation", "1");
				JSONArray times = new JSONArray();
				times.put(slot("上午", "08:00", "11:30"));
				times.put(slot("下午", "13:30", "16:30"));
				date.put("work_time_list", times);
				dates.put(date);
			}
			day.put("work_date", dates);
			return BackendServer.ok(day);
		});
		// 预订前的疫苗价格与门诊信息（AdultCheckOrderActivity）
		server.on("adult/vaccineDate", params -> {
			JSONObject station = server.station(params.get("station_code"));
			if (station == null) {
				return BackendServer.fail("接种门诊不存在");
			}
			String bactId = params.get("bact_id");
			JSONObject info = new JSONObject();
			info.put("vaccine_code", bactId);
			info.put("bactName", bactName(bactId));
			info.put("vaccine_price", price(params.get("child_code"), bactId));
			info.put("total_price", price(params.get("child_code"), bactId));
			info.put("vaccine_count", "1");
			info.put("station_code", station.optString("station_code"));
			info.put("station_name", station.optString("station_name"));
			info.put("other_cost_list", new JSONArray());
			return BackendServer.ok(info);
		});
	}

	private void registerOrders() {
		// 预订验证码的语音文件：此处不是真的音频，文件内容就是验证码本身
		server.on("adult/childPage", params -> {
			String code = String.valueOf(1000 + Math.floorMod((params.get("child_code") + voiceCodes.size()).hashCode(), 9000));
			synchronized (voiceCodes) {
				voiceCodes.put(params.get("child_code"), code);
			}
			return code;
		});
		// 提交成人预订：验证码需与语音给出的一致；预订的登记单随之变为已预订
		server.on("adult/createReservation", params -> {
			String childCode = params.get("child_code");
			String code;
			synchronized (voiceCodes) {
				code = voiceCodes.get(childCode);
			}
			if (code == null || !code.equals(params.get("ver_code"))) {
				return BackendServer.fail("验证码错误");
			}
			JSONObject order = addOrder(childCode, params.get("station_code"), params.get("vaccine_code"),
					params.get("reservation_date"), params.get("reservation_begin_time"), params.get("reservation_end_time"));
			order.put("priceId", params.get("price_id"));
			synchronized (registrations) {
				for (JSONObject registration : registrations) {
					if (registration.optString("personCode").equals(childCode)
							&& registration.optString("vaccineCode").equals(params.get("vaccine_code"))
							&& "1".equals(registration.optString("flag"))) {
						registration.put("flag", "2");
					}
				}
			}
			JSONObject info = new JSONObject();
			info.put("reservation_code", order.getString("reservationCode"));
			info.put("reservation_date", order.getString("reservationDate"));
			info.put("reservation_begin_time", order.getString("reservationBeginTime"));
			info.put("reservation_end_time", order.getString("reservationEndTime"));
			info.put("station_name", order.getString("stationName"));
			info.put("adultBespeakList", new JSONArray().put(order));
			return BackendServer.ok(info);
		});
		// 预订单详情（AdultYdDetailActivity 经 AdultLogic.cancelReservation 请求，AdultOrderDetailInfo 的形状）
		server.on("adult/cancelReservation", params -> {
			JSONObject order = findOrder(params.get("reservation_code"));
			if (order == null) {
				return BackendServer.fail("预订单不存在");
			}
			boolean booked = "1".equals(order.optString("status"));
			JSONObject vaccine = new JSONObject();
			vaccine.put("vaccine_code", order.optString("vaccineCode"));
			vaccine.put("vaccine_name", order.optString("vaccineName"));
			vaccine.put("vaccine_count", "1");
			vaccine.put("vaccine_price", order.optString("allPrice"));
			vaccine.put("total_price", order.optString("allPrice"));
			vaccine.put("jz_status", "0");
			vaccine.put("other_cost_list", new JSONArray());
			JSONObject detail = new JSONObject();
			detail.put("reservation_code", order.optString("reservationCode"));
			detail.put("reservation_display_code", order.optString("reservationCode"));
			detail.put("reservation_status", booked ? "1004" : "1001");
			detail.put("reservation_status_desc", booked ? "待确认" : "已取消");
			detail.put("is_cancel", booked ? "1" : "0");
			detail.put("child_code", order.optString("childCode"));
			detail.put("child_name", order.optString("adultName"));
			detail.put("child_cid", order.optString("adultCid"));
			detail.put("station_code", order.optString("stationCode"));
			detail.put("station_name", order.optString("stationName"));
			detail.put("reservation_date", order.optString("reservationDate"));
			detail.put("reservation_begin_time", order.optString("reservationBeginTime"));
			detail.put("reservation_end_time", order.optString("reservationEndTime"));
			detail.put("vaccine_all_price", order.optString("allPrice"));
			detail.put("yd_tx_msg", "请携带身份证按预订时间到门诊接种");
			detail.put("vaccine_list", new JSONArray().put(vaccine));
			return BackendServer.ok(detail);
		});
		// 取消预订（AdultLogic.queryReservationDetail 所请求的地址）：本用户的已预订订单变为已取消（status "0"）
		server.on("adult/reservationDetail", params -> {
			JSONObject order = findOrder(params.get("reservation_code"));
			if (order == null || !ownedBy(params.get("user_name"), order.optString("childCode"))) {
				return BackendServer.fail("预订单不存在");
			}
			if (!"1".equals(order.optString("status"))) {
				return BackendServer.fail("该预订单不能取消");
			}
			order.put("status", "0");
			return BackendServer.answer("0", "取消预订成功", new JSONArray());
		});
	}

	/** Adds an order (status "1" booked) of a person for a vaccine at a station on a date and time. */
	public JSONObject addOrder(String personCode, String stationCode, String bactId, String date, String begin,
			String end) throws JSONException {
		JSONObject station = server.station(stationCode);
		JSONObject person = person(personCode);
		JSONObject order = new JSONObject();
		synchronized (orders) {
			order.put("reservationCode", "Y" + (orders.size() + 1));
			order.put("childCode", personCode);
			order.put("adultName", person.optString("name"));
			order.put("adultCid", person.optString("cid"));
			order.put("vaccineName", bactName(bactId));
			order.put("vaccineCode", bactId);
			order.put("status", "1");
			order.put("reservationDate", date);
			order.put("reservationBeginTime", begin);
			order.put("reservationEndTime", end);
			order.put("stationCode", stationCode);
			order.put("stationName", station == null ? "" : station.optString("station_name"));
			order.put("allPrice", price(personCode, bactId));
			orders.add(order);
		}
		return order;
	}

	private JSONObject findOrder(String reservationCode) {
		synchronized (orders) {
			for (JSONObject order : orders) {
				if (order.optString("reservationCode").equals(reservationCode)) {
					return order;
				}
			}
		}
		return null;
	}

	/** Whether the account of this user name has bound the person. */
	private boolean ownedBy(String userName, String personCode) {
		UserBackend.Account account = server.user.findByName(userName);
		if (account != null) {
			for (JSONObject binder : server.home.bindersOf(account.userId, null)) {
				if (binder.optString("personCode").equals(personCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Name and ID number of a person by code: from a registration of theirs, else from the bound persons. */
	private JSONObject person(String personCode) throws JSONException {
		JSONObject person = new JSONObject();
		synchronized (registrations) {
			for (JSONObject registration : registrations) {
				if (registration.optString("personCode").equals(personCode)) {
					person.put("name", registration.optString("personName"));
					person.put("cid", registration.optString("personCid"));
					return person;
				}
			}
		}
		JSONObject binder = server.mine.binder(personCode);
		if (binder != null) {
			person.put("name", binder.optString("name"));
			person.put("cid", binder.optString("cid"));
			return person;
		}
		person.put("name", "");
		return person;
	}

	private static JSONObject slot(String type, String begin, String end) throws JSONException {
		JSONObject slot = new JSONObject();
		slot.put("time_type", type);
		slot.put("work_begin_time", begin);
		slot.put("work_end_time", end);
		slot.put("reservation_last_count", SLOT_COUNT);
		slot.put("is_allow_reservation", "1");
		return slot;
	}

	/** The name of a vaccine of the seed's bacts lists, or the id itself. */
	private String bactName(String bactId) throws JSONException {
		JSONArray types = server.data.getJSONArray("bacts");
		for (int i = 0; i < types.length(); i++) {
			JSONArray list = types.getJSONObject(i).optJSONArray("bact_list");
			for (int j = 0; list != null && j < list.length(); j++) {
				if (list.getJSONObject(j).optString("bact_id").equals(bactId)) {
					return list.getJSONObject(j).optString("bact_name");
				}
			}
		}
		return bactId;
	}


	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
