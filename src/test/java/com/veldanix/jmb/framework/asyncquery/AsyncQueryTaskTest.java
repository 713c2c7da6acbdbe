/*
 * Tests AsyncQueryTask against the backend server. Each test registers a handler for a path and
 * queues failure status codes for its next calls. It then sends a request and checks both the
 * calls the server recorded and the Response the listener received. The send helpers put a "url"
 * entry in the params map, wrap it in a JsonResponseParser with a retry count, and block until the
 * listener has stored an answer. The 404 tests set the selected city code, which decides whether a
 * city/list reload and resend happen.
 */
package com.veldanix.jmb.framework.asyncquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultRequest;
import com.veldanix.jmb.logic.request.JsonResponseParser;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.standin.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/** AsyncQueryTask against the backend stand-in: its retries and its re-route through the city list. */
@RunWith(RobolectricTestRunner.class)
public class AsyncQueryTaskTest {

	/**
	 * Written by the listener; JUnit builds a new instance for every test, so answer starts null
	 * and a non-null value marks the delivery.
	 */
	private int answeredId;
	private Response answer;

	@BeforeClass
	public static void backend() {
		// Gets the backend once before the first test; each test then fetches it again through
		// get().
		TestBackend.get();
	}

	private void send(String path, int retryCount, int requestId) {
		ContentValues values = new ContentValues();
		values.put("child_code", "C001");
		HashMap<String, Object> params = new HashMap<>();
		// The child code travels in the URL query, unlike the params_contentvalues form used in
		// the test that expects no retry.
		params.put("url", StringUtils.appendParams(path, values));
		send(params, retryCount, requestId);
	}

	private void send(HashMap<String, Object> params, int retryCount, int requestId) {
		// An empty anonymous subclass, so the parsing is whatever JsonResponseParser itself does.
		JsonResponseParser<Object> task = new JsonResponseParser<Object>() {
		};
		task.setRetryCount(retryCount);
		send(task, params, requestId);
	}

	private void send(AsyncQueryTask<?> task, HashMap<String, Object> params, int requestId) {
		task.send(new AsyncQueryListener() {
			@Override
			public void onResult(int id, Response response) {
				answeredId = id;
				answer = response;
			}
		}, null, requestId, params);
		// Blocks until the listener has stored a response; requestId lets the tests check that the
		// id comes back unchanged.
		TestBackend.waitFor(() -> answer != null);
	}

	@Test
	public void failedRequestsAreRetriedWhileTheCountIsNegative() {
		BackendServer server = TestBackend.get();
		server.on("test/retry", p -> BackendServer.ok(p.get("child_code")));
		// Two queued 500s with a retry count of -2 are expected to give three calls, two failures
		// and then the success, so a count of -n allows n retries.
		server.failNext("test/retry", 500, 500);
		send(server.url() + "Encryption/test/retry", -2, 7);

		assertEquals(3, server.calls("test/retry").size());
		assertEquals(Response.ResponseCode.Succeed, answer.getCode());
		// The third call still carries child_code, so the resend keeps the URL's parameters.
		assertEquals("C001", server.calls("test/retry").get(2).params.get("child_code"));
		assertTrue(((LogicResult) answer.getResult()).isSuccess());
	}

	@Test
	public void aRetryThatCannotBeRebuiltDeliversTheFailure() {
		BackendServer server = TestBackend.get();
		server.on("test/plain", p -> BackendServer.ok(p.get("child_code")));
		server.failNext("test/plain", 500);
		ContentValues values = new ContentValues();
		values.put("child_code", "C001");
		HashMap<String, Object> params = new HashMap<>();
		params.put("url", server.url() + "Encryption/test/plain");
		params.put("params_contentvalues", values);
		// With the body held as ContentValues, a single call is expected and the failure is
		// delivered with id 11.
		send(params, -1, 11);

		assertEquals(1, server.calls("test/plain").size());
		assertEquals(11, answeredId);
		assertTrue(answer.getCode() != Response.ResponseCode.Succeed);
	}

