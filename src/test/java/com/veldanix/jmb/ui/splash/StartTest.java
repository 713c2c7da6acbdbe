/*
 * Checks the launcher activity's first moments under Robolectric: the agreement dialog on a fresh
 * install, the refusing signature check after "同意", and the basic-mode route to the guide pages
 * after "不同意". launch() is the shared entry point that StartJobsTest also uses, and each test
 * starts from AppFlow.freshApp() so the agreement is shown again.
 */
package com.veldanix.jmb.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The app's start: the launcher activity of the manifest, with the backend stand-in running. Run alone
 * (README), it prints the first screen's visible text and saves its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	/**
	 * Builds SplashActivity with the package manager's launcher intent, runs it through setup()
	 * (create, start, resume, visible), then idles the main looper so posted work such as showing
	 * the agreement dialog has run before the caller looks for it.
	 */
	static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	@Test
	public void firstStartShowsTheAgreement() throws Exception {
		launch();
		Dialog agreement = ShadowDialog.getLatestDialog();
		View screen = Screens.root(agreement);
		String text = Screens.text(screen);
		// The text is printed and the picture saved before the asserts, so both are produced even
		// when an assert fails.
		System.out.println("---- first screen ----\n" + text + "----------------------");
		Screens.save(screen, new File("target/start-screen.png"));

		assertTrue(agreement.isShowing());
		// Any text containing "不同意" also contains "同意", so the second check is the stricter one.
		assertTrue(text.contains("同意"));
		assertTrue(text.contains("不同意"));
	}

	@Test
	public void agreeingRunsTheSignatureCheckWhichRefusesHere() {
		launch();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "同意"));
		shadowOf(Looper.getMainLooper()).idle();

		// The exit dialog has replaced the agreement as the latest dialog.
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// The error title's container must have a background, so the dialog's layout is checked as
		// well as its text.
		assertNotNull(((View) exit.findViewById(R.id.tv_error_title).getParent()).getBackground());
		assertTrue(Screens.text(Screens.root(exit)).contains("签名证书非法"));
	}

	@Test
	public void decliningGoesOnToTheGuidePagesInBasicMode() {
		Activity splash = launch();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "不同意"));
		// Four seconds of looper time let the delayed move to the guide pages happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(NavigateActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself after starting NavigateActivity, and isInitialized stays
		// false because the signature check never ran.
		assertTrue(splash.isFinishing());
		assertFalse(AppDroid.getInstance().isInitialized);
	}
}
