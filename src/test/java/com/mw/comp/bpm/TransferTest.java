/*
 * Tests moving a user task to other people, in two ways. The task-list form swaps one candidate
 * for a target. The service form gives the execution a new set of identities. Each test checks
 * that the old task is finished with status "transfer", that a new task appears at the same node
 * with the expected identities, and that the process still runs to its end.
 */
package com.mw.comp.bpm;

import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;

import static org.junit.Assert.*;

public class TransferTest extends TaskFlowTest {

	@Test
	public void transferTaskHandsTheTaskToTheTargetAndTheOtherCandidates() throws Exception {
		String pid = chain("transfer");
		String b = pass(pid, active(pid, "a"), "b", "u2,u3");
		// Swapping u2 for u5 turns the identities u2,u3 into u3,u5. They are listed sorted by
		// identity id.
		assertTrue(tasks().transferTask(b, "u2", "u5", map()));
		assertNotNull(tasks().listTask(map("id", b)).get(0).get("finishTime"));
		assertEquals("transfer", state(execution(b)));
		String b2 = active(pid, "b");
		assertNotEquals(b, b2);
		assertEquals(Arrays.asList("u3", "u5"), identities(b2));

		// a user not among the candidates: all of them stay with the target
		assertTrue(tasks().transferTask(b2, "x", "u6", map()));
		assertEquals(Arrays.asList("u3", "u5", "u6"), identities(active(pid, "b")));
	}

	@Test
	public void serviceTransferGivesOnlyTheNamedIdentitiesAndTheNewTaskGoesOn() throws Exception {
		String pid = chain("transfer-service");
		String b = pass(pid, active(pid, "a"), "b", "u2,u3");
		String e = execution(b);
		// The service form replaces every identity, so u2 and u3 are dropped.
		assertTrue(taskService().transfer(e, "u6,u7"));
		assertEquals("transfer", state(e));
		String b2 = active(pid, "b");
		assertEquals(Arrays.asList("u6", "u7"), identities(b2));

		// the old execution is no longer active: neither form transfers it again
		assertFalse(taskService().transfer(e, "u8"));
		// The task-list form reports engine errors wrapped in UndeclaredThrowableException, so the
		// message is read from the cause.
		try {
			tasks().transferTask(b, "u2", "u8", map());
			fail();
		} catch (UndeclaredThrowableException x) {
			assertEquals("转办任务失败.", x.getCause().getMessage());
		}
		try {
			tasks().transferTask("none", "u2", "u8", map());
			fail();
		} catch (UndeclaredThrowableException x) {
			assertEquals("要转办的任务不存在.", x.getCause().getMessage());
		}
		// The new task commits onward like any other: c's commit reaches end and the process
		// status becomes ENDED.
		String c = pass(pid, b2, "c", "u4");
		assertTrue(tasks().commitTask(c, map(), map()));
		assertEquals(BPMState.ENDED.text(), status(pid));
	}

	@Test
	public void aTransferredSignerHandsOnItsOwnAttributes() throws Exception {
		String pid = start(AddSignTest.deployFlow("transfer-sign")).getId();
		taskService().createMultipleTask(AddSignTest.open(pid, "approve").get(0), AddSignTest.group("parallel", "u2"));
		String s = AddSignTest.signer(pid, "approve", "u2");
		// An attribute set on u2's signer execution must show up on the execution of u9, who
		// receives the transfer.
		assertTrue(taskService().addAttribute(s, "note", "x") && taskService().transfer(s, "u9"));
		assertEquals("x", AddSignTest.execution(AddSignTest.signer(pid, "approve", "u9")).getAttribute("note"));
	}
}
