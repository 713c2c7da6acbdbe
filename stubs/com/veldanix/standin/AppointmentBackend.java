package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * Part of the backend stand-in: the answers for the child vaccination appointments (预约). The
 * bookings live in memory ({@link #bookings}), each in the app's ReservationInfo shape; the records
 * list (bespeak/bespeakList), a booking's detail (bespeak/bespeakDetail), its QR code
 * (share/qrCode) and its cancellation (bespeak/cancelBespeak, with the reasons of app/baseData type
 * 17) are answered from them. A booking of paid vaccines ({@link #requirePay}) is paid online: pay/payInfo
 * hands out the order's pay data for the pay SDK, which answers by itself (see com.chinaums.pppay). So is a booking or
 * a registration of non-programme vaccines with a price still to pay ({@link #toPay}) that the app saves with an online
 * pay method: the check (bespeak/bactPriceById) offers the methods, the save answers the pay data.
 * Booking: a person's next doses ({@link #nextDose}, app/pre) at a station whose open days have a
 * morning and an afternoon slot ({@link #openDay}, station/stationDay); bespeak/saveBespeak takes one
 * place of the slot and keeps the booking, or moves there the booking not yet due that it names (oldBespeakId, 改期
 * from 我的预约's detail). The older booking screens (AppointMentActivity and its order detail) pay
 * a booking (pay/payOrder), cancel it with a refund once paid (pay/cancelAndRefund) or without (childbespeak/cancelAppointment),
 * change its time while it is not yet due (childbespeak/modifyAppointment), and pay a due dose with a price directly
 * (childbespeak/submitAppointment).
 */
public class AppointmentBackend {

	public static final String STATUS_BOOKED = "1001";
	public static final String STATUS_CANCELLED = "1003";
	public static final String PAY_PAID = "2003";
	/** The seconds a booking or registration kept to pay online is given to pay (payLastTime). */
	static final String PAY_SECONDS = "900";
	/** Cancel reasons (app/baseData type 17). */
	static final String[][] CANCEL_REASONS = {{"1701", "时间冲突"}, {"1702", "孩子生病"}, {"1703", "其他原因"}};

	private final BackendServer server;
	/** The bookings in the order they were made, each in the ReservationInfo shape. */
	public final List<JSONObject> bookings = new ArrayList<>();
	private int nextId = 5001;
	/** Per person: the next doses due (PersonNextVaccineBean shape). */
	private final Map<String, JSONObject> nextDoses = new HashMap<>();
	/** Per vaccine code: its informed-consent notice (InformInfo shape); a vaccine without one has none to read. */
	private final Map<String, JSONObject> notices = new HashMap<>();
	/** The consent answers given (message/approveRemind params), in order. */
	public final List<Map<String, String>> consents = new ArrayList<>();
	/** Per station: the open days (AppointmentDateInfo shape), in date order. */
	private final Map<String, JSONArray> days = new HashMap<>();
	/** Per station: a temporary notice (临时疫情通知: title and HTML) shown before booking there. */
	private final Map<String, String[]> outbreaks = new HashMap<>();

	AppointmentBackend(BackendServer server) {
		this.server = server;
	}

	static AppointmentBackend register(BackendServer server) {
		AppointmentBackend backend = new AppointmentBackend(server);
		backend.registerRecords();
		backend.registerBooking();
		backend.registerOlderBooking();
		return backend;
	}

	/**
	 * Keeps a booking of a person at a station for a day (yyyy-MM-dd) and time slot, as the booking
	 * call does; returns it in the ReservationInfo shape.
	 */
	public JSONObject addBooking(String personCode, String personName, String stationCode, String date,
			String beginTime, String endTime, String... vaccineNames) throws JSONException {
		JSONObject booking = new JSONObject();
		synchronized (bookings) {
			booking.put("bespeakId", String.valueOf(nextId++));
		}
		booking.put("personCode", personCode);
		booking.put("personName", personName);
		booking.put("stationCode", stationCode);
		JSONObject station = server.station(stationCode);
		booking.put("stationName", station == null ? "" : station.optString("station_name"));
		booking.put("reservationDate", date);
		booking.put("reservationBeginTime", beginTime);
		booking.put("reservationEndTime", endTime);
		JSONArray names = new JSONArray();
		JSONArray vaccines = new JSONArray();
		for (String name : vaccineNames) {
			names.put(name);
			JSONObject vaccine = new JSONObject();
			vaccine.put("vaccineName", name);
			vaccine.put("vaccineCount", "1");
			vaccine.put("vaccinePrice", "0");
			vaccine.put("totalPrice", "0");
			vaccines.put(vaccine);
		}
		booking.put("vaccineNameList", names);
		booking.put("vaccineList", vaccines);
		booking.put("allPrice", "0");
		booking.put("displayCode", "YY" + booking.getString("bespeakId"));
		booking.put("qrCode", "JMB-YY-" + booking.getString("bespeakId"));
		booking.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		booking.put("cancelShowMsg", "确定取消本次预约吗？");
		setStatus(booking, STATUS_BOOKED, "");
		synchronized (bookings) {
			bookings.add(booking);
		}
		return booking;
	}

	/** Makes a booking one to pay online (WeChat or UnionPay) at this total price, unpaid so far. */
	public void requirePay(JSONObject booking, String price) throws JSONException {
		JSONArray vaccines = booking.getJSONArray("vaccineList");
		for (int i = 0; i < vaccines.length(); i++) {
			vaccines.getJSONObject(i).put("vaccinePrice", price).put("totalPrice", price);
		}
		payOnline(booking, price);
	}

	/** The pay methods offered for a price to pay online (WeChat and UnionPay), as the app reads them (payInfo). */
	static JSONObject payMethods() throws JSONException {
		return new JSONObject().put("isWpay", "1").put("isUacPay", "1").put("isAlipay", "0");
	}

	/** Makes a booking or a registration one to pay online at this price, unpaid so far. */
	static void payOnline(JSONObject order, String price) throws JSONException {
		order.put("allPrice", price);
		JSONObject methods = payMethods();
		for (String method : new String[] {"isWpay", "isUacPay", "isAlipay"}) {
			order.put(method, methods.getString(method));
		}
		order.put("isGoPay", "1");
		order.put("isPay", "1");
		order.put("payStatus", "2001");
		order.put("payStatusDesc", "待支付");
		order.put("payDeadline", System.currentTimeMillis() + Long.parseLong(PAY_SECONDS) * 1000);
	}

	/** Whether the app asks to pay online (one of the pay methods PayFragment sends). */
	static boolean online(String payType) {
		return payType != null && payType.matches("wpay|uacpay|alipay");
	}

	/**
	 * The pay data the pay SDK takes for an order (a booking or a registration, by its id) to pay online by this
	 * method, or null where the order does not take it.
	 */
	static JSONObject payData(JSONObject order, String orderId, String payType) throws JSONException {
		if (!("wpay".equals(payType) && "1".equals(order.optString("isWpay"))
				|| "uacpay".equals(payType) && "1".equals(order.optString("isUacPay")))) {
			return null;
		}
		JSONObject info = new JSONObject().put("orderId", orderId).put("totalAmount", order.optString("allPrice")).put("channel", payType);
		return new JSONObject().put("payType", "1").put("type", payType).put("payInfo", info.toString());
	}

	/**
	 * A save of an order (a booking or a registration, kept in the list that lock guards) for these due vaccines: with a
	 * price still to pay and an online pay method, the order waits for its payment and the save's answer says isNeedPay
	 * "1", with the pay data where the order takes the method.
	 */
	void awaitPayment(JSONObject answer, JSONObject order, String orderId, Object lock, JSONArray vaccines, String payType)
			throws JSONException {
		double due = toPay(vaccines);
		if (due <= 0 || !online(payType)) {
			return;
		}
		synchronized (lock) {
			payOnline(order, String.format(Locale.ROOT, "%.2f", due));
		}
		answer.put("isNeedPay", "1").put("payLastTime", PAY_SECONDS);
		JSONObject pay = payData(order, orderId, payType);
		if (pay != null) {
			answer.put("payType", pay.getString("payType")).put("payInfo", pay.getString("payInfo"));
		}
	}

	/**
	 * What is still to pay for these due vaccines (in the AppointmentVaccineInfo shape): their prices, but for those of
	 * a registration already paid (the one that priced them).
	 */
	double toPay(JSONArray vaccines) throws JSONException {
		double due = 0;
		for (int i = 0; i < vaccines.length(); i++) {
			JSONObject registration = server.adult.findRegistration(vaccines.getJSONObject(i).optString("registerId"));
			if (registration != null && !PAY_PAID.equals(registration.optString("payStatus"))) {
				due += Double.parseDouble(vaccines.getJSONObject(i).getString("totalPrice"));
			}
		}
		return due;
	}

	/**
	 * The payment provider's notice that an order was paid: a booking's vaccines carry the payment's number, and the
	 * registrations that the booking booked are paid with it; a registration (by its id) is paid as well.
	 */
	public void orderPaid(String orderId) throws JSONException {
		JSONObject booking = booking(orderId);
		JSONObject order = booking == null ? server.adult.findRegistration(orderId) : booking;
		synchronized (bookings) {
			order.put("isGoPay", "0").put("payStatus", PAY_PAID).put("payStatusDesc", "已支付")
					.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			JSONArray vaccines = booking == null ? new JSONArray() : booking.getJSONArray("vaccineList");
			for (int i = 0; i < vaccines.length(); i++) {
				vaccines.getJSONObject(i).put("payNo", "PAY" + orderId);
				JSONObject registration = server.adult.findRegistration(vaccines.getJSONObject(i).optString("registerId"));
				if (registration != null) {
					registration.put("isGoPay", "0").put("payStatus", PAY_PAID).put("payStatusDesc", "已支付");
				}
			}
		}
	}

	/** A booking still booked whose price is to be paid online. */
	static boolean toPay(JSONObject booking) {
		return STATUS_BOOKED.equals(booking.optString("reservationStatus")) && "1".equals(booking.optString("isGoPay"));
	}

	/** A booking still booked that was paid. */
	static boolean paid(JSONObject booking) {
		return STATUS_BOOKED.equals(booking.optString("reservationStatus")) && PAY_PAID.equals(booking.optString("payStatus"));
	}

	/** A booking still booked for a day after today, whose time may still be changed. */
	static boolean notDue(JSONObject booking) {
		return STATUS_BOOKED.equals(booking.optString("reservationStatus")) && booking.optString("reservationDate")
				.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) > 0;
	}

	/** A booking still booked for today that has not been signed in (user/sign marks it isSign "1"). */
	static boolean toSign(JSONObject booking) {
		return STATUS_BOOKED.equals(booking.optString("reservationStatus")) && !"1".equals(booking.optString("isSign"))
				&& booking.optString("reservationDate").equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
	}

	public JSONObject booking(String bespeakId) {
		synchronized (bookings) {
			for (JSONObject booking : bookings) {
				if (booking.optString("bespeakId").equals(bespeakId)) {
					return booking;
				}
			}
		}
		return null;
	}

	/** The person's booking still booked for today, or else its latest booking still booked, or null. */
	JSONObject bookedOf(String personCode) {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		JSONObject found = null;
		synchronized (bookings) {
			for (JSONObject booking : bookings) {
				if (booking.optString("personCode").equals(personCode) && STATUS_BOOKED.equals(booking.optString("reservationStatus"))
						&& (found == null || !today.equals(found.optString("reservationDate")))) {
					found = booking;
				}
			}
		}
		return found;
	}

	private void setStatus(JSONObject booking, String status, String reason) throws JSONException {
		boolean booked = STATUS_BOOKED.equals(status);
		booking.put("reservationStatus", status);
		booking.put("bespeakStatus", booked ? "已预约" : "已取消");
		booking.put("isCancel", booked ? "1" : "0");
		booking.put("canReBespeak", "0");
		booking.put("cancelReason", reason);
		// 取消的预约不再有预约成功的提示
		if (!booked) {
			booking.remove("showMsgList");
		}
		// 取消的预约所订的登记单回到已备苗；预约的付款退回时，随它付清的登记单也回到未支付
		JSONArray vaccines = booking.getJSONArray("vaccineList");
		for (int i = 0; !booked && i < vaccines.length(); i++) {
			JSONObject registration = server.adult.findRegistration(vaccines.getJSONObject(i).optString("registerId"));
			if (registration != null) {
				registration.put("flag", "1");
				if ("2004".equals(booking.optString("payStatus"))) {
					registration.put("payStatus", "2000").put("payStatusDesc", "未支付");
				}
			}
		}
	}


	// ---------------------------------------------------------------- 预约记录

	private void registerRecords() {
		// 预约记录：一个接种人的预约，新的在前；只有一页
		server.on("bespeak/bespeakList", params -> {
			JSONArray list = new JSONArray();
			if ("1".equals(params.getOrDefault("pageIndex", "1"))) {
				synchronized (bookings) {
					for (int i = bookings.size() - 1; i >= 0; i--) {
						JSONObject booking = bookings.get(i);
						if (booking.optString("personCode").equals(params.get("personCode"))) {
							list.put(booking);
						}
					}
				}
			}
			return BackendServer.ok(list);
		});
		server.on("bespeak/bespeakDetail", params -> {
			JSONObject booking = booking(params.get("bespeakId"));
			if (booking == null || !booking.optString("personCode").equals(params.get("personCode"))) {
				return BackendServer.fail("预约记录不存在");
			}
			booking.put("isCanSign", toSign(booking) ? "1" : "0");
			booking.put("canChangeTime", notDue(booking) ? "1" : "0");
			// 待支付：剩余的支付秒数
			if (toPay(booking)) {
				long left = Math.max(0, (booking.optLong("payDeadline") - System.currentTimeMillis()) / 1000);
				return BackendServer.ok(new JSONObject(booking.toString()).put("payLastTime", String.valueOf(left)));
			}
			return BackendServer.ok(booking);
		});
		// 预约二维码：只给未取消的预约
		server.on("share/qrCode", params -> {
			JSONObject booking = booking(params.get("bespeakId"));
			if (booking == null || !STATUS_BOOKED.equals(booking.optString("reservationStatus"))) {
				return BackendServer.fail("该预约不能出示二维码");
			}
			JSONObject data = new JSONObject();
			data.put("qrCode", booking.optString("qrCode"));
			return BackendServer.ok(data);
		});
		server.on("bespeak/cancelBespeak", params -> {
			JSONObject booking = booking(params.get("bespeakId"));
			if (booking == null || !"1".equals(booking.optString("isCancel"))) {
				return BackendServer.fail("该预约不能取消");
			}
			String reason = "";
			for (String[] item : CANCEL_REASONS) {
				if (item[0].equals(params.get("cancelResult"))) {
					reason = item[1];
				}
			}
			if (reason.isEmpty()) {
				return BackendServer.fail("请选择取消原因");
			}
			synchronized (bookings) {
				setStatus(booking, STATUS_CANCELLED, reason);
			}
			return BackendServer.answer("0", "取消预约成功", null);
		});
		// 支付信息：只给要在线支付、尚未支付的预约（idType 1）或登记（idType 2）
		server.on("pay/payInfo", params -> {
			String id = params.get("orderId");
			JSONObject order = "2".equals(params.get("idType")) ? server.adult.findRegistration(id) : booking(id);
			if (order == null || !order.optString("personCode").equals(params.get("personCode"))) {
				return BackendServer.fail("订单不存在");
			}
			if (!"1".equals(order.optString("isGoPay")) || PAY_PAID.equals(order.optString("payStatus"))) {
				return BackendServer.fail("该订单无需支付");
			}
			JSONObject data = payData(order, id, params.getOrDefault("payType", ""));
			return data == null ? BackendServer.fail("不支持该支付方式") : BackendServer.ok(data);
		});
		// 缴费明细：带此交易号的已支付预约
		server.on("pay/payDetail", params -> {
			synchronized (bookings) {
				for (JSONObject booking : bookings) {
					JSONArray vaccines = booking.getJSONArray("vaccineList");
					for (int i = 0; booking.optString("personCode").equals(params.get("personCode")) && i < vaccines.length(); i++) {
						if (vaccines.getJSONObject(i).optString("payNo").equals(params.get("payNo"))) {
							return BackendServer.ok(new JSONObject().put("payNo", params.get("payNo"))
									.put("payStatus", booking.getString("payStatus")).put("payStatusDesc", booking.getString("payStatusDesc"))
									.put("payTime", booking.getString("payTime")).put("yyList", new JSONArray().put(new JSONObject()
											.put("reservationDate", booking.getString("reservationDate"))
											.put("reservationBeginTime", booking.getString("reservationBeginTime"))
											.put("reservationEndTime", booking.getString("reservationEndTime")))));
						}
					}
				}
			}
			return BackendServer.fail("缴费记录不存在");
		});
		// 基础数据：type 17 是取消预约的原因，其余交给先登记的处理
		BackendServer.Handler before = server.handler("app/baseData");
		server.on("app/baseData", params -> {
			if (!"17".equals(params.get("type"))) {
				return before == null ? BackendServer.ok(new JSONArray()) : before.handle(params);
			}
			JSONArray list = new JSONArray();
			for (String[] item : CANCEL_REASONS) {
				JSONObject reason = new JSONObject();
				reason.put("itemId", item[0]);
				reason.put("code", item[0]);
				reason.put("name", item[1]);
				reason.put("type", "17");
				reason.put("supId", "0");
				list.put(reason);
			}
			return BackendServer.ok(list);
		});
	}

	// ---------------------------------------------------------------- 预约接种

	/** A dose that is due for a person at a station from preTime (yyyy-MM-dd) on; returns the person's next doses. */
	public synchronized JSONObject nextDose(String personCode, String stationCode, String preTime, String vaccineCode,
			String vaccineName, String count) throws JSONException {
		JSONObject next = nextDoses.get(personCode);
		if (next == null) {
			next = new JSONObject().put("stationCode", stationCode).put("preTime", preTime)
					.put("vaccineList", new JSONArray());
			JSONObject station = server.station(stationCode);
			next.put("stationName", station == null ? "" : station.optString("station_name"));
			nextDoses.put(personCode, next);
		}
		next.getJSONArray("vaccineList").put(new JSONObject().put("vaccineCode", vaccineCode)
				.put("vaccineName", vaccineName).put("productName", vaccineName).put("vaccineCount", count)
				.put("bactId", vaccineCode).put("hasPrice", "0"));
		return next;
	}

	/** The person's next doses (PersonNextVaccineBean shape), or null when none is due. */
	public synchronized JSONObject nextDose(String personCode) {
		return nextDoses.get(personCode);
	}

	/** Opens (again) a day (yyyy-MM-dd) at a station with this many places left in the morning and the afternoon. */
	public synchronized void openDay(String stationCode, String date, int morning, int afternoon) throws JSONException {
		JSONArray slots = new JSONArray()
				.put(new JSONObject().put("timeType", "上午").put("workBeginTime", "08:00").put("workEndTime", "11:30")
						.put("reservationLastCount", String.valueOf(morning)).put("isAllowReservation", "1"))
				.put(new JSONObject().put("timeType", "下午").put("workBeginTime", "14:00").put("workEndTime", "16:30")
						.put("reservationLastCount", String.valueOf(afternoon)).put("isAllowReservation", "1"));
		JSONArray open = days.computeIfAbsent(stationCode, k -> new JSONArray());
		for (int i = open.length() - 1; i >= 0; i--) {
			if (date.equals(open.getJSONObject(i).getString("dateDay"))) {
				open.remove(i);
			}
		}
		open.put(new JSONObject().put("dateDay", date)
				.put("dateType", "1").put("reservationLastCount", String.valueOf(morning + afternoon))
				.put("isAllowReservation", "1").put("workTimeList", slots));
	}

	/** Gives a vaccine an informed-consent notice to read before booking it, signed by hand when asked. */
	public synchronized void notice(String vaccineCode, String text, boolean signByHand) throws JSONException {
		notices.put(vaccineCode, new JSONObject().put("noticeId", "N" + vaccineCode).put("vaccineRemind", text)
				.put("isSignName", signByHand ? "1" : "0").put("readTime", "3").put("onLineCheck", "0"));
	}

	/** Shows a temporary notice (title, HTML text) before a booking at the station. */
	public synchronized void outbreak(String stationCode, String title, String html) {
		outbreaks.put(stationCode, new String[] {title, html});
	}

	/**
	 * A person's due doses of a vaccine: of a non-programme vaccine, those of its seed course (doses, else one) after
	 * the ones the person's records hold.
	 */
	synchronized List<JSONObject> dueDoses(String personCode, String code) throws JSONException {
		List<JSONObject> doses = new ArrayList<>();
		JSONObject offered = server.specific.vaccine(code);
		if (offered != null) {
			int given = 0;
			for (RecordsBackend.Dose dose : server.records.dosesOf(personCode)) {
				given += dose.vaccineCode.equals(code) ? 1 : 0;
			}
			for (int n = given + 1; n <= offered.optInt("doses", 1); n++) {
				doses.add(new JSONObject().put("vaccineCode", code).put("vaccineCount", String.valueOf(n))
						.put("vaccineName", offered.getString("bact_name")));
			}
			return doses;
		}
		JSONObject next = nextDoses.get(personCode);
		JSONArray due = next == null ? new JSONArray() : next.getJSONArray("vaccineList");
		for (int i = 0; i < due.length(); i++) {
			if (due.getJSONObject(i).getString("vaccineCode").equals(code)) {
				doses.add(due.getJSONObject(i));
			}
		}
		return doses;
	}

	private JSONArray dueVaccines(String personCode, String codes) throws JSONException {
		return dueVaccines(personCode, null, codes, null, null);
	}

	/**
	 * The due doses of a person among the given vaccine codes, in the AppointmentVaccineInfo shape: of a non-programme
	 * vaccine the next, or the n-th where its code is given n times (the choices of vaccine/vaccineCountById), at the
	 * price of the person's registration of it in stock at the station, which it names (registerId), else free, and
	 * registered for where the station registers it (at the price of the person's registration in stock elsewhere); of a
	 * booking moved (改期, the person's booking that oldBespeakId names) at the price of the registration it holds. Each
	 * is of its product with the priceId given in its place, else of its first, with the station's stock.
	 */
	synchronized JSONArray dueVaccines(String personCode, String stationCode, String codes, String priceIds, String oldBespeakId)
			throws JSONException {
		JSONObject moved = movable(personCode, oldBespeakId);
		JSONArray list = new JSONArray();
		String[] wanted = (priceIds == null ? "" : priceIds).split(",");
		List<String> asked = Arrays.asList((codes == null ? "" : codes).split(","));
		for (String code : new LinkedHashSet<>(asked)) {
			List<JSONObject> doses = dueDoses(personCode, code);
			boolean offered = server.specific.vaccine(code) != null;
			int n = Math.min(Collections.frequency(asked, code), doses.size());
			for (JSONObject dose : offered ? doses.subList(Math.max(n - 1, 0), n) : doses) {
				JSONObject product = server.specific.product(code, list.length() < wanted.length ? wanted[list.length()] : null);
				JSONObject own = held(moved, code);
				own = own == null ? server.adult.inStock(personCode, stationCode, code) : own;
				// the person's own registration in stock at a station that registers is booked there
				boolean register = offered && "2".equals(server.specific.buttonType(stationCode, code)) && own == null;
				JSONObject priced = register ? server.adult.inStock(personCode, null, code) : own;
				String price = priced == null ? "0.00" : priced.optString("vaccinePrice");
				list.put(new JSONObject().put("priceId", product.getString("priceId")).put("bactId", code).put("vaccineCode", code)
						.put("productNo", "P" + code).put("bactName", dose.getString("vaccineName"))
						.put("productName", product.optString("product_name", dose.getString("vaccineName")))
						.put("vaccineCount", dose.getString("vaccineCount")).put("canChangeCount", doses.size() > 1 ? "1" : "0")
						.put("stationIsPay", "0").put("vaccinePrice", price).put("totalPrice", price).put("payShotNum", "1")
						.put("registerId", priced == null ? null : priced.getString("registerId"))
						.put("factoryName", product.getString("factory_name"))
						.put("bespeakFlag", register ? "2" : "1").put("hasMorePrice", server.specific.products(code).length() > 1 ? "1" : "0")
						.put("stockNum", String.valueOf(server.specific.stock(stationCode, code)))
						.put("registerNum", register ? String.valueOf(server.specific.registered(stationCode, code)) : null));
			}
		}
		return list;
	}

	/** The person's booking that oldBespeakId names where it may be moved (改期): still booked and not yet due; else null. */
	private JSONObject movable(String personCode, String oldBespeakId) {
		JSONObject old = booking(oldBespeakId);
		return old != null && old.optString("personCode").equals(personCode) && notDue(old) ? old : null;
	}

	/** The registration that a booking's vaccine of this code holds (booked with it), or null. */
	private JSONObject held(JSONObject booking, String code) throws JSONException {
		JSONArray vaccines = booking == null ? new JSONArray() : booking.getJSONArray("vaccineList");
		for (int i = 0; i < vaccines.length(); i++) {
			if (vaccines.getJSONObject(i).optString("vaccineCode").equals(code)) {
				return server.adult.findRegistration(vaccines.getJSONObject(i).optString("registerId"));
			}
		}
		return null;
	}

	private synchronized JSONObject slot(String stationCode, String date, String beginTime) {
		JSONArray open = days.get(stationCode);
		for (int i = 0; open != null && i < open.length(); i++) {
			JSONObject day = open.optJSONObject(i);
			JSONArray slots = day.optJSONArray("workTimeList");
			for (int j = 0; date.equals(day.optString("dateDay")) && j < slots.length(); j++) {
				if (slots.optJSONObject(j).optString("workBeginTime").equals(beginTime)) {
					return slots.optJSONObject(j);
				}
			}
		}
		return null;
	}

	/** The older booking screen (AppointMentActivity): the child's booking state and next doses, one group each. */
	private void registerOlderBooking() {
		server.on("childbespeak/childInfo", params -> {
			JSONObject data = new JSONObject().put("child_code", params.get("child_code")).put("is_has_vaccine", "0");
			JSONObject booking = bookedOf(params.get("child_code"));
			if (booking != null) {
				data.put("is_has_vaccine", "1").put("reservation_code", booking.optString("bespeakId"));
			}
			return BackendServer.ok(data);
		});
		server.on("vaccine/nextVaccineGroups", params -> {
			JSONArray groups = new JSONArray();
			synchronized (this) {
				JSONObject next = nextDoses.get(params.get("child_code"));
				JSONArray due = next == null ? new JSONArray() : next.getJSONArray("vaccineList");
				for (int i = 0; i < due.length(); i++) {
					JSONObject dose = due.getJSONObject(i);
					groups.put(new JSONArray().put(new JSONObject().put("vaccine_code", dose.getString("vaccineCode"))
							.put("vaccine_name", dose.getString("vaccineName")).put("vaccine_count", dose.getString("vaccineCount"))
							.put("vaccine_time", next.getString("preTime")).put("vaccine_type", "0").put("is_direct_payment",
									Double.parseDouble(server.adult.price(params.get("child_code"), dose.getString("vaccineCode"))) > 0 ? "1" : "0")));
				}
			}
			return groups.length() == 0 ? BackendServer.answer("0", "2_当前没有需要预约的免疫规划疫苗，可预约非免疫规划疫苗", groups)
					: BackendServer.ok(groups);
		});
		// 直接缴费：按接种日期预约所选疫苗（不占时段），有价格的待在线支付
		server.on("childbespeak/submitAppointment", params -> {
			String child = params.get("child_code");
			JSONArray vaccines = dueVaccines(child, params.get("vaccine_code"));
			if (vaccines.length() == 0) {
				return BackendServer.fail("所选疫苗暂不能预约");
			}
			String[] names = new String[vaccines.length()];
			double all = 0;
			for (int i = 0; i < names.length; i++) {
				names[i] = vaccines.getJSONObject(i).getString("bactName");
				all += Double.parseDouble(vaccines.getJSONObject(i).getString("totalPrice"));
			}
			JSONObject binder = server.mine.binder(child);
			JSONObject booking = addBooking(child, binder == null ? "" : binder.optString("name"), params.get("station_code"),
					params.get("reservation_date"), params.getOrDefault("begin_time", ""), params.getOrDefault("end_time", ""), names);
			if (all > 0) {
				requirePay(booking, String.format(Locale.ROOT, "%.2f", all));
			}
			return BackendServer.ok(saved(booking));
		});
		// 改期：还未到期的预约改到所选时段，改到别的时段时占用其一个名额
		server.on("childbespeak/modifyAppointment", params -> {
			JSONObject booking = booking(params.get("reservation_code"));
			if (booking == null || !notDue(booking)) {
				return BackendServer.fail("该预约不能改期");
			}
			String date = params.getOrDefault("reservation_date", "");
			String begin = params.getOrDefault("begin_time", "");
			synchronized (this) {
				if (!(date + begin).equals(booking.getString("reservationDate") + booking.getString("reservationBeginTime"))) {
					JSONObject slot = slot(booking.getString("stationCode"), date, begin);
					int left = slot == null ? 0 : Integer.parseInt(slot.getString("reservationLastCount"));
					if (left <= 0) {
						return BackendServer.fail("该时段已约满，请选择其他时段");
					}
					slot.put("reservationLastCount", String.valueOf(left - 1));
				}
				booking.put("reservationDate", params.get("reservation_date")).put("reservationBeginTime", params.get("begin_time"))
						.put("reservationEndTime", params.get("end_time"));
				booking.put("showMsgList", notice(booking));
			}
			return BackendServer.ok(saved(booking));
		});
		// 门诊可预约的疫苗（改期时列出预约的疫苗）；免疫规划疫苗免费
		server.on("childbespeak/stationVaccinePrice", params -> {
			JSONArray list = new JSONArray();
			for (String code : params.getOrDefault("vaccine_code", "").split(",")) {
				JSONObject bact = server.bact(code, null);
				if (bact != null) {
					JSONObject vaccine = new JSONObject().put("vaccine_code", code).put("vaccine_name", bact.getString("bact_name"));
					list.put(server.bact(code, "1") == null ? vaccine : vaccine.put("vaccine_price", "0.00").put("total_price", "0.00"));
				}
			}
			if (server.station(params.get("station_code")) == null || list.length() == 0) {
				return BackendServer.fail("所选疫苗暂不能预约");
			}
			return BackendServer.ok(new JSONObject().put("vaccine_list", list));
		});
		server.on("childbespeak/cancelAppointment", params -> {
			JSONObject booking = booking(params.get("reservation_code"));
			if (booking == null || !"1".equals(booking.optString("isCancel"))) {
				return BackendServer.fail("该预约不能取消");
			}
			synchronized (bookings) {
				setStatus(booking, STATUS_CANCELLED, "");
			}
			return BackendServer.answer("0", "取消预约成功", null);
		});
		// 在线支付（支付宝或微信）：只给待支付、支持该支付方式的预约
		server.on("pay/payOrder", params -> {
			JSONObject booking = booking(params.get("reservation_code"));
			if (booking == null || !toPay(booking)) {
				return BackendServer.fail("该订单无需支付");
			}
			String payType = params.getOrDefault("pay_type", "alipay");
			if (!"1".equals(booking.optString("wpay".equals(payType) ? "isWpay" : "isAlipay"))) {
				return BackendServer.fail("不支持该支付方式");
			}
			JSONObject order = new JSONObject().put("orderId", booking.getString("bespeakId"))
					.put("totalAmount", booking.optString("allPrice")).put("channel", payType);
			return BackendServer.ok(new JSONObject().put("orderId", booking.getString("bespeakId")).put("orderInfo", order.toString()));
		});
		// 取消已支付的预约并退款
		server.on("pay/cancelAndRefund", params -> {
			JSONObject booking = booking(params.get("reservation_code"));
			if (booking == null || !paid(booking)) {
				return BackendServer.fail("该预约不能退款");
			}
			synchronized (bookings) {
				booking.put("payStatus", "2004").put("payStatusDesc", "退款中");
				setStatus(booking, STATUS_CANCELLED, "");
			}
			return BackendServer.answer("0", "取消预约并申请退款成功", null);
		});
	}

	/** A booking's notice (showMsgList): its time and clinic. */
	public static JSONArray notice(JSONObject booking) throws JSONException {
		return new JSONArray().put("预约成功，请于" + booking.getString("reservationDate") + " "
				+ booking.getString("reservationBeginTime") + "前往" + booking.getString("stationName") + "接种");
	}

	/** A kept booking in the AppointMentInfo shape: pay_status "1" to pay online, "2" paid. */
	private static JSONObject saved(JSONObject booking) throws JSONException {
		return new JSONObject().put("reservation_code", booking.getString("bespeakId"))
				.put("pay_status", toPay(booking) ? "1" : paid(booking) ? "2" : "0").put("is_need_pay", toPay(booking) ? "1" : "0");
	}

	private void registerBooking() {
		// 是否已有预约：有未取消的预约时给出其预约号
		server.on("app/checkHas", params -> {
			JSONObject data = new JSONObject().put("personCode", params.get("personCode"));
			synchronized (bookings) {
				for (JSONObject booking : bookings) {
					if (booking.optString("personCode").equals(params.get("personCode"))
							&& STATUS_BOOKED.equals(booking.optString("reservationStatus"))) {
						data.put("bespeakId", booking.optString("bespeakId"));
					}
				}
			}
			return BackendServer.ok(data);
		});
		server.on("app/pre", params -> {
			JSONObject next;
			synchronized (this) {
				next = nextDoses.get(params.get("personCode"));
			}
			return next == null ? BackendServer.answer("0", "2_当前没有需要预约的免疫规划疫苗，可预约非免疫规划疫苗", new JSONObject())
					: BackendServer.ok(next);
		});
		// 门诊的预约须知（type 0 儿童，1 成人）
		server.on("vaccine/vaccineDescription", params -> {
			JSONObject station = server.station(params.get("station_code"));
			if (station == null) {
				return BackendServer.fail("接种门诊不存在");
			}
			String who = "0".equals(params.get("type")) ? "儿童" : "成人";
			return BackendServer.ok(new JSONObject().put("vaccine_remind", "<p>" + station.getString("station_name") + who
					+ "预约须知：请携带接种证按预约时段到达，门诊时间 " + station.getString("work_time") + "</p>"));
		});
		// the older booking screen sends child_code and vaccine_code; a station's temporary notice comes with the answer
		server.on("bespeak/checkCanOrder", params -> {
			String person = params.getOrDefault("personCode", params.get("child_code"));
			if (dueVaccines(person, params.getOrDefault("vaccineCode", params.get("vaccine_code"))).length() == 0) {
				return BackendServer.fail("所选疫苗暂不能预约");
			}
			JSONObject data = new JSONObject().put("isPast", false);
			synchronized (this) {
				String[] notice = nextDoses.containsKey(person) ? outbreaks.get(nextDoses.get(person).getString("stationCode")) : null;
				if (notice != null) {
					data.put("yy_show_title", notice[0]).put("yy_show_string", notice[1]);
				}
			}
			return BackendServer.ok(data);
		});
		// 知情告知：每个所选疫苗一页，没有告知书的疫苗告知内容为空
		server.on("message/remindAll", params -> {
			JSONArray list = new JSONArray();
			JSONArray vaccines = dueVaccines(params.get("personCode"), params.get("vaccineCode"));
			for (int i = 0; i < vaccines.length(); i++) {
				JSONObject vaccine = vaccines.getJSONObject(i);
				JSONObject notice;
				synchronized (this) {
					notice = notices.get(vaccine.getString("vaccineCode"));
				}
				list.put(new JSONObject(notice == null ? "{\"vaccineRemind\":\"\"}" : notice.toString())
						.put("vaccineCode", vaccine.getString("vaccineCode")).put("bactId", vaccine.getString("bactId"))
						.put("vaccineName", vaccine.getString("bactName")));
			}
			return BackendServer.ok(list);
		});
		server.on("message/approveRemind", params -> {
			synchronized (consents) {
				consents.add(params);
			}
			return BackendServer.answer("0", "提交成功", null);
		});
		server.on("bespeak/priceByBact", params -> BackendServer.ok(dueVaccines(params.get("personCode"), params.get("stationCode"),
				params.get("vaccineCode"), params.get("priceId"), params.get("oldBespeakId"))));
		server.on("station/stationDay", params -> {
			synchronized (this) {
				JSONArray open = days.get(params.get("stationCode"));
				return BackendServer.ok(open == null ? new JSONArray() : new JSONArray(open.toString()));
			}
		});
		server.on("bespeak/bactPriceById", params -> {
			JSONArray vaccines = dueVaccines(params.get("personCode"), params.get("stationCode"), params.get("vaccineCode"),
					params.get("priceId"), null);
			if (vaccines.length() == 0) {
				return BackendServer.fail("所选疫苗暂不能预约");
			}
			double all = 0;
			for (int i = 0; i < vaccines.length(); i++) {
				all += Double.parseDouble(vaccines.getJSONObject(i).getString("totalPrice"));
			}
			JSONObject data = new JSONObject().put("vaccineList", vaccines).put("allPrice", String.format(Locale.ROOT, "%.2f", all))
					.put("bespeakMsgList", new JSONArray().put("请携带接种证按时前往接种门诊"));
			// a price still to pay is paid online
			return BackendServer.ok(toPay(vaccines) > 0 ? data.put("payInfo", payMethods()) : data);
		});
		// 保存预约：占用所选时段的一个名额
		server.on("bespeak/saveBespeak", params -> {
			String personCode = params.get("personCode");
			JSONArray vaccines = dueVaccines(personCode, params.get("stationCode"), params.get("vaccineCode"), params.get("priceId"),
					params.get("oldBespeakId"));
			if (vaccines.length() == 0) {
				return BackendServer.fail("所选疫苗暂不能预约");
			}
			JSONObject booking;
			synchronized (this) {
				JSONObject slot = slot(params.get("stationCode"), params.getOrDefault("reservationDate", ""),
						params.getOrDefault("reservationBeginTime", ""));
				int left = slot == null ? 0 : Integer.parseInt(slot.getString("reservationLastCount"));
				if (left <= 0) {
					return BackendServer.fail("该时段已约满，请选择其他时段");
				}
				slot.put("reservationLastCount", String.valueOf(left - 1));
				String[] names = new String[vaccines.length()];
				for (int i = 0; i < names.length; i++) {
					names[i] = vaccines.getJSONObject(i).getString("bactName");
				}
				JSONObject binder = server.mine.binder(personCode);
				String name = binder == null ? "" : binder.optString("name");
				// 改约：带原预约号（oldBespeakId）的未到期预约改到所选时段，不另建预约
				JSONObject old = movable(personCode, params.get("oldBespeakId"));
				if (old != null) {
					JSONObject station = server.station(params.get("stationCode"));
					booking = old.put("stationCode", params.get("stationCode")).put("stationName", station == null ? "" : station.optString("station_name"))
							.put("reservationDate", params.get("reservationDate")).put("reservationBeginTime", params.get("reservationBeginTime"))
							.put("reservationEndTime", params.get("reservationEndTime"));
				} else {
					booking = addBooking(personCode, name, params.get("stationCode"), params.get("reservationDate"),
							params.get("reservationBeginTime"), params.get("reservationEndTime"), names);
				}
				// 每种疫苗预约的剂次、价格与产品
				double all = 0;
				for (int i = 0; i < names.length; i++) {
					JSONObject vaccine = vaccines.getJSONObject(i);
					booking.getJSONArray("vaccineList").getJSONObject(i).put("vaccineCode", vaccine.getString("vaccineCode"))
							.put("vaccineCount", vaccine.getString("vaccineCount"))
							.put("vaccinePrice", vaccine.getString("vaccinePrice")).put("totalPrice", vaccine.getString("totalPrice"))
							.put("priceId", vaccine.getString("priceId")).put("productName", vaccine.getString("productName"))
							.put("factoryName", vaccine.getString("factoryName"));
					all += Double.parseDouble(vaccine.getString("totalPrice"));
				}
				booking.put("allPrice", String.format(Locale.ROOT, "%.2f", all));
			}
			JSONObject answer = new JSONObject().put("orderId", booking.getString("bespeakId"))
					.put("personCode", personCode).put("personName", booking.getString("personName"))
					.put("stationName", booking.getString("stationName")).put("isNeedPay", "0")
					.put("showMsgList", notice(booking));
			booking.put("showMsgList", answer.getJSONArray("showMsgList"));
			awaitPayment(answer, booking, booking.getString("bespeakId"), bookings, vaccines, params.get("payType"));
			// 所预约疫苗的已备苗登记单（上面的价格按它算）随之变为已预订，记在预约的疫苗上，预约付清时它也付清
			synchronized (server.adult.registrations) {
				for (int i = 0; i < vaccines.length(); i++) {
					JSONObject registration = server.adult.findRegistration(vaccines.getJSONObject(i).optString("registerId"));
					if (registration != null) {
						registration.put("flag", "2");
						booking.getJSONArray("vaccineList").getJSONObject(i).put("registerId", registration.getString("registerId"));
					}
				}
			}
			return BackendServer.ok(answer);
		});
	}
}
