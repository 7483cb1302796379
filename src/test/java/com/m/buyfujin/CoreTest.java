package com.m.buyfujin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.m.buyfujin.dao.DatabaseHelper;
import com.m.buyfujin.dao.HasDao;
import com.m.buyfujin.utils.M_HELPER;

import org.junit.Test;

import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CoreTest extends AppTest {

	@Test
	public void J0_applicationStartCreatesItsTablesAndReadsTheDeviceId() {
		MfujinApplication app = MfujinApplication.getInstance();
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
		for (String table : new String[] { "m_dian", "m_index", "m_gwc" }) {
			Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		assertEquals(HostApplication.DEVICE_ID, app.getIMEI());
	}

	@Test
	public void J28_repliesAreCachedByHashCodeUntilTheServiceChanges() {
		M_HELPER helper = M_HELPER.getInstance(MfujinApplication.getInstance());
		HasDao cache = MfujinApplication.getInstance().getHHDao();
		String first = helper.GetData(4, null);
		assertTrue(first, first.contains("买附近开业啦"));
		assertNotNull(cache.getJson("M_S_GGSPGetSYGG", null).getHas());

		// Unchanged hash code: the reply comes from the cache, not from the data method.
		cache.updateSub(first.replace("买附近开业啦", "缓存的广告"), "M_S_GGSPGetSYGG", "");
		assertTrue(helper.GetData(4, null).contains("缓存的广告"));

		// The service's ads change, so does the hash code: the new reply is fetched and stored.
		server.data().getJSONArray("ads").getJSONObject(0).put("GGBT", "新的广告");
		String changed = helper.GetData(4, null);
		assertTrue(changed, changed.contains("新的广告"));
		assertTrue(cache.getJson("M_S_GGSPGetSYGG", null).getJson_string().contains("新的广告"));
	}
}
