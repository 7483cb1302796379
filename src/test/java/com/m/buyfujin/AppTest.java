package com.m.buyfujin;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import wcf.WcfServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a fresh service replacement for each test, and waiting on the app's work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WcfServer server;

	@Before
	public void startServer() {
		server = WcfServer.start(8731);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				// not yet
			}
		}
		fail("timed out waiting");
	}

	/** A result as a device hands it back: copied through a Parcel, not the child's own objects. */
	protected static Intent parcelled(Intent result) {
		if (result == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		result.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
