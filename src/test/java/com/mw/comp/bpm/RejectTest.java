/*
 * Tests rejection on a task chain built by TaskFlowTest: tasks are passed along a, b and c with
 * named identities and then sent back to earlier tasks. One part uses the user task manager's
 * canRejectTo and rejectTask, another the task service's setReject variants followed by commit,
 * and the last checks refusals and their messages.
 */
package com.mw.comp.bpm;

import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class RejectTest extends TaskFlowTest {

	@Test
	public void rejectTaskRevivesTheEarlierTaskForItsCandidates() throws Exception {
		String pid = chain("reject");
		String a = active(pid, "a");
		String b = pass(pid, a, "b", "u2,u3");
		String c = pass(pid, b, "c", "u4");
		List<String> earlier = new ArrayList<>();
		// canRejectTo lists earlier tasks nearest first: b, then a.
		for (BpmRtUserTask t : tasks().canRejectTo(c))
			earlier.add(t.getActivityId());
		assertEquals(Arrays.asList("b", "a"), earlier);

		// Rejecting c to b creates a new task at b for b's earlier candidates, marks the old b
		// execution "reject" and leaves c inactive.
		assertTrue(tasks().rejectTask(c, b, map()));
		String b2 = active(pid, "b");
		assertNotEquals(b, b2);
		assertEquals(Arrays.asList("u2", "u3"), identities(b2));
		assertEquals("reject", state(execution(b)));
		assertNull(active(pid, "c"));
		assertEquals(BPMState.RUNNING.text(), status(pid));
	}

	@Test
	public void serviceRejectGoesToTheReachedTaskOrTheNamedNodesOrTasks() throws Exception {
		String pid = chain("reject-service");
		String a = active(pid, "a");
		String b = pass(pid, a, "b", "u2");
		String c = pass(pid, b, "c", "u3");
		String ce = execution(c);
		// setReject only marks the execution, and the commit then sends the process back to b as a
		// new task.
		assertTrue(taskService().setReject(ce) && taskService().commit(ce));
		String b2 = active(pid, "b");
		assertNotEquals(b, b2);

		String be = execution(b2);
		// Rejecting to node a revives it for its original identity u1.
		assertTrue(taskService().setReject2NodeIds(be, "a") && taskService().commit(be));
		String a2 = active(pid, "a");
		assertNotEquals(a, a2);
		assertEquals(Arrays.asList("u1"), identities(a2));

		String b3 = pass(pid, a2, "b", "u2");
		String c2 = pass(pid, b3, "c", "u3");
		// setReject2TaskIds takes comma-joined execution ids, so both a and b get new tasks and c
		// is no longer active.
		String ce2 = execution(c2), targets = execution(a2) + "," + execution(b3);
		assertTrue(taskService().setReject2TaskIds(ce2, targets) && taskService().commit(ce2));
		assertNotEquals(a2, active(pid, "a"));
		assertNotEquals(b3, active(pid, "b"));
		assertNull(active(pid, "c"));
	}

	@Test
	public void rejectRefusals() throws Exception {
		String pid = chain("reject-refused");
		String a = active(pid, "a");
		assertTrue(tasks().canRejectTo(a).isEmpty());
		assertTrue(tasks().canRejectTo("none").isEmpty());
		String b = pass(pid, a, "b", "u2");
		// An unknown target returns false, while an unknown source task throws with the engine's
		// message.
		assertFalse(tasks().rejectTask(b, "none", map()));
		try {
			tasks().rejectTask("none", a, map());
			fail();
		} catch (UndeclaredThrowableException e) {
			assertEquals("要退回的任务不存在.", e.getCause().getMessage());
		}
		String be = execution(b);
		// Rejecting b to node c, which comes after it, makes commit throw; b keeps the same task,
		// and its execution stays active.
		try {
			taskService().setReject2NodeIds(be, "c");
			taskService().commit(be);
			fail();
		} catch (Exception e) {
			assertEquals("完成任务失败!", e.getMessage());
		}
		assertEquals(b, active(pid, "b"));
		assertEquals("active", state(be));
	}
}
