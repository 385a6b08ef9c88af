/*
 * Tests the verify screen Mainverify. It lists the locked vehicles with their first and second
 * count ticks and shows the correct and incorrect totals. The lost button switches between all
 * vehicles and the uncounted ones, and the add button shows the numbers entered that are not in
 * stock.
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

public class VerifyTest extends AppTest {

	// each line of the verify list: chassis number, then the ticks of the first and second count
	static String lines(Activity verify) {
		ListView list = verify.findViewById(R.id.listView2);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = item(list, i);
			// Each row becomes its chassis number and two Y/N letters, for example "CH002 YN;".
			lines.append(text(row, R.id.chassisno))
					.append(((CheckBox) row.findViewById(R.id.checkone)).isChecked() ? " Y" : " N")
					.append(((CheckBox) row.findViewById(R.id.checktwo)).isChecked() ? "Y;" : "N;");
		}
		return lines.toString();
	}

	@Test
	public void verifyShowsCountedMissingAndExtraVehicles() throws Exception {
		loggedIn("Y");
		prefs("CntLogin").edit().putString("statususe", "*").commit();
		// The round is started for all statuses ("*"), so CH003 with status OLD is locked too.
		// CH002 is then counted, and ZZ999, which is not in stock, is entered.
		sql("select sp_chkstock_str('somchai', 'B01', 'L1', 'E', '*');"
				+ "select sp_chkstock_cnt('somchai', 'B01', 'L1', '*', 1, 1, 'CH002', 'E');"
				+ "select sp_chkstock_cnt('somchai', 'B01', 'L1', '*', 1, 1, 'ZZ999', 'E');");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_verify);
		Activity verify = opened(home);
		// The counted vehicle is listed before the uncounted ones.
		assertEquals("CH002 YN;CH001 NN;CH003 NN;", lines(verify));
		assertEquals("1", text(verify, R.id.correctno));
		assertEquals("2", text(verify, R.id.incorrectno));

		click(verify, R.id.cmd_lost);
		// Pressing lost once shows only the vehicles without a tick and changes the title;
		// pressing it again brings back the full list.
		assertEquals("CH001 NN;CH003 NN;", lines(verify));
		assertEquals("ตรวจนับ-รถหาย", text(verify, R.id.textView4));
		click(verify, R.id.cmd_lost);
		assertEquals("CH002 YN;CH001 NN;CH003 NN;", lines(verify));

		click(verify, R.id.cmd_add);
		// The add view holds only the number that matches no stock.
		assertEquals("ZZ999 NN;", lines(verify));
		assertEquals("ตรวจสอบ-รถเกิน", text(verify, R.id.textView4));
	}

	@Test
	public void aUserNameWithAQuoteFindsItsVehicles() throws Exception {
		loggedIn("Y");
		// The saved user name contains a single quote, which the SQL here writes doubled.
		prefs("CntLogin").edit().putString("username", "o'neil").commit();
		sql("select sp_chkstock_str('o''neil', 'B01', 'L1', 'E', 'NEW')");
		// The screen finds the same two locked rows for that name.
		assertEquals("CH001 NN;CH002 NN;", lines(start(Mainverify.class)));
	}

	@Test
	public void inARecountTheSecondTickCounts() throws Exception {
		loggedIn("R");
		// The recount flag is set on top of a finished round.
		prefs("CntLogin").edit().putString("recount", "Y").commit();
		sql("select sp_chkstock_str('somchai', 'B01', 'L1', 'E', 'NEW');"
				+ "select sp_chkstock_cnt('somchai', 'B01', 'L1', 'NEW', 1, 1, 'CH001', 'E');"
				+ "select sp_chkstock_cnt('somchai', 'B01', 'L1', 'NEW', 1, 2, 'CH002', 'E');");
		Activity verify = start(Mainverify.class);
		assertEquals("1", text(verify, R.id.correctno));
		click(verify, R.id.cmd_lost);
		// With the recount on, CH001 still shows under lost even though its first tick is set, and
		// the correct total is 1.
		assertEquals("CH001 YN;", lines(verify));
	}
}
