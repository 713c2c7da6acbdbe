package com.veldanix.jmb.ui.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.ChildQrCodeInfoActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.HomeRecyclerBanner;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.ui.MineCollectionActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.AppDroid;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.PopupWindow;
import androidx.viewpager.widget.ViewPager;

/** The home and personal tabs: the city's buttons and banner, the binder card, today's articles, the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	/**
	 * The start's way to the main page; the agreement is then kept as the app-signature check, when it
	 * passes, leaves it (the start helper begins behind that check).
	 */
	private static MainPageUIActivity mainPage(String city) {
		MainPageUIActivity main = StartJobsTest.toMainPage(city);
		com.veldanix.jmb.utils.SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		return main;
	}

	/** Signs in through the home tab's bind button and the account login screen; back on the main page. */
	private static MainPageUIActivity loggedIn(MainPageUIActivity main, String mobile) {
		AppFlow.tap(Screens.withText(AppFlow.root(main), "绑定"));
		AppFlow.idle();
		UserLoginActivity login = AppFlow.follow(main, UserLoginActivity.class);
		AppFlow.tap(login.findViewById(R.id.btn_account_login));
		UserAccountLoginActivity account = AppFlow.follow(login, UserAccountLoginActivity.class);
		((EditText) account.findViewById(R.id.edt_userName)).setText(mobile);
		((EditText) account.findViewById(R.id.edt_password)).setText("abc123");
		((CheckBox) account.findViewById(R.id.cb_agree_app_privacy)).setChecked(true);
		AppFlow.tap(account.findViewById(R.id.btn_login));
		TestBackend.waitFor(account::isFinishing);
		return main;
	}


	/** Clicks the item of an adapter view (the button grid) that shows the given text. */
	private static void clickItem(View root, String text) {
		View item = Screens.withText(root, text);
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		AppFlow.usable(item);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		AppFlow.idle();
	}

	private static void tab(MainPageUIActivity main, int tab) {
		AppFlow.tap(main.findViewById(tab));
		AppFlow.idle();
	}

	@Test
	public void homeTabShowsTheCityButtonsAndAsksToLogInForBookings() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = mainPage("南京市");
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("接种预约"));
		String text = Screens.text(AppFlow.root(main));
		assertTrue(text.contains("接种信息"));
		assertTrue(text.contains("疫苗知识"));
		assertTrue(text.contains("您还未登录"));
		assertEquals("3201", server.calls("city/cityIndex").get(server.calls("city/cityIndex").size() - 1).params.get("city_code"));
		// the card's login button says 登录, with no loading view left over the card
		assertFalse(main.findViewById(R.id.children_viewpager).findViewById(R.id.loading_view).isShown());
		assertTrue(text.contains("\n登录\n"));
		AppFlow.tap(main.findViewById(R.id.img_btn_login));
		AppFlow.follow(main, UserLoginActivity.class);

		AppFlow.idleFor(2); // the main page drops a second start of the same screen within a second
		clickItem(AppFlow.root(main), "接种预约");
		AppFlow.follow(main, UserLoginActivity.class);
		// the phone turns: the home tab, built again from its saved state, lists today's news once
		org.robolectric.android.controller.ActivityController<?> controller =
				org.robolectric.util.ReflectionHelpers.getField(shadowOf(main), "controller");
		controller.recreate();
		View turned = AppFlow.root((android.app.Activity) controller.get());
		TestBackend.waitFor(() -> Screens.text(turned).contains("接种后发热怎么办"));
		String shown = Screens.text(turned);
		assertEquals(shown, shown.indexOf("接种后发热怎么办"), shown.lastIndexOf("接种后发热怎么办"));
	}

	@Test
	public void bannerAdvertLinkOpensTheAdvertScreen() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = mainPage("南京市");
		// The banner loads once the app is initialised: on the home tab's next showing.
		tab(main, R.id.tv_main_tab_mine);
		tab(main, R.id.tv_main_tab_home);
		HomeRecyclerBanner banner = main.findViewById(R.id.homeRecyclerBanner);
		RecyclerView pages = banner.getRecyclerView();
		TestBackend.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 1);
		assertEquals("3201", server.calls("message/messageCounts").get(0).params.get("city_code"));
		// with several adverts the banner turns to the next one by itself every five seconds
		LinearLayoutManager turns = (LinearLayoutManager) pages.getLayoutManager();
		int first = turns.findFirstVisibleItemPosition();
		AppFlow.idleFor(6);
		assertTrue(turns.findFirstVisibleItemPosition() > first);
		// The second advert is a link to an article.
		pages.scrollToPosition(1);
		AppFlow.idle();
		View link = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAdapterPosition(pages.getChildAt(i)) == 1) {
				link = pages.getChildAt(i).findViewById(R.id.pic_view);
			}
		}
		assertNotNull(link);
		AppFlow.tap(link);
		AppFlow.idle();
		AdvertActivity advert = AppFlow.follow(main, AdvertActivity.class);
		assertTrue(advert.getIntent().getStringExtra("intent_url").contains("101"));
	}

	@Test
	public void personalCentreShowsTheUserAndItsEntries() {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900000051", "abc123");
		account.nickName = "小林妈妈";
		MainPageUIActivity main = mainPage("南京市");
		tab(main, R.id.tv_main_tab_mine);
		String text = Screens.text(AppFlow.root(main));
		assertTrue(text.contains("点击登录"));
		assertTrue(text.contains("南京市"));
		tab(main, R.id.tv_main_tab_home);

		loggedIn(main, "13900000051");
		tab(main, R.id.tv_main_tab_mine);
		// The tab was first shown while logged out: it is shown again as the main page comes back.
		AppFlow.backToFront(main);
		text = Screens.text(AppFlow.root(main));
		assertTrue(text.contains("小林妈妈"));
		assertFalse(text.contains("点击登录"));
		AppFlow.tap(Screens.withText(AppFlow.root(main), "我的收藏"));
		AppFlow.idle();
		AppFlow.follow(main, MineCollectionActivity.class);

		AppFlow.tap(main.findViewById(R.id.btn_exit));
		AppFlow.idle();
		int logouts = server.calls("user/logout").size();
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> server.calls("user/logout").size() > logouts);
		assertFalse(AppDroid.getInstance().isLoggedIn());
		assertTrue(main.findViewById(R.id.tv_main_tab_home).isSelected());
		tab(main, R.id.tv_main_tab_mine);
		assertTrue(Screens.text(AppFlow.root(main)).contains("点击登录"));
	}

	@Test
	public void switchingTheBinderUpdatesTheCard() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900000061", "abc123");
		server.home.addBinder(account.userId, "3201", "P3201001", "王小明", "2023-05-01", "1001", "320102001");
		server.home.addBinder(account.userId, "3201", "P3201002", "王小红", "2021-08-15", "1001", "320104001");
		MainPageUIActivity main = loggedIn(mainPage("南京市"), "13900000061");
		tab(main, R.id.tv_main_tab_mine);
		tab(main, R.id.tv_main_tab_home);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("归属单位：玄武区孝陵卫社区卫生服务中心"));
		AppFlow.usable(Screens.withText(AppFlow.root(main), "归属单位：玄武区孝陵卫社区卫生服务中心"));

		int cards = server.calls("app/showInfo").size();
		AppFlow.tap(Screens.withText(AppFlow.root(main), "切换"));
		AppFlow.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View row = Screens.withText(popup.getContentView(), "王小红");
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		AppFlow.tap(row);
		AppFlow.idle();
		TestBackend.waitFor(() -> server.calls("app/showInfo").size() > cards);

		assertEquals("P3201002", AppDroid.getInstance().loadSelectedBinder().getPersonCode());
		assertEquals("P3201002", server.calls("app/showInfo").get(server.calls("app/showInfo").size() - 1).params.get("personCode"));
		ViewPager pager = main.findViewById(R.id.children_viewpager);
		assertEquals(1, pager.getCurrentItem());

		// the card's QR icon shows the child's code drawn as a QR image
		View card = Screens.withText(pager, "王小红");
		while (card.getParent() != pager) {
			card = (View) card.getParent();
		}
		AppFlow.tap(card.findViewById(R.id.img_binder_qrcode));
		ChildQrCodeInfoActivity code = AppFlow.follow(main, ChildQrCodeInfoActivity.class);
		assertNotNull(((ImageView) AppFlow.usable(code.findViewById(R.id.img_child_qr_code))).getDrawable());
	}

	/** The scanner that the main page started last opens and hands back the given code (the stand-in reads it from "jmb.scan"). */
	private static void scan(MainPageUIActivity main, String code) {
		System.setProperty("jmb.scan", code);
		try {
			Intent scan = shadowOf(main).getNextStartedActivity();
			assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
			assertTrue(capture.isFinishing());
			shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		} finally {
			System.clearProperty("jmb.scan");
		}
	}

	/**
	 * Taps the card's 签到, which checks the booking (user/checkCanSign) and opens the scanner, and scans the code.
	 * A second after the last tap: the page ignores taps on the same view within half a second.
	 */
	private static void signOnCard(MainPageUIActivity main, String code) {
		AppFlow.idleFor(1);
		AppFlow.tap(Screens.withText(main.findViewById(R.id.children_viewpager), "签到"));
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		scan(main, code);
	}

	/** Taps 扫一扫 on the title bar, a second after the last tap, and scans the code. */
	private static void scanOnTitle(MainPageUIActivity main, String code) {
		AppFlow.idleFor(1);
		AppFlow.tap(main.findViewById(R.id.tv_scan_qr));
		AppFlow.idle();
		scan(main, code);
	}

	/** Waits for the app's refusal of a scanned code (BinderViewPagerFragment.showSignError), a toast. */
	private static void signRefused(int toasts) {
		TestBackend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("无效的签到二维码", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A child booked for today: the booking's detail (我的 → 我的预约) offers 扫码签到. Booked then for a
	 * later day at another clinic, the card shows today's booking with 签到, which checks it
	 * (user/checkCanSign), opens the scanner and signs in with its clinic's code only: any other text and
	 * the later booking's clinic are refused. Signed in, the detail no longer offers 扫码签到 and the card's
	 * 签到 is refused.
	 */
	@Test
	public void cardSignsInOnTheBookingsDay() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900000082", "abc123");
		server.home.addBinder(account.userId, "3201", "P3201082", "李小雨", "2023-05-01", "1001", "320102001");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
		org.json.JSONObject booking = server.appointment.addBooking("P3201082", "李小雨", "320102001", today, "08:00", "11:30", "乙肝疫苗");
		MainPageUIActivity main = loggedIn(mainPage("南京市"), "13900000082");
		tab(main, R.id.tv_main_tab_mine);
		AppFlow.tap(main.findViewById(R.id.tv_mine_appointment_view));
		AppFlow.idle();
		JzyydActivity records = AppFlow.follow(main, JzyydActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains(booking.optString("stationName")));
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(records), booking.optString("stationName"))));
		AppFlow.idle();
		MineAppointMentDetailActivity booked = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(booked)).contains("已预约"));
		assertTrue(booked.findViewById(R.id.btn_sign).isShown());
		// booked meanwhile at another clinic for a later day, the booking made last
		server.appointment.addBooking("P3201082", "李小雨", "320104001", java.time.LocalDate.now().plusDays(7).toString(), "08:00", "11:30", "脊灰疫苗");
		tab(main, R.id.tv_main_tab_home);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains(today + " 08:00-11:30"));
		assertTrue(Screens.text(AppFlow.root(main)).contains("乙肝疫苗\n第1剂次"));

		int signs = server.home.signIns.size();
		int toasts = ShadowToast.shownToastCount();
		signOnCard(main, "hello-123");
		assertEquals("P3201082", server.calls("user/checkCanSign").get(server.calls("user/checkCanSign").size() - 1).params.get("personCode"));
		signRefused(toasts);
		toasts = ShadowToast.shownToastCount();
		signOnCard(main, "SIGN-320104001");
		signRefused(toasts);
		assertEquals(signs, server.home.signIns.size());

		signOnCard(main, "SIGN-320102001");
		TestBackend.waitFor(() -> server.home.signIns.size() > signs);
		assertEquals("P3201082", server.home.signIns.get(signs)[0]);
		assertEquals("SIGN-320102001", server.home.signIns.get(signs)[1]);
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("李小雨签到成功"));
		assertEquals("1", booking.optString("isSign"));
		// 查看详情 opens the booking signed in, which no longer offers 扫码签到
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "查看详情"));
		MineAppointMentDetailActivity detail = AppFlow.follow(main, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("乙肝疫苗"));
		assertFalse(detail.findViewById(R.id.btn_sign).isShown());

		// a second 签到 is refused before the scanner opens
		AppFlow.idleFor(1);
		AppFlow.tap(Screens.withText(main.findViewById(R.id.children_viewpager), "签到"));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("该预约已签到，不能重复签到"));
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(signs + 1, server.home.signIns.size());
	}

	/** Clicks the nearest clickable view around the view that shows the given text. */
	private static void clickText(View root, String text) {
		View view = Screens.withText(root, text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		AppFlow.tap(view);
		AppFlow.idle();
	}

	/**
	 * The 看点 tab lists a category's articles and one opens its page; an empty collection leads to
	 * today's articles (今日看点), which, opened empty and pulled down, pages on, and one of them opens its
	 * detail.
	 */
	@Test
	public void dailyNewsAreListedAndOpened() throws Exception {
		BackendServer server = TestBackend.get();
		server.user.addAccount("13900000071", "abc123");
		MainPageUIActivity main = mainPage("南京市");
		tab(main, R.id.tv_main_tab_kd);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("接种前需要告诉医生的情况"));
		assertTrue(Screens.text(AppFlow.root(main)).contains("育儿知识"));
		assertTrue(server.calls("content/contentByPage").stream().anyMatch(c -> "1".equals(c.params.get("typeId"))));
		clickText(AppFlow.root(main), "接种前需要告诉医生的情况");
		KnowledgeActivity page = AppFlow.follow(main, KnowledgeActivity.class);
		assertTrue(page.getIntent().getStringExtra("intent_url").endsWith("item_id=111"));

		tab(main, R.id.tv_main_tab_home);
		loggedIn(main, "13900000071");
		tab(main, R.id.tv_main_tab_mine);
		AppFlow.tap(Screens.withText(AppFlow.root(main), "我的收藏"));
		AppFlow.idle();
		MineCollectionActivity collection = AppFlow.follow(main, MineCollectionActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(collection)).contains("暂无收藏内容"));
		// No articles yet: today's list opens empty. Pulled down once they are there, it shows them, and
		// pulled up it asks for the next page.
		org.json.JSONArray articles = server.data.getJSONArray("jzkt_contents");
		server.data.put("jzkt_contents", new org.json.JSONArray());
		JrkdActivity today;
		try {
			AppFlow.tap(collection.findViewById(R.id.empty_tv));
			today = AppFlow.follow(collection, JrkdActivity.class);
			com.veldanix.jmb.framework.paging.PageLoader<?> loader = org.robolectric.util.ReflectionHelpers.getField(today, "pager");
			TestBackend.waitFor(() -> !loader.isLoading());
		} finally {
			server.data.put("jzkt_contents", articles);
		}
		com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = today.findViewById(R.id.smartRefreshLayout);
		refresh.autoRefresh();
		AppFlow.idleFor(2);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(today)).contains("宝宝接种疫苗前要做哪些准备"));
		AppFlow.idleFor(2);
		int pages = server.calls("content/contentByPage").size();
		assertTrue(refresh.autoLoadMore());
		AppFlow.idleFor(2);
		TestBackend.waitFor(() -> server.calls("content/contentByPage").stream().skip(pages)
				.anyMatch(c -> "1".equals(c.params.get("is_more")) && "1".equals(c.params.get("pageIndex"))));
		AppFlow.idleFor(2);
		AppFlow.clickRow(today, "宝宝接种疫苗前要做哪些准备");
		JrkdDetailActivity detail = AppFlow.follow(today, JrkdDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("宝宝接种疫苗前要做哪些准备"));
		assertEquals("101", server.calls("content/aspectDetail").get(0).params.get("aspectId"));
		assertEquals("1203", ((android.widget.TextView) detail.findViewById(R.id.tv_read_num)).getText().toString());
		// the body goes to the page as HTML as it is, not as a data URL that a '#' or '%' in it would break
		android.webkit.WebView body = detail.findViewById(R.id.web_view);
		assertEquals("<p>宝宝接种疫苗前要做哪些准备。本文由家长课堂提供。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * "扫一扫" gets the scanned code back from the scanner (the stand-in reads it from "jmb.scan") and
	 * the selected person signs in with it: booked today and, booked last, later at another clinic, the
	 * later booking's clinic is refused, today's clinic signs today's booking in, and once more is refused.
	 * An article's share button opens the share board, and the share stand-in reports back that the
	 * platform's app is not installed.
	 */
	@Test
	public void scanSignsInAndShareReportsBack() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900000081", "abc123");
		server.home.addBinder(account.userId, "3201", "P3201081", "李小华", "2023-05-01", "1001", "320102001");
		org.json.JSONObject booking = server.appointment.addBooking("P3201081", "李小华", "320102001", java.time.LocalDate.now().toString(), "08:00", "11:30", "乙肝疫苗");
		server.appointment.addBooking("P3201081", "李小华", "320104001", java.time.LocalDate.now().plusDays(7).toString(), "08:00", "11:30", "脊灰疫苗");
		MainPageUIActivity main = loggedIn(mainPage("南京市"), "13900000081");
		tab(main, R.id.tv_main_tab_mine);
		tab(main, R.id.tv_main_tab_home);
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null
				&& Screens.text(AppFlow.root(main)).contains("李小华"));
		int signs = server.home.signIns.size();
		int toasts = ShadowToast.shownToastCount();
		scanOnTitle(main, "SIGN-320104001");
		signRefused(toasts);
		scanOnTitle(main, "SIGN-320102001");
		TestBackend.waitFor(() -> server.home.signIns.size() > signs);
		assertEquals("P3201081", server.home.signIns.get(signs)[0]);
		assertEquals("SIGN-320102001", server.home.signIns.get(signs)[1]);
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("李小华签到成功"));
		assertEquals("1", booking.optString("isSign"));
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "关闭"));
		scanOnTitle(main, "SIGN-320102001");
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("该预约已签到，不能重复签到"));
		assertEquals(signs + 1, server.home.signIns.size());

		// Signed in, the 看点 tab opens on the recommended articles.
		tab(main, R.id.tv_main_tab_kd);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("宝宝接种疫苗前要做哪些准备"));
		clickText(AppFlow.root(main), "宝宝接种疫苗前要做哪些准备");
		KnowledgeActivity page = AppFlow.follow(main, KnowledgeActivity.class);
		AppFlow.tap(page.findViewById(R.id.title_right_btn));
		AppFlow.idle();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		clickText(board.getContentView(), "微信");
		// The report is longer than a toast holds: the app shows it in a dialog.
		assertTrue(Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("分享失败，未安装对应的应用"));
	}

}
