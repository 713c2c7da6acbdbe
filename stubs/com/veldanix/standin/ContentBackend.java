package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's answers for the "content" part: parent class (家长课堂) categories, banners and
 * pages, the article pages they link to, informed consent (知情告知书) vaccine lists and notices, and the
 * user's collection (收藏). Categories, contents and notices are seeded from stubs/backend-data.json; the
 * collection and the read counts live in memory.
 */
public class ContentBackend {

	static final int PAGE_SIZE = 10;

	private final BackendServer server;
	/** Collected aspect ids per city code, in the order they were collected. */
	private final Map<String, Map<String, String>> collections = new LinkedHashMap<>();
	/** Read time reported per aspect id, in seconds. */
	public final Map<String, Long> readTimes = new LinkedHashMap<>();
	/** Clicks recorded per content item id. */
	public final Map<String, Integer> reads = new LinkedHashMap<>();
	/** The school-entry check reports sent to the cloud platform, named as their PDF's text (rxjc-CHILD, rxjc-en-CHILD). */
	public final java.util.List<String> sentReports = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

	ContentBackend(BackendServer server) {
		this.server = server;
	}

	static ContentBackend register(BackendServer server) {
		ContentBackend backend = new ContentBackend(server);
		backend.registerParentClass();
		backend.registerInform();
		backend.registerCollection();
		backend.registerFiles();
		return backend;
	}

	public boolean isCollected(String cityCode, String aspectId) {
		synchronized (collections) {
			Map<String, String> set = collections.get(String.valueOf(cityCode));
			return set != null && set.containsKey(aspectId);
		}
	}