	@Test
	public void withoutRetriesTheFailureIsDelivered() {
		BackendServer server = TestBackend.get();
		server.on("test/once", p -> BackendServer.ok(null));
		server.failNext("test/once", 500);
		send(server.url() + "Encryption/test/once", 0, 8);

		assertEquals(1, server.calls("test/once").size());
		assertEquals(8, answeredId);
		assertTrue(answer.getCode() != Response.ResponseCode.Succeed);
	}

	@Test
	public void aCachedAnswerThatNeedsNoRequestIsDeliveredOnce() throws InterruptedException {
		Response cached = new Response();
		cached.setCode(Response.ResponseCode.Succeed);
		cached.setResult(new LogicResult());
		AtomicBoolean read = new AtomicBoolean();
		// The cached response and a false shouldRequest are expected to give exactly one delivery
		// of that same object, with no network call.
		AsyncQueryTask<Object> task = new AsyncQueryTask<Object>() {
			@Override
			protected Response getCachedResponse() {
				return cached;
			}

			@Override
			protected boolean shouldRequest() {
				read.set(true);
				return false;
			}
		};
		List<Response> answers = new ArrayList<>();
		task.execute(new AsyncQueryListener() {
			@Override
			public void onResult(int id, Response response) {
				answers.add(response);
			}
		}, null, 12, new HashMap<>(), true);
		// The main looper runs only once the background work is done, as on a busy main thread.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTaskX.THREAD_POOL_EXECUTOR;
		// Polls for at most 1000 × 10 ms = 10 s, until shouldRequest has been read and no pool
		// thread is active, and only then idles the main looper.
		for (int i = 0; i < 1000 && (!read.get() || pool.getActiveCount() > 0); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, answers.size());
		assertSame(cached, answers.get(0));
	}

	@Test
	public void notFoundReloadsTheCityAndResendsToItsAddress() {
		BackendServer server = TestBackend.get();
		server.on("test/route", p -> BackendServer.ok(p.get("child_code")));
		server.failNext("test/route", 404);
		// A selected city code lets a 404 trigger the city/list reload.
		SharedPrefsDbUtil.getInstance().setSelectedCityCode("3202");
		int cityCalls = server.calls("city/list").size();

		// The "stale/" segment stands for an outdated base address; the resend at 482 goes to the
		// path without it.
		send(server.url() + "stale/Encryption/test/route", 0, 9);

		assertEquals(cityCalls + 1, server.calls("city/list").size());
		assertEquals("3202", server.calls("city/list").get(cityCalls).params.get("city"));
		assertEquals(2, server.calls("test/route").size());
		assertEquals("/Encryption/test/route", server.calls("test/route").get(1).fullPath);
		assertEquals(9, answeredId);
		assertEquals(Response.ResponseCode.Succeed, answer.getCode());
		// The reload sets BASE_URL to the server's address from the city list.
		assertEquals(server.url(), AppConfig.BASE_URL);
	}

	@Test
	public void notFoundResendsAnAdultRequestToo() {
		BackendServer server = TestBackend.get();
		server.on("test/adult", p -> BackendServer.ok(p.get("child_code")));
		server.failNext("test/adult", 404);
		SharedPrefsDbUtil.getInstance().setSelectedCityCode("3202");
		ContentValues values = new ContentValues();
		values.put("child_code", "C001");
		HashMap<String, Object> params = new HashMap<>();
		params.put("url", StringUtils.appendParams(server.url() + "stale/Encryption/test/adult", values));

		// The same re-route is expected for an AdultRequest task.
		send(new AdultRequest(), params, 13);

		assertEquals(2, server.calls("test/adult").size());
		assertEquals("/Encryption/test/adult", server.calls("test/adult").get(1).fullPath);
		assertEquals(13, answeredId);
		assertEquals(Response.ResponseCode.Succeed, answer.getCode());
	}

	@Test
	public void notFoundWithoutASelectedCityIsDelivered() {
		BackendServer server = TestBackend.get();
		server.failNext("test/nocity", 404);
		// With no city selected, a 404 causes no city/list call and is delivered as NotFound.
		SharedPrefsDbUtil.getInstance().setSelectedCityCode(null);
		int cityCalls = server.calls("city/list").size();

		send(server.url() + "Encryption/test/nocity", 0, 10);

		assertEquals(cityCalls, server.calls("city/list").size());
		assertEquals(Response.ResponseCode.NotFound, answer.getCode());
	}
}
