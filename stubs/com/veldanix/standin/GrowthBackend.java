package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's answers for the "growth" part: a child's growth file (成长档案) with its
 * growth records, height and weight records with their levels and chart, and the record tags. The
 * records live in memory per child code; the tags are fixed. A child is shown with {@link #childInfo} values
 * that a test may set, else as bound.
 */
public class GrowthBackend {

	static final int PAGE_SIZE = 10;

	/** One growth record (成长记录). */
	public static class Record {
		public String id;
		public String recordTime;
		public String content;
		public String tags;
		public final List<String> photos = new ArrayList<>();
	}

	/** One height and weight record. */
	public static class HeightWeight {
		public String id;
		public String recordTime;
		public String height;
		public String weight;
	}

	private final BackendServer server;
	/** Growth records per child code, newest first. */
	public final Map<String, List<Record>> records = new LinkedHashMap<>();
	/** Height and weight records per child code, newest record date first. */
	public final Map<String, List<HeightWeight>> heightWeights = new LinkedHashMap<>();
	/** Name, sex ("男"/"女") and birth date (yyyy-MM-dd) per child code. */
	public final Map<String, String[]> childInfo = new LinkedHashMap<>();
	private int nextId = 1;

	private static final String[][] TAGS = {{"1", "第一次"}, {"2", "生日"}, {"3", "成长"}, {"4", "趣事"}};
	/**
	 * A few ages of 《中国7岁以下儿童生长发育参照标准》 (2009), the reference the growth file names: age in months,
	 * then median and SD of boys' height, boys' weight, girls' height and girls' weight (cm, kg; the SD is half the
	 * table's -1SD to +1SD span).
	 */
	private static final double[][] REFERENCE = {
			{0, 50.4, 1.8, 3.32, 0.40, 49.7, 1.7, 3.21, 0.38},
			{3, 62.0, 2.3, 6.70, 0.77, 60.6, 2.2, 6.13, 0.72},
			{6, 68.4, 2.4, 8.41, 0.98, 66.8, 2.3, 7.77, 0.90},
			{12, 76.5, 2.75, 10.05, 1.12, 75.0, 2.7, 9.40, 1.02},
			{24, 88.5, 3.5, 12.54, 1.39, 87.2, 3.45, 11.92, 1.31},
			{36, 97.5, 3.85, 14.65, 1.63, 96.3, 3.8, 14.13, 1.59},
			{48, 104.1, 4.0, 16.64, 1.90, 103.1, 3.95, 16.17, 1.88},
			{60, 111.3, 4.35, 18.98, 2.30, 110.2, 4.25, 18.26, 2.23},
			{72, 117.7, 4.65, 21.26, 2.81, 116.6, 4.6, 20.37, 2.67}};
	/** The five grades, low to high: beyond 2 SD below the median, 1-2 SD below, within 1 SD, 1-2 SD above, beyond 2 SD above. */
	private static final String[] GRADES = {"下", "中下", "中", "中上", "上"};

	GrowthBackend(BackendServer server) {
		this.server = server;
	}

	static GrowthBackend register(BackendServer server) {
		GrowthBackend backend = new GrowthBackend(server);
		backend.registerRecords();
		backend.registerHeightWeight();
		return backend;
	}

	private String[] child(String childCode) {
		String[] info = childInfo.get(childCode);
		JSONObject binder = server.mine.binder(childCode);
		return info != null ? info : binder != null ? new String[]{binder.optString("name"), binder.optString("sex"),
				binder.optString("birth")} : new String[]{"宝宝", "男", "2023-01-01"};
	}

	private synchronized List<Record> recordsOf(String childCode) {
		return records.computeIfAbsent(String.valueOf(childCode), k -> new ArrayList<>());
	}

	private synchronized List<HeightWeight> heightWeightsOf(String childCode) {
		return heightWeights.computeIfAbsent(String.valueOf(childCode), k -> new ArrayList<>());
	}

	private static String tagName(String tagId) {
		for (String[] tag : TAGS) {
			if (tag[0].equals(tagId)) {
				return tag[1];
			}
		}
		return "";
	}

	private JSONObject recordJson(Record record) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("growth_record_id", record.id);
		json.put("record_time", record.recordTime);
		json.put("record_age", "");
		json.put("content", record.content);
		json.put("tags", record.tags);
		json.put("create_time", record.recordTime);
		json.put("share_url", server.url() + "Encryption/growth/share?id=" + record.id);
		JSONArray photos = new JSONArray();
		for (String photo : record.photos) {
			photos.put(new JSONObject().put("img_path", server.url() + "files/" + photo));
		}
		json.put("img_list", photos);
		return json;
	}

	private JSONObject heightWeightJson(String childCode, HeightWeight item) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("growth_id", item.id);
		json.put("child_sex", child(childCode)[1]);
		json.put("child_weight", item.weight);
		json.put("child_height", item.height);
		json.put("child_age", HomeBackend.age(child(childCode)[2], String.valueOf(item.recordTime)));
		json.put("remark", "");
		json.put("record_time", item.recordTime);
		json.put("normal_value", "");
		json.put("charts_url", server.url() + "Encryption/growth/chart?child_code=" + childCode);
		JSONArray levels = new JSONArray();
		int months = HomeBackend.months(child(childCode)[2], String.valueOf(item.recordTime));
		boolean girl = "女".equals(child(childCode)[1]);
		levels.put(new JSONObject().put("growth_name", "身高").put("growth_value", grade(item.height, months, girl ? 5 : 1)));
		levels.put(new JSONObject().put("growth_name", "体重").put("growth_value", grade(item.weight, months, girl ? 7 : 3)));
		json.put("growth_levels", levels);
		return json;
	}

	/**
	 * The grade of a value at an age in months against the reference's median and SD in column (and column + 1),
	 * taken between the two nearest ages of the table; "" when the value or the age is unreadable.
	 */
	private static String grade(String value, int months, int column) {
		double measured;
		try {
			measured = Double.parseDouble(value.trim());
		} catch (Exception e) {
			return "";
		}
		if (months < 0) {
			return "";
		}
		int row = 0;
		while (row < REFERENCE.length - 2 && REFERENCE[row + 1][0] <= months) {
			row++;
		}
		double[] a = REFERENCE[row];
		double[] b = REFERENCE[row + 1];
		double part = Math.min(1, (months - a[0]) / (b[0] - a[0]));
		double median = a[column] + (b[column] - a[column]) * part;
		double sd = a[column + 1] + (b[column + 1] - a[column + 1]) * part;
		double z = (measured - median) / sd;
		return GRADES[z < -2 ? 0 : z < -1 ? 1 : z <= 1 ? 2 : z <= 2 ? 3 : 4];
	}

	private JSONObject growthFile(String childCode, List<Record> items) throws JSONException {
		String[] info = child(childCode);
		JSONObject json = new JSONObject();
		json.put("child_code", childCode);
		json.put("child_name", info[0]);
		json.put("child_sex", info[1]);
		json.put("child_birth", info[2]);
		json.put("child_age", HomeBackend.age(info[2]));
		List<HeightWeight> hw = heightWeightsOf(childCode);
		json.put("child_weight", hw.isEmpty() ? "" : hw.get(0).weight);
		json.put("child_height", hw.isEmpty() ? "" : hw.get(0).height);
		json.put("content", "<p>身高体重的评价依据《中国7岁以下儿童生长发育参照标准》。</p>");
		JSONArray list = new JSONArray();
		for (Record record : items) {
			list.put(recordJson(record));
		}
		json.put("growth_records", list);
		return json;
	}

	private void registerRecords() {
		// 成长档案与成长记录列表，lastRecordId 之后的一页
		server.on("growth/growthList", params -> {
			String childCode = params.get("child_code");
			String lastId = params.get("lastRecordId");
			List<Record> all = recordsOf(childCode);
			List<Record> page = new ArrayList<>();
			synchronized (this) {
				boolean started = lastId == null || lastId.isEmpty();
				for (Record record : all) {
					if (started && page.size() < PAGE_SIZE) {
						page.add(record);
					}
					if (!started && record.id.equals(lastId)) {
						started = true;
					}
				}
			}
			return BackendServer.ok(growthFile(childCode, page));
		});
		// 新增成长记录（表单提交）
		server.on("growth/saveGrowthRecord", params -> {
			String content = params.get("content");
			if (content == null || content.trim().isEmpty()) {
				return BackendServer.fail("请描述成长记录");
			}
			Record record = new Record();
			synchronized (this) {
				record.id = String.valueOf(nextId++);
			}
			record.recordTime = params.get("record_time");
			record.content = content;
			record.tags = tagName(params.get("tag_ids"));
			if (params.get("photo_key") != null) {
				record.photos.addAll(java.util.Arrays.asList(params.get("photo_key").split(",")));
			}
			List<Record> list = recordsOf(params.get("child_code"));
			synchronized (this) {
				list.add(0, record);
			}
			return BackendServer.answer("0", "新增成长记录成功", new JSONObject());
		});
		// 删除成长记录
		server.on("growth/growthRecord", params -> {
			List<Record> list = recordsOf(params.get("child_code"));
			synchronized (this) {
				for (Record record : list) {
					if (record.id.equals(params.get("growth_record_id"))) {
						list.remove(record);
						return BackendServer.answer("0", "删除成功", new JSONObject());
					}
				}
			}
			return BackendServer.fail("记录不存在");
		});
		// 成长记录标签
		server.on("growth/tagList", params -> {
			JSONArray tags = new JSONArray();
			for (String[] tag : TAGS) {
				tags.put(new JSONObject().put("tag_id", tag[0]).put("tag_name", tag[1]));
			}
			return BackendServer.ok(tags);
		});
		// 成长总览的说明
		server.on("growth/growthOverview", params -> BackendServer.ok(growthFile(params.get("child_code"), new ArrayList<Record>())));
	}

	private void registerHeightWeight() {
		// 新增身高体重
		server.on("growth/addHeightWeight", params -> {
			String height = params.get("child_height");
			String weight = params.get("child_weight");
			if (height == null || height.isEmpty() || weight == null || weight.isEmpty()) {
				return BackendServer.fail("请输入身高和体重");
			}
			String childCode = params.get("child_code");
			HeightWeight item = new HeightWeight();
			synchronized (this) {
				item.id = String.valueOf(nextId++);
			}
			item.recordTime = params.get("record_time");
			item.height = height;
			item.weight = weight;
			List<HeightWeight> list = heightWeightsOf(childCode);
			synchronized (this) {
				// 按记录日期由新到旧；同一天的新记录在前
				int at = 0;
				while (at < list.size() && String.valueOf(list.get(at).recordTime).compareTo(String.valueOf(item.recordTime)) > 0) {
					at++;
				}
				list.add(at, item);
			}
			return BackendServer.answer("0", "保存成功", heightWeightJson(childCode, item));
		});
		// 身高体重记录，lastGrowthId 之后的一页
		server.on("growth/heightWeightList", params -> {
			String childCode = params.get("child_code");
			String lastId = params.get("lastGrowthId");
			JSONArray page = new JSONArray();
			synchronized (this) {
				boolean started = lastId == null || lastId.isEmpty();
				for (HeightWeight item : heightWeightsOf(childCode)) {
					if (started && page.length() < PAGE_SIZE) {
						page.put(heightWeightJson(childCode, item));
					}
					if (!started && item.id.equals(lastId)) {
						started = true;
					}
				}
			}
			return BackendServer.ok(page);
		});
		// 删除身高体重记录
		server.on("growth/heightWeight", params -> {
			List<HeightWeight> list = heightWeightsOf(params.get("child_code"));
			synchronized (this) {
				for (HeightWeight item : list) {
					if (item.id.equals(params.get("growth_id"))) {
						list.remove(item);
						return BackendServer.answer("0", "删除成功", new JSONArray());
					}
				}
			}
			return BackendServer.fail("记录不存在");
		});
		// 生长曲线
		server.on("growth/growthLevels", params -> {
			String childCode = params.get("child_code");
			HeightWeight latest = new HeightWeight();
			List<HeightWeight> list = heightWeightsOf(childCode);
			if (!list.isEmpty()) {
				latest = list.get(0);
			}
			return BackendServer.ok(heightWeightJson(childCode, latest));
		});
		server.on("growth/chart", params -> {
			StringBuilder rows = new StringBuilder();
			for (HeightWeight item : heightWeightsOf(params.get("child_code"))) {
				rows.append("<tr><td>").append(item.recordTime).append("</td><td>").append(item.height)
						.append("</td><td>").append(item.weight).append("</td></tr>");
			}
			return "<html><head><meta charset=\"utf-8\"><title>生长曲线</title></head><body><table>"
					+ "<tr><th>日期</th><th>身高(cm)</th><th>体重(kg)</th></tr>" + rows + "</table></body></html>";
		});
	}
}
