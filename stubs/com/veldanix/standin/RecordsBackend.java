package com.veldanix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's answers for the "records" and "messages" parts: a child's vaccination
 * record and reminder, the electronic vaccination certificate (电子接种证) with its messages and
 * codes, the message centre (消息、指南), feedback (建议反馈) and the health inquiry (健康调查).
 * State lives in memory per child (person) code. A child unknown to the stand-in gets a small
 * default record and two messages, which a test may replace through the public maps.
 */
public class RecordsBackend {

	/** One dose in a vaccination record. vaccineClass "1001" is 免疫规划, "1002" 非免疫规划. */
	public static class Dose {
		public String vaccineCode;
		public String vaccineName;
		public String vaccineClass;
		public int count;
		public String time;
		public String batchNumber = "";
		public String manufacture = "";
		public String unit = "";

		public Dose(String vaccineCode, String vaccineName, String vaccineClass, int count, String time) {
			this.vaccineCode = vaccineCode;
			this.vaccineName = vaccineName;
			this.vaccineClass = vaccineClass;
			this.count = count;
			this.time = time;
		}
	}

	/**
	 * One message. category is the list it is in (message_type_code: "1010" 系统消息, "1011" 接种通知,
	 * "1001" 消息, "1002" 指南); type is the message's own type, which decides the screen it opens
	 * ("1" 疫苗列表, "3" 预约详情, "a" none, others the page at contentUrl).
	 */
	public static class Message {
		public String code;
		public String category;
		public String type;
		public String title;
		public String content;
		public String time;
		public boolean read;
		/** The vaccine a type "1" message (疫苗推荐) names. */
		public String vaccineCode = "";
	}

	/** One certificate message (接种证消息). */
	public static class CertMessage {
		public String id;
		public String title;
		public String time;
		public String source;
		public boolean read;
	}

	/** One piece of feedback an account sent. dealStatus "0" is waiting, "1" answered. */
	public static class Feedback {
		public String userId;
		public String typeId;
		public String typeName;
		public String content;
		public String mobphone;
		public String createTime;
		public String dealStatus = "0";
		public String dealResult = "";
		public String dealTime = "";
	}

	private final BackendServer server;
	/** Vaccination record per child code. */
	public final Map<String, List<Dose>> doses = new LinkedHashMap<>();
	/** Messages per child code (messages with no child are kept under ""). */
	public final Map<String, List<Message>> messages = new LinkedHashMap<>();
	/** Certificate messages per person code. */
	public final Map<String, List<CertMessage>> certMessages = new LinkedHashMap<>();
	/** Feedback sent, newest first. */
	public final List<Feedback> feedbacks = new ArrayList<>();
	/** Visit feedback (家长反馈) per dose key (child code + "_" + dose code or date): text, stars, the dose's date and vaccine, when sent. */
	public final Map<String, String[]> visitFeedbacks = new LinkedHashMap<>();
	/** One reaction report (接种异常反馈): the dose, the symptoms' codes and the names of the photos sent. */
	public static class Reaction {
		public String id;
		public String childCode;
		public String vaccineName;
		public String jzDate;
		public String findDate;
		public String jzSite;
		public String jzReaction;
		public String otherReaction;
		public String mobphone;
		public final List<String> images = new ArrayList<>();
		/** The conversation about it, in order: who ("0" the parent, "1" the doctor), type ("0" text, "1" a photo's name), content, when. */
		public final List<String[]> chat = new ArrayList<>();
	}

	/** Reaction reports sent, newest first. */
	public final List<Reaction> reactions = new ArrayList<>();
	/** Saved inquiry answers per child code (the raw answer text sent by the app). */
	public final Map<String, String> inquiryAnswers = new LinkedHashMap<>();
	/** One phone number of a child's SMS reminder service (短信提醒). payStatus "1" paid, "3" refunding. */
	public static class SmsPhone {
		public String id;
		public String number;
		public String orderId;
		public String payStatus = "0";
		public String beginDate;
		public String endDate;
	}

	/** SMS reminder phone numbers per child code, unpaid ones included (opened = paid). */
	public final Map<String, List<SmsPhone>> smsPhones = new LinkedHashMap<>();
	/** The yearly price of one number, in yuan. */
	public String smsPrice = "10.00";
	/** Name per person code; unknown persons are called 宝宝. */
	public final Map<String, String> names = new LinkedHashMap<>();
	private int nextId = 1;

	private static final String[][] FEEDBACK_TYPES = {{"1", "预约问题"}, {"2", "接种记录问题"}, {"3", "功能建议"}, {"4", "其他"}};
	private static final String[][] PROBLEMS = {
			{"1", "如何预约接种？", "在首页选择“预约接种”，选择接种点和时间后提交即可。", "1"},
			{"2", "接种记录不全怎么办？", "请携带接种证到接种点核对补录。", "2"},
			{"3", "如何绑定宝宝？", "在“我的”中选择“绑定宝宝”，按提示填写信息。", "4"}};

