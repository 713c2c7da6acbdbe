/*
 * Answers the main page's requests by registering handlers on the shared server, each reading
 * server state such as the accounts, bookings, city data and the seed JSON. The caller is taken to
 * be the account whose session id ends, after its last dash, in the largest number. Most person
 * lookups go through findBinder, which only sees that account's bound persons. The binders map and
 * the signIns list are guarded by locking each one itself, so other code that touches them must do
 * the same. registerArticles keeps whatever app/baseType handler exists when it runs and hands it
 * every typeId but "0", so that handler must already be registered.
 */
package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in: the answers for the calls the main page's four tabs make when shown.
 * Home (首页): the signed-in account's bound persons (接种人), the selected person's next-vaccination
 * card, the banner adverts and today's articles (今日看点); inoculation points (接种门诊): the districts
 * with stations and the stations near the user; articles (看点): the categories and their paged
 * articles. The mine tab (我的) reads only what the city configuration stored. The bound persons live
 * in memory per account ({@link #binders}); articles and categories are the content part's seed
 * (jzkt_contents, jzkt_classes), read counts add the content part's recorded reads; adverts and
 * stations come from stubs/backend-data.json.
 * <p>
 * The app's requests carry no session (no cookie, no user id), so calls that need the account use
 * the one that signed in last ({@link #currentAccount}). Registered after RecordsBackend: the banners
 * (message/messageCounts) are answered here, and app/baseType hands all but typeId "0" on to it.
 */
public class HomeBackend {

	static final int PAGE_SIZE = 10;
	/** Articles on the home page (今日看点): the most read ones. */
	static final int HOME_ARTICLES = 5;

	private final BackendServer server;
	/** Sign-ins made by scanning a station's QR code on the home tab: personCode and the code scanned. */
	public final List<String[]> signIns = new ArrayList<>();
	/** Bound persons per account id, in the order they were bound; each in the app's BinderDBInfo shape. */
	public final Map<String, List<JSONObject>> binders = new LinkedHashMap<>();

	HomeBackend(BackendServer server) {
		this.server = server;
	}

	static HomeBackend register(BackendServer server) {
		HomeBackend backend = new HomeBackend(server);
		backend.registerHome();
		backend.registerArticles();
		backend.registerStations();
		return backend;
	}

	/**
	 * Binds a person to an account in a city, as the bind calls do. personType "1001" is a child,
	 * "2001" an adult; birth is yyyy-MM-dd. Returns the bound person in the BinderDBInfo shape.
	 */
	public JSONObject addBinder(String userId, String cityCode, String personCode, String name, String birth,
			String personType, String stationCode) throws JSONException {
		JSONObject binder = new JSONObject();
		binder.put("userId", userId);
		binder.put("personCode", personCode);
		binder.put("name", name);
		binder.put("birth", birth);
		binder.put("imuno", personCode);
		binder.put("personType", personType);
		binder.put("stationCode", stationCode == null ? "" : stationCode);
		JSONObject station = server.station(stationCode);
		binder.put("stationName", station == null ? "" : station.optString("station_name"));
		binder.put("cityCode", cityCode);
		binder.put("isBespeak", "1");
		binder.put("isDigital", "0");
		binder.put("isPay", "0");
		binder.put("isCheck", "0");
		binder.put("bindDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		binder.put("relationshipCode", "1001".equals(personType) ? "1" : "0");
		binder.put("relationshipName", "1001".equals(personType) ? "父母" : "本人");
		binder.put("healthEval", "0");
		binder.put("healthEvalStatus", "");
		binder.put("healthEvalResult", "");
		synchronized (binders) {
			binders.computeIfAbsent(userId, k -> new ArrayList<>()).add(binder);
		}
		return binder;
	}

	/** The persons an account has bound in a city. */
	public List<JSONObject> bindersOf(String userId, String cityCode) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (binders) {
			List<JSONObject> all = binders.get(userId);
			if (all != null) {
				for (JSONObject binder : all) {
					if (cityCode == null || cityCode.equals(binder.optString("cityCode"))) {
						list.add(binder);
					}
				}
			}
		}
		return list;
	}

	/**
	 * The account that signed in (or registered) last and has not signed out, or null. The app's
	 * requests carry no session, so this stands for the caller.
	 */
	public UserBackend.Account currentAccount() {
		UserBackend.Account current = null;
		long latest = Long.MIN_VALUE;
		synchronized (server.user) {
			for (UserBackend.Account account : server.user.accounts.values()) {
				String session = account.sessionId;
				if (session == null || session.isEmpty()) {
					continue;
				}
				long time;
				try {
					time = Long.parseLong(session.substring(session.lastIndexOf('-') + 1));
				} catch (NumberFormatException e) {
					time = Long.MIN_VALUE + 1;
				}
				if (time > latest) {
					latest = time;
					current = account;
				}
			}
		}
		return current;
	}

	// ---------------------------------------------------------------- 首页

	private void registerHome() {
		// 接种人列表（当前登录账户在所选城市绑定的人），年龄按出生日期算到今天
		server.on("person/personList", params -> {
			UserBackend.Account account = currentAccount();
			if (account == null) {
				return BackendServer.fail("请先登录");
			}
			JSONArray list = new JSONArray();
			for (JSONObject binder : bindersOf(account.userId, params.get("city_code"))) {
				JSONObject item = new JSONObject(binder.toString());
				item.put("age", age(binder.optString("birth")));
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		// 首页接种人卡片：未读消息数总是给出（该人未读的接种通知和系统消息，没有所绑的人时为 0）；
		// personCode 是当前账户绑定的人时，再给出其类型、所属门诊和预约提示
		server.on("app/showInfo", params -> {
			String personCode = params.get("personCode");
			JSONObject data = new JSONObject();
			data.put("personCode", personCode == null ? "" : personCode);
			JSONObject binder = findBinder(personCode);
			JSONObject notice = new JSONObject();
			notice.put("noReadTz", String.valueOf(binder == null ? 0 : server.records.unread(personCode, "1011")));
			notice.put("noReadSystem", String.valueOf(binder == null ? 0 : server.records.unread(personCode, "1010")));
			data.put("noticeInfo", notice);
			data.put("specialList", new JSONArray());
			if (binder != null) {
				String personType = binder.optString("personType");
				data.put("personType", personType);
				JSONObject station = server.station(binder.optString("stationCode"));
				if (station != null) {
					JSONObject message = new JSONObject();
					message.put("messageType", "3");
					message.put("stationName", station.optString("station_name"));
					message.put("stationPhone", station.optString("phone"));
					data.put("messageInfo", message);
				}
				JSONObject pre = new JSONObject();
				pre.put("bespeakId", "");
				pre.put("buttonType", "0");
				pre.put("preTime", "");
				pre.put("stationName", station == null ? "" : station.optString("station_name"));
				pre.put("showMsg", "1001".equals(personType) ? "宝宝暂无预约，请按时预约接种" : "暂无预约信息");
				// 有未取消的预约时给出它：预约日之前查看预约（2），当天去签到（3），过了预约日过号（4）；
				// 没有预约而有待种的疫苗时给出其接种日期和疫苗：预约（1）
				JSONObject booking = server.appointment.bookedOf(personCode);
				JSONObject next = server.appointment.nextDose(personCode);
				JSONArray vaccines = new JSONArray();
				if (booking != null) {
					String day = booking.optString("reservationDate");
					int compared = day.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
					pre.put("bespeakId", booking.optString("bespeakId"));
					pre.put("buttonType", compared > 0 ? "2" : compared == 0 ? "3" : "4");
					pre.put("preTime", day + " " + booking.optString("reservationBeginTime") + "-" + booking.optString("reservationEndTime"));
					pre.put("stationName", booking.optString("stationName"));
					vaccines = booking.getJSONArray("vaccineList");
				} else if (next != null) {
					pre.put("buttonType", "1");
					pre.put("preTime", next.optString("preTime"));
					pre.put("stationName", next.optString("stationName"));
					vaccines = next.getJSONArray("vaccineList");
				}
				JSONArray list = new JSONArray();
				for (int i = 0; i < vaccines.length(); i++) {
					list.put(new JSONObject().put("vaccineName", vaccines.getJSONObject(i).optString("vaccineName"))
							.put("vaccineCount", vaccines.getJSONObject(i).optString("vaccineCount")));
				}
				pre.put("vaccineList", list);
				data.put("preInfo", pre);
			}
			return BackendServer.ok(data);
		});
		// 首页卡片的“签到”：接种人今天有未取消、未签到的预约时可签到，随后扫门诊的签到码（user/sign）
		server.on("user/checkCanSign", params -> {
			JSONObject booking = server.appointment.bookedOf(params.get("personCode"));
			if (findBinder(params.get("personCode")) == null || booking == null
					|| !booking.optString("reservationDate").equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))) {
				return BackendServer.fail("今天没有该接种人的预约，不能签到");
			}
			if (!AppointmentBackend.toSign(booking)) {
				return BackendServer.fail("该预约已签到，不能重复签到");
			}
			return BackendServer.ok(null);
		});
		// 扫码签到（首页“扫一扫”）：接种人须是当前账户绑定的人，签到码是“SIGN-”加已知门诊的编码，今天有预约时须是预约的门诊；
		// 今天的预约已签到时不能再签；签到记入 signIns，今天的预约记为已签到（isSign "1"）；给出签到的预约（今天的，没有时仍预约着的最近一次）
		server.on("user/sign", params -> {
			String code = params.get("signQrCode");
			JSONObject binder = findBinder(params.get("personCode"));
			if (binder == null) {
				return BackendServer.fail("接种人不存在");
			}
			JSONObject booking = server.appointment.bookedOf(binder.optString("personCode"));
			boolean today = booking != null && booking.optString("reservationDate").equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
			String station = code == null || !code.startsWith("SIGN-") ? "" : code.substring("SIGN-".length());
			if (server.station(station) == null || today && !station.equals(booking.optString("stationCode"))) {
				return BackendServer.fail("无效的签到二维码");
			}
			if (today && !AppointmentBackend.toSign(booking)) {
				return BackendServer.fail("该预约已签到，不能重复签到");
			}
			synchronized (signIns) {
				signIns.add(new String[]{binder.optString("personCode"), code});
			}
			if (today) {
				synchronized (server.appointment.bookings) {
					booking.put("isSign", "1");
				}
			}
			return BackendServer.answer("0", binder.optString("name") + "签到成功，请在门诊等候叫号",
					booking == null ? null : new JSONObject().put("bespeakId", booking.optString("bespeakId")));
		});
		// 首页轮播图：showArea "0" 为儿童首页，"1" 为成人首页；按所选城市给出
		server.on("message/messageCounts", params -> {
			String showArea = params.containsKey("showArea") && !params.get("showArea").isEmpty() ? params.get("showArea") : "0";
			JSONArray list = new JSONArray();
			int priority = 1;
			for (JSONObject advert : server.city.adverts(params.get("city_code"), showArea)) {
				JSONObject ad = new JSONObject();
				ad.put("id", advert.optString("id"));
				ad.put("title", advert.optString("title"));
				ad.put("download_url", advert.optString("image_url"));
				ad.put("intent_url", advert.has("item_id") ? server.city.articleUrl(advert.optString("item_id")) : "");
				ad.put("fun_type", advert.optString("fun_type"));
				ad.put("city_code", params.get("city_code"));
				ad.put("priority", priority++);
				ad.put("update_time", 0);
				ad.put("pic_version", 1);
				ad.put("bactId", advert.optString("bactId"));
				ad.put("productNo", advert.optString("productNo"));
				list.put(ad);
			}
			return BackendServer.ok(list);
		});
	}

	JSONObject findBinder(String personCode) {
		UserBackend.Account account = currentAccount();
		if (account == null || personCode == null || personCode.isEmpty()) {
			return null;
		}
		for (JSONObject binder : bindersOf(account.userId, null)) {
			if (personCode.equals(binder.optString("personCode"))) {
				return binder;
			}
		}
		return null;
	}

	/** Age as the app shows it, e.g. "2岁3月", from a yyyy-MM-dd birth date; "" when unreadable. */
	static String age(String birth) {
		return age(birth, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
	}

	/** Age on a day (yyyy-MM-dd). */
	static String age(String birth, String day) {
		int months = months(birth, day);
		return months < 0 ? "" : months / 12 + "岁" + months % 12 + "月";
	}

	/** Whole months of age on a day (yyyy-MM-dd), 0 before birth; -1 when unreadable. */
	static int months(String birth, String day) {
		try {
			Calendar born = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birth));
			Calendar now = Calendar.getInstance();
			now.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
			int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
			if (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
				months--;
			}
			return Math.max(months, 0);
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- 看点

	private void registerArticles() {
		// 看点分类（typeId "0"）：家长课堂的分类及其子分类；其它 typeId（"1" 为反馈的问题类型）交给先注册的处理
		BackendServer.Handler otherTypes = server.handler("app/baseType");
		server.on("app/baseType", params -> {
			if (!"0".equals(params.get("typeId")) && otherTypes != null) {
				return otherTypes.handle(params);
			}
			JSONArray list = new JSONArray();
			JSONArray classes = server.data.getJSONArray("jzkt_classes");
			for (int i = 0; i < classes.length(); i++) {
				list.put(kdType(classes.getJSONObject(i)));
			}
			return BackendServer.ok(list);
		});
		// 分页的文章：typeId 给出时是该分类（含子分类）的文章；为空时是今日看点，按阅读数排列，
		// is_more 为 "1"（更多页）时分页给出，否则（首页）只给出前 HOME_ARTICLES 篇
		server.on("content/contentByPage", params -> {
			String typeId = params.get("typeId");
			int page = parseInt(params.get("pageIndex"), 0);
			List<JSONObject> matched = new ArrayList<>();
			JSONArray all = server.data.getJSONArray("jzkt_contents");
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (typeId == null || typeId.isEmpty() || inType(typeId, item.optString("type_id"))) {
					matched.add(article(item));
				}
			}
			int size = PAGE_SIZE;
			if (typeId == null || typeId.isEmpty()) {
				matched.sort((a, b) -> Integer.compare(parseInt(b.optString("readNum"), 0), parseInt(a.optString("readNum"), 0)));
				if (!"1".equals(params.get("is_more"))) {
					size = HOME_ARTICLES;
					page = 0;
				}
			}
			JSONArray pageItems = new JSONArray();
			for (int i = page * size; i < matched.size() && i < (page + 1) * size; i++) {
				pageItems.put(matched.get(i));
			}
			return BackendServer.ok(pageItems);
		});
		// 看点详情：标题、阅读数、时间和正文（html）
		server.on("content/aspectDetail", params -> {
			JSONArray all = server.data.getJSONArray("jzkt_contents");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("item_id").equals(params.get("aspectId"))) {
					JSONObject item = article(all.getJSONObject(i));
					item.put("aspectContent", "<p>" + item.optString("title") + "。本文由家长课堂提供。</p>");
					return BackendServer.ok(item);
				}
			}
			return BackendServer.fail("内容不存在");
		});
		// 疫苗知识（功能按钮 3 的网页）：按类别列出疫苗
		server.on("content/vaccineKnowledge", params -> {
			JSONObject city = server.city.openCity(params.get("city_code"));
			StringBuilder body = new StringBuilder();
			JSONArray bacts = server.data.getJSONArray("bacts");
			for (int i = 0; i < bacts.length(); i++) {
				JSONObject group = bacts.getJSONObject(i);
				body.append("<h4>").append("1".equals(group.optString("type")) ? "免费疫苗（一类）" : "自费疫苗（二类）").append("</h4><ul>");
				JSONArray list = group.getJSONArray("bact_list");
				for (int j = 0; j < list.length(); j++) {
					body.append("<li>").append(list.getJSONObject(j).optString("bact_name")).append("</li>");
				}
				body.append("</ul>");
			}
			return CityBackend.page((city == null ? "" : city.optString("city_name")) + "疫苗知识", body.toString());
		});
	}

	private static JSONObject kdType(JSONObject seed) throws JSONException {
		JSONObject type = new JSONObject();
		type.put("typeId", seed.optString("type_id"));
		type.put("typeName", seed.optString("name"));
		JSONArray children = seed.optJSONArray("children");
		if (children != null) {
			JSONArray childTypes = new JSONArray();
			for (int i = 0; i < children.length(); i++) {
				childTypes.put(kdType(children.getJSONObject(i)));
			}
			type.put("childType", childTypes);
		}
		return type;
	}

	/** True when typeId is the item's category or that category's parent. */
	private boolean inType(String typeId, String itemType) throws JSONException {
		if (typeId.equals(itemType)) {
			return true;
		}
		JSONArray classes = server.data.getJSONArray("jzkt_classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject info = classes.getJSONObject(i);
			JSONArray children = info.optJSONArray("children");
			if (typeId.equals(info.optString("type_id")) && children != null) {
				for (int j = 0; j < children.length(); j++) {
					if (itemType.equals(children.getJSONObject(j).optString("type_id"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** A content item in the app's JrkdInfo shape; the read count adds the reads the content part recorded. */
	private JSONObject article(JSONObject seed) throws JSONException {
		String itemId = seed.optString("item_id");
		int reads = 0;
		if (server.content != null) {
			synchronized (server.content.reads) {
				Integer n = server.content.reads.get(itemId);
				reads = n == null ? 0 : n;
			}
		}
		JSONObject item = new JSONObject();
		item.put("aspectId", itemId);
		item.put("title", seed.optString("title"));
		item.put("coverUrl", seed.optString("image_url"));
		item.put("contentUrl", server.city.articleUrl(itemId));
		item.put("createTime", seed.optString("create_time"));
		item.put("readNum", String.valueOf(parseInt(seed.optString("read_num"), 0) + reads));
		item.put("typeId", seed.optString("type_id"));
		item.put("typeName", typeName(seed.optString("type_id")));
		item.put("isRecommend", "0".equals(seed.optString("type_id")) ? "1" : "0");
		item.put("isShot", "");
		item.put("jzBactId", "");
		item.put("funTypeId", "");
		return item;
	}

	private String typeName(String typeId) throws JSONException {
		JSONArray classes = server.data.getJSONArray("jzkt_classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject info = classes.getJSONObject(i);
			if (typeId.equals(info.optString("type_id"))) {
				return info.optString("name");
			}
			JSONArray children = info.optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++) {
				if (typeId.equals(children.getJSONObject(j).optString("type_id"))) {
					return children.getJSONObject(j).optString("name");
				}
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- 接种门诊

	private void registerStations() {
		// 接种区域：所选城市中有接种门诊的区县（只有一页）
		server.on("station/stationAreaList", params -> {
			JSONArray list = new JSONArray();
			if (parseInt(params.get("page_index"), 0) > 0) {
				return BackendServer.ok(list);
			}
			List<String> codes = new ArrayList<>();
			for (JSONObject station : server.city.stationsOf(params.get("city_code"))) {
				String area = station.optString("area_code");
				if (!codes.contains(area)) {
					codes.add(area);
				}
			}
			JSONArray areas = server.data.getJSONArray("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.getJSONObject(i);
				if (codes.contains(area.optString("area_code"))) {
					JSONObject item = new JSONObject();
					item.put("station_area_code", area.optString("area_code"));
					item.put("station_area_name", area.optString("area_name"));
					list.put(item);
				}
			}
			return BackendServer.ok(list);
		});
		// 附近的接种门诊：所选城市中提供 station_type 门诊类型的门诊，按到 (user_lat, user_lng) 的距离（米）由近到远
		server.on("station/stationList", params -> {
			String type = params.get("station_type");
			double lat = parseDouble(params.get("user_lat"));
			double lng = parseDouble(params.get("user_lng"));
			List<JSONObject> matched = new ArrayList<>();
			for (JSONObject station : server.city.stationsOf(params.get("city_code"))) {
				List<String> types = java.util.Arrays.asList(station.optString("station_type").split(","));
				if (type != null && !type.isEmpty() && !types.contains(type)) {
					continue;
				}
				// 按区域浏览：station_area_code 给出时只取该区县的门诊（只有一页）
				String areaCode = params.get("station_area_code");
				if (areaCode != null && !areaCode.isEmpty()
						&& (!areaCode.equals(station.optString("area_code")) || parseInt(params.get("page_index"), 0) > 0)) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("station_code", station.optString("station_code"));
				item.put("station_name", station.optString("station_name"));
				item.put("station_lat", station.optString("lat"));
				item.put("station_lng", station.optString("lng"));
				item.put("station_address", station.optString("address"));
				item.put("station_type", type == null || type.isEmpty() ? types.get(0) : type);
				item.put("stationDay", station.optString("work_time"));
				item.put("is_number", station.optString("is_number", "0"));
				item.put("is_smart", "0");
				item.put("operateType", "1");
				item.put("stationImgUrl", "");
				double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0
						: CityBackend.distance(lat, lng, station.optDouble("lat"), station.optDouble("lng"));
				item.put("distance", String.valueOf(Math.round(d)));
				matched.add(item);
			}
			matched.sort((a, b) -> Long.compare(Long.parseLong(a.optString("distance")), Long.parseLong(b.optString("distance"))));
			return BackendServer.ok(new JSONArray(matched));
		});
		// 接种单位的查询条件：所选城市及其有门诊的区县、排序（由近到远）和城市门诊提供的门诊类型
		server.on("station/stationSearch", params -> {
			JSONObject city = server.city.openCity(params.get("city_code"));
			JSONArray counties = new JSONArray();
			JSONArray areas = ((JSONObject) server.handler("station/stationAreaList").handle(params)).getJSONArray("data");
			for (int i = 0; i < areas.length(); i++) {
				counties.put(new JSONObject().put("areaCode", areas.getJSONObject(i).optString("station_area_code"))
						.put("areaName", areas.getJSONObject(i).optString("station_area_name")));
			}
			JSONArray offered = new JSONArray(server.city.stationTypeList(params.get("city_code")));
			JSONArray types = new JSONArray();
			for (int i = 0; i < offered.length(); i++) {
				types.put(new JSONObject().put("code", offered.getJSONObject(i).optString("typeValue"))
						.put("name", offered.getJSONObject(i).optString("typeName")));
			}
			JSONObject search = new JSONObject();
			search.put("areaList", new JSONArray().put(new JSONObject().put("cityCode", params.get("city_code"))
					.put("cityName", city == null ? "" : city.optString("city_name")).put("countyList", counties)));
			search.put("orderTypeList", new JSONArray().put(new JSONObject().put("code", "1").put("name", "距离最近")));
			search.put("stationTypeList", types);
			search.put("operateTypeList", new JSONArray());
			search.put("dayTypeList", new JSONArray());
			return BackendServer.ok(search);
		});
		// 按条件查询接种单位：所选城市的门诊（同 station/stationList，由近到远）中，名称含 searchName、
		// 在 areaCode（城市或以逗号分隔的区县）内、提供 stationType（以逗号分隔，空为不限）中某一类型的
		server.on("station/stationListNew", params -> {
			Map<String, String> near = new java.util.HashMap<>(params);
			near.put("station_type", "");
			JSONArray all = ((JSONObject) server.handler("station/stationList").handle(near)).getJSONArray("data");
			String name = params.get("searchName") == null ? "" : params.get("searchName");
			String type = params.get("stationType") == null ? "" : params.get("stationType");
			List<String> types = java.util.Arrays.asList(type.split(","));
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject station = server.station(all.getJSONObject(i).optString("station_code"));
				boolean inArea = false, ofType = type.isEmpty();
				for (String area : String.valueOf(params.get("areaCode")).split(",")) {
					inArea |= !area.isEmpty() && station.optString("area_code").startsWith(area);
				}
				for (String offered : station.optString("station_type").split(",")) {
					ofType |= types.contains(offered);
				}
				if (inArea && ofType && station.optString("station_name").contains(name)) {
					found.put(all.getJSONObject(i));
				}
			}
			return BackendServer.ok(found);
		});
		// 门诊详情：门诊信息（地址、电话、门诊时间、服务范围、坐标）
		server.on("station/stationDetails", params -> {
			JSONObject station = server.station(params.get("station_code"));
			if (station == null) {
				return BackendServer.fail("门诊不存在");
			}
			JSONObject item = new JSONObject();
			item.put("station_code", station.optString("station_code"));
			item.put("station_name", station.optString("station_name"));
			item.put("station_address", station.optString("address"));
			item.put("station_lat", station.optString("lat"));
			item.put("station_lng", station.optString("lng"));
			item.put("station_phone", station.optString("phone"));
			item.put("station_contact", station.optString("contact", "门诊护士站"));
			item.put("station_day", station.optString("work_time"));
			item.put("is_number", station.optString("is_number", "0"));
			item.put("is_smart", "0");
			JSONObject typeNames = server.data.getJSONObject("station_types");
			StringBuilder scope = new StringBuilder();
			for (String type : station.optString("station_type").split(",")) {
				scope.append(scope.length() == 0 ? "" : "、").append(typeNames.optString(type));
			}
			item.put("service_scope", scope.toString());
			item.put("station_type", station.optString("station_type").split(",")[0]);
			item.put("showMap", "1");
			item.put("station_desc", "");
			// 接种须知、接种流程：本门诊的页面（见 station/stationPage）
			String page = server.url() + "station/stationPage?station_code=" + station.optString("station_code") + "&page=";
			item.put("knowledgeUrl", page + "notice");
			item.put("station_process_url", page + "process");
			return BackendServer.ok(item);
		});
		// 门诊的接种须知（page=notice）或接种流程（page=process）页面（html）
		server.on("station/stationPage", params -> {
			JSONObject station = server.station(params.get("station_code"));
			boolean notice = "notice".equals(params.get("page"));
			String title = (station == null ? "" : station.optString("station_name")) + (notice ? "接种须知" : "接种流程");
			String body = notice ? "请携带预防接种证，在门诊时间（" + (station == null ? "" : station.optString("work_time"))
					+ "）内前来接种；接种后留观30分钟。" : "预检登记 → 缴费 → 接种 → 留观30分钟";
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3><p>" + body + "</p></body></html>";
		});
	}


	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
