/*
 * Tests the application against a local SOAP service on port 8731, using the server held in the
 * inherited field. They check that startup creates three tables and reads the device id, and that
 * GetData(4, null) replies are cached under the service's hash code. They also check that a failed
 * refresh is not cached and that post tasks leave no new "pool-" threads. The third test stops the
 * shared server and puts a new one in the same field, so later tests see the restarted service.
 */
package com.m.buyfujin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.m.buyfujin.dao.DatabaseHelper;
import com.m.buyfujin.dao.HasDao;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.M_HELPER;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import host.HostApplication;
import wcf.WcfServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CoreTest extends AppTest {

	@Test
	public void applicationStartCreatesItsTablesAndReadsTheDeviceId() {
		MfujinApplication app = MfujinApplication.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		for (String table : new String[] { "m_dian", "m_index", "m_gwc" }) {
			Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
			// moveToFirst is true only if sqlite_master lists the table, and the table name is the
			// failure message.
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		assertEquals(HostApplication.DEVICE_ID, app.getIMEI());
	}

	@Test
	public void repliesAreCachedByHashCodeUntilTheServiceChanges() {
		M_HELPER helper = M_HELPER.getInstance(MfujinApplication.getInstance());
		HasDao cache = MfujinApplication.getInstance().getHHDao();
		String first = helper.GetData(4, null);
		assertTrue(first, first.contains("买附近开业啦"));
		assertNotNull(cache.getJson("M_S_GGSPGetSYGG", null).getHas());

		// Unchanged hash code: the reply comes from the cache, not from the data method.
		cache.updateSub(first.replace("买附近开业啦", "缓存的广告"), "M_S_GGSPGetSYGG", "");
		// If cached text comes back, the data method was not called for this reply.
		assertTrue(helper.GetData(4, null).contains("缓存的广告"));

		// The service's ads change, so does the hash code: the new reply is fetched and stored.
		server.data().getJSONArray("ads").getJSONObject(0).put("GGBT", "新的广告");
		String changed = helper.GetData(4, null);
		assertTrue(changed, changed.contains("新的广告"));
		assertTrue(cache.getJson("M_S_GGSPGetSYGG", null).getJson_string().contains("新的广告"));
	}

	@Test
	public void aFailedRefreshIsNotCachedUnderTheFreshHashCode() throws Exception {
		M_HELPER helper = M_HELPER.getInstance(MfujinApplication.getInstance());
		// Records the current hash code so the stub below can answer the hash call with the same
		// value.
		final String code = helper.wcfExec("M_S_GGSP", "GetSYGGJHashCode", new String[0]);
		server.stop();
		// The hash code still answers, the data method fails.
		HttpServer half = HttpServer.create(new InetSocketAddress("127.0.0.1", 8731), 0);
		half.createContext("/", ex -> {
			// The \A delimiter reads the whole request body, and only a body containing "HashCode"
			// counts as the hash call.
			boolean hash = new java.util.Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains("HashCode");
			byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetSYGGJHashCodeResponse xmlns=\"http://tempuri.org/\"><GetSYGGJHashCodeResult>"
					+ code + "</GetSYGGJHashCodeResult></GetSYGGJHashCodeResponse></s:Body></s:Envelope>").getBytes("UTF-8");
			// Any other call gets status 500 with length -1, which sends no body.
			ex.sendResponseHeaders(hash ? 200 : 500, hash ? b.length : -1);
			if (hash)
				ex.getResponseBody().write(b);
			ex.close();
		});
		half.start();
		// With the data call failing, GetData yields null.
		assertEquals(null, helper.GetData(4, null));
		half.stop(0);
		server = WcfServer.start(8731);
		// A reply with the original ad shows the failed attempt left no cache entry that would
		// stop a fresh fetch.
		String again = helper.GetData(4, null);
		assertTrue(again, again != null && again.contains("买附近开业啦"));
	}

	@Test
	public void postTasksLeaveNoIdleThreadsBehind() {
		final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// A one-element array lets the anonymous callback update the count.
		final int[] done = { 0 };
		for (int i = 0; i < 4; i++) {
			PortTask.executePostTask(MfujinApplication.getInstance(), new PortTask.HttpCallback() {
				@Override
				public void onComplate(String jsonStr, String state, String errDesc) {
					done[0]++;
				}
			});
		}
		waitUntil(() -> done[0] == 4);
		// Each call's pool thread ends with its task.
		waitUntil(() -> {
			// Any thread absent at the start whose name begins with "pool-" keeps the wait going.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("pool-"))
					return false;
			return true;
		});
	}
}
