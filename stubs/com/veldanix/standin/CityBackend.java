package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in: the answers for the city calls the app makes at its start (splash,
 * city selection) and around the selected city: the city list and the city for a location, areas
 * (province, city, district), each city's configuration and advert configuration, its function
 * buttons, the popup advert, the protocol pages, and the visit logs the buttons and adverts send.
 * Cities, areas, configurations, buttons, adverts and inoculation points (stations) are seeded from
 * stubs/backend-data.json; the visit logs and advert clicks live in memory.
 */
public class CityBackend {

	/** A location farther than this from every station of the seeded cities is not served. */
	static final double LOCATE_RANGE_METRES = 50000;

	private final BackendServer server;
	/** Each visit log the app sent (city/addAppVisitLog, city/addBarVisitLog), in order, with its parameters. */
	public final List<Map<String, String>> visits = Collections.synchronizedList(new ArrayList<>());
	/** Clicks on the popup advert per showId (city/clickAdvert). */
	public final Map<String, Integer> advertClicks = new LinkedHashMap<>();
	/** The buttons' update time; the app rewrites a saved button only when this changes. */
	public String buttonsUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());

	CityBackend(BackendServer server) {
		this.server = server;
	}

	static CityBackend register(BackendServer server) {
		CityBackend backend = new CityBackend(server);
		backend.registerCities();
		backend.registerConfig();
		backend.registerAdverts();
		backend.registerPages();
		return backend;
	}

	// ---------------------------------------------------------------- 城市列表、定位、区域

	private void registerCities() {
		// 城市列表：sup_id 为空时是第一级，否则是该上级的下一级；city 只取该编码的城市；
		// addressInfo（定位信息的 json）给出定位所在的已开通城市，没有时为空列表
		server.on("city/list", params -> {
			String address = params.get("addressInfo");
			if (address != null && !address.isEmpty()) {
				JSONArray located = new JSONArray();
				JSONObject city = locate(new JSONObject(address));
				if (city != null) {
					located.put(cityJson(city));
				}
				return BackendServer.ok(located);
			}
			String supId = params.containsKey("sup_id") ? params.get("sup_id") : "";
			String code = params.get("city");
			JSONArray cities = new JSONArray();
			JSONArray seed = server.data.getJSONArray("cities");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject city = seed.getJSONObject(i);
				if (code != null && !code.isEmpty()) {
					if (!code.equals(city.optString("city_code"))) {
						continue;
					}
				} else if (!supId.equals(city.optString("sup_id"))) {
					continue;
				}
				cities.put(cityJson(city));
			}
			return BackendServer.ok(cities);
		});
		// 区域：area_code 为空时是省列表，否则是它的下一级（市、区县）
		server.on("city/allArea", params -> {
			String parent = params.get("area_code");
			parent = parent == null ? "" : parent.trim();
			int childLength = parent.isEmpty() ? 2 : parent.length() + 2;
			JSONArray areas = new JSONArray();
			JSONArray seed = server.data.getJSONArray("areas");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject area = seed.getJSONObject(i);
				String areaCode = area.optString("area_code");
				if (areaCode.length() == childLength && areaCode.startsWith(parent)) {
					JSONObject item = new JSONObject();
					item.put("area_code", areaCode);
					item.put("area_name", area.optString("area_name"));
					item.put("area_level", String.valueOf(childLength / 2));
					areas.put(item);
				}
			}
			return BackendServer.ok(areas);
		});
	}

	/** The city as the list gives it: an open city's interface address is this server, a closed city's is empty. */
	private JSONObject cityJson(JSONObject seed) throws JSONException {
		JSONObject city = new JSONObject();
		for (String key : new String[]{"id", "city_code", "city_name", "is_last", "is_show_mginfo", "nulladd_reson"}) {
			city.put(key, seed.optString(key));
		}
		boolean open = "1".equals(seed.optString("is_last")) && !"0".equals(seed.optString("open"));
		city.put("interface_address", open ? server.url() : "");
		city.put("highlight_url", open ? server.url() : "");
		return city;
	}

	/**
	 * The open city of a location: by its area code, else by its city name, else the city of the
	 * nearest station within {@link #LOCATE_RANGE_METRES}; null when none is served.
	 */
	JSONObject locate(JSONObject location) throws JSONException {
		String adCode = location.optString("adCode");
		String cityName = location.optString("city");
		double lat = location.optDouble("latitude", Double.NaN);
		double lng = location.optDouble("longitude", Double.NaN);
		String code = null;
		if (adCode.length() >= 4) {
			code = adCode.substring(0, 4);
		}
		JSONObject city = code == null ? null : openCity(code);
		if (city == null && !cityName.isEmpty()) {
			JSONArray seed = server.data.getJSONArray("cities");
			for (int i = 0; i < seed.length() && city == null; i++) {
				if (cityName.equals(seed.getJSONObject(i).optString("city_name"))) {
					city = openCity(seed.getJSONObject(i).optString("city_code"));
				}
			}
		}
		if (city == null && !Double.isNaN(lat) && !Double.isNaN(lng)) {
			JSONObject nearest = null;
			double best = LOCATE_RANGE_METRES;
			JSONArray stations = server.data.getJSONArray("stations");
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.getJSONObject(i);
				double d = distance(lat, lng, station.optDouble("lat"), station.optDouble("lng"));
				if (d <= best) {
					best = d;
					nearest = station;
				}
			}
			if (nearest != null) {
				city = openCity(nearest.optString("area_code").substring(0, 4));
			}
		}
		return city;
	}

	/** The seeded city with this code when it is open (is_last "1" and not marked closed), else null. */
	JSONObject openCity(String code) throws JSONException {
		JSONArray seed = server.data.getJSONArray("cities");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject city = seed.getJSONObject(i);
			if (city.optString("city_code").equals(code)) {
				return "1".equals(city.optString("is_last")) && !"0".equals(city.optString("open")) ? city : null;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 城市配置与功能按钮

	private void registerConfig() {
		// 城市配置：客服电话与时间、二类疫苗、成人绑定、登录短信验证、接种门诊类型（按该城市的门诊算出）、广告配置
		server.on("city/cityConfig", params -> {
			String code = params.get("city_code");
			JSONObject config = configOf(code);
			if (config == null) {
				return BackendServer.fail("该城市暂未开通服务");
			}
			JSONObject data = new JSONObject();
			data.put("is_ymzd", config.optString("is_ymzd"));
			data.put("kf_phone", config.optString("kf_phone"));
			data.put("kf_time", config.optString("kf_time"));
			data.put("kf_zx_url", config.optString("kf_zx_url"));
			data.put("is_erbact", config.optString("is_erbact"));
			data.put("highlight_url", server.url());
			data.put("isAdultBind", config.optString("isAdultBind"));
			data.put("loginNeedSms", config.optString("loginNeedSms"));
			data.put("isNewBind", config.optString("isNewBind"));
			data.put("healthEvalType", config.optString("healthEvalType"));
			data.put("stationTypeList", stationTypeList(code));
			JSONObject xgInfo = config.optJSONObject("xgInfo");
			data.put("xgInfo", xgInfo != null ? new JSONObject(xgInfo.toString()) : new JSONObject());
			data.put("advertInfo", advertConfig(code));
			return BackendServer.ok(data);
		});
		// 广告配置（AdConfigManager 按城市编码保存）
		server.on("city/configByCityCode", params -> {
			String code = params.get("city_code");
			if (configOf(code) == null) {
				return BackendServer.fail("该城市暂未开通服务");
			}
			JSONObject data = new JSONObject();
			data.put("advertInfo", advertConfig(code));
			return BackendServer.ok(data);
		});
		// 城市的功能按钮，按分组（1 儿童、2 成人、3 看点页、4 未绑定）给出。请求的 type（首页 "0"、看点页 "1"）
		// 只说明从哪一页请求：app 每次收到都先删掉该城市的全部按钮再保存，所以总是给出全部分组
		server.on("city/cityIndex", params -> {
			String code = params.get("city_code");
			JSONObject config = configOf(code);
			if (config == null) {
				return BackendServer.fail("该城市暂未开通服务");
			}
			JSONObject names = server.data.getJSONObject("function_names");
			JSONObject ages = server.data.optJSONObject("function_ages");
			JSONObject buttons = config.getJSONObject("buttons");
			JSONArray groups = new JSONArray();
			for (java.util.Iterator<String> types = buttons.keys(); types.hasNext(); ) {
				String type = types.next();
				JSONArray icons = new JSONArray();
				String[] ids = buttons.getString(type).split(",");
				for (int i = 0; i < ids.length; i++) {
					String id = ids[i].trim();
					JSONObject icon = new JSONObject();
					icon.put("typeId", id);
					icon.put("name", names.optString(id, "功能" + id));
					icon.put("url", "3".equals(id) ? server.url() + "Encryption/content/vaccineKnowledge?city_code=" + code : "");
					icon.put("orderBy", String.valueOf(i + 1));
					icon.put("updateTime", buttonsUpdateTime);
					String range = ages == null ? "" : ages.optString(id);
					icon.put("startAge", range.contains("-") ? range.substring(0, range.indexOf('-')) : "");
					icon.put("endAge", range.contains("-") ? range.substring(range.indexOf('-') + 1) : "");
					icons.put(icon);
				}
				JSONObject group = new JSONObject();
				group.put("type", type);
				group.put("cityCode", code);
				group.put("icoList", icons);
				groups.put(group);
			}
			return BackendServer.ok(groups);
		});
	}

	/** The seeded configuration of an open city, or null. */
	JSONObject configOf(String code) throws JSONException {
		if (code == null || openCity(code) == null) {
			return null;
		}
		return server.data.getJSONObject("city_configs").optJSONObject(code);
	}

	/** The outpatient types (门诊类型) the city's stations offer, as the JSON array text the app keeps in "stationTypeList". */
	String stationTypeList(String code) throws JSONException {
		JSONObject names = server.data.getJSONObject("station_types");
		List<String> types = new ArrayList<>();
		for (JSONObject station : stationsOf(code)) {
			for (String type : station.optString("station_type").split(",")) {
				if (!type.isEmpty() && !types.contains(type)) {
					types.add(type);
				}
			}
		}
		Collections.sort(types);
		JSONArray list = new JSONArray();
		for (String type : types) {
			JSONObject item = new JSONObject();
			item.put("typeName", names.optString(type, "接种门诊"));
			item.put("typeValue", type);
			list.put(item);
		}
		return list.toString();
	}

	/**
	 * The advert configuration: the home banners show when the city has banner adverts for that
	 * area; no splash or native list adverts, since the advert SDK cannot run here.
	 */
	private JSONObject advertConfig(String code) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("indexShowTime", "0");
		info.put("bannerShow", adverts(code, "0").isEmpty() ? "0" : "1");
		info.put("adultBannerShow", adverts(code, "1").isEmpty() ? "0" : "1");
		info.put("childHlNum", "0");
		info.put("adultHlNum", "0");
		info.put("highlightNum", "0");
		info.put("hlDetailShow", "0");
		info.put("cleanChildAdCache", false);
		info.put("cleanAdultAdCache", false);
		info.put("cleanHlAdCache", false);
		return info;
	}

	/** The seeded adverts of a show area ("0" child banner, "1" adult banner, "2" popup) for a city; an advert without city_code is for every city. */
	List<JSONObject> adverts(String code, String showArea) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray seed = server.data.getJSONArray("adverts");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject advert = seed.getJSONObject(i);
			String city = advert.optString("city_code");
			if (showArea.equals(advert.optString("showArea")) && (city.isEmpty() || city.equals(code))) {
				list.add(advert);
			}
		}
		return list;
	}

	/** The seeded stations of a city (their area code starts with the city code). */
	List<JSONObject> stationsOf(String code) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		if (code == null || code.isEmpty()) {
			return list;
		}
		JSONArray seed = server.data.getJSONArray("stations");
		for (int i = 0; i < seed.length(); i++) {
			if (seed.getJSONObject(i).optString("area_code").startsWith(code)) {
				list.add(seed.getJSONObject(i));
			}
		}
		return list;
	}

	/** The article page of a content item, as the content part serves it. */
	String articleUrl(String itemId) {
		return server.url() + "content/article?item_id=" + itemId;
	}

	// ---------------------------------------------------------------- 弹窗广告与访问日志

	private void registerAdverts() {
		// 首页弹窗广告：childType "2" 为成人，其余为儿童；有 child_code 时命中该接种人
		server.on("city/indexAdvert", params -> {
			String code = params.get("city_code");
			if (configOf(code) == null) {
				return BackendServer.fail("该城市暂未开通服务");
			}
			List<JSONObject> popups = adverts(code, "2");
			if (popups.isEmpty()) {
				return BackendServer.ok(new JSONObject());
			}
			JSONObject seed = popups.get(0);
			String childCode = params.get("child_code");
			String childType = params.get("childType");
			JSONObject data = new JSONObject();
			data.put("showId", seed.optString("id"));
			data.put("title", seed.optString("title"));
			data.put("imageUrl", seed.optString("image_url"));
			data.put("contentType", seed.has("item_id") ? "1" : "0");
			data.put("contentUrl", seed.has("item_id") ? articleUrl(seed.optString("item_id")) : "");
			data.put("funTypeId", seed.optString("fun_type"));
			data.put("hitChild", childCode != null && !childCode.isEmpty() ? "1" : "0");
			data.put("child_code", childCode == null ? "" : childCode);
			data.put("childType", "2".equals(childType) ? "2" : "1");
			data.put("bactId", seed.optString("bactId"));
			data.put("productNo", seed.optString("productNo"));
			return BackendServer.ok(data);
		});
		// 弹窗广告点击：showId 为广告编号
		server.on("city/clickAdvert", params -> {
			String showId = params.get("showId");
			synchronized (advertClicks) {
				advertClicks.put(showId, advertClicks.containsKey(showId) ? advertClicks.get(showId) + 1 : 1);
			}
			return BackendServer.ok(null);
		});
		// 功能按钮的访问日志（type 为功能编码）与轮播图的点击日志（pic_id 为广告编号）
		server.on("city/addAppVisitLog", params -> {
			visits.add(new LinkedHashMap<>(params));
			return BackendServer.ok(null);
		});
		// 页面统计（AnalyticsLogic），与访问日志一同记下
		server.on("analytics/analytics", params -> {
			visits.add(new LinkedHashMap<>(params));
			return BackendServer.ok(null);
		});
		server.on("city/addBarVisitLog", params -> {
			visits.add(new LinkedHashMap<>(params));
			return BackendServer.ok(null);
		});
	}

	// ---------------------------------------------------------------- 协议页面

	private void registerPages() {
		// 启动页的用户协议与隐私政策（网页）
		server.on("city/protocolIndex", params -> page("用户协议及隐私政策",
				"<p>欢迎使用疫苗服务。我们依据本协议为您提供城市选择、接种预约、接种记录查询等服务。</p>"
						+ "<p>为向您提供附近接种门诊，我们会在您同意后获取位置信息；您可以随时在系统设置中撤回授权。</p>"));
		// “我的”页面与系统设置中的协议（网页）
		server.on("city/protocolIndexMine", params -> page("用户协议及隐私政策",
				"<p>本协议说明我们如何收集、使用和保护您及受种者的信息。</p>"
						+ "<p>您可以在“我的”页面管理绑定的接种人，或申请注销账户。</p>"));
		// 系统设置中的两份清单，自行建档的说明，支付条款，入学入托查验报告的打印帮助（网页）
		server.on("protocol/sdkProtocol", params -> page("第三方信息共享清单",
				"<p>为实现定位、消息推送和支付，我们接入的第三方服务会收到完成该功能所需的信息。</p>"));
		server.on("protocol/pInfoProtocol", params -> page("个人信息收集清单",
				"<p>我们收集您的手机号码、受种者的姓名、出生日期和接种记录，用于预约和查询接种服务。</p>"));
		server.on("person/jiandang", params -> page("建档说明",
				"<p>接种单位尚无宝宝的接种档案时，可在此填写宝宝和监护人的信息自行建档，首次接种时由接种单位核对。</p>"));
		server.on("pay/payProtocol", params -> page("支付条款",
				"<p>支付完成后服务即时生效；退款按服务说明办理，款项原路退回。</p>"));
		server.on("app/rxrt", params -> page("打印帮助",
				"<p>点击右上角的“更多”，选择“发送到云平台”后，可在学校或幼儿园的查验终端打印查验报告。</p>"));
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
