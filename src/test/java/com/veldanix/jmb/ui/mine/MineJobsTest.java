/*
 * Robolectric tests cover the "我的" tab from start to end: settings, the version check and upgrade,
 * logout, common problems with pull-to-refresh and load-more, collections, bound children, health
 * evaluations and push notifications. loggedInMine reaches the main page, creates a new backend
 * account and logs in through the account login screens, returning that account through a
 * one-element array. Tests that need special replies swap backend handlers with server.on and
 * restore the saved originals in finally blocks, so later tests get the default replies.
 * Asynchronous replies are polled with TestBackend.waitFor, often with AppFlow.idleFor inside the
 * poll so that animations and delayed posts move forward.
 */
package com.veldanix.jmb.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.gesture.switchbuttonview.SwitchButton;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.mine.setting.RingSettingActivity;
import com.veldanix.jmb.ui.mine.setting.SettingsActivity;
import com.veldanix.jmb.ui.mine.setting.SystemSettingActivity;
import com.veldanix.jmb.ui.mine.ui.AppVersionActivity;
import com.veldanix.jmb.ui.mine.ui.CommonProblemActivity;
import com.veldanix.jmb.ui.mine.ui.CommonProblemSearchActivity;
import com.veldanix.jmb.ui.mine.ui.MineCollectionActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The "我的" tab's jobs: settings, common problems and collections. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	/**
	 * Static, so it keeps counting across the tests of this class and every login gets a mobile
	 * number that is not yet registered.
	 */
	private static int accounts = 0;

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	/** Main page of 南京市 with the "我的" tab shown and a new account logged in through the login screens. */
	private static MainPageUIActivity loggedInMine(UserBackend.Account[] made) {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		// Example: the first call builds "13900007000" and the second "13900007001"; %04d keeps
		// the suffix four digits wide while 7000 + accounts stays below 10000.
		String mobile = "1390000" + String.format("%04d", 7000 + accounts++);
		// The caller's array receives the created account, and the tests later read its
		// remindIsPush, sessionId or userId fields.
		made[0] = TestBackend.get().user.addAccount(mobile, "abc123");
		AppFlow.tap(main.findViewById(R.id.user_name));
		UserLoginActivity login = AppFlow.follow(main, UserLoginActivity.class);
		AppFlow.tap(login.findViewById(R.id.btn_account_login));
		UserAccountLoginActivity account = AppFlow.follow(login, UserAccountLoginActivity.class);
		((EditText) account.findViewById(R.id.edt_userName)).setText(mobile);
		((EditText) account.findViewById(R.id.edt_password)).setText("abc123");
		((CheckBox) account.findViewById(R.id.cb_agree_app_privacy)).setChecked(true);
		AppFlow.tap(account.findViewById(R.id.btn_login));
		// Waits on the app-wide login flag rather than on a screen, because the login reply
		// arrives asynchronously.
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		AppFlow.idle();
		return main;
	}

	/**
	 * Calls refreshUserInfo on the personal-center fragment directly, so the tab shows the
	 * logged-in account; the idle run then flushes the work it posts.
	 */
	private static void resume(Activity activity) {
		for (androidx.fragment.app.Fragment fragment : ((MainPageUIActivity) activity).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof com.veldanix.jmb.ui.main.fragment.PersonalCenterFragment) {
				((com.veldanix.jmb.ui.main.fragment.PersonalCenterFragment) fragment).refreshUserInfo();
			}
		}
		AppFlow.idle();
	}

	@Test
	public void settingsSaveTheRemindSwitchAndTheRingShowTheVersionAndLogOut() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account[] made = new UserBackend.Account[1];
		MainPageUIActivity main = loggedInMine(made);
		resume(main);

		AppFlow.tap(main.findViewById(R.id.ll_system_setting));
		SystemSettingActivity system = AppFlow.follow(main, SystemSettingActivity.class);
		// Climbs from the "消息提醒" label up to its row container (id ll_item), which is the view
		// that opens the settings screen.
		android.view.View row = Screens.withText(AppFlow.root(system), "消息提醒");
		while (row.getId() != R.id.ll_item) {
			row = (android.view.View) row.getParent();
		}
		AppFlow.tap(row);
		AppFlow.idle();
		SettingsActivity settings = AppFlow.follow(system, SettingsActivity.class);
		SwitchButton remind = settings.findViewById(R.id.sb_message_remind);
		// A new account starts with message reminders switched on.
		assertTrue(remind.isChecked());
		AppFlow.tap(remind);
		// Toggling the switch sends updatePushSetting with is_push "0", and the backend writes
		// that value onto the account.
		TestBackend.waitFor(() -> "0".equals(made[0].remindIsPush));
		assertEquals("0", server.calls("user/updatePushSetting").get(0).params.get("is_push"));

		// Set directly instead of tapped; the change must still be saved to the ring-down
		// preference checked next.
		settings.<SwitchButton>findViewById(R.id.sb_ring_down_setting).setChecked(true);
		AppFlow.idle();
		assertTrue(SharedPrefsDbUtil.getInstance().isRingdown());
		AppFlow.tap(settings.findViewById(R.id.ll_ring_view));
		RingSettingActivity ring = AppFlow.follow(settings, RingSettingActivity.class);
		ListView rings = ring.findViewById(R.id.ring_lv);
		// Robolectric has no notification tones, so the list holds only "跟随系统".
		String ringKey = AppDroid.getInstance().getUserInfo().getName() + "_ring_key";
		// The ring choice is stored per user under the user's name plus "_ring_key", and it is
		// unset until the first save.
		assertEquals(null, SharedPrefsDbUtil.getInstance().getString(ringKey, null));
		AppFlow.clickRow(ring, "跟随系统");
		assertEquals(0, rings.getCheckedItemPosition());
		AppFlow.tap(ring.findViewById(R.id.title_right_btn));
		// Saving with the only row, position 0, checked stores "0" under the key and finishes the
		// screen.
		assertEquals("0", SharedPrefsDbUtil.getInstance().getString(ringKey, null));
		assertTrue(ring.isFinishing());
		// opened again and saved without a tap, the saved tone stays
		AppFlow.idleFor(1);
		AppFlow.tap(settings.findViewById(R.id.ll_ring_view));
		RingSettingActivity unchanged = AppFlow.follow(settings, RingSettingActivity.class);
		AppFlow.tap(unchanged.findViewById(R.id.title_right_btn));
		assertEquals("0", SharedPrefsDbUtil.getInstance().getString(ringKey, null));
		// the settings opened again show the saved ring switch and its row
		AppFlow.tap(row);
		AppFlow.idle();
		SettingsActivity reopened = AppFlow.follow(system, SettingsActivity.class);
		assertTrue(reopened.<SwitchButton>findViewById(R.id.sb_ring_down_setting).isChecked());
		AppFlow.usable(reopened.findViewById(R.id.rl_ring_view));

		// A newer version: the check offers it and the upgrade downloads it and asks to install it.
		server.mine.newestVersion = "7.8.0";
		AppFlow.tap(main.findViewById(R.id.tv_check_version));
		AppVersionActivity version = AppFlow.follow(main, AppVersionActivity.class);
		assertTrue(Screens.text(AppFlow.root(version)).contains("当前版本：V7.7.1"));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(version)).contains("发现新版本：V7.8.0"));
		android.view.View close = AppFlow.usable(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.btn_version_close));
		android.graphics.Rect shown = new android.graphics.Rect();
		// The close button is drawn in full: its visible rectangle is exactly as wide as the view
		// itself.
		assertTrue(close.getGlobalVisibleRect(shown) && shown.width() == close.getWidth());
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_update));
		android.content.Intent[] install = new android.content.Intent[1];
		// The assignment inside the poll keeps the started intent; it becomes non-null once the
		// download has finished and the install screen has been started.
		TestBackend.waitFor(() -> (install[0] = org.robolectric.Shadows.shadowOf(AppDroid.getInstance()).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Robolectric has no external storage: the package is in the app's files.
		java.io.File apk = new java.io.File(AppDroid.getInstance().getFilesDir(), "jmb.apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The saved package holds the bytes the backend served for version 7.8.0.
		assertEquals("PK jmb 7.8.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));

		AppFlow.tap(main.findViewById(R.id.btn_exit));
		// the question and its buttons stand on the dialog's own box, not on the dimmed page
		android.view.View box = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_title);
		assertTrue(((android.view.View) box.getParent()).getBackground() != null);
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "确定"));
		// The logout request is polled, because the confirm only starts it asynchronously.
		TestBackend.waitFor(() -> !server.calls("user/logout").isEmpty());
		assertFalse(AppDroid.getInstance().isLoggedIn());
		// The backend clears the account's sessionId on logout.
		assertEquals("", made[0].sessionId);
	}

	@Test
	public void commonProblemsAreListedAndSearched() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_common_problem));
		CommonProblemActivity problems = AppFlow.follow(main, CommonProblemActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(problems)).contains("如何预约接种？"));
		// The first topic's page lists only its own problems, so the binding question is absent
		// there.
		assertFalse(Screens.text(problems.getProblemFragment(0).getView()).contains("如何绑定宝宝？"));

		((EditText) problems.findViewById(R.id.edt_search)).setText("绑定");
		// The search runs on its own screen, which receives the typed keyword.
		AppFlow.tap(problems.findViewById(R.id.tv_search));
		CommonProblemSearchActivity search = AppFlow.follow(problems, CommonProblemSearchActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(search)).contains("如何绑定宝宝？"));
		assertFalse(Screens.text(AppFlow.root(search)).contains("如何预约接种？"));
		// a pull that the server answers with a failure springs back
		BackendServer server = TestBackend.get();
		// The original handler is saved first, so the finally block can restore it for the tests
		// that follow.
		BackendServer.Handler searched = server.handler("feedback/searchCommonProblems");
		server.on("feedback/searchCommonProblems", params -> BackendServer.fail("系统繁忙"));
		try {
			com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = search.findViewById(R.id.smartRefreshLayout);
			// The refresh must end in the None state with the failure message shown; the idleFor
			// call inside the poll moves the bounce-back animation forward.
			refresh.autoRefresh();
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return Screens.text(AppFlow.root(search)).contains("系统繁忙")
						&& refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
			});
		} finally {
			server.on("feedback/searchCommonProblems", searched);
		}
	}

	@Test
	public void problemSubtypesListTheirOwnProblems() throws Exception {
		BackendServer server = TestBackend.get();
		// the topic 常见问题 has the subtypes 预约问题 and 其他; while held, the problems answer only when the test lets them
		BackendServer.Handler types = server.handler("app/baseType");
		BackendServer.Handler problems = server.handler("feedback/commonProblems");
		// held makes problem replies wait on answer for up to 20 seconds; failing switches the
		// replies to failures.
		java.util.concurrent.atomic.AtomicBoolean held = new java.util.concurrent.atomic.AtomicBoolean();
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.atomic.AtomicBoolean failing = new java.util.concurrent.atomic.AtomicBoolean();
		// Only requests with typeId "2" get the made-up topic with subtypes "1" and "4"; every
		// other type request goes to the original handler.
		server.on("app/baseType", params -> !"2".equals(params.get("typeId")) ? types.handle(params)
				: BackendServer.ok(new org.json.JSONArray().put(new JSONObject().put("typeId", "9").put("typeName", "常见问题")
						.put("childType", new org.json.JSONArray().put(new JSONObject().put("typeId", "1").put("typeName", "预约问题"))
								.put(new JSONObject().put("typeId", "4").put("typeName", "其他"))))));
		// Waiting here delays only this reply; if the wait is interrupted, the interrupt flag is
		// set again before the reply is sent.
		server.on("feedback/commonProblems", params -> {
			try {
				if (held.get()) {
					answer.await(20, java.util.concurrent.TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return failing.get() ? BackendServer.fail("系统繁忙") : problems.handle(params);
		});
		try {
			MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
			AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
			AppFlow.idle();
			AppFlow.tap(main.findViewById(R.id.tv_common_problem));
			CommonProblemActivity topics = AppFlow.follow(main, CommonProblemActivity.class);
			// The pager creates the fragment and its view lazily, so both may still be null on the
			// first polls.
			TestBackend.waitFor(() -> topics.getProblemFragment(0) != null && topics.getProblemFragment(0).getView() != null
					&& Screens.text(topics.getProblemFragment(0).getView()).contains("如何预约接种？"));
			android.view.View page = topics.getProblemFragment(0).getView();
			android.view.View subtypes = page.findViewById(R.id.rv_second_type);
			com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = page.findViewById(R.id.smartRefreshLayout);
			AppFlow.idleFor(1);

			// 其他 is picked while a pull on 预约问题 is on its way: the list shows 其他's problems
			held.set(true);
			// The count taken before the pull shows when the held request has been sent.
			int pulled = server.calls("feedback/commonProblems").size();
			refresh.autoRefresh();
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return server.calls("feedback/commonProblems").size() > pulled;
			});
			// The subtype is picked while the older reply is still held; only after that is the
			// reply released, and the list must then show 其他's problems, not the late reply's.
			AppFlow.tap(AppFlow.clickable(Screens.withText(subtypes, "其他")));
			answer.countDown();
			TestBackend.waitFor(() -> Screens.text(page).contains("如何绑定宝宝？"));
			assertFalse(Screens.text(page).contains("如何预约接种？"));
			AppFlow.idleFor(1);

			// 其他 pulled up to its end, then 预约问题 is picked: its list can be pulled up again
			int ended = server.calls("feedback/commonProblems").size();
			// autoLoadMore returns true only when a load actually starts; the poll then waits for
			// the request to be sent and the layout to settle.
			assertTrue(refresh.autoLoadMore());
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return server.calls("feedback/commonProblems").size() > ended
						&& refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
			});
			AppFlow.tap(AppFlow.clickable(Screens.withText(subtypes, "预约问题")));
			TestBackend.waitFor(() -> Screens.text(page).contains("如何预约接种？"));
			AppFlow.idleFor(1);
			int picked = server.calls("feedback/commonProblems").size();
			// After the subtype switch, a new load-more must start; without that, the list of 预约问题
			// could not be pulled up again.
			assertTrue(refresh.autoLoadMore());
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return server.calls("feedback/commonProblems").size() > picked
						&& refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
			});
			// The request at index picked is this load-more, and it must ask for subtype "1",
			// which is 预约问题.
			assertEquals("1", server.calls("feedback/commonProblems").get(picked).params.get("typeId"));

			// a pull that the server answers with a failure springs back
			failing.set(true);
			int refreshed = server.calls("feedback/commonProblems").size();
			refresh.autoRefresh();
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return server.calls("feedback/commonProblems").size() > refreshed
						&& refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
			});
		} finally {
			// Releases the latch in case the test failed before doing so, so a held reply does not
			// keep waiting; then it restores both handlers.
			answer.countDown();
			server.on("app/baseType", types);
			server.on("feedback/commonProblems", problems);
		}
	}

	@Test
	public void collectionsListAnArticleAndRemoveIt() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedInMine(new UserBackend.Account[1]);
		// The article was collected on its page (the content part's KnowledgeActivity).
		Map<String, String> collect = new HashMap<>();
		// The save handler is called directly with the same parameters the article page would
		// send, so the collection exists before the screen opens.
		collect.put("city_code", "3201");
		collect.put("aspectId", "121");
		server.handler("content/saveCollection").handle(collect);

		AppFlow.tap(main.findViewById(R.id.tv_collection));
		MineCollectionActivity collections = AppFlow.follow(main, MineCollectionActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(collections)).contains("接种后发热怎么办"));

		RecyclerView list = collections.findViewById(R.id.record_listView);
		// The user swipes the row to the left to show its delete button.
		android.view.View row = list.getChildAt(0).findViewById(R.id.view_slide_delete);
		// The synthetic swipe goes down at x 300, moves to 250 and then 100, and lifts at 100,
		// which is 200 px to the left at half the row's height. Each event is recycled after it is
		// dispatched.
		float y = row.getHeight() / 2f;
		for (int[] move : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 300}, {android.view.MotionEvent.ACTION_MOVE, 250},
				{android.view.MotionEvent.ACTION_MOVE, 100}, {android.view.MotionEvent.ACTION_UP, 100}}) {
			android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, move[0], move[1], y, 0);
			row.dispatchTouchEvent(event);
			event.recycle();
		}
		AppFlow.idle();
		// The delete button can be tapped only after the swipe has opened the row.
		AppFlow.tap(list.getChildAt(0).findViewById(R.id.ll_delete));
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "确定"));
		// Removal is checked on the backend first, and then in the list shown on the screen.
		TestBackend.waitFor(() -> !server.content.isCollected("3201", "121"));
		TestBackend.waitFor(() -> !Screens.text(AppFlow.root(collections)).contains("接种后发热怎么办"));
	}

	@Test
	public void bindersAreListedAndOpenTheirDetailToEditOrDelete() throws Exception {
		UserBackend.Account[] made = new UserBackend.Account[1];
		MainPageUIActivity main = loggedInMine(made);
		// the details an earlier edit kept, its addresses as the form sends a picked area and the detail
		JSONObject binder = TestBackend.get().home.addBinder(made[0].userId, "3201", "320102201900001", "王小明", "2022-05-01", "1001", "320102001")
				.put("mobPhone", "13900001111").put("hasInfection", "否");
		// The address uses dots between its area parts and before the street detail, the same form
		// the edit form sends.
		String address = "江苏省.南京市.玄武区.孝陵卫街道.卫岗1号";
		// Calling the changePerson handler directly stores the address on the backend record
		// before the screens read it.
		TestBackend.get().handler("person/changePerson").handle(Map.of("personCode", "320102201900001", "hjAddress", address, "address", address));

		AppFlow.tap(main.findViewById(R.id.tv_child_info_view));
		com.veldanix.jmb.ui.mine.ui.BinderListActivity binders = AppFlow.follow(main, com.veldanix.jmb.ui.mine.ui.BinderListActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(binders)).contains("王小明"));
		AppFlow.usable(Screens.withText(AppFlow.root(binders), "王小明"));
		// the photo opens the menu of album, camera and 取消; 取消 closes it
		AppFlow.tap(binders.findViewById(R.id.child_photo));
		AppFlow.usable(Screens.withText(AppFlow.root(binders), "从相册中选择"));
		AppFlow.tap(Screens.withText(AppFlow.root(binders), "取消"));
		AppFlow.idleFor(1);
		// Tapping 取消 must hide the bottom menu, rl_bottom_view.
		assertFalse(binders.findViewById(R.id.rl_bottom_view).isShown());
		AppFlow.clickRow(binders, "王小明");
		com.veldanix.jmb.ui.mine.ui.BinderDetailActivity detail = AppFlow.follow(binders, com.veldanix.jmb.ui.mine.ui.BinderDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("王小明"));
		// Opening the detail fetches personDetail with the child's personCode.
		assertEquals("320102201900001", TestBackend.get().calls("person/personDetail").get(0).params.get("personCode"));

		// 修改信息: a new phone is saved and shown when the child is opened again
		AppFlow.tap(detail.findViewById(R.id.ll_edit_filing));
		// Edit mode is ready once the submit button is shown.
		TestBackend.waitFor(() -> detail.findViewById(R.id.btn_submit).isShown());
		// the child bound with no ID number takes one; 与本人关系 and 是否感染过新冠 open their lists at the first tap
		assertTrue(detail.findViewById(R.id.et_person_id_no).isEnabled());
		((EditText) detail.findViewById(R.id.et_person_id_no)).setText("320102202205010017");
		choose(detail, R.id.tv_relation_with_self, "母亲");
		choose(detail, R.id.tv_covid_infected, "否");
		((EditText) detail.findViewById(R.id.et_person_phone)).setText("13900002222");
		AppFlow.tap(detail.findViewById(R.id.btn_submit));
		TestBackend.waitFor(() -> detail.isFinishing());
		// The backend edits the binder JSON in place, so the saved values can be read from the
		// same object.
		assertEquals("320102202205010017", binder.optString("cid"));
		assertEquals("13900002222", binder.optString("mobPhone"));
		// the untouched address went back whole, as the stand-in keeps it
		assertEquals("江苏省*南京市*玄武区*孝陵卫街道.卫岗1号", binder.optString("address"));
		// The list screen is brought to the front, and the idle run lets it handle coming back
		// before the row is tapped again.
		AppFlow.backToFront(binders);
		AppFlow.idleFor(1);
		AppFlow.clickRow(binders, "王小明");
		com.veldanix.jmb.ui.mine.ui.BinderDetailActivity again = AppFlow.follow(binders, com.veldanix.jmb.ui.mine.ui.BinderDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(again)).contains("13900002222"));

		// 删除档案, confirmed: the child leaves the list
		AppFlow.tap(again.findViewById(R.id.ll_del_filing));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The dialog's tv_relogin button is the one that confirms the deletion here.
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> again.isFinishing());
		AppFlow.backToFront(binders);
		TestBackend.waitFor(() -> !Screens.text(AppFlow.root(binders)).contains("王小明"));
	}

	/** Taps the form's field and picks the row that shows this text (a whole line) in the list it pops up. */
	private static void choose(Activity activity, int field, String text) {
		AppFlow.tap(activity.findViewById(field));
		java.util.function.Supplier<android.widget.PopupWindow> popup = () -> org.robolectric.Shadows.shadowOf(AppDroid.getInstance()).getLatestPopupWindow();
		// Putting "\n" on both sides makes the text match only a whole line, so a line that merely
		// contains the text does not count.
		TestBackend.waitFor(() -> popup.get() != null && popup.get().isShowing() && ("\n" + Screens.text(popup.get().getContentView())).contains("\n" + text + "\n"));
		AppFlow.tap(AppFlow.clickable(Screens.withText(popup.get().getContentView(), text)));
		AppFlow.idle();
	}

	/** Clicks the home tab's "健康评估" button, on the second page of the city's button grid. */
	private static com.veldanix.jmb.ui.mine.valuation.ValuationActivity openHealthEvaluations(MainPageUIActivity main) {
		// Climbs from the label to the grid item (the child of the AdapterView), then further up
		// to the ViewPager that holds the grid.
		android.view.View button = Screens.withText(AppFlow.root(main), "健康评估");
		while (!(button.getParent() instanceof android.widget.AdapterView)) {
			button = (android.view.View) button.getParent();
		}
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) button.getParent();
		android.view.View pager = grid;
		while (!(pager instanceof androidx.viewpager.widget.ViewPager)) {
			pager = (android.view.View) pager.getParent();
		}
		((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(1, false);
		AppFlow.idle();
		AppFlow.usable(button);
		// Clicks the item through the grid with its position, as a tap on the grid would.
		grid.performItemClick(button, grid.getPositionForView(button), 0);
		AppFlow.idle();
		return AppFlow.follow(main, com.veldanix.jmb.ui.mine.valuation.ValuationActivity.class);
	}

	@Test
	public void healthEvaluationsOpenFromTheHomeButtonAndShowTheirDetail() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account[] made = new UserBackend.Account[1];
		MainPageUIActivity main = loggedInMine(made);
		// The button shows for a child in the health evaluation (healthEval "1").
		server.home.addBinder(made[0].userId, "3201", "320102201900002", "李小华", "2021-03-01", "1001", "320102001")
				.put("healthEval", "1").put("healthEvalStatus", "1").put("healthEvalResult", "1");
		server.mine.addEvaluation("320102201900002", "E7", "2024-01-10", "0").put("evalStationName", "玄武区评估门诊")
				.put("evalProcessList", new org.json.JSONArray("[{\"processName\":\"提交申请\",\"flag\":\"0\"},{\"processName\":\"医生审核\",\"flag\":\"1\"}]"));
		// A second evaluation, of status "1", carrying a result, shot advice and an evaluation
		// time that the detail screen must show.
		server.mine.addEvaluation("320102201900002", "E8", "2024-06-02", "1").put("evalResult", "1")
				.put("evalShotAdvice", "可按计划接种").put("evalDateTime", "2024-06-09");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("李小华"));

		com.veldanix.jmb.ui.mine.valuation.ValuationActivity valuation = openHealthEvaluations(main);
		RecyclerView list = valuation.findViewById(R.id.rv_valuation);
		TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
		AppFlow.idle();
		// The second row is this later evaluation, whose detail is opened by the tap.
		assertTrue(Screens.text(list.getChildAt(1)).contains("2024-06-02"));
		AppFlow.tap(list.getChildAt(1));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(valuation)).contains("可按计划接种"));
		String detail = Screens.text(AppFlow.root(valuation));
		assertTrue(detail.contains("李小华"));
		assertTrue(detail.contains("2024-06-09"));
		// The detail is fetched with the tapped row's evalID.
		assertEquals("E8", server.calls("person/healthEvalInfo").get(0).params.get("evalID"));

		// A city with the newer page (healthEvalType "2" in its config) shows the detail in tabs.
		valuation.finish();
		// The city config value "2" selects the tabbed detail page.
		SharedPrefsDbUtil.getInstance().putString("healthEvalType", "2");
		AppFlow.idleFor(2); // the main page drops a second start of the same screen within a second
		com.veldanix.jmb.ui.mine.valuation.ValuationActivity tabs = openHealthEvaluations(main);
		RecyclerView rows = tabs.findViewById(R.id.rv_valuation);
		TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 2);
		AppFlow.idle();
		AppFlow.tap(rows.getChildAt(0));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(tabs)).contains("审核通过"));
		assertTrue(Screens.text(AppFlow.root(tabs)).contains("评估进度"));
		androidx.viewpager.widget.ViewPager pages = tabs.findViewById(R.id.view_pager);
		// Tab 1 lists the evaluation's process steps, and tab 2 shows the station.
		pages.setCurrentItem(1);
		AppFlow.idle();
		assertTrue(Screens.text(pages).contains("提交申请"));
		pages.setCurrentItem(2);
		AppFlow.idle();
		assertTrue(Screens.text(pages).contains("玄武区评估门诊"));
	}

	@Test
	public void aPushedNotificationOpensItsScreen() throws Exception {
		loggedInMine(new UserBackend.Account[1]);
		com.veldanix.jmb.logic.service.push.PushMessageService service =
				org.robolectric.Robolectric.buildService(com.veldanix.jmb.logic.service.push.PushMessageService.class).create().get();
		cn.jpush.android.api.NotificationMessage message = new cn.jpush.android.api.NotificationMessage();
		message.notificationId = 7;
		message.notificationTitle = "接种通知";
		message.notificationContent = "宝宝明天需要接种乙肝疫苗";
		message.notificationExtras = "{\"type\":\"1001\",\"fchildno\":\"320102201900001\"}";
		int before = AppDroid.getInstance().badgeCount;
		service.onNotifyMessageArrived(service, message);
		// An arriving notification raises the app's badge count by one.
		assertEquals(before + 1, AppDroid.getInstance().badgeCount);

		// Clears the queue of started activities, so the next one read is the screen that the
		// opened notification starts.
		org.robolectric.Shadows.shadowOf(AppDroid.getInstance()).clearNextStartedActivities();
		service.onNotifyMessageOpened(service, message);
		android.content.Intent opened = org.robolectric.Shadows.shadowOf(service).getNextStartedActivity();
		// Only the last part of the class name is compared, so the package the component is named
		// with does not affect the check.
		assertEquals("JztzMessageActivity", opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("320102201900001", opened.getStringExtra("child_code"));
		// Opening the notification brings the badge back to its count from before the arrival.
		assertEquals(before, AppDroid.getInstance().badgeCount);
	}

	/** The push receiver's taps count only with a logged-in session: without one a tapped notice opens nothing. */
	@Test
	public void aTappedNoticeOpensNothingWithoutLogin() {
		StartJobsTest.toMainPage("南京市");
		org.robolectric.Shadows.shadowOf(AppDroid.getInstance()).clearNextStartedActivities();
		// Sends the notification-opened broadcast to the app's own package with extras, while no
		// account is logged in.
		AppDroid.getInstance().sendBroadcast(new android.content.Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.setPackage("com.veldanix.jmb").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1001\",\"fchildno\":\"C1\"}"));
		AppFlow.idle();
		assertEquals(null, org.robolectric.Shadows.shadowOf(AppDroid.getInstance()).getNextStartedActivity());
	}

	@Test
	public void aPushedEvaluationOpensTheEvaluationList() throws Exception {
		loggedInMine(new UserBackend.Account[1]);
		TestBackend.get().mine.addEvaluation("320102201900001", "E1", "2024-03-01", "1");
		TestBackend.get().mine.addEvaluation("320102201900001", "E2", "2024-05-20", "0");
		com.veldanix.jmb.logic.service.push.PushMessageService service =
				org.robolectric.Robolectric.buildService(com.veldanix.jmb.logic.service.push.PushMessageService.class).create().get();
		cn.jpush.android.api.NotificationMessage message = new cn.jpush.android.api.NotificationMessage();
		// Extras of type "1015" with a personCode lead to the evaluation list screen.
		message.notificationExtras = "{\"type\":\"1015\",\"subType\":\"1015_1\",\"personCode\":\"320102201900001\"}";
		service.onNotifyMessageOpened(service, message);
		android.content.Intent opened = org.robolectric.Shadows.shadowOf(service).getNextStartedActivity();
		com.veldanix.jmb.ui.mine.valuation.ValuationActivity valuation = org.robolectric.Robolectric
				.buildActivity(com.veldanix.jmb.ui.mine.valuation.ValuationActivity.class, opened).setup().get();
		// The list request shows that the screen read the personCode from the intent and asked for
		// that child's evaluations.
		TestBackend.waitFor(() -> !TestBackend.get().calls("person/healthEvalList").isEmpty());
		RecyclerView list = valuation.findViewById(R.id.rv_valuation);
		TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
		AppFlow.idle();
		assertTrue(Screens.text(list).contains("2024-05-20"));
		assertTrue(Screens.text(list).contains("2024-03-01"));
	}
}
