/*
 * Tests the pick lists that the home buttons open in Main_help. Each list starts with "*" and then
 * offers the codes allowed for the user. Picking a row saves its code to CntLogin, closes the list
 * and refreshes the header once the result is handed back. The menu screen Main_menu is also
 * checked for the screen each of its buttons opens or closes.
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PickTest extends AppTest {

	// opens the pick list with a home button, checks the codes it offers and picks one
	static void pick(MainActivity home, int button, List<String> codes, int position) {
		click(home, button);
		Activity help = opened(home);
		ListView list = help.findViewById(R.id.listView);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each code is read from the row's code view, using a freshly built row.
			shown.add(text(item(list, i), R.id.code));
		}
		assertEquals(codes, shown);
		// The position doubles as the row id passed with the click.
		list.performItemClick(item(list, position), position, position);
		assertTrue(help.isFinishing());
		returnResult(home, help);
	}

	@Test
	public void branchListHoldsTheUsersBranches() {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		// Only B01 follows "*", because B02 is linked to the other user and B03 to no user at all.
		pick(home, R.id.cmd_branch, List.of("*", "B01"), 1);
		assertEquals("B01", prefs("CntLogin").getString("branchno", ""));
		assertEquals("สาขา : B01 - สาขาหนึ่ง", text(home, R.id.branchno));
	}

	@Test
	public void locationIsPicked() {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		pick(home, R.id.cmd_location, List.of("*", "L1", "L2"), 2);
		assertEquals("L2", prefs("CntLogin").getString("locationcode", ""));
		assertEquals("ที่เก็บ : L2 - โกดัง", text(home, R.id.location));
	}

	@Test
	public void statusIsPicked() {
		loggedIn("N");
		MainActivity home = start(MainActivity.class);
		// Picking "*" saves "*", and the header shows the label for all statuses.
		pick(home, R.id.cmd_status, List.of("*", "NEW", "OLD"), 0);
		assertEquals("*", prefs("CntLogin").getString("statususe", ""));
		assertEquals("สถานะรถ : * -  ทั้งหมด", text(home, R.id.statususe));
	}

	@Test
	public void pickingNeedsALoginAndNoOpenCount() {
		MainActivity home = start(MainActivity.class);
		click(home, R.id.cmd_branch);
		// Without a login the list is refused first; with a login and the flag at "Y", the open
		// round refuses it.
		assertEquals("กรุณา เข้าระบบงานก่อน ทำงานครับ ... ", toast());
		loggedIn("Y");
		home = start(MainActivity.class);
		click(home, R.id.cmd_location);
		assertEquals("มีการตรวจนับ อยู่ ... ", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		loggedIn("N");
		Main_menu menu = start(Main_menu.class);
		int[] buttons = {R.id.branchname, R.id.location, R.id.statususe, R.id.button_str, R.id.button_re, R.id.button_ver};
		Class<?>[] screens = {Main_help.class, Main_help.class, Main_help.class, Maincountstock.class, Maincountstock.class, Mainverify.class};
		for (int i = 0; i < buttons.length; i++) {
			click(menu, buttons[i]);
			assertEquals(screens[i], opened(menu).getClass());
		}
		for (int button : new int[] {R.id.cmd_ok, R.id.cmd_exit, R.id.button_end}) {
			// A fresh menu is built for every closing button, because each click finishes the menu
			// it was made on.
			Main_menu closing = start(Main_menu.class);
			click(closing, button);
			assertTrue(closing.isFinishing());
		}
	}
}
