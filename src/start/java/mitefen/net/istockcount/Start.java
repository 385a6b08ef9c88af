package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The app's host: Robolectric plays the phone. The connection settings that a user saves on the
// settings screen point at the stand-in server (system properties stock.host, stock.db, stock.user,
// stock.password); the activity that the manifest names MAIN/LAUNCHER starts, and the screen it
// shows is saved as target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("CntConfig", 0).edit()
				.putString("hostName", System.getProperty("stock.host", "http://127.0.0.1:8765"))
				.putString("dbName", System.getProperty("stock.db", "istockcount"))
				.putString("dbusername", System.getProperty("stock.user", "stockuser"))
				.putString("dbPassword", System.getProperty("stock.password", "stockpass"))
				.commit();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + launcher.getName() + ", screen saved as target/screen.png");
	}
}
