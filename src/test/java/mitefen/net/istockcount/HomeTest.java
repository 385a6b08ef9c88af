/*
 * Tests the home screen MainActivity. Its header lines come from the saved CntLogin values. Each
 * button first checks the login, the picked choices and the saved count flag, which these tests
 * set to N before a round, Y while it runs and R once it is finished. Only then does it show a
 * confirm dialog, call the server and open the next screen.
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void opensWithTheSavedLogin() {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		assertEquals("ผู้ตรวจนับ : somchai", text(home, R.id.username));
		assertEquals("สาขา : B01 - สาขาหนึ่ง", text(home, R.id.branchno));
		assertEquals("ที่เก็บ : L1 - ลานหน้า", text(home, R.id.location));
		assertEquals("สถานะรถ : NEW - รถใหม่", text(home, R.id.statususe));
	}

	@Test
	public void startingACountLocksTheStockAndOpensTheCountScreen() throws Exception {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_count);
		// Starting a count needs the dialog to be confirmed before anything is locked.
		confirm();
		// Only CH001 and CH002 are locked: CH003 has status OLD, not the picked NEW, and CH201
		// belongs to B02.
		assertEquals("[{\"chassisno\":\"CH001\"},{\"chassisno\":\"CH002\"}]",
				sql("select chassisno from tbldtllockstock where iduser = 'somchai' and branchno = 'B01' and locationcode = 'L1' order by 1").toString());
		assertEquals("Y", prefs("CntLogin").getString("count", ""));
		assertTrue(opened(home) instanceof Maincountstock);

		// No confirm follows here, because with the flag at "Y" the button opens the count screen
		// straight away.
		click(home, R.id.cmd_count); // the open count is reopened, with no new lock
		assertTrue(opened(home) instanceof Maincountstock);
	}

	@Test
	public void aCountNeedsABranch() throws Exception {
		loggedIn("N");
		prefs("CntLogin").edit().putString("branchno", "").commit();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_count);
		// The check for a picked branch comes before the dialog, so no dialog is shown and nothing
		// is locked.
		assertEquals("กรุณา กรอกข้อมูลให้ครบถ้วน ... ", toast());
		assertFalse(dialogShown());
		assertEquals(0, sql("select * from tbldtllockstock").length());
	}

	@Test
	public void aServerThatDoesNotAnswerIsShown() {
		loggedIn("N");
		// The host is moved to a port where nothing answers, so the server call fails.
		prefs("CntConfig").edit().putString("hostName", "http://127.0.0.1:9").commit();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_count);
		confirm();
		assertTrue(String.valueOf(toast()).startsWith("System Error : "));
		// After the failure the flag stays at "N", so no round counts as started.
		assertEquals("N", prefs("CntLogin").getString("count", ""));
	}

	@Test
	public void cancelUnlocksTheStock() throws Exception {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_count);
		confirm();
		// Cancel needs its own confirmation. It deletes the user's lock rows and puts the flag
		// back to "N".
		click(home, R.id.cmd_cancel);
		confirm();
		assertEquals(0, sql("select * from tbldtllockstock where iduser = 'somchai'").length());
		assertEquals("N", prefs("CntLogin").getString("count", ""));
	}

	@Test
	public void endingIsRefusedWhileACountRuns() {
		loggedIn("Y");
		MainActivity home = start(MainActivity.class);
		// While a round runs, ending is refused by a toast and no dialog opens.
		click(home, R.id.cmd_finish);
		assertEquals("มีการตรวจนับ อยู่ ... ", toast());
		assertFalse(dialogShown());
	}

	@Test
	public void endingAFinishedCountClearsTheChoices() {
		loggedIn("R");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_finish);
		confirm();
		// The "-" defaults show that the keys are stored as empty strings rather than removed.
		assertEquals("", prefs("CntLogin").getString("branchno", "-"));
		assertEquals("", prefs("CntLogin").getString("locationcode", "-"));
		assertEquals("", prefs("CntLogin").getString("statususe", "-"));
		assertEquals("N", prefs("CntLogin").getString("count", ""));
		assertEquals("สาขา : ", text(home, R.id.branchno));
		click(home, R.id.cmd_count); // a new count needs the choices again
		assertEquals("กรุณา กรอกข้อมูลให้ครบถ้วน ... ", toast());
	}

	@Test
	public void recountMarksTheSecondRound() throws Exception {
		loggedIn("R");
		// The recount works on an existing lock, so a round is started on the server first.
		sql("select sp_chkstock_str('somchai', 'B01', 'L1', 'E', 'NEW')");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_recount);
		confirm();
		Maincountstock count = (Maincountstock) opened(home);
		enter(count, "CH002");
		// A recount tick goes into countyesnoii and leaves the first-round countyesno at "N".
		assertEquals("[{\"countyesno\":\"N\",\"countyesnoii\":\"Y\"}]",
				sql("select countyesno, countyesnoii from tbldtllockstock where chassisno = 'CH002'").toString());

		click(home, R.id.cmd_count);
		// After a recount has started, the count button is refused with its own toast.
		assertEquals(" มีการตรวสอบการนับ (นับซ้ำ) ...  ", toast());
	}

	@Test
	public void recountNeedsAFinishedRound() {
		// With the flag at "Y" the round is not finished, so recount is refused.
		loggedIn("Y");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_recount);
		assertEquals("ยังไม่มีการตรวจนับ กรุณาตรวจนับก่อน ... ", toast());
	}

	@Test
	public void verifyNeedsALogin() {
		// No login is saved here, so the verify button only shows a toast and starts nothing.
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_verify);
		assertEquals("กรุณา เข้าระบบงานก่อน ทำงานครับ ... ", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheLoginAndCloses() {
		loggedIn("Y");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_logout);
		confirm();
		// The "-" default shows that the user name is stored as an empty string.
		assertEquals("", prefs("CntLogin").getString("username", "-"));
		assertEquals("N", prefs("CntLogin").getString("count", ""));
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksThenCloses() {
		Activity home = start(MainActivity.class);
		// The back press only asks; the screen finishes once the dialog is confirmed.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		confirm();
		assertTrue(home.isFinishing());
	}
}
