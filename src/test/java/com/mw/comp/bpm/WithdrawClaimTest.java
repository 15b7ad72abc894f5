/*
 * Tests taking a task back from a later node, both before and after a reject, and claiming,
 * setting an owner on and clearing the identities of a user task. Each test runs on the chain
 * start → a → b → c → end, stepping through it with pass. Checks read execution statuses, the
 * runtime identity table and its history backup.
 */
package com.mw.comp.bpm;

import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;

public class WithdrawClaimTest extends TaskFlowTest {

	@Test
	public void withdrawTaskTakesTheTaskBackFromTheNextNode() throws Exception {
		String pid = chain("withdraw");
		String a = active(pid, "a");
		String b = pass(pid, a, "b", "u2");
		// Withdrawing a after b exists cancels b's execution, marks a's execution "take" and opens
		// a fresh task at a.
		assertTrue(tasks().withdrawTask(a, map()));
		assertEquals("cancel", state(execution(b)));
		assertEquals("take", state(execution(a)));
		String a2 = active(pid, "a");
		assertNotEquals(a, a2);
		assertEquals(Arrays.asList("u1"), identities(a2));
		// The fresh task at a commits normally and passes its new identities on to b.
		assertEquals(Arrays.asList("u3"), identities(pass(pid, a2, "b", "u3")));
	}

	@Test
	public void takeBackARejectRestoresTheCommitOfTheRejectedToNode() throws Exception {
		String pid = chain("take-reject");
		String b = pass(pid, active(pid, "a"), "b", "u2");
		String c = pass(pid, b, "c", "u3");
		assertTrue(tasks().rejectTask(c, b, map()));
		String b2 = active(pid, "b");
		String ce = execution(c);
		// Taking back c's execution after the reject to b cancels the new b task and reopens c
		// with its old identity u3.
		assertTrue(taskService().take(ce));
		assertEquals("cancel", state(execution(b2)));
		String c2 = active(pid, "c");
		assertNotEquals(c, c2);
		assertEquals(Arrays.asList("u3"), identities(c2));

		// the node b counts as committed again: a reject by node finds its task
		String ce2 = execution(c2);
		// A reject to node b on the reopened c opens a third b task whose identity u2 comes from
		// b's first commit.
		assertTrue(taskService().setReject2NodeIds(ce2, "b") && taskService().commit(ce2));
		String b3 = active(pid, "b");
		assertFalse(Arrays.asList(b, b2).contains(b3));
		assertEquals(Arrays.asList("u2"), identities(b3));

		// a cancelled execution cannot be taken
		String be2 = execution(b2);
		// The service form throws directly, not wrapped, when the execution has been cancelled.
		try {
			taskService().take(be2);
			fail();
		} catch (Exception e) {
			assertEquals("该任务已经被取消!", e.getMessage());
		}
	}

	@Test
	public void claimOwnerAndIdentities() throws Exception {
		String pid = chain("claim");
		String b = pass(pid, active(pid, "a"), "b", "u2,u3");
		assertTrue(tasks().claimTask(b, "u2", "User 2"));
		// The second claim still answers true, but the assignee stays u2, as the row check below
		// shows.
		assertTrue(tasks().claimTask(b, "u3", "User 3"));
		Map row = tasks().listTask(map("id", b)).get(0);
		assertEquals("u2", row.get("assigneeId"));
		assertEquals("User 2", row.get("assignee"));
		assertNotNull(row.get("claimTime"));
		// Claiming empties the runtime identities, while the history table keeps both u2 and u3.
		assertEquals(Collections.emptyList(), identities(b));
		assertEquals(Arrays.asList("u2", "u3"), identities(b, true));

		assertTrue(tasks().setOwner(b, "o1", "Owner 1"));
		row = tasks().listTask(map("id", b)).get(0);
		assertEquals("o1", row.get("ownerId"));
		assertEquals("Owner 1", row.get("owner"));

		// backup count plus delete count
		String c = pass(pid, b, "c", "u4,u5");
		// The result is 4: two rows backed up plus two deleted. A second call finds no rows and
		// answers 0.
		assertEquals(4, tasks().deleteUserTaskIdentity(c));
		assertEquals(Collections.emptyList(), identities(c));
		assertEquals(Arrays.asList("u4", "u5"), identities(c, true));
		assertEquals(0, tasks().deleteUserTaskIdentity(c));

		// For an unknown task id, claimTask and setOwner both throw a wrapped error whose message
		// ends in the same fixed suffix.
		for (Runnable r : new Runnable[] { () -> tasks().claimTask("none", "u2", "User 2"),
				() -> tasks().setOwner("none", "o1", "Owner 1") })
			try {
				r.run();
				fail();
			} catch (UndeclaredThrowableException e) {
				assertTrue(e.getCause().getMessage().endsWith("的任务不存在."));
			}
	}
}
