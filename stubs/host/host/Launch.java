// The start: runs the app as its host does (not a test; it asserts nothing). It starts the service
// replacement on the loopback port, gives the device its id, network and position, opens the
// manifest's launcher activity, waits until the home screen has loaded, prints its visible texts
// and writes target/screen.png.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m.buyfujin.R;
import com.m.buyfujin.activity.FirstWelcome;
import com.m.buyfujin.activity.M_SY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import wcf.WcfServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		WcfServer server = WcfServer.start(8731);
		try {
			Activity home = Robolectric.buildActivity(M_SY.class).setup().get();
			ShadowActivity shadow = shadowOf(home);
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadow.peekNextStartedActivityForResult() == null ? null
						: shadow.peekNextStartedActivityForResult().intent;
				if (next != null && FirstWelcome.class.getName().equals(next.getComponent().getClassName())) {
					// The first-run welcome: the user leaves it with back.
					shadow.getNextStartedActivityForResult();
					Activity welcome = Robolectric.buildActivity(FirstWelcome.class, next).setup().get();
					welcome.onBackPressed();
					shadow.receiveResult(next, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
				}
				View center = home.findViewById(R.id.center_rl);
				View welcomeImage = home.findViewById(R.id.welcome_iv);
				if (center != null && center.getVisibility() == View.VISIBLE
						&& (welcomeImage == null || welcomeImage.getVisibility() != View.VISIBLE)) {
					break;
				}
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();
			View root = home.getWindow().getDecorView();
			System.out.println("---- " + home.getClass().getSimpleName() + " ----");
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: target/screen.png");
		} finally {
			server.stop();
		}
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
