/*
 * Holds one BackendServer for the whole test JVM and waits that keep the main looper running while
 * requests work on background threads. get starts the server lazily and publishes its address.
 * waitFor polls a condition about every 10 ms and fails after 10 seconds. settle waits until the
 * AsyncTaskX pool has no running or queued task.
 */
package com.veldanix.jmb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldanix.jmb.framework.asyncquery.AsyncTaskX;
import com.veldanix.standin.BackendServer;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The backend stand-in shared by the tests, and a wait that runs the main looper meanwhile. */
public final class TestBackend {

	/**
	 * Shared by every test class in the JVM and set only once, under the class lock in get.
	 */
	private static BackendServer server;

	private TestBackend() {
	}

	/** Starts the stand-in once and points the app at it through the "jmb.server" setting. */
	public static synchronized BackendServer get() {
		if (server == null) {
			try {
				// A failure to start becomes unchecked, so a @BeforeClass method can call this
				// without declaring exceptions.
				server = BackendServer.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("jmb.server", server.url());
		}
		return server;
	}

	/** Runs the main looper until the condition holds; background requests post their answers to it. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// idle delivers the answers the background threads have posted, and the short sleep gives
		// those threads time before the next check. fail throws, so a timeout ends the loop there.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the main looper until no request is left in flight: an answer that comes after a test would reach the next one. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTaskX.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}
}
