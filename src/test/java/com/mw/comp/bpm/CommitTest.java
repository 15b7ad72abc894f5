/*
 * Exercises the commit of user tasks: handing on to named users, choosing a branch by condition,
 * flow id or specify, committing through BPMTaskService with params and attributes, ending early
 * with setExit, and joining at a parallel gateway. route is deployed once for the class, and each
 * test starts its own processes of it. execAt gives the execution id that BPMTaskService takes,
 * and taskAt gives the user-task id that BPMUserTaskManager takes.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.runtime.task.Task;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.Map;

import static com.mw.comp.bpm.StartProcessTest.active;
import static com.mw.comp.bpm.StartProcessTest.work;
import static org.junit.Assert.*;

public class CommitTest extends EngineTest {

	/** start → a, then a → b when decision is 'yes', a → c when 'no'; b and c → end. */
	private static String route;

	@BeforeClass
	public static void deployRoute() {
		// The conditions are Groovy expressions over the variable decision.
		route = deploy("route", "start:StartTask a:UserTask b:UserTask c:UserTask end:EndTask", "start>a",
				"a>b?decision == 'yes'", "a>c?decision == 'no'", "b>end", "c>end");
	}

	private static String startRoute() {
		return runtime().startProcess(route, map(), map(), map(), "admin", "u1").getId();
	}

	/** The execution id of a process's open user task at an activity. */
	private static String execAt(String processId, String activityId) {
		for (Map t : userTasks(processId))
			if (activityId.equals(t.get("activityId")))
				return (String) t.get("executionId");
		return null;
	}

	private static Task execution(String id) {
		return Context.getService(BPMPersistenceService.class).listTask(id);
	}

	@Test
	public void commitTaskHandsOnToTheNamedUsersThenEnds() throws Exception {
		String id = deploy("leave", "start:StartTask apply:UserTask approve:UserTask end:EndTask", "start>apply",
				"apply>approve", "approve>end");
		String p = start(id).getId();
		String apply = taskAt(p, "apply");
		// Naming users for approve before the commit is what gives approve a user-task row; the
		// second process below shows approve active without a row when nobody is named.
		taskService().specify(execAt(p, "apply"), "approve", "u2,u3");
		assertTrue(tasks().commitTask(apply, map(), map()));
		String approve = taskAt(p, "approve");
		assertNotNull(approve);
		// The identities keep the order of the comma-separated names.
		assertEquals(List.of("u2", "u3"), execution(execAt(p, "approve")).getIdentities());
		assertTrue(tasks().commitTask(approve, map(), map()));
		assertEquals(BPMState.ENDED.text(), status(p));

		// without identities a later user task is active but has no user-task row
		String q = start(id).getId();
		assertTrue(tasks().commitTask(taskAt(q, "apply"), map(), map()));
		assertEquals(List.of("approve"), active(q));
		assertNull(taskAt(q, "approve"));
		try {
			// An unknown task id makes the commit throw, and the failure arrives as the cause of
			// an UndeclaredThrowableException.
			tasks().commitTask("no-such-task", map(), map());
			fail();
		} catch (UndeclaredThrowableException e) {
			assertEquals("要提交的任务不存在.", e.getCause().getMessage());
		}
	}

	@Test
	public void conditionsFlowIdAndSpecifyPickTheBranch() throws Exception {
		String yes = startRoute(), no = startRoute(), flow = startRoute(), named = startRoute();
		assertTrue(tasks().commitTask(taskAt(yes, "a"), map(), map("decision", "yes")));
		assertEquals(List.of("b"), active(yes));
		assertTrue(tasks().commitTask(taskAt(no, "a"), map(), map("decision", "no")));
		assertEquals(List.of("c"), active(no));
		// a-c is the flow id that definition builds as source-target, so naming it leads to c with
		// no decision at all.
		assertTrue(tasks().commitTask(taskAt(flow, "a"), "a-c", map(), map()));
		assertEquals(List.of("c"), active(flow));

		// A specified target wins over the condition: decision yes would lead to b, yet the
		// process goes to c with u4 as its user.
		taskService().specify(execAt(named, "a"), "c", "u4");
		assertTrue(tasks().commitTask(taskAt(named, "a"), map(), map("decision", "yes")));
		assertEquals(List.of("c"), active(named));
		assertEquals(List.of("u4"), execution(execAt(named, "c")).getIdentities());
	}

	@Test
	public void taskServiceCommitsWithParamsAndAttributes() throws Exception {
		String p1 = startRoute(), p2 = startRoute(), p3 = startRoute(), p4 = startRoute();
		String a1 = execAt(p1, "a"), a2 = execAt(p2, "a");
		// Trace: params end as decision=yes once note is removed, and the attribute decision=no
		// sends the commit to c, while c's params show only decision=yes.
		assertTrue(taskService().addParams(a1, map("decision", "yes", "note", "x"))
				&& taskService().addAttribute(a1, "decision", "no") && taskService().removeParam(a1, "note"));
		assertTrue(taskService().commit(a1));
		assertEquals(List.of("c"), active(p1));
		Task c = Context.getService(BPMPersistenceService.class).listProcessTasks(p1, "active").get(0);
		assertEquals(map("decision", "yes"), c.getParams());

		// The attribute is added and then removed, so the param decision=yes decides and the
		// process goes to b.
		assertTrue(taskService().addParam(a2, "decision", "yes")
				&& taskService().addAttributes(a2, map("decision", "no"))
				&& taskService().removeAttribute(a2, "decision"));
		assertTrue(taskService().commit(a2, map()));
		assertEquals(List.of("b"), active(p2));

		// The two overloads: decision=no in the first map leads to c here, and decision=yes in the
		// single map leads to b below.
		assertTrue(taskService().commit(execAt(p3, "a"), map("decision", "no"), map()));
		assertEquals(List.of("c"), active(p3));
		assertTrue(taskService().commit(execAt(p4, "a"), map("decision", "yes")));
		assertEquals(List.of("b"), active(p4));
		// A second commit on the same execution answers false.
		assertFalse(taskService().commit(execAt(p4, "a")));
	}

	@Test
	public void setExitEndsTheProcessAtOnce() throws Exception {
		String p = startRoute();
		String a = execAt(p, "a");
		// With exit set, the commit ends the process instead of going on to b or c.
		assertTrue(taskService().setExit(a, true) && taskService().commit(a));
		assertEquals(BPMState.ENDED.text(), status(p));
	}

	@Test
	public void parallelGatewayGoesOnWhenAllBranchesArrived() {
		String id = deploy("parallel", "start:StartTask l:UserTask m:UserTask r:UserTask join:ParallelGatewayTask end:EndTask",
				"start>l", "start>m", "start>r", "l>join", "m>join", "r>join", "join>end");
		String p = start(id).getId();
		assertTrue(tasks().commitTask(taskAt(p, "l"), map(), map()));
		// Once l has arrived, join is active and waits beside m and r; the list is sorted because
		// its order is not fixed.
		assertEquals(List.of("join", "m", "r"), active(p).stream().sorted().toList());
		assertTrue(tasks().commitTask(taskAt(p, "m"), map(), map()));
		assertEquals(List.of("join", "r"), active(p).stream().sorted().toList());
		assertTrue(tasks().commitTask(taskAt(p, "r"), map(), map()));
		// The third arrival lets join pass on to end, which ends the process.
		assertEquals(BPMState.ENDED.text(), status(p));
	}
}
