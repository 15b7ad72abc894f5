/*
 * Checks BPMPersistenceService against the rows the engine writes: processes, executions read back
 * as Task, user tasks and their identities, both in the runtime tables and after they move to
 * history. Before each read-back the tests call fresh, so cached objects are dropped and values
 * are loaded from the database. rows and identities count rows with plain SQL over a connection
 * from Database.open, which checks the RT and HI tables independently of the service. The last
 * test exercises LocalCacheImpl directly.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.ml.comp.core.db.Database;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.cache.impl.LocalCacheImpl;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class PersistenceTest extends EngineTest {

	/**
	 * Two user tasks in sequence, so committing a moves the process to b, whose identities come
	 * from passToB.
	 */
	private static final String ACTS = "start:StartTask a:UserTask b:UserTask end:EndTask";

	private static BPMPersistenceService ps() {
		return Context.getService(BPMPersistenceService.class);
	}

	/** A new unit of work: its end clears ThreadCache's shared caches, so the next read goes to the rows. */
	private static void fresh() throws Exception {
		ThreadCache.start();
		ThreadCache.destroy();
	}

	private static String executionAt(String processId, String activityId) {
		return (String) tasks().listTask(map("processId", processId, "activityId", activityId)).get(0).get("executionId");
	}

	/** Names the identities of node b on the task at a, then commits a. */
	private static void passToB(String processId, String identities) throws Exception {
		// specify must come before a is committed so that b's task is created with the named
		// identities.
		assertTrue(taskService().specify(executionAt(processId, "a"), "b", identities));
		assertTrue(tasks().commitTask(taskAt(processId, "a"), map(), map()));
	}

	private static int rows(String sql, String processId) throws Exception {
		// The argument is appended after "select count(*) from ", so callers pass a table plus a
		// where clause whose first parameter takes the process id.
		try (Connection c = Database.open(); PreparedStatement s = c.prepareStatement("select count(*) from " + sql)) {
			s.setString(1, processId);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}

	private static int identities(String table, String processId) throws Exception {
		// "RT" or "HI" picks the identity table; the subquery matches tasks of the process in
		// either the runtime or the history user-task table.
		return rows("BPM_" + table + "_USER_TASK_IDENTITY where TASK_ID in (select ID from BPM_RT_USER_TASK where PROCESS_ID = ?1"
				+ " union select ID from BPM_HI_USER_TASK where PROCESS_ID = ?1)", processId);
	}

	@Test
	public void aProcessIsReadBackAndMovesToHistoryWhenItEnds() throws Exception {
		String def = deploy("pers", ACTS, "start>a", "a>b", "b>end");
		// Params and attributes are separate maps: amount is read back as a param and note as an
		// attribute.
		String p = runtime().startProcess(def, new HashMap(), (Map) map("amount", 5), (Map) map("note", "n"), "admin", "u1").getId();
		String a = executionAt(p, "a");
		passToB(p, "u2,u3");
		String b = executionAt(p, "b");
		fresh();
		Process pr = ps().listProcess(p);
		assertEquals("running", pr.getStatus());
		assertEquals(def, pr.getFlowchartId());
		assertEquals(5, ((Number) pr.getParam("amount")).intValue());
		assertEquals("n", pr.getAttribute("note"));
		assertEquals("u1", pr.getAttribute("$creatorId"));
		Task tb = ps().listTask(b);
		assertEquals("active", tb.getStatus());
		assertEquals("b", tb.getNode().getId());
		// The comma-separated "u2,u3" passed to specify comes back as a two-element identity list.
		assertEquals(Arrays.asList("u2", "u3"), tb.getIdentities());
		// A new instance of the same class is filled from encode's output to show that identities
		// survive the encode and decode round trip.
		Task copy = tb.getClass().newInstance();
		copy.decode(tb.encode());
		assertEquals(Arrays.asList("u2", "u3"), copy.getIdentities());
		assertEquals("commit", ps().listTask(a).getStatus());
		BpmRtUserTask ub = ps().listUserTask(null, b);
		assertEquals(taskAt(p, "b"), ub.getId());
		assertEquals(b, ps().listUserTask(ub.getId(), null).getExecutionId());
		// Three executions match start, a and b; once end is reached, history holds four.
		assertEquals(3, ps().listProcessTasks(p).size());
		assertEquals(Collections.singletonList(tb.getId()), Arrays.asList(ps().listProcessTasks(p, "active").get(0).getId()));
		// Three identity rows: u1 on a, as creator, plus u2 and u3 on b.
		assertEquals(3, identities("RT", p));

		assertTrue(tasks().commitTask(ub.getId(), map(), map()));
		fresh();
		// Once b is committed the process has ended, so every runtime lookup gives null and the
		// rows, identities included, are found only in the HI tables.
		assertNull(ps().listProcess(p));
		assertNull(ps().listTask(b));
		assertNull(ps().listUserTask(ub.getId(), null));
		assertEquals(BPMState.ENDED.text(), status(p));
		assertEquals(0, rows("BPM_RT_EXECUTION where PROCESS_ID = ?", p));
		assertEquals(4, rows("BPM_HI_EXECUTION where PROCESS_ID = ?", p));
		assertEquals(2, rows("BPM_HI_USER_TASK where PROCESS_ID = ?", p));
		assertEquals(0, identities("RT", p));
		assertEquals(3, identities("HI", p));
	}

	@Test
	public void savesThroughTheServiceAreReadBackAndDeleteTaskBacksUp() throws Exception {
		String def = deploy("spi", ACTS, "start>a", "a>b", "b>end");
		String p = start(def).getId();
		String a = executionAt(p, "a");
		fresh();
		Process pr = ps().listProcess(p);
		pr.setAttribute("flag", "x");
		assertTrue(ps().saveProcess(pr));
		Task t = ps().listTask(a);
		t.setParam("k", "v");
		assertTrue(ps().saveTask(t));
		BpmRtUserTask u = ps().listUserTask(null, a);
		u.setOwnerId("u9");
		assertTrue(ps().saveUserTask(u));
		BpmRtUserTaskIdentity id = new BpmRtUserTaskIdentity();
		id.setId("i9");
		id.setTaskId(u.getId());
		id.setIdentityId("u9");
		id.setIdentityType("0");
		assertTrue(ps().saveUserTaskIdentity(Arrays.asList(id)));
		fresh();
		assertEquals("x", ps().listProcess(p).getAttribute("flag"));
		assertEquals("v", ps().listTask(a).getParam("k"));
		assertEquals("u9", ps().listUserTask(u.getId(), null).getOwnerId());
		// Two identities: the creator's on a plus i9 saved above.
		assertEquals(2, identities("RT", p));

		// a running process is not moved to history
		assertTrue(ps().historyProcess(ps().listProcess(p)));
		// historyProcess still returns true even though the row stays.
		assertEquals(1, rows("BPM_RT_PROCESS where ID = ?", p));

		// deleteTask removes execution a and its user task from runtime and leaves one execution
		// row and one user-task row in history.
		assertTrue(ps().deleteTask(a));
		fresh();
		assertNull(ps().listTask(a));
		assertNull(ps().listUserTask(u.getId(), null));
		assertEquals(1, rows("BPM_HI_EXECUTION where PROCESS_ID = ?", p));
		assertEquals(1, rows("BPM_HI_USER_TASK where PROCESS_ID = ?", p));

		pr = ps().listProcess(p);
		// With status "stop" the process is moved to history, and status then reports STOPPED.
		pr.setStatus("stop");
		assertTrue(ps().historyProcess(pr));
		fresh();
		assertNull(ps().listProcess(p));
		assertEquals(BPMState.STOPPED.text(), status(p));
	}

	@Test
	public void aCacheEntrySetAgainAfterItsRemoveIsKept() {
		// A remove followed by a set on the same key must not hide the later value.
		LocalCacheImpl<String> cache = new LocalCacheImpl<String>();
		cache.set("k", "a");
		cache.remove("k");
		cache.set("k", "b");
		assertEquals("b", cache.get("k"));
	}
}
