package com.veldanix.jmb.ui.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The children part's jobs: binding a child by its vaccination record, authenticating its guardian. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenJobsTest {

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		// the user is in 南京: the location stand-in reads this setting
		System.setProperty("jmb.location", "32.0370,118.8630");
	}

	@After
	public void noLocation() {
		System.clearProperty("jmb.location");
	}

	private static MainPageUIActivity loggedIn(String phone) {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserJobsTest.login(main, phone, "abc12345");
		main.findViewById(R.id.tv_main_tab_home).performClick();
		AppFlow.idle();
		return main;
	}

	/** From the home tab's 绑定 button to the bind form for a record number (接种证编号). */
	private static BindSubmitActivity openRecordBind(MainPageUIActivity main) {
		main.bindFragment.getView().findViewById(R.id.tv_right).performClick();
		AppFlow.idle();
		NewBindActivity choose = AppFlow.follow(main, NewBindActivity.class);
		choose.findViewById(R.id.rl_bar_code_bind_layout).performClick();
		AppFlow.idle();
		return AppFlow.follow(choose, BindSubmitActivity.class);
	}

	private static void fill(BindSubmitActivity bind, String name, String code, String birth) {
		((EditText) bind.findViewById(R.id.ed_name)).setText(name);
		((EditText) bind.findViewById(R.id.ed_child_code)).setText(code);
		((EditText) bind.findViewById(R.id.ed_birthday)).setText(birth);
	}

	private static void pickRelation(BindSubmitActivity bind, String relation) {
		RecyclerView relations = bind.findViewById(R.id.recycler_relation);
		TestBackend.waitFor(() -> relations.getAdapter() != null && relations.getAdapter().getItemCount() > 0);
		relations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		relations.layout(0, 0, 1080, relations.getMeasuredHeight());
		View row = Screens.withText(relations, relation);
		row.performClick();
		AppFlow.idle();
	}

	@Test
	public void bindAChildByItsVaccinationRecord() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13900000071");
		UserBackend.Account account = server.user.findByMobile("13900000071");
		BindSubmitActivity bind = openRecordBind(main);

		// an empty field stops the search with the form's message
		int searches = server.calls("person/personSearch").size();
		fill(bind, "王小明", "", "2023-03-15");
		pickRelation(bind, "母亲");
		bind.findViewById(R.id.tv_submit).performClick();
		AppFlow.idle();
		assertEquals(bind.getString(R.string.bind_bar_code_required_text), ShadowToast.getTextOfLatestToast());
		assertEquals(searches, server.calls("person/personSearch").size());

		fill(bind, "王小明", "3201020012023000101", "2023-03-15");
		bind.findViewById(R.id.tv_submit).performClick();
		TestBackend.waitFor(() -> bind.isFinishing());

		BackendServer.Call search = server.calls("person/personSearch").get(searches);
		assertEquals("王小明", search.params.get("name"));
		assertEquals("2023-03-15", search.params.get("birth"));
		List<JSONObject> bound = server.home.bindersOf(account.userId, "3201");
		assertEquals(1, bound.size());
		assertEquals("3201020012023000101", bound.get(0).optString("personCode"));
		assertEquals("母亲", bound.get(0).optString("relationshipName"));

		main.findViewById(R.id.tv_main_tab_mine).performClick();
		AppFlow.idle();
		main.findViewById(R.id.tv_main_tab_home).performClick();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("王小明"));
	}
	@Test
	public void authenticateTheGuardianOfABoundChild() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13900000073");
		UserBackend.Account account = server.user.findByMobile("13900000073");
		BindSubmitActivity bind = openRecordBind(main);
		// the account is not the guardian the record names, so the bind asks for authentication
		fill(bind, "李朵朵", "3201040012024000202", "2024-06-01");
		pickRelation(bind, "父亲");
		int binds = server.calls("person/personBind").size();
		int auths = server.calls("user/submitAuthenticate").size();
		bind.findViewById(R.id.tv_submit).performClick();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		assertEquals(binds + 1, server.calls("person/personBind").size());
		assertEquals("0", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		AppFlow.idle();
		ChildrenAuthenticateActivity auth = AppFlow.follow(bind, ChildrenAuthenticateActivity.class);

		// an empty phone shows the form's message; a phone the record does not hold is refused
		((EditText) auth.findViewById(R.id.tv_name)).setText("李华");
		auth.findViewById(R.id.btn_confirm).performClick();
		AppFlow.idle();
		assertEquals(auth.getString(R.string.authenticate_phone_null_tip), ShadowToast.getTextOfLatestToast());
		((EditText) auth.findViewById(R.id.tv_phone)).setText("13900000098");
		AppFlow.idleFor(1); // the screen ignores a second tap within half a second
		auth.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(() -> server.calls("user/submitAuthenticate").size() == auths + 1);
		AppFlow.idleFor(1);
		assertEquals("0", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		assertTrue(shadowOf(auth).peekNextStartedActivity() == null);

		((EditText) auth.findViewById(R.id.tv_phone)).setText("13900000099");
		AppFlow.idleFor(1);
		auth.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(() -> server.calls("user/submitAuthenticate").size() == auths + 2 && shadowOf(auth).peekNextStartedActivity() != null);
		assertEquals("2", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		assertEquals(NewBindActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
	}
}
