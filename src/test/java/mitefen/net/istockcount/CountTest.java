/*
 * Tests the count screen Maincountstock. Chassis numbers arrive from the keyboard, from a paired
 * Bluetooth reader and from the camera scanner, and each test checks the list line, the sound
 * played and the rows the server keeps. The finish and pause buttons are checked for the count
 * flag they leave in CntLogin. The Bluetooth tests read the screen's private socket field by
 * reflection so they can feed it bytes and see it closed.
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class CountTest extends AppTest {

	// the lines of the count list: tick, chassis, engine, model, colour, branch, registration
	static String row(Activity count, int position) {
		ListView list = count.findViewById(R.id.listView);
		android.view.View row = item(list, position);
		StringBuilder line = new StringBuilder();
		// A '|' follows every field, so an empty field shows as "||"; an unknown chassis gives
		// "[X]|ZZ999||||||".
		for (int id : new int[] {R.id.chkyesno, R.id.chassisno, R.id.enginno, R.id.submodel, R.id.colorcode, R.id.location, R.id.regisno}) {
			line.append(text(row, id)).append('|');
		}
		return line.toString();
	}

	static int sound() {
		// Reads the static player of the count screen, which holds the resource id of the last
		// sound it was given.
		return shadowOf(Maincountstock.mediaPlayer).getSourceResId();
	}

	@Test
	public void enteredVehiclesAreTickedByBranch() throws Exception {
		loggedIn("Y");
		// A round is started for both users before the screen opens, so both branches have locked
		// rows when the numbers are entered.
		sql("select sp_chkstock_str('other', 'B02', 'L1', 'E', 'NEW'); select sp_chkstock_str('somchai', 'B01', 'L1', 'E', 'NEW')");
		Maincountstock count = start(Maincountstock.class);
		// Three cases in turn: a vehicle of the picked branch is ticked with the found sound, one
		// from another branch is crossed with the nobranch sound, and an unknown number is crossed
		// with the nofound sound.
		enter(count, "CH001");
		assertEquals("[√]|CH001|EN001|WAVE|RED|B01|กข 1|", row(count, 0));
		assertEquals(R.raw.found, sound());
		enter(count, "CH201");
		assertEquals("[X]|CH201|EN201|SCOOPY|BLU|B02||", row(count, 1));
		assertEquals(R.raw.nobranch, sound());
		enter(count, "ZZ999");
		assertEquals("[X]|ZZ999||||||", row(count, 2));
		assertEquals(R.raw.nofound, sound());
		// The field is emptied after each entry, ready for the next code.
		assertEquals("", text(count, R.id.chassisno));
		// The server keeps one row for every entry, and only the vehicle of the user's own branch
		// is marked correct.
		assertEquals("[{\"chassisno\":\"CH001\",\"correctyesno\":\"Y\"},{\"chassisno\":\"CH201\",\"correctyesno\":\"N\"},{\"chassisno\":\"ZZ999\",\"correctyesno\":\"N\"}]",
				sql("select chassisno, correctyesno from tbldtlchkstock where iduser = 'somchai' order by 1").toString());
		assertEquals("Y", sql("select countyesno from tbldtllockstock where chassisno = 'CH001' and iduser = 'somchai'").getJSONObject(0).getString("countyesno"));
	}

	// the paired reader that the settings name, with Bluetooth on or off
	static BluetoothAdapter reader(boolean on) {
		// Saves the reader's address in the settings and makes it the only bonded device, so the
		// screen finds it by that address.
		prefs("CntConfig").edit().putString("dbbluetoothno", "00:11:22:33:44:55").commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(on);
		shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
		return adapter;
	}

	// the reader sends some bytes; waits until the screen has read them
	static void send(BluetoothSocket socket, String bytes) throws Exception {
		shadowOf(socket).getInputStreamFeeder().write(bytes.getBytes(StandardCharsets.UTF_8));
		// Waits until the screen's reader thread has drained the pipe, for at most 500 × 20 ms =
		// 10 s. The extra 100 ms lets that thread handle what it read, and the idle runs what it
		// then posted to the main thread.
		for (int wait = 0; wait < 500 && socket.getInputStream().available() > 0; wait++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		idle();
	}

	@Test
	public void bluetoothReaderCodesAreEnteredAndFinishEndsTheRound() throws Exception {
		loggedIn("Y");
		sql("select sp_chkstock_str('somchai', 'B01', 'L1', 'E', 'NEW')");
		reader(true);
		ActivityController<Maincountstock> screen = Robolectric.buildActivity(Maincountstock.class).setup();
		Maincountstock count = screen.get();
		assertEquals("Connected Bluetooth", toast());
		BluetoothSocket socket = ReflectionHelpers.getField(count, "socket");
		// The single list line for CH002 shows that the screen joins partial reads until the line
		// ends.
		send(socket, "CH0"); // one code in two reads
		send(socket, "02\r\n");
		ListView list = count.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("[√]|CH002|EN002|CLICK|BLK|B01||", row(count, 0));

		// Finishing sets the count flag to "R" and closes the screen.
		click(count, R.id.cmd_ok);
		assertTrue(count.isFinishing());
		assertEquals("R", prefs("CntLogin").getString("count", ""));
		screen.pause().stop().destroy(); // the closed screen lets the reader go and reads no more
		assertFalse(socket.isConnected());
		Thread.sleep(100); // its reading thread has ended, so the pipe takes no more ("Read end dead")
		assertThrows(IOException.class, () -> shadowOf(socket).getInputStreamFeeder().write('C'));
	}

	@Test
	public void withBluetoothOffTheReaderConnectsOnceTheUserTurnsItOn() {
		loggedIn("Y");
		BluetoothAdapter adapter = reader(false);
		ActivityController<Maincountstock> screen = Robolectric.buildActivity(Maincountstock.class).setup();
		Maincountstock count = screen.get();
		// With Bluetooth off, the screen asks the system to turn it on and opens no socket until
		// the answer comes.
		Intent request = shadowOf(count).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		assertNull(ReflectionHelpers.getField(count, "socket"));

		shadowOf(adapter).setEnabled(true);
		// Once the adapter is on and the request is answered with RESULT_OK, the screen connects
		// to the reader.
		shadowOf(count).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("Connected Bluetooth", toast());
		assertTrue(((BluetoothSocket) ReflectionHelpers.getField(count, "socket")).isConnected());
		// Destroying the screen closes the socket, so its reading thread does not outlive the
		// test.
		screen.pause().stop().destroy();
	}

	@Test
	public void pauseLeavesTheRoundOpen() {
		loggedIn("Y");
		Maincountstock count = start(Maincountstock.class);
		click(count, R.id.cmd_pause);
		assertTrue(count.isFinishing());
		// Pause closes the screen but leaves the flag at "Y", so the round can go on later.
		assertEquals("Y", prefs("CntLogin").getString("count", ""));
	}

	@Test
	public void scanPutsTheBarcodeInTheChassisField() throws Exception {
		loggedIn("Y");
		Maincountstock count = start(Maincountstock.class);
		click(count, R.id.cmd_scan);
		Activity scanner = opened(count);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR square's side is the preview height, so it fits in the left part of the frame,
		// and code.getWidth() gives that side.
		BitMatrix code = new QRCodeWriter().encode("CH777", BarcodeFormat.QR_CODE, size.height, size.height);
		// A preview frame holds a full luminance plane followed by chroma at half that size; a
		// 640×480 preview would take 640 × 480 × 3 / 2 = 460800 bytes. Filling with 128 leaves the
		// chroma neutral.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Set modules become black (0) and everything else white (255), including the area
				// to the right of the code.
				frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// The callback runs at once, so the scanner has decoded the frame and finished before the
		// next assert.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scanner.isFinishing());
		returnResult(count, scanner);
		assertEquals("CH777", text(count, R.id.chassisno));
	}
}
