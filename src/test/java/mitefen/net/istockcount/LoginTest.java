/*
 * Tests the login screen Mainlogin and the settings screen Config. A login checks the password
 * against the server rows and saves only the user name. The settings screen refuses to save with
 * an empty host and can fill its fields from a licence number looked up on a second database.
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;

public class LoginTest extends AppTest {

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	@Test
	public void logInChecksThePasswordAndShowsTheName() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_login);
		Activity login = opened(home);
		type(login, R.id.userName, "somchai");
		type(login, R.id.passWord, "wrong");
		// A wrong password gives a toast and leaves the login screen open.
		click(login, R.id.cmd_ok);
		assertEquals("รหัสไม่ถูกต้อง ", toast());
		assertFalse(login.isFinishing());

		type(login, R.id.passWord, "pw1234");
		click(login, R.id.cmd_ok);
		assertTrue(login.isFinishing());
		returnResult(home, login);
		assertEquals("somchai", prefs("CntLogin").getString("username", ""));
		// The password is never written to CntLogin.
		assertFalse(prefs("CntLogin").contains("passwords"));
		assertEquals("ผู้ตรวจนับ : somchai", text(home, R.id.username));
	}

	@Test
	public void logInIsRefusedWhileACountIsOpen() {
		loggedIn("R");
		MainActivity home = start(MainActivity.class);
		// Login is refused with the flag at "R" as well as at "Y", and no screen is started.
		click(home, R.id.cmd_login);
		assertEquals("มีการตรวจนับ อยู่ ... ", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void logOutFromTheLoginScreenClearsTheName() {
		loggedIn("N");
		Activity login = start(Mainlogin.class);
		click(login, R.id.cmd_logout);
		confirm();
		assertEquals("", prefs("CntLogin").getString("username", "-"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void settingsAreSavedButNotWithAnEmptyHost() {
		Activity login = start(Mainlogin.class);
		click(login, R.id.cmd_config);
		Activity config = opened(login);
		// Each of the eight fields is checked empty after the download, so the following OK meets
		// an empty host.
		click(config, R.id.cmd_download);
		for (int id : new int[] {R.id.hostName, R.id.dbName, R.id.dbusername, R.id.dbPassword, R.id.dbSource, R.id.dbLicenseno, R.id.dbbluetooth, R.id.from_mobileno}) {
			assertEquals("", text(config, id));
		}
		click(config, R.id.cmd_ok);
		assertEquals("ทุกรายการเป็นค่าว่างไม่ได้ ..", toast());
		assertFalse(config.isFinishing());

		// The database name stays empty here and the save still goes through, so only the empty
		// host is refused.
		type(config, R.id.hostName, "http://stock.example");
		type(config, R.id.dbusername, "u");
		type(config, R.id.dbPassword, "p");
		type(config, R.id.dbbluetooth, "00:11:22:33:44:55");
		type(config, R.id.from_mobileno, "0812345678");
		click(config, R.id.cmd_ok);
		assertTrue(config.isFinishing());
		assertEquals(Arrays.asList("http://stock.example", "u", "p", "00:11:22:33:44:55", "0812345678"), Arrays.asList(
				prefs("CntConfig").getString("hostName", ""), prefs("CntConfig").getString("dbusername", ""),
				prefs("CntConfig").getString("dbPassword", ""), prefs("CntConfig").getString("dbbluetoothno", ""),
				prefs("CntConfig").getString("from_mobileno", "")));
	}

	@Test
	public void loadFetchesTheSettingsOfALicenceNumber() throws Exception {
		// The licence table is filled through a separate five-value connection list in the same
		// order as DB, naming another database.
		new PgConnect().pgExecute(Arrays.asList(HOST, "MotorDemo", "YOUR_DB_PASSWORD", "YOUR_DB_USERNAME", "FREES"), "execute",
				"delete from tblloadconfig; insert into tblloadconfig values ('LIC1', 'http://127.0.0.1:8765', 'istockcount', 'stockuser', 'stockpass', 'SRC', 'AA:BB:CC:DD:EE:FF');");
		// loadconfigHost tells the settings screen where to look licence numbers up.
		prefs("CntConfig").edit().putString("loadconfigHost", HOST).commit();
		Activity config = start(Config.class);
		type(config, R.id.dbLicenseno, "NOSUCH");
		click(config, R.id.cmd_loadconfig);
		// An unknown licence number changes nothing: the user field still shows the saved user and
		// the source stays empty.
		assertEquals(DB.get(3), text(config, R.id.dbusername));
		assertEquals("", text(config, R.id.dbSource));

		type(config, R.id.dbLicenseno, "LIC1");
		click(config, R.id.cmd_loadconfig);
		// A known number fills six fields, including the Bluetooth address.
		assertEquals(Arrays.asList("http://127.0.0.1:8765", "istockcount", "stockuser", "stockpass", "SRC", "AA:BB:CC:DD:EE:FF"),
				Arrays.asList(text(config, R.id.hostName), text(config, R.id.dbName), text(config, R.id.dbusername),
						text(config, R.id.dbPassword), text(config, R.id.dbSource), text(config, R.id.dbbluetooth)));
	}
}
