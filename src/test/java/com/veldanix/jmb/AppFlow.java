package com.veldanix.jmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veldanix.jmb.framework.database.DatabaseManager;
import com.veldanix.jmb.utils.AppConfig;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Walks the app from its start through its real screens, following the intents each screen starts. */
public final class AppFlow {

	private AppFlow() {
	}

	/**
	 * A first start of the app: Robolectric gives each test a new application, but the app's database
	 * singletons outlive it in the test JVM, so their rows are cleared as a reinstall would.
	 */
	public static void freshApp() {
		DatabaseManager database = DatabaseManager.getInstance();
		List<String> tables = new ArrayList<>();
		try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		}
		for (String table : tables) {
			database.delete(table, null, null);
		}
		AppConfig.BASE_URL = "";
		AppConfig.refreshUrls();
		AppDroid.getInstance().loadUserInfo();
	}

	/** Starts the activity that the given activity started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return activity;
	}

	/**
	 * The user taps a pushed notification: the push SDK broadcasts it to the app's registered receiver with
	 * its extra JSON; returns the screen that the app opens for it.
	 */
	public static <T extends Activity> T openPush(String extra, Class<T> expected) {
		shadowOf(AppDroid.getInstance()).clearNextStartedActivities();
		AppDroid.getInstance().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.addCategory("com.veldanix.jmb").setPackage("com.veldanix.jmb").putExtra("cn.jpush.android.EXTRA", extra));
		idle();
		Intent next = shadowOf(AppDroid.getInstance()).getNextStartedActivity();
		assertNotNull("the push opened nothing", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return activity;
	}

	/** The activity goes to the back and comes to the front again, as when the screens opened over it close. */
	public static void backToFront(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
		idle();
	}

	/** A small picture in the phone's album, which the app may read, for the album to hand back. */
	public static File albumPicture(Activity activity, String name) throws IOException {
		File picture = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return picture;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The user pulls the list that holds this view to refresh it while the server answers path with 500. */
	public static void pullWhileServerFails(View inside, String path) {
		com.veldanix.standin.BackendServer server = TestBackend.get();
		int loads = server.calls(path).size();
		server.failNext(path, 500);
		View pull = inside;
		while (!(pull instanceof com.scwang.smartrefresh.layout.SmartRefreshLayout)) {
			pull = (View) pull.getParent();
		}
		assertTrue(((com.scwang.smartrefresh.layout.SmartRefreshLayout) pull).autoRefresh());
		TestBackend.waitFor(() -> server.calls(path).size() > loads);
		TestBackend.settle();
		idleFor(1);
	}

	public static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The user taps the view, which must be usable: see {@link #usable}. */
	public static void tap(View view) {
		usable(view);
		view.performClick();
	}

	/**
	 * Checks that a user can reach the view: shown, with a size, scrolled into its window, and at the middle of its
	 * visible part no other view drawn over it (only the view, its content or what lies under it).
	 */
	public static View usable(View view) {
		assertTrue(view + " is not shown", view.isShown());
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		idle();
		assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
		Rect visible = new Rect();
		assertTrue(view + " is off its window", view.getGlobalVisibleRect(visible));
		View top = topAt(view.getRootView(), visible.centerX(), visible.centerY());
		assertTrue(view + " is covered by " + top, within(top, view) || within(view, top));
		return view;
	}

	private static boolean within(View inner, View outer) {
		while (inner != null && inner != outer) {
			inner = inner.getParent() instanceof View ? (View) inner.getParent() : null;
		}
		return inner != null;
	}

	/** The view drawn on top at a point of the window: the last-drawn visible view there that shows something. */
	private static View topAt(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
				|| x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			List<View> children = new ArrayList<>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(((ViewGroup) view).getChildAt(i));
			}
			children.sort(Comparator.comparing(View::getZ));
			for (int i = children.size() - 1; i >= 0; i--) {
				View found = topAt(children.get(i), x, y);
				if (found != null) {
					return found;
				}
			}
			return view.getBackground() != null || view.isClickable() ? view : null;
		}
		return view;
	}

	/** Clicks the list row that shows the given text. */
	public static void clickRow(Activity activity, String text) {
		TestBackend.waitFor(() -> find(root(activity), ListView.class) != null
				&& find(root(activity), ListView.class).getCount() > 0);
		clickRow(find(root(activity), ListView.class), text);
	}

	/** Clicks the row of the given list that shows the text. */
	public static void clickRow(ListView list, String text) {
		View row = Screens.withText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(usable(row));
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The nearest view around the given one that takes clicks. */
	public static View clickable(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
