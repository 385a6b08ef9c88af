/*
 * Checks the server reply through PgConnect: the rows of the last statement come back as a JSON
 * array, and an error or a wrong login gives text that does not start with "[".
 */
package mitefen.net.istockcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ServerTest extends AppTest {

	@Test
	public void answersTheRowsOfTheLastStatement() throws Exception {
		assertEquals("[{\"cmpcode\":\"B02\",\"cmpname\":\"สาขาสอง\"}]",
				sql("update tblcmpcode set cancel = 'N'; select cmpcode, cmpname from tblcmpcode where cmpcode = 'B02'").toString());
		assertEquals("[]", sql("select * from tblstock where chassisno = 'none'").toString());
	}

	@Test
	public void errorsAndOtherUsersAreNoRows() {
		assertFalse(new PgConnect().pgExecute(DB, "select", "select * from nosuchtable").startsWith("["));
		// Only the password, index 2, is changed; the server refuses and the reply is not an
		// array.
		assertFalse(new PgConnect().pgExecute(Arrays.asList(HOST, DB.get(1), "wrong", DB.get(3), ""), "select", "select 1").startsWith("["));
	}
}
