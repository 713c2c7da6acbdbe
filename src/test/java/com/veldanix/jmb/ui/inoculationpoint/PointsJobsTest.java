/*
 * Robolectric tests drive the points tab and the unit pickers through the app's screens against
 * one shared backend. They check both what the screens show and the parameters of the backend's
 * recorded stationList and stationDetails calls. Each test starts from a fresh app with a location
 * set as a system property, which is cleared after every test. The helpers pointsTab, clickRow and
 * hasText reach the tab, wait for a list row with the given text, and read a view's text after
 * letting pending work run. Chained pickers get their results handed back by hand with
 * receiveResult or callOnActivityResult, from the innermost screen outwards.
 */
package com.veldanix.jmb.ui.inoculationpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.inoculationpoint.fragment.InoculationDetailFragment;
import com.veldanix.jmb.ui.bind.FilingBySelfActivity;
import com.veldanix.jmb.ui.bind.FilingBySelfPreActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.standin.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The points' jobs: points near the user by distance, type and area; a province/district and a district's point chosen; a point's detail. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	@BeforeClass
	public static void backend() {
		// Touching the backend once per class makes it exist before any test opens a screen; the
		// tests then read its recorded calls by endpoint.
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		// Beside 玄武区孝陵卫社区卫生服务中心: the location stand-in reads this setting
		System.setProperty("jmb.location", "32.0370,118.8630");
	}

	@After
	public void noLocation() {
		// Cleared after each test so the location cannot carry over, through the JVM's shared
		// system properties, into tests that expect none.
		System.clearProperty("jmb.location");
	}

	/**
	 * Reaches the main page with 南京市 chosen, then taps the points tab and lets the tap's work run;
	 * the returned activity is the same main page, now on that tab.
	 */
	private static MainPageUIActivity pointsTab() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_point));
		AppFlow.idle();
		return main;
	}

	/** Clicks the row of the given list that shows the text. */
	private static void clickRow(ListView list, String text) {
		// The list loads asynchronously, so both a non-empty list and the row's text are waited
		// for; a click made earlier would find no matching row.
		TestBackend.waitFor(() -> list.getCount() > 0 && hasText(list, text));
		AppFlow.clickRow(list, text);
	}

	private static boolean hasText(View root, String text) {
		// Letting queued work run before reading means each poll inside a waitFor condition sees
		// the latest adapter contents.
		AppFlow.idle();
		return Screens.text(root).contains(text);
	}

	@Test
	public void nearbyPointsByDistanceAndTypeAndTheAreas() {
		BackendServer server = TestBackend.get();
		// Counting earlier stationList calls first lets the tab's own first call be picked by
		// index, never one left on the shared backend by another test.
		int before = server.calls("station/stationList").size();
		MainPageUIActivity main = pointsTab();
		View root = AppFlow.root(main);
		// 犬伤门诊 (the first type) is only at 鼓楼区, about 9.5 km from the set location
		TestBackend.waitFor(() -> hasText(root, "鼓楼区宁海路社区卫生服务中心"));
		BackendServer.Call first = server.calls("station/stationList").get(before);
		// The set 32.0370 reaches the request as the string 32.037 with no trailing zero, and
		// 118.8630 as 118.863.
		assertEquals("32.037", first.params.get("user_lat"));
		assertEquals("118.863", first.params.get("user_lng"));
		// The tab's first request asks for type 1, the first type shown.
		assertEquals("1", first.params.get("station_type"));
		assertTrue(Screens.text(root).contains("周一至周五 8:00-17:00"));
		assertTrue(Screens.text(root).contains("距你9.44km"));

		AppFlow.tap(Screens.withText(root, "儿童门诊"));
		TestBackend.waitFor(() -> hasText(root, "玄武区孝陵卫社区卫生服务中心"));
		// nearest first: 孝陵卫 (about 60 m), then 夫子庙; 鼓楼 has no 儿童门诊
		ListView nearby = main.findViewById(R.id.distance_list);
		// Footer views are counted by the adapter, so they are subtracted to leave the two point
		// rows.
		assertEquals(2, nearby.getAdapter().getCount() - nearby.getFooterViewsCount());
		assertEquals("玄武区孝陵卫社区卫生服务中心", ((InoculationPointInfo) nearby.getItemAtPosition(0)).getName());
		assertEquals("秦淮区夫子庙社区卫生服务中心", ((InoculationPointInfo) nearby.getItemAtPosition(1)).getName());
		assertFalse(Screens.text(root).contains("鼓楼区宁海路社区卫生服务中心"));
		// The latest stationList call, the one the type switch made, carries type 2.
		assertEquals("2", server.calls("station/stationList").get(server.calls("station/stationList").size() - 1).params.get("station_type"));

		AppFlow.tap(main.findViewById(R.id.tv_right_view));
		// the pager slides to the areas: a second goes by and a frame is drawn
		AppFlow.idleFor(1);
		// computeScroll moves the pager's scroll on to its end, so the areas page is in place and
		// its list can fill.
		main.<androidx.viewpager.widget.ViewPager>findViewById(R.id.view_pager).computeScroll();
		ListView areas = main.findViewById(R.id.area_list);
		// The loading view sits under the list's grandparent; waiting for three rows and a hidden
		// loading view together keeps the list from being read mid-load.
		View areaLoading = ((View) areas.getParent().getParent()).findViewById(R.id.loading_view);
		TestBackend.waitFor(() -> areas.getCount() == 3 && areaLoading.getVisibility() != View.VISIBLE);
		assertTrue(hasText(areas, "玄武区") && hasText(areas, "秦淮区") && hasText(areas, "鼓楼区"));
		// Choosing an area opens the point picker for it, which lists one point for 鼓楼区.
		clickRow(areas, "鼓楼区");
		SelectInoculationPointActivity points = AppFlow.follow(main, SelectInoculationPointActivity.class);
		ListView list = points.findViewById(R.id.point_list);
		TestBackend.waitFor(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertTrue(hasText(list, "鼓楼区宁海路社区卫生服务中心"));
	}

	@Test
	public void chooseAProvinceAndDistrictAndOneOfItsPoints() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// Adding a person goes through the bind screens, which need a logged-in user.
		UserJobsTest.login(main, "13900000072", "abc12345");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		// 添加接种人 → 自行建档 → 接种单位
		AppFlow.tap(main.bindFragment.getView().findViewById(R.id.tv_right));
		AppFlow.idle();
		NewBindActivity bind = AppFlow.follow(main, NewBindActivity.class);
		AppFlow.tap(bind.findViewById(R.id.rl_self_creation_layout));
		AppFlow.idle();
		FilingBySelfPreActivity pre = AppFlow.follow(bind, FilingBySelfPreActivity.class);
		AppFlow.tap(pre.findViewById(R.id.btn_start_filing));
		AppFlow.idle();
		FilingBySelfActivity filing = AppFlow.follow(pre, FilingBySelfActivity.class);
		// The filing form loads data before its fields respond, so taps wait until its loading
		// view is no longer shown.
		TestBackend.waitFor(() -> !filing.findViewById(R.id.loading_view).isShown());
		AppFlow.tap(filing.findViewById(R.id.tv_bacteria_location));
		AppFlow.idle();
		// This intent is taken before follow because its request code is needed later to route the
		// district picker's result back to the form.
		Intent toDistricts = shadowOf(filing).peekNextStartedActivityForResult().intent;
		SelectDistrictActivity districts = AppFlow.follow(filing, SelectDistrictActivity.class);

		clickRow(districts.findViewById(R.id.point_list), "秦淮区");
		Intent toPoints = shadowOf(districts).peekNextStartedActivityForResult().intent;
		SelectInoculationPointActivity points = AppFlow.follow(districts, SelectInoculationPointActivity.class);
		ListView list = points.findViewById(R.id.point_list);
		TestBackend.waitFor(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		// The latest stationList call carries 秦淮区's area code as station_area_code.
		assertEquals("320104", TestBackend.get().calls("station/stationList")
				.get(TestBackend.get().calls("station/stationList").size() - 1).params.get("station_area_code"));
		clickRow(list, "秦淮区夫子庙社区卫生服务中心");

		// Choosing a point finishes the picker; its result goes to the district picker, which then
		// finishes, and its result goes on to the form, in that order.
		assertTrue(points.isFinishing());
		shadowOf(districts).receiveResult(toPoints, Activity.RESULT_OK, shadowOf(points).getResultIntent());
		AppFlow.idle();
		assertTrue(districts.isFinishing());
		shadowOf(filing).receiveResult(toDistricts, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
		AppFlow.idle();
		TextView unit = filing.findViewById(R.id.tv_bacteria_location);
		assertEquals("秦淮区夫子庙社区卫生服务中心", unit.getText().toString());
		// The form shows the point's name and keeps its code as the view's tag.
		assertEquals("320104001", unit.getTag());

		// 户籍地址：省 → 市 → 区县 → 街道，每级一屏（SelectProvinceActivity，即 AdultSelectProvinceActivity），选中的逐级交回
		AppFlow.tap(filing.findViewById(R.id.tv_huji_address));
		AppFlow.idle();
		// levels keeps each picker level in order and asks keeps the request each level was
		// started with, index for index, so results can be handed back from the deepest level
		// upwards.
		List<Activity> levels = new ArrayList<>();
		List<ShadowActivity.IntentForResult> asks = new ArrayList<>();
		Activity from = filing;
		// Each name is chosen on the level opened from the screen before it: province, city,
		// district, then street.
		for (String name : new String[]{"江苏省", "南京市", "玄武区", "孝陵卫街道"}) {
			asks.add(shadowOf(from).peekNextStartedActivityForResult());
			from = AppFlow.follow(from, AdultSelectProvinceActivity.class);
			levels.add(from);
			AppFlow.clickRow(from, name);
		}
		// Walking backwards sends level i's result to level i-1 and level 0's to the form; with
		// four levels that is 3 to 2, 2 to 1, 1 to 0, then 0 to the form.
		for (int i = levels.size() - 1; i >= 0; i--) {
			assertTrue(levels.get(i).isFinishing());
			// by request code: every level's intent looks the same to receiveResult
			shadowOf(i == 0 ? filing : levels.get(i - 1)).callOnActivityResult(asks.get(i).requestCode, Activity.RESULT_OK, shadowOf(levels.get(i)).getResultIntent());
			AppFlow.idle();
		}
		TextView address = filing.findViewById(R.id.tv_huji_address);
		assertEquals("江苏省南京市玄武区孝陵卫街道", address.getText().toString());
		// The street's code is kept as a tag keyed by tv_huji_address, apart from the plain tag.
		assertEquals("32010201", address.getTag(R.id.tv_huji_address));
	}

	@Test
	public void aPointShowsItsDetail() {
		MainPageUIActivity main = pointsTab();
		TestBackend.waitFor(() -> hasText(AppFlow.root(main), "鼓楼区宁海路社区卫生服务中心"));
		// The list first loads the first type, so the child type is chosen before the point's row
		// can be clicked.
		AppFlow.tap(Screens.withText(AppFlow.root(main), "儿童门诊"));
		ListView nearby = main.findViewById(R.id.distance_list);
		clickRow(nearby, "玄武区孝陵卫社区卫生服务中心");

		InoculationPointDetialActivity detail = AppFlow.follow(main, InoculationPointDetialActivity.class);
		View root = AppFlow.root(detail);
		TestBackend.waitFor(() -> hasText(root, "南京市玄武区孝陵卫街道卫岗1号"));
		String text = Screens.text(root);
		assertTrue(text.contains("玄武区孝陵卫社区卫生服务中心"));
		assertTrue(text.contains("025-84431234"));
		assertTrue(text.contains("周一至周五 8:00-11:30"));
		assertTrue(text.contains("儿童门诊"));
		List<BackendServer.Call> details = TestBackend.get().calls("station/stationDetails");
		// The latest detail call asks for the tapped point's code.
		assertEquals("320102001", details.get(details.size() - 1).params.get("station_code"));

		// its place on the map: a marker at the point, the map centred on it, its name in the info window
		BaiduMap map = ((MapView) detail.findViewById(R.id.btextmapView)).getMap();
		// The first overlay is the point's marker; positions are compared within 1e-9.
		Marker marker = (Marker) map.getOverlays().get(0);
		assertEquals(32.0375, marker.getPosition().latitude, 1e-9);
		assertEquals(118.8635, marker.getPosition().longitude, 1e-9);
		// The map's target shares the marker's latitude, so the map is centred on it.
		assertEquals(32.0375, map.getMapStatus().target.latitude, 1e-9);
		assertTrue(Screens.text(detail.findViewById(R.id.btextmapView)).contains("玄武区孝陵卫社区卫生服务中心"));

		// a digital clinic: its service description
		AppFlow.tap(Screens.withText(root, "数字化门诊"));
		AppFlow.idle();
		OutpatientServiceDescriptionActivity about = AppFlow.follow(detail, OutpatientServiceDescriptionActivity.class);
		assertTrue(Screens.text(AppFlow.root(about)).contains("数字化门诊提供预约接种"));

		// its notices: the 接种须知 tab shows the point's notice page
		AppFlow.tap(AppFlow.clickable(Screens.withText(root, "接种须知")));
		// The tabs fragment is found by its tag, and the notices live in its third tab's WebView.
		InoculationDetailFragment tabs = (InoculationDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("InoculationDetailFragment");
		WebView notices = tabs.thirdTabFragment.getView().findViewById(R.id.web_view);
		TestBackend.waitFor(() -> shadowOf(notices).getLastLoadedUrl() != null);
		// The notice page's URL is built on the backend's base URL with the point's code and
		// page=notice.
		assertEquals(TestBackend.get().url() + "station/stationPage?station_code=320102001&page=notice", shadowOf(notices).getLastLoadedUrl());
	}
}
