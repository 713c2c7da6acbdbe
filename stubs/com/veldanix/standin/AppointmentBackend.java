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
 * Part of the backend stand-in: the answers for the child vaccination appointments (预约). The
 * bookings live in memory ({@link #bookings}), each in the app's ReservationInfo shape; the records
 * list (bespeak/bespeakList), a booking's detail (bespeak/bespeakDetail), its QR code
 * (share/qrCode) and its cancellation (bespeak/cancelBespeak, with the reasons of app/baseData type
 * 17) are answered from them. A booking of paid vaccines ({@link #requirePay}) is paid online: pay/payInfo
 * hands out the order's pay data for the pay SDK, which answers by itself (see com.chinaums.pppay).
 */
public class AppointmentBackend {

	public static final String STATUS_BOOKED = "1001";
	public static final String STATUS_CANCELLED = "1003";
	/** Cancel reasons (app/baseData type 17). */
	static final String[][] CANCEL_REASONS = {{"1701", "时间冲突"}, {"1702", "孩子生病"}, {"1703", "其他原因"}};

	private final BackendServer server;
	/** The bookings in the order they were made, each in the ReservationInfo shape. */
	public final List<JSONObject> bookings = new ArrayList<>();
	private int nextId = 5001;

	AppointmentBackend(BackendServer server) {
		this.server = server;
	}

	static AppointmentBackend register(BackendServer server) {
		AppointmentBackend backend = new AppointmentBackend(server);
		backend.registerRecords();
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
		JSONObject station = station(stationCode);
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
		booking.put("allPrice", price);
		JSONArray vaccines = booking.getJSONArray("vaccineList");
		for (int i = 0; i < vaccines.length(); i++) {
			vaccines.getJSONObject(i).put("vaccinePrice", price);
		}
		booking.put("isWpay", "1");
		booking.put("isUacPay", "1");
		booking.put("isAlipay", "0");
		booking.put("isGoPay", "1");
		booking.put("isPay", "1");
		booking.put("payStatus", "2001");
		booking.put("payStatusDesc", "待支付");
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

	private static void setStatus(JSONObject booking, String status, String reason) throws JSONException {
		boolean booked = STATUS_BOOKED.equals(status);
		booking.put("reservationStatus", status);
		booking.put("bespeakStatus", booked ? "已预约" : "已取消");
		booking.put("isCancel", booked ? "1" : "0");
		booking.put("canReBespeak", "0");
		booking.put("cancelReason", reason);
	}

	private JSONObject station(String stationCode) {
		JSONArray stations = server.data.optJSONArray("stations");
		for (int i = 0; stations != null && i < stations.length(); i++) {
			JSONObject station = stations.optJSONObject(i);
			if (station.optString("station_code").equals(stationCode)) {
				return station;
			}
		}
		return null;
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
		// 支付信息：只给要在线支付、尚未支付的预约
		server.on("pay/payInfo", params -> {
			JSONObject booking = booking(params.get("orderId"));
			if (booking == null || !booking.optString("personCode").equals(params.get("personCode"))) {
				return BackendServer.fail("订单不存在");
			}
			if (!"1".equals(booking.optString("isGoPay")) || "2003".equals(booking.optString("payStatus"))) {
				return BackendServer.fail("该订单无需支付");
			}
			String payType = params.getOrDefault("payType", "");
			if (!("wpay".equals(payType) && "1".equals(booking.optString("isWpay"))
					|| "uacpay".equals(payType) && "1".equals(booking.optString("isUacPay")))) {
				return BackendServer.fail("不支持该支付方式");
			}
			JSONObject order = new JSONObject();
			order.put("orderId", booking.getString("bespeakId"));
			order.put("totalAmount", booking.optString("allPrice"));
			order.put("channel", payType);
			JSONObject data = new JSONObject();
			data.put("payType", "1");
			data.put("type", payType);
			data.put("payInfo", order.toString());
			return BackendServer.ok(data);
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
}