	RecordsBackend(BackendServer server) {
		this.server = server;
	}

	static RecordsBackend register(BackendServer server) {
		RecordsBackend backend = new RecordsBackend(server);
		backend.registerRecords();
		backend.registerCertificate();
		backend.registerMessages();
		backend.registerFeedback();
		backend.registerReactions();
		backend.registerInquiry();
		backend.registerSms();
		return backend;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private String name(String personCode) {
		String name = names.get(String.valueOf(personCode));
		String bound = bound(personCode, "name");
		return name != null ? name : !bound.isEmpty() ? bound : "宝宝";
	}

	/** A field of the bound person (birth, sex, stationName...), "" when nobody bound the person. */
	private String bound(String personCode, String key) {
		JSONObject binder = server.mine.binder(personCode);
		return binder == null ? "" : binder.optString(key);
	}

	public synchronized List<Dose> dosesOf(String childCode) {
		return doses.computeIfAbsent(String.valueOf(childCode), k -> {
			List<Dose> list = new ArrayList<>();
			list.add(new Dose("0101", "乙肝疫苗", "1001", 1, "2023-01-01"));
			list.add(new Dose("0201", "卡介苗", "1001", 1, "2023-01-01"));
			list.add(new Dose("0101", "乙肝疫苗", "1001", 2, "2023-02-01"));
			list.add(new Dose("0301", "脊灰灭活疫苗", "1001", 1, "2023-03-01"));
			list.add(new Dose("5101", "13价肺炎球菌结合疫苗", "1002", 1, "2023-03-15"));
			return list;
		});
	}

	public synchronized List<Message> messagesOf(String childCode) {
		return messages.computeIfAbsent(childCode == null ? "" : childCode, k -> {
			List<Message> list = new ArrayList<>();
			list.add(message("1011", "a", "接种提醒", "您的宝宝下次接种疫苗为乙肝疫苗第3剂，请按时到接种点接种。", "2023-06-01 09:00"));
			list.add(message("1002", "1002", "接种后注意事项", "接种后请在接种点留观30分钟，当天不要洗澡。", "2023-06-01 09:30"));
			list.add(message("1010", "2", "系统升级通知", "预约服务将于本周日凌晨升级维护。", "2023-06-02 08:00"));
			return list;
		});
	}

	/** Adds a message to the child's list (after the default ones) and returns it. */
	public synchronized Message addMessage(String childCode, String category, String type, String title, String content) {
		Message message = message(category, type, title, content, "2023-06-03 10:00");
		messagesOf(childCode).add(message);
		return message;
	}

	private Message message(String category, String type, String title, String content, String time) {
		Message message = new Message();
		message.code = "M" + (nextId++);
		message.category = category;
		message.type = type;
		message.title = title;
		message.content = content;
		message.time = time;
		return message;
	}

	public synchronized List<CertMessage> certMessagesOf(String personCode) {
		return certMessages.computeIfAbsent(String.valueOf(personCode), k -> {
			List<CertMessage> list = new ArrayList<>();
			CertMessage message = new CertMessage();
			message.id = "C" + (nextId++);
			message.title = "您的电子接种证已生成";
			message.time = "2023-06-01";
			message.source = "接种门诊";
			list.add(message);
			return list;
		});
	}

	private void registerRecords() {
		// 接种记录：按疫苗分组，每组列出各剂次；vaccine_class 为空时给出全部
		server.on("person/childVaccineHistory", params -> {
			String vaccineClass = params.get("vaccine_class");
			Map<String, JSONObject> groups = new LinkedHashMap<>();
			for (Dose dose : dosesOf(params.get("child_code"))) {
				if (vaccineClass != null && !vaccineClass.isEmpty() && !vaccineClass.equals(dose.vaccineClass)) {
					continue;
				}
				JSONObject group = groups.get(dose.vaccineCode);
				if (group == null) {
					group = new JSONObject();
					group.put("vaccine_code", dose.vaccineCode);
					group.put("vaccine_name", dose.vaccineName);
					group.put("vaccine_class", dose.vaccineClass);
					group.put("child_vaccine_list", new JSONArray());
					groups.put(dose.vaccineCode, group);
				}
				JSONObject item = new JSONObject();
				item.put("child_vaccine_code", dose.vaccineCode + "_" + dose.count);
				item.put("vaccine_count", dose.count);
				item.put("vaccine_time", dose.time);
				item.put("vaccine_time_type", 1);
				item.put("vaccine_time_type_name", "已接种");
				item.put("batch_number", dose.batchNumber);
				item.put("manufacture_name", dose.manufacture);
				item.put("vacc_unit", dose.unit);
				group.getJSONArray("child_vaccine_list").put(item);
			}
			return BackendServer.ok(new JSONArray(groups.values()));
		});
		// 接种记录的疫苗（VaccineLogic.loadVaccineTips：首页按其滤掉已接种疫苗的文章）
		server.on("person/childJzJlList", params -> {
			JSONArray list = new JSONArray();
			for (Dose dose : dosesOf(params.get("child_code"))) {
				list.put(new JSONObject().put("vaccineCode", dose.vaccineCode).put("bactId", dose.vaccineCode)
						.put("shotDate", dose.time).put("productNo", "").put("factoryNo", ""));
			}
			return BackendServer.ok(list);
		});
		// 接种提醒：最近一剂之后的提示
		server.on("message/remindMsg", params -> {
			String childCode = params.containsKey("personCode") ? params.get("personCode") : params.get("child_code");
			List<Dose> list = dosesOf(childCode);
			JSONObject remind = new JSONObject();
			remind.put("child_code", childCode);
			remind.put("vaccine_message_type", "1000");
			remind.put("vaccine_message", list.isEmpty() ? "" : "已接种" + list.size() + "剂次，请按时完成后续接种。");
			return BackendServer.ok(remind);
		});
		BackendServer.Handler desc = params -> {
			String code = params.get("vaccine_code");
			JSONObject info = new JSONObject();
			info.put("vaccine_code", code);
			String name = "疫苗";
			for (List<Dose> list : doses.values()) {
				for (Dose dose : list) {
					if (dose.vaccineCode.equals(code) || (dose.vaccineCode + "_" + dose.count).equals(code)) {
						name = dose.vaccineName;
					}
				}
			}
			info.put("vaccine_name", name);
			info.put("vaccine_desc", "<p>" + name + "：按免疫程序接种，可预防相应传染病。</p>");
			info.put("descId", code);
			info.put("pageTitle", name);
			return BackendServer.ok(info);
		};
		server.on("vaccine/vaccineDescInfo", desc);
		server.on("vaccine/vaccineDesc", desc);
	}

	private void registerCertificate() {
		server.on("person/jzzInfo", params -> {
			String personCode = params.get("personCode");
			JSONObject info = new JSONObject();
			info.put("personCode", personCode);
			info.put("name", name(personCode));
			info.put("jzzCode", "JZZ" + personCode);
			info.put("stationName", bound(personCode, "stationName"));
			info.put("isAdult", "0");
			int unread = 0;
			for (CertMessage message : certMessagesOf(personCode)) {
				if (!message.read) {
					unread++;
				}
			}
			info.put("noReadCount", String.valueOf(unread));
			return BackendServer.ok(info);
		});
		// type "0" lists only unread messages, any other value all of them
		server.on("message/vaccineCertMessageList", params -> {
			boolean unreadOnly = "0".equals(params.get("type"));
			JSONArray list = new JSONArray();
			for (CertMessage message : certMessagesOf(params.get("personCode"))) {
				if (unreadOnly && message.read) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("id", message.id);
				item.put("title", message.title);
				item.put("time", message.time);
				item.put("source", message.source);
				item.put("isRead", message.read ? "1" : "0");
				item.put("contentUrl", server.url() + "content/certMessage?id=" + message.id);
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		// type "0" marks the messages read, "1" deletes them
		server.on("message/updateMessageStatus", params -> {
			String ids = "," + params.get("ids") + ",";
			List<CertMessage> list = certMessagesOf(params.get("personCode"));
			synchronized (this) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (!ids.contains("," + list.get(i).id + ",")) {
						continue;
					}
					if ("1".equals(params.get("type"))) {
						list.remove(i);
					} else {
						list.get(i).read = true;
					}
				}
			}
			return BackendServer.ok(null);
		});
		BackendServer.Handler code = params -> {
			String personCode = params.get("personCode");
			JSONObject info = new JSONObject();
			info.put("barCode", "JZZ" + personCode);
			info.put("barCodeNum", "JZZ" + personCode);
			info.put("barCodeEncode", "JZZ" + personCode);
			info.put("qrCode", "jzz:" + personCode + ":" + System.currentTimeMillis());
			info.put("validTime", "60");
			info.put("remark", "请向接种门诊出示");
			return BackendServer.ok(info);
		};
		server.on("app/showCode", code);
		server.on("share/updateQrCode", code);
		server.on("person/personInfo", params -> {
			String personCode = params.get("personCode");
			JSONObject info = new JSONObject();
			info.put("name", name(personCode));
			info.put("sex", bound(personCode, "sex"));
			info.put("birth", bound(personCode, "birth"));
			info.put("cardType", "出生医学证明");
			info.put("cid", "");
			info.put("personCode", personCode);
			info.put("hospital", "市妇幼保健院");
			info.put("weight", "3.3kg");
			info.put("fatherName", "");
			info.put("fMobPhone", "");
			info.put("matherName", "");
			info.put("mMobPhone", "");
			info.put("dwellAddr", "");
			info.put("regAddr", "");
			info.put("mobPhone", "");
			return BackendServer.ok(info);
		});
		server.on("person/jzjlCountList", params -> {
			Map<String, JSONObject> counts = new LinkedHashMap<>();
			for (Dose dose : dosesOf(params.get("personCode"))) {
				JSONObject item = counts.get(dose.vaccineCode);
				if (item == null) {
					item = new JSONObject();
					item.put("bactName", dose.vaccineName);
					item.put("bactid", dose.vaccineCode);
					item.put("jzCount", "0");
					counts.put(dose.vaccineCode, item);
				}
				item.put("jzCount", String.valueOf(Integer.parseInt(item.getString("jzCount")) + 1));
			}
			return BackendServer.ok(new JSONArray(counts.values()));
		});
		server.on("person/jzjlDateList", params -> {
			JSONArray list = new JSONArray();
			for (Dose dose : dosesOf(params.get("personCode"))) {
				JSONObject item = new JSONObject();
				item.put("bactName", dose.vaccineName);
				item.put("bactid", dose.vaccineCode);
				item.put("jc", String.valueOf(dose.count));
				item.put("jzDate", dose.time);
				list.put(item);
			}
			return BackendServer.ok(list);
		});
	}

	private JSONObject toJson(Message message, String childCode) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("message_code", message.code);
		item.put("message_type", message.type);
		item.put("message_title", message.title);
		item.put("message_content", message.content);
		item.put("message_time", message.time);
		item.put("is_read", message.read ? "1" : "0");
		item.put("vaccine_code", message.vaccineCode);
		item.put("child_code", childCode);
		item.put("contentUrl", server.url() + "content/message?code=" + message.code);
		return item;
	}

	private Message find(String code) {
		synchronized (this) {
			for (List<Message> list : messages.values()) {
				for (Message message : list) {
					if (message.code.equals(code)) {
						return message;
					}
				}
			}
		}
		return null;
	}

	int unread(String childCode, String type) {
		int count = 0;
		for (Message message : messagesOf(childCode)) {
			if (!message.read && inList(message, type)) {
				count++;
			}
		}
		return count;
	}

	private static boolean inList(Message message, String category) {
		return category == null || category.isEmpty() || category.equals(message.category) || category.equals(message.type);
	}

	private void registerMessages() {
		server.on("message/messageList", params -> {
			String childCode = params.get("child_code");
			String type = params.get("message_type_code");
			JSONArray list = new JSONArray();
			for (Message message : messagesOf(childCode)) {
				if (inList(message, type)) {
					list.put(toJson(message, childCode));
				}
			}
			return BackendServer.ok(list);
		});
		server.on("message/messageCount", params -> {
			String childCode = params.get("child_code");
			JSONObject info = new JSONObject();
			info.put("child_code", childCode);
			info.put("message_type", params.get("message_type_code"));
			info.put("no_read_count", String.valueOf(unread(childCode, params.get("message_type_code"))));
			return BackendServer.ok(info);
		});
		server.on("message/messageTypeList", params -> {
			JSONArray list = new JSONArray();
			String[][] types = {{"1001", "消息"}, {"1002", "指南"}};
			for (String[] type : types) {
				JSONObject item = new JSONObject();
				item.put("message_type", type[0]);
				item.put("message_title", type[1]);
				item.put("no_read_count", String.valueOf(unread(params.get("child_code"), type[0])));
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		// marks the given messages (comma-separated codes) read
		server.on("message/readMessage", params -> {
			String codes = String.valueOf(params.get("message_code"));
			JSONObject info = new JSONObject();
			for (String code : codes.split(",")) {
				Message message = find(code);
				if (message != null) {
					message.read = true;
					info = toJson(message, params.get("child_code"));
				}
			}
			return BackendServer.ok(info);
		});
		// deletes the given messages (comma-separated codes)
		server.on("message/deleteMessage", params -> {
			String codes = "," + params.get("message_code") + ",";
			synchronized (this) {
				for (List<Message> list : messages.values()) {
					list.removeIf(message -> codes.contains("," + message.code + ","));
				}
			}
			return BackendServer.ok(new JSONObject());
		});
		// 留观：最近一剂接种后30分钟内剩下的分钟数
		server.on("analytics/stayTime", params -> {
			List<Dose> list = dosesOf(params.get("child_code"));
			long left = 0;
			if (!list.isEmpty()) {
				String time = list.get(list.size() - 1).time;
				Date given = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA)
						.parse(time, new java.text.ParsePosition(0));
				left = given == null ? 0 : Math.max(0, 30 - (System.currentTimeMillis() - given.getTime()) / 60000);
			}
			JSONObject info = new JSONObject();
			info.put("stay_time", String.valueOf(left));
			return BackendServer.ok(info);
		});
	}

	private static String typeName(String typeId) {
		for (String[] type : FEEDBACK_TYPES) {
			if (type[0].equals(typeId)) {
				return type[1];
			}
		}
		return "其他";
	}

	/** The problems of the type (all types when null) that hold the search text; all fit on the first page (pageIndex "0"). */
	private JSONArray problems(String search, String typeId, String pageIndex) throws JSONException {
		JSONArray list = new JSONArray();
		for (String[] problem : PROBLEMS) {
			if (search != null && !search.isEmpty() && !problem[1].contains(search) && !problem[2].contains(search)
					|| typeId != null && !typeId.equals(problem[3]) || !"0".equals(pageIndex)) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("title", problem[1]);
			item.put("createTime", "2023-06-01");
			item.put("readNum", "100");
			item.put("contentUrl", server.url() + "content/problem?id=" + problem[0]);
			JSONObject type = new JSONObject();
			type.put("name", typeName(problem[3]));
			item.put("type", type);
			list.put(item);
		}
		return list;
	}

	private void registerFeedback() {
		server.on("feedback/feedback", params -> {
			Feedback feedback = new Feedback();
			UserBackend.Account account = server.home.currentAccount();
			feedback.userId = account == null ? "" : account.userId;
			feedback.typeId = params.get("typeId");
			feedback.typeName = typeName(feedback.typeId);
			feedback.content = params.get("content");
			feedback.mobphone = params.get("mobphone");
			feedback.createTime = now();
			synchronized (this) {
				feedbacks.add(0, feedback);
			}
			return BackendServer.ok(null);
		});
		server.on("feedback/feedbackList", params -> {
			int page = 0;
			try {
				page = Integer.parseInt(String.valueOf(params.get("pageIndex")));
			} catch (NumberFormatException ignored) {
			}
			// 只给当前账户的反馈
			UserBackend.Account account = server.home.currentAccount();
			String userId = account == null ? "" : account.userId;
			List<Feedback> own = new ArrayList<>();
			JSONArray list = new JSONArray();
			synchronized (this) {
				for (Feedback feedback : feedbacks) {
					if (userId.equals(feedback.userId)) {
						own.add(feedback);
					}
				}
				for (int i = page * 10; i < own.size() && list.length() < 10; i++) {
					Feedback feedback = own.get(i);
					JSONObject item = new JSONObject();
					item.put("typeName", feedback.typeName);
					item.put("content", feedback.content);
					item.put("createTime", feedback.createTime);
					item.put("dealStatus", feedback.dealStatus);
					item.put("dealResult", feedback.dealResult);
					item.put("dealTime", feedback.dealTime);
					item.put("imgList", new JSONArray());
					list.put(item);
				}
			}
			return BackendServer.ok(list);
		});
		server.on("app/baseType", params -> {
			JSONArray list = new JSONArray();
			for (String[] type : FEEDBACK_TYPES) {
				JSONObject item = new JSONObject();
				item.put("typeId", type[0]);
				item.put("typeName", type[1]);
				list.put(item);
			}
			return BackendServer.ok(list);
		});
		server.on("feedback/commonProblems", params -> BackendServer.ok(problems(null, params.get("typeId"), params.get("pageIndex"))));
		server.on("feedback/searchCommonProblems", params -> BackendServer.ok(problems(params.get("searchStr"), null, params.get("pageIndex"))));
		// 家长反馈的历史：该儿童的评价，附所评的接种
		server.on("feedback/childFeedbackList", params -> {
			String childCode = params.get("child_code");
			JSONArray list = new JSONArray();
			synchronized (this) {
				for (Map.Entry<String, String[]> entry : visitFeedbacks.entrySet()) {
					String[] rating = entry.getValue();
					if (entry.getKey().startsWith(childCode + "_")) {
						list.put(new JSONObject().put("child_code", childCode).put("child_name", name(childCode))
								.put("feedback_content", rating[0]).put("station_evaluate", rating[1]).put("jz_date", rating[2])
								.put("jz_vaccine", rating[3]).put("create_time", rating[4]).put("reply_content", ""));
					}
				}
			}
			return BackendServer.ok(list);
		});
		// 家长反馈：the child's latest dose not yet rated, as the reservation to rate
		server.on("feedback/childFeedbackVaccine", params -> {
			String childCode = params.get("child_code");
			List<Dose> list = dosesOf(childCode);
			for (int i = list.size() - 1; i >= 0; i--) {
				String key = list.get(i).vaccineCode + "_" + list.get(i).count;
				if (!visitFeedbacks.containsKey(childCode + "_" + key)) {
					JSONObject info = new JSONObject();
					info.put("reservation_code", key);
					info.put("vaccine_name", list.get(i).vaccineName);
					return BackendServer.ok(info);
				}
			}
			return BackendServer.ok(null);
		});
		server.on("feedback/submitChildFeedback", params -> {
			String key = params.get("child_code") + "_" + params.get("reservation_code");
			if (visitFeedbacks.containsKey(key)) {
				return BackendServer.fail("该接种已评价");
			}
			String[] rating = {params.get("feedback_content"), params.get("station_evaluate"), "", "", now()};
			for (Dose dose : dosesOf(params.get("child_code"))) {
				if ((dose.vaccineCode + "_" + dose.count).equals(params.get("reservation_code"))) {
					rating[2] = dose.time;
					rating[3] = dose.vaccineName;
				}
			}
			synchronized (this) {
				visitFeedbacks.put(key, rating);
			}
			return BackendServer.ok(null);
		});
		// 有奖问答: none is running
		server.on("feedback/childSurvey", params -> BackendServer.ok(null));
	}

	/** The child's last dose as the screens show it: name, age (from the bound birth date), date, vaccine, phone. */
	private JSONObject lastDose(String childCode) throws JSONException {
		List<Dose> list = dosesOf(childCode);
		Dose dose = list.get(list.size() - 1);
		String birth = bound(childCode, "birth");
		JSONObject info = new JSONObject();
		info.put("child_code", childCode);
		info.put("child_name", name(childCode));
		info.put("age", HomeBackend.age(birth));
		info.put("jz_date", dose.time);
		info.put("jz_vaccine", dose.vaccineName);
		UserBackend.Account account = server.home.currentAccount();
		info.put("mobphone", account == null ? "" : account.mobile);
		return info;
	}

	private JSONObject reaction(Reaction reaction) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("abnormal_id", reaction.id);
		item.put("child_name", name(reaction.childCode));
		item.put("vaccine_name", reaction.vaccineName);
		item.put("jz_date", reaction.jzDate);
		item.put("find_date", reaction.findDate);
		item.put("age", HomeBackend.age(bound(reaction.childCode, "birth")));
		item.put("jz_site", symptoms(reaction.jzSite, "红", "肿", "热", "硬结", "皮疹"));
		item.put("jz_reaction", symptoms(reaction.jzReaction, "体温升高", "惊厥", "嗜睡", "肌肉酸痛", "呕吐", "腹泻", "哭闹"));
		item.put("other_reaction", reaction.otherReaction);
		return item;
	}

	/** The symptoms' words for the codes the form sends ("a,c"), words[0] being code a: "红、热". */
	private static String symptoms(String codes, String... words) {
		List<String> named = new ArrayList<>();
		for (String code : codes.split(",")) {
			named.add(code.isEmpty() ? "" : words[code.charAt(0) - 'a']);
		}
		return String.join("、", named);
	}

	private void registerReactions() {
		// 接种评价: the last dose, rated once (visitFeedbacks under child code + "_" + its date)
		server.on("feedback/childFeedbackVaccineNew", params -> BackendServer.ok(lastDose(params.get("child_code"))));
		server.on("feedback/submitChildFeedbackNew", params -> {
			String key = params.get("child_code") + "_" + params.get("jz_date");
			synchronized (this) {
				if (visitFeedbacks.containsKey(key)) {
					return BackendServer.fail("该接种已评价");
				}
				visitFeedbacks.put(key, new String[]{params.get("feedback_content"), params.get("station_evaluate"),
						params.get("jz_date"), lastDose(params.get("child_code")).getString("jz_vaccine"), now()});
			}
			return BackendServer.answer("0", "评价成功", null);
		});
		// 接种异常反馈: the form starts from the last dose; reports keep their photos' names
		server.on("feedback/childJzReaction", params -> BackendServer.ok(lastDose(params.get("child_code"))));
		server.on("feedback/jzReactionDesc", params -> BackendServer.ok(new JSONObject().put("vaccine_desc",
				"<p>接种后可能出现发热、接种部位红肿等一般反应，多在2～3天内自行消失。</p>")));
		server.on("feedback/saveAbnormalReaction", params -> {
			Reaction reaction = new Reaction();
			reaction.childCode = params.get("child_code");
			reaction.vaccineName = params.get("vaccine_name");
			reaction.jzDate = params.get("jz_date");
			reaction.findDate = params.get("find_date");
			reaction.jzSite = params.get("jz_site");
			reaction.jzReaction = params.get("jz_reaction");
			reaction.otherReaction = params.get("other_reaction");
			reaction.mobphone = params.get("mobphone");
			for (String part : new String[]{"image0", "image1", "image2"}) {
				if (params.get(part) != null) {
					reaction.images.add(params.get(part));
				}
			}
			synchronized (this) {
				reaction.id = "A" + (nextId++);
				reactions.add(0, reaction);
			}
			return BackendServer.answer("0", "提交成功", null);
		});
		server.on("feedback/abnormalList", params -> {
			JSONArray list = new JSONArray();
			synchronized (this) {
				for (Reaction reaction : reactions) {
					if (reaction.childCode.equals(params.get("child_code"))) {
						list.put(reaction(reaction));
					}
				}
			}
			return BackendServer.ok(list);
		});
		server.on("feedback/abnormalDetail", params -> {
			synchronized (this) {
				for (Reaction reaction : reactions) {
					if (reaction.id.equals(params.get("abnormal_id"))) {
						JSONObject item = reaction(reaction);
						JSONArray images = new JSONArray();
						for (String image : reaction.images) {
							images.put(new JSONObject().put("img", server.url() + "files/" + image));
						}
						item.put("images", images);
						// the parent may write once the doctor has written (reply_type "1"), else waits for the doctor
						JSONArray content = new JSONArray();
						String replyType = "";
						for (String[] message : reaction.chat) {
							content.put(new JSONObject().put("send_user", message[0]).put("send_type", message[1])
									.put("send_content", "1".equals(message[1]) ? server.url() + "files/" + message[2] : message[2])
									.put("send_time", message[3]));
							replyType = "1".equals(message[0]) ? "1" : replyType;
						}
						item.put("content", content);
						item.put("reply_flag", "0");
						item.put("reply_type", replyType);
						return BackendServer.ok(item);
					}
				}
			}
			return BackendServer.fail("没有该反馈");
		});
		// the parent's message about a report: type "0" is the text in content, "1" the photo sent as photo_key
		server.on("feedback/saveUserQuestion", params -> {
			String type = params.get("type");
			String content = "1".equals(type) ? params.get("photo_key") : params.get("content");
			if (content == null || content.isEmpty()) {
				return BackendServer.fail("发送内容不能为空");
			}
			synchronized (this) {
				for (Reaction reaction : reactions) {
					if (reaction.id.equals(params.get("abnormal_id"))) {
						reaction.chat.add(new String[]{"0", type, content, now()});
						return BackendServer.answer("0", "发送成功", null);
					}
				}
			}
			return BackendServer.fail("没有该反馈");
		});
	}

	public synchronized List<SmsPhone> smsPhonesOf(String childCode) {
		return smsPhones.computeIfAbsent(String.valueOf(childCode), k -> new ArrayList<>());
	}

	/** The payment provider's notice that an order was paid: its numbers are opened for a year. */
	public synchronized void smsOrderPaid(String orderId) {
		for (List<SmsPhone> list : smsPhones.values()) {
			for (SmsPhone phone : list) {
				if (phone.orderId.equals(orderId)) {
					phone.payStatus = "1";
				}
			}
		}
	}

	private synchronized boolean smsOpen(String childCode, String number) {
		for (SmsPhone phone : smsPhonesOf(childCode)) {
			if ("1".equals(phone.payStatus) && (number == null || phone.number.equals(number))) {
				return true;
			}
		}
		return false;
	}

	/** The child's paid (or refunding) numbers; ids, when given, keep only those phone ids. */
	private JSONObject smsInfo(String childCode, String ids) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("child_code", childCode);
		info.put("child_name", name(childCode));
		info.put("child_birth", bound(childCode, "birth"));
		info.put("isAlipay", "1");
		info.put("isWpay", "1");
		JSONArray list = new JSONArray();
		double fee = 0;
		synchronized (this) {
			for (SmsPhone phone : smsPhonesOf(childCode)) {
				if ("0".equals(phone.payStatus) || ids != null && !("," + ids + ",").contains("," + phone.id + ",")) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("phone_id", phone.id);
				item.put("phone_num", phone.number);
				item.put("begin_date", phone.beginDate);
				item.put("end_date", phone.endDate);
				item.put("is_expire", "0");
				item.put("pay_status", phone.payStatus);
				item.put("is_can_refund", "1".equals(phone.payStatus) ? "1" : "0");
				item.put("not_refund_msg", "3".equals(phone.payStatus) ? "退款处理中" : "");
				item.put("refund_amount", smsPrice);
				fee += Double.parseDouble(smsPrice);
				list.put(item);
			}
		}
		info.put("phone_list", list);
		info.put("refund_fee", String.format(Locale.US, "%.2f", fee));
		return info;
	}

	private void registerSms() {
		server.on("sms/smsOpenType", params -> {
			JSONObject type = new JSONObject();
			type.put("name", "年度短信提醒服务");
			type.put("type", "1");
			type.put("price", smsPrice);
			type.put("dayPrice", String.format(Locale.US, "%.2f", Double.parseDouble(smsPrice) / 365));
			return BackendServer.ok(new JSONArray().put(type));
		});
		// type "0" is the service description, "1" the refund rules
		server.on("sms/smsRecommondDesc", params -> {
			JSONObject info = new JSONObject();
			info.put("desc", "1".equals(params.get("type")) ? "<p>自开通之日起15天内可原路退款。</p>"
					: "<p>开通后，每次接种前将以短信提醒您。</p>");
			return BackendServer.ok(info);
		});
		server.on("sms/smsGetChildByCode", params -> {
			JSONObject info = new JSONObject();
			info.put("send_num", "10690000");
			info.put("content", "KT" + params.get("child_code"));
			return BackendServer.ok(info);
		});
		server.on("sms/smsCheckStatus", params -> {
			JSONObject info = new JSONObject();
			info.put("is_open", smsOpen(params.get("child_code"), null) ? "1" : "0");
			return BackendServer.ok(info);
		});
		// an empty desc means none of the numbers is opened yet
		server.on("sms/smsCheckMobile", params -> {
			StringBuilder opened = new StringBuilder();
			for (String number : String.valueOf(params.get("mobile_phone")).split(",")) {
				if (smsOpen(params.get("child_code"), number)) {
					opened.append("号码").append(number).append("已开通；");
				}
			}
			JSONObject info = new JSONObject();
			info.put("desc", opened.toString());
			return BackendServer.ok(info);
		});
		server.on("sms/smsCheckPrice", params -> {
			String childCode = params.get("child_code");
			JSONObject child = new JSONObject();
			child.put("child_code", childCode);
			child.put("child_name", name(childCode));
			child.put("child_birth_date", bound(childCode, "birth"));
			JSONObject info = new JSONObject();
			info.put("price", smsPrice);
			info.put("count", "1");
			info.put("remind_msg", "每个号码" + smsPrice + "元/年");
			info.put("isAliPay", "1");
			info.put("isWpay", "1");
			info.put("childinfo", child);
			return BackendServer.ok(info);
		});
		// the order of the numbers ("2_" + number, comma-separated), unpaid until smsOrderPaid
		server.on("sms/smsPayInfo", params -> {
			String childCode = params.get("child_code");
			String orderId = "SMS" + (nextId++);
			JSONArray numbers = new JSONArray();
			synchronized (this) {
				// a new order replaces the child's order still unpaid
				smsPhonesOf(childCode).removeIf(phone -> "0".equals(phone.payStatus));
				for (String number : String.valueOf(params.get("phone_num")).split(",")) {
					SmsPhone phone = new SmsPhone();
					phone.id = "P" + (nextId++);
					phone.number = number.startsWith("2_") ? number.substring(2) : number;
					phone.orderId = orderId;
					phone.beginDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
					phone.endDate = (Integer.parseInt(phone.beginDate.substring(0, 4)) + 1) + phone.beginDate.substring(4);
					smsPhonesOf(childCode).add(phone);
					numbers.put(phone.number);
				}
			}
			JSONObject order = new JSONObject();
			order.put("orderId", orderId);
			order.put("totalAmount", String.format(Locale.US, "%.2f", Double.parseDouble(smsPrice) * numbers.length()));
			order.put("phones", numbers);
			JSONObject data = new JSONObject();
			data.put("payInfo", order.toString());
			data.put("msg", "");
			data.put("type", params.getOrDefault("type", ""));
			data.put("payType", "1");
			return BackendServer.ok(data);
		});
		server.on("sms/smsInfo", params -> BackendServer.ok(smsInfo(params.get("child_code"), null)));
		// phone_num holds the chosen phone ids
		server.on("sms/checkRefundSms", params -> BackendServer.ok(smsInfo(params.get("child_code"), params.get("phone_num"))));
		server.on("sms/smsRefundSms", params -> {
			String ids = "," + params.get("phone_num") + ",";
			synchronized (this) {
				for (SmsPhone phone : smsPhonesOf(params.get("child_code"))) {
					if (ids.contains("," + phone.id + ",") && "1".equals(phone.payStatus)) {
						phone.payStatus = "3";
					}
				}
			}
			return BackendServer.answer("0", "退款申请已提交", null);
		});
	}

	private void registerInquiry() {
		server.on("feedback/childLnquiry", params -> {
			String childCode = params.get("child_code");
			JSONObject info = new JSONObject();
			info.put("child_code", childCode);
			info.put("child_name", name(childCode));
			info.put("dataversion", "1");
			info.put("can_update", "1");
			info.put("has_lnquiry", inquiryAnswers.containsKey(String.valueOf(childCode)) ? "1" : "0");
			JSONArray contents = new JSONArray();
			contents.put(question("1", "宝宝近期是否有发热？", "0", new String[][]{{"11", "是"}, {"12", "否"}}));
			contents.put(question("2", "宝宝有以下哪些情况？", "1", new String[][]{{"21", "过敏"}, {"22", "腹泻"}, {"23", "都没有"}}));
			info.put("contents", contents);
			return BackendServer.ok(info);
		});
		server.on("feedback/saveChildLnquiry", params -> {
			synchronized (this) {
				inquiryAnswers.put(String.valueOf(params.get("child_code")), params.get("lnquiry_answers"));
			}
			return BackendServer.ok(new JSONObject());
		});
	}

	/** answerType "0" is a single choice, "1" a multiple choice. */
	private static JSONObject question(String id, String name, String answerType, String[][] answers) throws JSONException {
		JSONObject question = new JSONObject();
		question.put("q_id", id);
		question.put("contentname", name);
		question.put("answertype", answerType);
		JSONArray list = new JSONArray();
		for (String[] answer : answers) {
			JSONObject item = new JSONObject();
			item.put("a_id", answer[0]);
			item.put("answername", answer[1]);
			item.put("is_check", "0");
			item.put("remarks", new JSONArray());
			list.put(item);
		}
		question.put("answers", list);
		return question;
	}
}
