/*
 * Feeds hand-built Response objects to BaseLogic.dispatchResponse with 1 as the success message
 * and 2 as the failure message, and records the Handler messages it posts. Each message is copied
 * with Message.obtain because the looper recycles the original once handleMessage returns. Each
 * case checks which id came and what obj carried.
 */
package com.veldanix.jmb.framework.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.framework.asyncquery.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** BaseLogic.dispatchResponse turns a response into the success or the failure message. */
@RunWith(RobolectricTestRunner.class)
public class BaseLogicTest {

	private final List<Message> messages = new ArrayList<>();

	private void dispatch(Response.ResponseCode code, LogicResult result) {
		BaseLogic logic = new BaseLogic() {
		};
		// The handler is on the main looper, so dispatch waits with TestBackend.waitFor, which
		// idles that looper until a message has arrived.
		logic.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
		Response response = new Response();
		response.setCode(code);
		response.setResult(result);
		// 1 and 2 are the what values the assertions read for success and failure.
		logic.dispatchResponse(response, 1, 2);
		TestBackend.waitFor(() -> !messages.isEmpty());
	}

	@Test
	public void successCarriesThePayload() {
		LogicResult result = new LogicResult();
		result.setSuccess(true);
		result.setData("payload");
		dispatch(Response.ResponseCode.Succeed, result);

		assertEquals(1, messages.get(0).what);
		assertEquals("payload", messages.get(0).obj);
	}

	@Test
	public void refusalCarriesTheServersMessage() {
		LogicResult result = new LogicResult();
		result.setSuccess(false);
		result.setMessage("验证码错误");
		// The transport succeeded but the result is refused, so the failure id carries the
		// server's message as obj.
		dispatch(Response.ResponseCode.Succeed, result);

		assertEquals(2, messages.get(0).what);
		assertEquals("验证码错误", messages.get(0).obj);
	}

	@Test
	public void transportFailureIsAnEmptyFailure() {
		// A code other than Succeed with no result gives the failure id with a null obj.
		dispatch(Response.ResponseCode.NotFound, null);

		assertEquals(2, messages.get(0).what);
		assertNull(messages.get(0).obj);
	}
}