	private void registerParentClass() {
		// 课堂分类；c_type 为 "1" 时是成长指导的分类，与家长课堂共用这份数据
		server.on("content/parentClassType", params -> BackendServer.ok(new JSONArray(server.data.getJSONArray("jzkt_classes").toString())));
		// 推荐页的轮播图
		server.on("content/bannerContent", params -> {
			JSONArray banners = new JSONArray();
			JSONArray seed = server.data.getJSONArray("jzkt_banners");
			for (int i = 0; i < seed.length(); i++) {
				banners.put(withUrls(seed.getJSONObject(i)));
			}
			return BackendServer.ok(banners);
		});
		// 一个分类的内容，page_index 从 0 开始，每页 PAGE_SIZE 条
		server.on("content/parentClassTypeContent", params -> {
			String typeId = params.get("type_id");
			int page = parseInt(params.get("page_index"), 0);
			JSONArray all = server.data.getJSONArray("jzkt_contents");
			JSONArray matched = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (typeId == null || typeId.equals(item.optString("type_id")) || isChildType(typeId, item.optString("type_id"))) {
					matched.put(item);
				}
			}
			JSONArray pageItems = new JSONArray();
			for (int i = page * PAGE_SIZE; i < matched.length() && i < (page + 1) * PAGE_SIZE; i++) {
				pageItems.put(withUrls(matched.getJSONObject(i)));
			}
			return BackendServer.ok(pageItems);
		});
		// 点击内容时记录一次阅读
		server.on("content/readContent", params -> {
			String itemId = params.get("item_id");
			synchronized (reads) {
				reads.put(itemId, reads.containsKey(itemId) ? reads.get(itemId) + 1 : 1);
			}
			return BackendServer.ok(null);
		});
		// 内容页面本身（html）
		server.on("content/article", params -> {
			JSONObject item = findContent(params.get("item_id"));
			String title = item != null ? item.optString("title") : "内容";
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
					+ "<h3>" + title + "</h3><div id=\"contentInfo\">" + title + "。本文由家长课堂提供。</div></body></html>";
		});
	}

	private void registerInform() {
		// 知情告知书的疫苗列表：按类别（一类、二类）给出
		server.on("bespeak/nBactList", params -> BackendServer.ok(new JSONArray(server.data.getJSONArray("bacts").toString())));
		// 一种疫苗的告知内容
		server.on("bespeak/bactNotices", params -> {
			JSONObject notices = server.data.getJSONObject("bact_notices");
			JSONArray list = notices.optJSONArray(String.valueOf(params.get("bact_id")));
			return BackendServer.ok(list != null ? new JSONArray(list.toString()) : new JSONArray());
		});
	}

	private void registerFiles() {
		// 入学查验证明（pdf），一页，文件名里带上儿童编码
		server.on("person/childCheckPdf", params -> pdf("rxjc-" + params.get("child_code")));
		server.on("person/childCheckEnPdf", params -> pdf("rxjc-en-" + params.get("child_code")));
		// 查验报告发送到云平台：有接种记录的儿童才有报告，is_english 为 "1" 时是英文报告
		server.on("app/sendDaemon", params -> {
			String childCode = params.get("child_code");
			if (childCode == null || server.records.dosesOf(childCode).isEmpty()) {
				return BackendServer.fail("该儿童暂无查验报告");
			}
			sentReports.add(("1".equals(params.get("is_english")) ? "rxjc-en-" : "rxjc-") + childCode);
			return BackendServer.answer("0", "已发送到云平台", null);
		});
		// 预防接种证明：有接种记录的儿童给出证明文件的地址，没有记录的给出失败提示
		server.on("person/csVaccinationCert", params -> {
			String personCode = params.get("personCode");
			if (server.records.dosesOf(personCode).isEmpty()) {
				return BackendServer.fail("该儿童暂无接种记录，无法出具接种证明");
			}
			return BackendServer.ok(new JSONObject().put("pdfUrl", server.url() + "person/vaccinationCertPdf?personCode=" + personCode));
		});
		// 家长课堂里的文件内容（文本）
		server.on("content/file.txt", params -> {
			JSONObject item = findContent(params.get("item_id"));
			return item != null ? item.optString("title") + "\n出生时：乙肝疫苗、卡介苗\n2月龄：脊灰灭活疫苗\n" : "";
		});
		server.on("person/vaccinationCertPdf", params -> pdf("jzzm-" + params.get("personCode")));
		// 入学入托查验：有接种记录的儿童可查验（is_rxru 为 "1"，给出查验页面），否则暂未开通
		server.on("city/cityInfo", params -> {
			String childCode = params.get("child_code");
			boolean open = childCode != null && !server.records.dosesOf(childCode).isEmpty();
			return BackendServer.ok(new JSONObject().put("is_rxru", open ? "1" : "0").put("is_can_send", "1")
					.put("rxrt_url", open ? server.url() + "content/rxrtPage" : "").put("title", "入学入托查验"));
		});
		// 查验页面（html）：链接到该儿童的入学查验证明，中文和英文
		server.on("content/rxrtPage", params -> {
			String report = server.url() + "Encryption/person/childCheck", child = "Pdf?child_code=" + params.get("child_code");
			return "<html><head><meta charset=\"utf-8\"><title>入学入托查验</title></head><body><h3>入学入托查验</h3>"
					+ "<a href=\"" + report + child + "\">查看查验证明</a><br><a href=\"" + report + "En" + child
					+ "\">查看英文查验证明</a></body></html>";
		});
	}

	/** A one-page PDF document whose page shows the given text. */
	static String pdf(String text) {
		String stream = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
		return "%PDF-1.4\n"
				+ "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
				+ "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n"
				+ "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] /Contents 4 0 R>> endobj\n"
				+ "4 0 obj <</Length " + stream.length() + ">> stream\n" + stream + "\nendstream endobj\n"
				+ "trailer <</Root 1 0 R>>\n%%EOF\n";
	}

	private void registerCollection() {
		// 添加收藏
		server.on("content/saveCollection", params -> {
			String aspectId = params.get("aspectId");
			if (aspectId == null || aspectId.isEmpty()) {
				return BackendServer.fail("收藏失败");
			}
			synchronized (collections) {
				collections.computeIfAbsent(String.valueOf(params.get("city_code")), k -> new LinkedHashMap<>())
						.put(aspectId, String.valueOf(System.currentTimeMillis()));
			}
			return BackendServer.answer("0", "收藏成功", null);
		});
		// 是否已收藏
		server.on("content/isCollect", params -> {
			JSONObject data = new JSONObject();
			data.put("isCollect", isCollected(params.get("city_code"), params.get("aspectId")) ? "1" : "0");
			return BackendServer.ok(data);
		});
		// 取消收藏
		server.on("content/cancelCollection", params -> {
			synchronized (collections) {
				Map<String, String> set = collections.get(String.valueOf(params.get("city_code")));
				if (set == null || set.remove(params.get("aspectId")) == null) {
					return BackendServer.fail("该内容未收藏");
				}
			}
			return BackendServer.answer("0", "取消收藏成功", null);
		});
		// 收藏列表，pageIndex 从 0 开始，title 为空时不按标题筛选
		server.on("content/collectionList", params -> {
			String title = params.get("title");
			int page = parseInt(params.get("pageIndex"), 0);
			JSONArray matched = new JSONArray();
			synchronized (collections) {
				Map<String, String> set = collections.get(String.valueOf(params.get("city_code")));
				if (set != null) {
					for (String aspectId : set.keySet()) {
						JSONObject info = collectionInfo(aspectId);
						if (title == null || title.isEmpty() || info.optString("title").contains(title)) {
							matched.put(info);
						}
					}
				}
			}
			JSONArray pageItems = new JSONArray();
			for (int i = page * PAGE_SIZE; i < matched.length() && i < (page + 1) * PAGE_SIZE; i++) {
				pageItems.put(matched.get(i));
			}
			return BackendServer.ok(pageItems);
		});
		// 按 id 取内容（多个 id 以逗号分隔）
		server.on("app/contentsByIds", params -> {
			JSONArray list = new JSONArray();
			String ids = params.get("aspectIds");
			if (ids != null) {
				for (String id : ids.split(",")) {
					if (!id.trim().isEmpty()) {
						list.put(collectionInfo(id.trim()));
					}
				}
			}
			return BackendServer.ok(list);
		});
		// 阅读时长
		server.on("content/uploadAspectTime", params -> {
			synchronized (readTimes) {
				readTimes.put(params.get("aspectId"), (long) parseInt(params.get("readTime"), 0));
			}
			return BackendServer.ok(null);
		});
	}

	private JSONObject collectionInfo(String aspectId) throws JSONException {
		JSONObject content = findContent(aspectId);
		JSONObject info = new JSONObject();
		info.put("aspectId", aspectId);
		info.put("title", content != null ? content.optString("title") : "文章" + aspectId);
		info.put("coverUrl", "");
		info.put("isRecommend", "0");
		info.put("createTime", content != null ? content.optString("create_time") : "");
		info.put("readNum", content != null ? content.optString("read_num") : "0");
		info.put("contentUrl", articleUrl(aspectId));
		info.put("typeName", "家长课堂");
		return info;
	}

	private JSONObject findContent(String itemId) throws JSONException {
		JSONArray all = server.data.getJSONArray("jzkt_contents");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("item_id").equals(itemId)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private boolean isChildType(String parentId, String typeId) throws JSONException {
		JSONArray classes = server.data.getJSONArray("jzkt_classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject info = classes.getJSONObject(i);
			JSONArray children = info.optJSONArray("children");
			if (parentId.equals(info.optString("type_id")) && children != null) {
				for (int j = 0; j < children.length(); j++) {
					if (typeId.equals(children.getJSONObject(j).optString("type_id"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private JSONObject withUrls(JSONObject seed) throws JSONException {
		JSONObject item = new JSONObject(seed.toString());
		// content_type "2" 的内容是文件，由文件阅读页下载打开
		item.put("content_url", "2".equals(item.optString("content_type"))
				? server.url() + "content/file.txt?item_id=" + item.optString("item_id") : articleUrl(item.optString("item_id")));
		if (!item.has("image_url")) {
			item.put("image_url", "");
		}
		return item;
	}

	private String articleUrl(String itemId) {
		return server.url() + "content/article?item_id=" + itemId;
	}

	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
