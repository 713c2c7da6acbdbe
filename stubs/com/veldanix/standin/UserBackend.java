package com.veldanix.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's answers for the "user" part: SMS codes, registration, login (account and
 * third-party), password changes, binding a phone or a third-party account, the account details,
 * the user agreement and logging off. Accounts live in memory; the app sends passwords as MD5 hex,
 * as stored here. Every SMS code sent is {@link #SMS_CODE}, kept per phone number in {@link #codes}.
 */
public class UserBackend {

	public static final String SMS_CODE = "123456";

	/** One account. */
	public static class Account {
		public String userId;
		public String userName;
		public String mobile = "";
		/** MD5 hex of the password; empty for third-party accounts without a password. */
		public String password = "";
		public String nickName = "";
		public String photo = "";
		public String loginType = "0";
		public String remindIsPush = "1";
		public String isAgreeProtocol = "1";
		public String wxNickName = "";
		public String qqNickName = "";
		public String sessionId = "";
	}

	private final BackendServer server;
	/** Accounts by user id, in the order they were made. */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** The last SMS code sent to each phone number. */
	public final Map<String, String> codes = new LinkedHashMap<>();
	private int nextId = 10001;

	UserBackend(BackendServer server) {
		this.server = server;
	}

	static UserBackend register(BackendServer server) {
		UserBackend backend = new UserBackend(server);
		backend.registerAccount();
		backend.registerLogin();
		backend.registerPassword();
		backend.registerBinding();
		return backend;
	}

	/** Makes an account with this phone number (also its user name) and password, as registration does. */
	public synchronized Account addAccount(String mobile, String password) {
		Account account = newAccount(mobile);
		account.mobile = mobile;
		account.password = md5(password);
		return account;
	}

	public synchronized Account findByName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Account account : accounts.values()) {
			if (name.equals(account.userName) || name.equals(account.mobile)) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account findByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return null;
		}
		for (Account account : accounts.values()) {
			if (mobile.equals(account.mobile)) {
				return account;
			}
		}
		return null;
	}

	public synchronized Account findById(String userId) {
		return userId == null ? null : accounts.get(userId);
	}

	private Account newAccount(String userName) {
		Account account = new Account();
		account.userId = String.valueOf(nextId++);
		account.userName = userName;
		accounts.put(account.userId, account);
		return account;
	}

	private boolean checkCode(String mobile, String code) {
		synchronized (codes) {
			return code != null && !code.isEmpty() && code.equals(codes.get(mobile));
		}
	}

	private static JSONObject userJson(Account account) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_name", account.userName);
		json.put("mobile_number", account.mobile);
		json.put("user_photo", account.photo);
		json.put("login_password", account.password);
		json.put("remind_is_push", account.remindIsPush);
		json.put("login_type", account.loginType);
		json.put("nick_name", account.nickName);
		json.put("is_agree_protocol", account.isAgreeProtocol);
		json.put("userId", account.userId);
		json.put("sessionId", account.sessionId);
		json.put("r_login_name", account.userName);
		return json;
	}

	private void registerAccount() {
		// 发送短信验证码；注册时手机号不能已注册，找回密码时必须已注册
		server.on("user/confirmCode", params -> {
			String mobile = params.get("mobile_number");
			String type = params.get("code_type");
			if ("LOGIN".equals(type) && (mobile == null || mobile.isEmpty())) {
				// 登录时只给出登录名（用户名或手机号），验证码发到该账户的手机号
				Account account = findByName(params.get("login_name"));
				if (account == null) {
					return BackendServer.fail("该账号未注册");
				}
				mobile = account.mobile;
			}
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return BackendServer.fail("请输入有效手机号");
			}
			if ("REGISTER".equals(type) && findByMobile(mobile) != null) {
				return BackendServer.fail("该手机号已注册");
			}
			if ("SET_NEW_PASSWORD".equals(type) && findByMobile(mobile) == null) {
				return BackendServer.fail("该手机号未注册");
			}
			synchronized (codes) {
				codes.put(mobile, SMS_CODE);
			}
			return BackendServer.answer("0", "验证码已发送", new JSONObject());
		});
		// 注册：手机号即用户名
		server.on("user/register", params -> {
			String mobile = params.get("mobile_number");
			String password = params.get("new_login_password");
			if (!checkCode(mobile, params.get("confirm_code"))) {
				return BackendServer.fail("验证码不正确");
			}
			if (password == null || password.isEmpty() || !password.equals(params.get("again_login_password"))) {
				return BackendServer.fail("两次输入的密码不一致");
			}
			Account account;
			synchronized (this) {
				if (findByMobile(mobile) != null) {
					return BackendServer.fail("该手机号已注册");
				}
				String name = params.get("user_name");
				account = newAccount(name == null || name.isEmpty() ? mobile : name);
				account.mobile = mobile;
				account.password = password;
				account.isAgreeProtocol = params.containsKey("is_agree_protocol") ? params.get("is_agree_protocol") : "1";
				account.sessionId = "S" + account.userId + "-" + System.nanoTime();
			}
			return BackendServer.answer("0", "注册成功", userJson(account));
		});
		// 用户名是否已注册：type "1" 已注册，"0" 未注册
		server.on("user/checkLoginName", params -> {
			JSONObject data = new JSONObject();
			boolean exists = findByName(params.get("login_name")) != null;
			data.put("type", exists ? "1" : "0");
			data.put("message", exists ? "该用户名已注册" : "");
			return BackendServer.ok(data);
		});
		// 用户协议；type 3、4 为注销账户的协议内容；type 1、2（登录后的协议检查）在 user_name 的账户尚未同意协议时要求同意
		server.on("protocol/userProtocol", params -> {
			String type = params.get("type");
			JSONObject data = new JSONObject();
			boolean logOff = "3".equals(type) || "4".equals(type);
			Account account = "1".equals(type) || "2".equals(type) ? findByName(params.get("user_name")) : null;
			boolean mustAgree = account != null && !"1".equals(account.isAgreeProtocol);
			data.put("has_protocol", logOff || mustAgree ? "1" : "0");
			data.put("protocol_url", server.url() + "Encryption/protocol/userProtocol?type=2");
			data.put("user_protocol", logOff
					? "<html><body><h3>注销账户须知</h3><p>注销后，账户的绑定信息、接种预约与记录将无法找回。</p></body></html>"
					: mustAgree ? "<html><body><h3>用户协议</h3><p>请阅读并同意用户协议及隐私政策后继续使用。</p></body></html>" : "");
			return BackendServer.ok(data);
		});
		// 登录前的提示信息
		server.on("message/showMsg", params -> {
			JSONObject data = new JSONObject();
			data.put("showMsg", "");
			data.put("openUrl", "");
			return BackendServer.ok(data);
		});
		server.on("user/saveDevice", params -> BackendServer.ok(null));
		// 消息提醒开关与同意协议
		server.on("user/updatePushSetting", params -> {
			Account account = findByName(params.get("user_name"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			if (params.containsKey("is_push")) {
				account.remindIsPush = params.get("is_push");
			}
			if (params.containsKey("is_agree_protocol")) {
				account.isAgreeProtocol = params.get("is_agree_protocol");
			}
			return BackendServer.answer("0", "设置成功", userJson(account));
		});
		// 账户与个人信息
		server.on("user/userOtherInfo", params -> {
			Account account = findById(params.get("userId"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			JSONObject data = new JSONObject();
			data.put("userPhoto", account.photo);
			data.put("userNickName", account.nickName);
			data.put("editPhotoMsg", "头像和昵称修改后将在审核通过后显示");
			data.put("canEditPhoto", "1");
			data.put("userId", account.userId);
			data.put("editPhoneMsg", "");
			data.put("canEditPhone", "1");
			data.put("mobilePhone", account.mobile);
			data.put("wxNickName", account.wxNickName);
			data.put("qqNickName", account.qqNickName);
			data.put("hasPassword", account.password.isEmpty() ? "0" : "1");
			return BackendServer.ok(data);
		});
		// 修改头像和昵称（表单提交）：头像文件在 photo_key，留在本服务并由其地址给出
		server.on("user/saveUserPhoto", params -> {
			Account account = findByName(params.get("user_name"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			String nick = params.get("userNickName");
			if (nick != null && !nick.trim().isEmpty()) {
				account.nickName = nick.trim();
			}
			String photo = params.get("photo_key");
			if (photo != null && !photo.isEmpty()) {
				account.photo = server.url() + "files/" + photo;
			}
			JSONObject data = new JSONObject();
			data.put("user_photo", account.photo);
			data.put("userNickName", account.nickName);
			return BackendServer.answer("0", "修改成功", data);
		});
	}

	private void registerLogin() {
		// 登录：login_type "0" 为账号（用户名或手机号）登录，"1" QQ、"2" 微信登录时首次自动建号
		server.on("user/login", params -> {
			String name = params.get("login_name");
			String type = params.get("login_type");
			Account account;
			synchronized (this) {
				account = findByName(name);
				if ("1".equals(type) || "2".equals(type)) {
					if (account == null) {
						account = newAccount(name);
						account.nickName = params.containsKey("nick_name") ? params.get("nick_name") : "";
						if ("1".equals(type)) {
							account.qqNickName = account.nickName;
						} else {
							account.wxNickName = account.nickName;
						}
					}
					account.loginType = type;
				} else {
					if (account == null) {
						return BackendServer.fail("用户名或密码错误");
					}
					// 需短信验证的城市同时给出验证码和密码
					String code = params.get("confirm_code");
					if (code != null && !code.isEmpty() && !checkCode(account.mobile, code)) {
						return BackendServer.fail("验证码不正确");
					}
					if (account.password.isEmpty() || !account.password.equals(params.get("login_password"))) {
						return BackendServer.fail("用户名或密码错误");
					}
					account.loginType = "0";
				}
				account.sessionId = "S" + account.userId + "-" + System.nanoTime();
			}
			return BackendServer.answer("0", "登录成功", userJson(account));
		});
		// 退出登录；isLogOff 为 "1" 时注销账户
		server.on("user/logout", params -> {
			Account account = findByName(params.get("user_name"));
			if ("1".equals(params.get("isLogOff"))) {
				if (account == null) {
					return BackendServer.fail("用户不存在");
				}
				synchronized (this) {
					accounts.remove(account.userId);
				}
				return BackendServer.answer("0", "账户已注销", new JSONObject());
			}
			if (account != null) {
				account.sessionId = "";
			}
			return BackendServer.answer("0", "退出成功", new JSONObject());
		});
		// 第三方账号已绑定其他账户时，凭 code 注销原账户并完成绑定
		server.on("user/logOff", params -> {
			Account account = findById(params.get("userId"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			Account other = findById(params.get("code"));
			if (other != null && other != account) {
				synchronized (this) {
					accounts.remove(other.userId);
				}
				if (account.mobile.isEmpty()) {
					account.mobile = other.mobile;
				}
			}
			return BackendServer.answer("0", "操作成功", new JSONObject());
		});
	}

	private void registerPassword() {
		// 修改密码
		server.on("user/updateLoginPassword", params -> {
			Account account = findByName(params.get("user_name"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			if (!account.password.equals(params.get("old_login_password"))) {
				return BackendServer.fail("原密码不正确");
			}
			String password = params.get("new_login_password");
			if (password == null || !password.equals(params.get("again_login_password"))) {
				return BackendServer.fail("两次输入的密码不一致");
			}
			account.password = password;
			JSONObject data = new JSONObject();
			data.put("user_name", account.userName);
			data.put("login_password", account.password);
			return BackendServer.answer("0", "密码修改成功", data);
		});
		// 凭短信验证码重设密码
		server.on("user/checkConfirmCode", params -> {
			String mobile = params.get("mobile_number");
			Account account = findByMobile(mobile);
			if (account == null) {
				return BackendServer.fail("该手机号未注册");
			}
			if (!checkCode(mobile, params.get("confirm_code"))) {
				return BackendServer.fail("验证码不正确");
			}
			String password = params.get("new_login_password");
			if (password != null && !password.isEmpty()) {
				if (!password.equals(params.get("again_login_password"))) {
					return BackendServer.fail("两次输入的密码不一致");
				}
				account.password = password;
			}
			JSONObject data = new JSONObject();
			data.put("mobile_number", mobile);
			return BackendServer.answer("0", "密码重置成功", data);
		});
		// 验证手机号后设置新密码
		server.on("user/setNewPassword", params -> {
			Account account = findByMobile(params.get("mobile_number"));
			if (account == null) {
				return BackendServer.fail("该手机号未注册");
			}
			String password = params.get("new_login_password");
			if (password == null || password.isEmpty() || !password.equals(params.get("again_login_password"))) {
				return BackendServer.fail("两次输入的密码不一致");
			}
			account.password = password;
			JSONObject data = new JSONObject();
			data.put("user_name", account.userName);
			data.put("login_password", account.password);
			return BackendServer.answer("0", "密码设置成功", data);
		});
	}

	private void registerBinding() {
		// 绑定（或更换）手机号；手机号已属于其他账户时 code 为 "2"，data.code 为那个账户的 id
		server.on("user/checkPhoneConfirmCode", params -> {
			String mobile = params.get("mobile_number");
			Account account = findById(params.get("userId"));
			if (account == null) {
				account = findByName(params.get("user_name"));
			}
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			if (!checkCode(mobile, params.get("confirm_code"))) {
				return BackendServer.fail("验证码不正确");
			}
			Account owner = findByMobile(mobile);
			if (owner != null && owner != account) {
				JSONObject data = new JSONObject();
				data.put("code", owner.userId);
				return BackendServer.answer("2", "该手机号已绑定其他账户", data);
			}
			account.mobile = mobile;
			return BackendServer.answer("0", "手机号绑定成功", new JSONObject());
		});
		// 绑定微信(type "2")或QQ(type "1")账号
		server.on("person/bindOtherId", params -> {
			Account account = findById(params.get("userId"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			String nick = params.containsKey("nickName") ? params.get("nickName") : "已绑定";
			if ("1".equals(params.get("type"))) {
				account.qqNickName = nick;
			} else {
				account.wxNickName = nick;
			}
			return BackendServer.answer("0", "绑定成功", new JSONObject());
		});
		// 解绑微信(type "2")或QQ(type "1")账号
		server.on("person/unbindOtherId", params -> {
			Account account = findById(params.get("userId"));
			if (account == null) {
				return BackendServer.fail("用户不存在");
			}
			if ("1".equals(params.get("type"))) {
				account.qqNickName = "";
			} else {
				account.wxNickName = "";
			}
			return BackendServer.answer("0", "解绑成功", new JSONObject());
		});
	}

	/** MD5 hex, as the app's Md5Utils gives it. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
