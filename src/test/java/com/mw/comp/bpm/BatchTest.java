/*
 * Checks that BatchService.batch writes a list of parameter rows all or nothing, and that a
 * BatchLogger later writes each row logged to it. Every read and the table creation open a
 * separate JDBC connection to the in-memory database whose URL EngineTest.startEngine put in the
 * bpm.jdbc.url property. Both tests share T_LOG and keep apart by ID, below 10 for the batch test
 * and above 10 for the logger.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.batch.BatchLogger;
import com.mw.comp.bpm.batch.BatchService;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** BatchService writes rows in one JDBC batch; a BatchLogger feeds it from its own thread. */
public class BatchTest extends EngineTest {

	private static Connection open() throws Exception {
		return DriverManager.getConnection(System.getProperty("bpm.jdbc.url"), "sa", "");
	}

	@BeforeClass
	public static void createLogTable() throws Exception {
		try (Connection c = open()) {
			// Runs once per class, so both tests find T_LOG already there.
			c.createStatement().execute("create table T_LOG (ID int primary key, MSG varchar(50))");
		}
	}

	private static List<String> rows(String where) throws Exception {
		List<String> l = new ArrayList<String>();
		// The where text is pasted into the SQL, and ordering by ID lets the tests compare the
		// joined string directly.
		try (Connection c = open(); ResultSet rs = c.createStatement().executeQuery("select ID, MSG from T_LOG where "
				+ where + " order by ID")) {
			while (rs.next())
				l.add(rs.getInt(1) + "=" + rs.getString(2));
		}
		return l;
	}

	@Test
	public void batchWritesAllRowsOrNone() throws Exception {
		BatchService batch = Context.getService(BatchService.class);
		String insert = "insert into T_LOG (ID, MSG) values (?, ?)";
		assertTrue(batch.batch(insert, List.of(new Object[] { 1, "one" }, new Object[] { 2, "two" })));
		assertEquals("[1=one, 2=two]", rows("ID < 10").toString());

		// a failing row rolls back the whole batch
		assertFalse(batch.batch(insert, List.of(new Object[] { 3, "three" }, new Object[] { 1, "again" })));
		assertFalse(batch.batch("insert into NO_TABLE values (?)", List.<Object[]>of(new Object[] { 1 })));
		assertEquals("[1=one, 2=two]", rows("ID < 10").toString());
	}

	@Test
	public void loggerWritesWhatIsLoggedToIt() throws Exception {
		BatchLogger logger = new BatchLogger();
		logger.setSql("insert into T_LOG (ID, MSG) values (?, ?)");
		logger.log(new Object[] { 11, "first" });
		logger.log(new Object[] { 12, "second" });
		// The logger writes from its own thread, so this polls up to 100 times at 50 ms, about 5
		// seconds, and the assert after it reports a timeout.
		for (int i = 0; i < 100 && rows("ID > 10").size() < 2; i++)
			Thread.sleep(50);
		assertEquals("[11=first, 12=second]", rows("ID > 10").toString());

		// A row logged after the first ones were written shows that the logger keeps taking rows.
		logger.log(new Object[] { 13, "later" });
		for (int i = 0; i < 100 && rows("ID > 10").size() < 3; i++)
			Thread.sleep(50);
		assertEquals("[11=first, 12=second, 13=later]", rows("ID > 10").toString());
	}
}
