/*
 * Drives the date and option pickers end to end under Robolectric, once through the app's child
 * binding form and once on the picker library's demo activity. Each test starts from a fresh
 * install against the shared TestBackend and reaches its screen by taps through AppFlow. It opens
 * a picker dialog, moves its wheels with turn, and reads the result back from the field after 确定
 * or 取消. pickerRoot always takes the most recently shown dialog, so a picker must be opened just
 * before it is read.
 */
package com.veldanix.customerdatepickerviewlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.customerdatepickerviewlibrary.pickers.PickerManager;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.bind.BindSubmitActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The date and option pickers, on the child binding form and on the library's own demo screen. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerJobsTest {

	/**
	 * TestBackend.get runs once before any test and freshApp before every test, so each test
	 * begins as a first install.
	 */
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

	/** Signs in through the home tab's bind button and the account login screen. */
	private static MainPageUIActivity loggedInMainPage(String mobile) {
		// The account is added to the backend before the app starts, and the same mobile and
		// password are then typed into the login form.
		TestBackend.get().user.addAccount(mobile, "abc123");
		MainPageUIActivity main = mainPage("南京市");
		AppFlow.tap(main.findViewById(com.veldanix.jmb.R.id.tv_right));
		AppFlow.idle();
		UserLoginActivity login = AppFlow.follow(main, UserLoginActivity.class);
		AppFlow.tap(login.findViewById(com.veldanix.jmb.R.id.btn_account_login));
		UserAccountLoginActivity account = AppFlow.follow(login, UserAccountLoginActivity.class);
		((EditText) account.findViewById(com.veldanix.jmb.R.id.edt_userName)).setText(mobile);
		((EditText) account.findViewById(com.veldanix.jmb.R.id.edt_password)).setText("abc123");
		((android.widget.CheckBox) account.findViewById(com.veldanix.jmb.R.id.cb_agree_app_privacy)).setChecked(true);
		AppFlow.tap(account.findViewById(com.veldanix.jmb.R.id.btn_login));
		// The login screen finishing marks the end of sign-in; the main page, which stays beneath
		// it, is returned.
		TestBackend.waitFor(account::isFinishing);
		return main;
	}

	/** Turns a wheel as a finger would: its value and the change it reports. */
	public static void turn(NumberPicker wheel, int value) {
		// setValue alone does not call the change listener, so the listener is read by reflection
		// and called with the old and new values, as a finger scroll would do.
		int old = wheel.getValue();
		wheel.setValue(value);
		NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
		listener.onValueChange(wheel, old, value);
	}

	public static View pickerRoot() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test when the latest dialog is already closed, so every read is of an open
		// picker.
		assertTrue(dialog.isShowing());
		return Screens.root(dialog);
	}

	@Test
	public void birthdayPickerOnTheBindFormGivesTheChosenDateAndRefusesTheFuture() {
		MainPageUIActivity main = loggedInMainPage("13900000031");
		AppFlow.tap(main.findViewById(com.veldanix.jmb.R.id.tv_right));
		AppFlow.idle();
		NewBindActivity bind = AppFlow.follow(main, NewBindActivity.class);
		AppFlow.tap(bind.findViewById(com.veldanix.jmb.R.id.rl_phone_bind_layout));
		BindSubmitActivity form = AppFlow.follow(bind, BindSubmitActivity.class);
		// The loading view is gone once the relations are in.
		RecyclerView relations = form.findViewById(com.veldanix.jmb.R.id.recycler_relation);
		// The relation list arrives from the backend, so the test waits until it has items before
		// checking that the loading view is hidden.
		TestBackend.waitFor(() -> relations.getAdapter().getItemCount() > 0);
		AppFlow.idle();
		assertFalse(form.findViewById(com.veldanix.jmb.R.id.loading_view).isShown());
		EditText birthday = form.findViewById(com.veldanix.jmb.R.id.ed_birthday);

		// The picker opens on the field's date; the year wheel moves it, 确定 hands it to the form.
		birthday.setText("2020-03-05");
		AppFlow.tap(birthday);
		AppFlow.idle();
		View picker = pickerRoot();
		// The year wheel counts from 1930 here, so value 2021 - 1930 = 91 selects 2021 while the
		// month and day stay 03-05.
		turn(picker.findViewById(R.id.year), 2021 - 1930);
		// startsWith is used because the date label may carry more text after the date.
		assertTrue(((TextView) picker.findViewById(R.id.tv_date)).getText().toString().startsWith("2021-03-05"));
		AppFlow.tap(Screens.withText(picker, "确定"));
		AppFlow.idle();
		assertEquals("2021-03-05", birthday.getText().toString());

		// A birthday after today is out of the picker's range: it stops at today.
		birthday.setText("2099-05-01");
		AppFlow.tap(birthday);
		AppFlow.idle();
		AppFlow.tap(Screens.withText(pickerRoot(), "确定"));
		AppFlow.idle();
		// Today's date in yyyy-MM-dd is computed when the assertion runs, matching the day the
		// picker's range ends on.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), birthday.getText().toString());
	}

	/**
	 * The library's demo screen, started on its own (README): prints its visible text and saves its picture to
	 * target/datepicker-demo.png; a pick sets a field and 取消 leaves it.
	 */
	@Test
	public void demoScreenShowsItsPickers() throws Exception {
		// setup drives the activity through create, start and resume, so its views are laid out
		// before their text and picture are taken.
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = AppFlow.root(demo);
		System.out.println("---- date picker demo ----\n" + Screens.text(screen) + "--------------------------");
		Screens.save(screen, new File("target/datepicker-demo.png"));

		// The gender wheel opens on its first option.
		TextView gender = demo.findViewById(R.id.main_tv_gender);
		AppFlow.tap(Screens.withText(screen, "选择性别"));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(pickerRoot(), "确定"));
		AppFlow.idle();
		// 女 is the value set when 确定 is pressed without turning the gender wheel.
		assertEquals("女", gender.getText().toString());

		// The location wheels, once their data file is read: a province, then one of its cities.
		PickerManager manager = ReflectionHelpers.getField(ReflectionHelpers.getField(demo, "presenter"), "pickerManager");
		// PickerManager reads the location data on loadThread; waiting for that thread to end
		// makes sure the wheels have data before the dialog opens.
		TestBackend.waitFor(() -> !((Thread) ReflectionHelpers.getField(manager, "loadThread")).isAlive());
		AppFlow.idle();
		TextView location = demo.findViewById(R.id.main_tv_location);
		AppFlow.tap(Screens.withText(screen, "选择地点"));
		AppFlow.idle();
		View picker = pickerRoot();
		// Index 1 on the first wheel and index 2 on the second give 江苏省 and 无锡市, and the field
		// joins the two names with a tab.
		turn(picker.findViewById(R.id.options1), 1);
		turn(picker.findViewById(R.id.options2), 2);
		AppFlow.tap(Screens.withText(picker, "确定"));
		AppFlow.idle();
		assertEquals("江苏省\t无锡市", location.getText().toString());

		// 取消 closes the picker and leaves its field.
		for (String button : new String[]{"选择性别", "选择地点"}) {
			AppFlow.tap(Screens.withText(screen, button));
			AppFlow.idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			AppFlow.tap(Screens.withText(Screens.root(dialog), "取消"));
			AppFlow.idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals("女", gender.getText().toString());
		assertEquals("江苏省\t无锡市", location.getText().toString());
	}
}
