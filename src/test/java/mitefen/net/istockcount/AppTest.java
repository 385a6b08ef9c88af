/*
 * Sets up each screen test: the server tables are emptied and refilled through PgConnect,
 * CntConfig is pointed at that server, and every MediaPlayer source is given a fixed length. The
 * static helpers drive the screens the way a user would: they click views and then idle the main
 * looper so that posted work runs. Robolectric only records the intents an activity starts, so
 * opened and returnResult do the starting and the handing back of results themselves.
 */
package mitefen.net.istockcount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

// Runs the app's screens against the stand-in server that stubs/start serves, on data that each test puts in.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String HOST = System.getProperty("stock.host", "http://127.0.0.1:8765");
	/**
	 * The order is host, database, password, user, then an empty fifth value, which is how
	 * pgExecute takes it here. The password comes before the user, which is why index 2 goes to
	 * dbPassword and index 3 to dbusername below.
	 */
	static final List<String> DB = Arrays.asList(HOST, System.getProperty("stock.db", "istockcount"),
			System.getProperty("stock.password", "stockpass"), System.getProperty("stock.user", "stockuser"), "");

	@Before
	public void setUpServerAndDevice() throws Exception {
		// Truncating first means each test starts from the same rows whatever earlier tests wrote.
		// Branch B01 holds CH001 and CH002 (status NEW) and CH003 (OLD), and B02 holds only CH201;
		// one user is linked to each branch.
		sql("truncate tblusername, tblusernamebrn, tblcmpcode, tbllocation, tblstatususe, tblstock, tbldtllockstock, tbldtlchkstock;"
				+ "insert into tblusername values ('somchai', 'pw1234'), ('other', 'pw');"
				+ "insert into tblusernamebrn values ('somchai', 'B01'), ('other', 'B02');"
				+ "insert into tblcmpcode values ('B01', 'สาขาหนึ่ง', 'B', 'N'), ('B02', 'สาขาสอง', 'B', 'N'), ('B03', 'สาขาปิด', 'B', 'Y');"
				+ "insert into tbllocation values ('L1', 'ลานหน้า', 'N'), ('L2', 'โกดัง', 'N');"
				+ "insert into tblstatususe values ('NEW', 'รถใหม่', 'N'), ('OLD', 'รถมือสอง', 'N');"
				+ "insert into tblstock values ('CH001', 'EN001', 'WAVE', 'RED', 'B01', 'L1', 'NEW', 'กข 1'),"
				+ " ('CH002', 'EN002', 'CLICK', 'BLK', 'B01', 'L1', 'NEW', ''), ('CH003', 'EN003', 'PCX', 'WHT', 'B01', 'L1', 'OLD', ''),"
				+ " ('CH201', 'EN201', 'SCOOPY', 'BLU', 'B02', 'L1', 'NEW', '');");
		prefs("CntConfig").edit().putString("hostName", DB.get(0)).putString("dbName", DB.get(1))
				.putString("dbPassword", DB.get(2)).putString("dbusername", DB.get(3)).commit();
		// Each media source is given a 300 ms length and no preparation delay, so the sounds the
		// screens play can be prepared without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	static JSONArray sql(String sql) throws Exception {
		// The reply is parsed as a JSON array, so an error reply, which does not start with "[",
		// throws here and fails the test.
		return new JSONArray(new PgConnect().pgExecute(DB, "execute", sql));
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// the saved login of a counter who picked branch B01, location L1 and status NEW
	static void loggedIn(String count) {
		prefs("CntLogin").edit().putString("username", "somchai").putString("branchno", "B01").putString("brnmeaning", "B01 - สาขาหนึ่ง")
				.putString("locationcode", "L1").putString("locationname", "L1 - ลานหน้า").putString("statususe", "NEW")
				.putString("statusmeaning", "NEW - รถใหม่").putString("count", count).commit();
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup() takes the activity through create, start, resume and visible, the way a launch
		// does.
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling afterwards lets work the click posted to the main thread finish before the test
		// asserts.
		idle();
	}

	// the screen that the last click opened, started as the system would
	static Activity opened(Activity from) {
		// Each call takes the next recorded intent off the shadow's queue, so every opened screen
		// has to be fetched exactly once, in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity is built with the recorded intent, so it sees the same extras the
			// caller put in.
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// hands the result of a finished screen back to the screen that started it for a result
	static void returnResult(Activity from, Activity child) {
		// The child's own intent is given back as the request, and the shadow matches it to the
		// request that started the child.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static boolean dialogShown() {
		return ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		// The id must name a TextView or a subclass such as EditText or Button, or the cast fails.
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	static View item(android.widget.ListView list, int position) {
		// A fresh row view is built from the adapter each time, with no view to reuse, so it shows
		// the adapter's current data rather than what was last drawn.
		return list.getAdapter().getView(position, null, list);
	}

	// types a chassis number on the count screen and presses Enter
	static void enter(Activity count, String chassisno) {
		android.widget.EditText field = count.findViewById(R.id.chassisno);
		field.setText(chassisno);
		field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		idle();
	}

	static void idle() {
		// This runs only the tasks due on the main looper; background threads are not waited for,
		// which is why the Bluetooth helper in CountTest sleeps first.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
