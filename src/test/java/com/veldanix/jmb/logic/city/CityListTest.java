/*
 * Loads the city list through CityLogic from BackendServer and checks the entry stored for 3205:
 * its name, and an access address equal to the server's own URL. The first message's what must be
 * 2098, the value this test expects when the load completes; the stored city is then read from
 * CityManager.
 */
package com.veldanix.jmb.logic.city;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The city list comes from the backend stand-in into CityManager. */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Test
	public void cityListIsSavedWithEachCitysAddress() {
		List<Message> messages = new ArrayList<>();
		CityLogic logic = new CityLogic();
		logic.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
		logic.loadSupervisor("");
		// The answer comes on a background thread and is posted to the main looper, so the wait
		// idles that looper until the handler has recorded a message.
		TestBackend.waitFor(() -> !messages.isEmpty());

		assertEquals(2098, messages.get(0).what);
		CityInfo city = CityManager.getInstance().getCityByCode("3205");
		assertEquals("苏州市", city.getCityName());
		// Each city's address is the server's URL, so requests rerouted by city reach the same
		// server.
		assertEquals(TestBackend.get().url(), city.getAccessIp());
	}
}
