// Stand-in for the device that hosts the app under Robolectric: it gives the phone its device id,
// permissions and position, and clears what the previous run left in the process, then starts the
// app's own MfujinApplication.
package host;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.dao.DatabaseHelper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends MfujinApplication {

	public static final String DEVICE_ID = "860000000000001";

	/** The device's position: next to the seed's shops. */
	public static double lon = 116.404, lat = 39.915;

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		setPosition(lon, lat);
		resetStatic(DatabaseHelper.class, "instance", null);
		MfujinApplication.local = false;
		MfujinApplication.yes_ye = true;
		super.onCreate();
	}

	/** Moves the device: the next location request gets this fix. */
	public void setPosition(double lon, double lat) {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	static void resetStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
