/*
 * Exercises the runtime manager's lifecycle operations on small deployed definitions: suspend and
 * restore, terminate, the family of deletes, moving running processes to another version of their
 * definition, and BPMService's stop and cancel. Each test deploys a definition through the
 * EngineTest helpers, starts processes carrying a business id through start, and drives them
 * forward with end. Results are checked against BPMState texts. A delete is checked with gone,
 * which requires the process row, its user-task rows and its running info to be empty together.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.impl.entity.BpmProcess;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class LifecycleTest extends EngineTest {

	/**
	 * Activities are space-separated "id:Type" entries, and deploy links them with "from>to"
	 * edges, so every process here waits at the single user task a.
	 */
	private static final String ACTS = "start:StartTask a:UserTask end:EndTask";

	/** Starts a process with "$businessId" set. */
	private static String start(String definitionId, String businessId) {
		// The process runs with "admin" as its operator and "u1" as its creator; the "$businessId"
		// attribute is what deleteProcessByBusiness matches later.
		return runtime().startProcess(definitionId, new HashMap(), new HashMap(), (Map) map("$businessId", businessId),
				"admin", "u1").getId();
	}

	private static String executionAt(String processId, String activityId) {
		// Takes the first task row listed for the activity, so when nothing waits there get(0)
		// throws IndexOutOfBoundsException.
		return (String) tasks().listTask(map("processId", processId, "activityId", activityId)).get(0).get("executionId");
	}

	private static boolean gone(String processId) {
		// listBpmProcess and listBpmUserTask also return ended processes, as QueriesTest shows, so
		// gone proves that history rows are removed along with runtime ones.
		return query().listBpmProcess(map("id", processId)).isEmpty()
				&& query().listBpmUserTask(map("processId", processId)).isEmpty()
				&& runtime().getProcessRunningInfo(processId).isEmpty();
	}

	private static void end(String processId) {
		// Commits a with empty maps; because a leads straight to end, this finishes the process.
		assertTrue(tasks().commitTask(taskAt(processId, "a"), map(), map()));
	}

	@Test
	public void suspendStopsTaskCommandsAndRestoreResumesThem() throws Exception {
		String def = deploy("susp", ACTS, "start>a", "a>end");
		String p = start(def, "s1");
		String exec = executionAt(p, "a");
		assertTrue(runtime().suspendProcess(p, map()));
		assertEquals(BPMState.SUSPENDED.text(), status(p));
		// While the process is suspended, the task service refuses commit and addParam by
		// returning false instead of throwing, and the user task itself stays in place.
		assertFalse(taskService().commit(exec));
		assertFalse(taskService().addParam(exec, "x", "1"));
		assertNotNull(taskAt(p, "a"));
		// A second suspend throws instead of returning false, and the ServiceException arrives
		// wrapped in UndeclaredThrowableException, so the check looks at its cause.
		try {
			runtime().suspendProcess(p, map());
			fail("a suspended process is suspended again");
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof com.mw.ServiceException);
		}
		assertTrue(runtime().restoreProcess(p, map()));
		assertEquals(BPMState.RUNNING.text(), status(p));
		// Restore returns false both for a process that is already running and for an unknown id.
		assertFalse(runtime().restoreProcess(p, map()));
		assertFalse(runtime().restoreProcess("nope", map()));
		assertTrue(taskService().addParam(exec, "x", "1"));
		end(p);
		assertEquals(BPMState.ENDED.text(), status(p));
	}

	@Test
	public void terminateStopsTheProcessIntoHistory() {
		String def = deploy("term", ACTS, "start>a", "a>end");
		String p = start(def, "t1");
		assertTrue(runtime().terminateProcess(p, map()));
		assertEquals(BPMState.STOPPED.text(), status(p));
		// Terminate removes the runtime task at a, but the user task can still be listed through
		// the query service, which means it has moved to history.
		assertNull(taskAt(p, "a"));
		assertFalse(query().listBpmUserTask(map("processId", p)).isEmpty());
		// Unknown and null ids return false without throwing.
		assertFalse(runtime().terminateProcess("nope", map()));
		assertFalse(runtime().terminateProcess(null, map()));
	}

	@Test
	public void deleteRemovesRuntimeAndHistoryRows() {
		String def = deploy("del", ACTS, "start>a", "a>end");
		String running = start(def, "d1"), ended = start(def, "d2");
		end(ended);
		assertTrue(runtime().deleteProcess(running, map()));
		assertTrue(runtime().deleteProcess(ended, map()));
		assertTrue(gone(running));
		assertTrue(gone(ended));
		// Deleting an unknown id still returns true, unlike terminate and restore.
		assertTrue(runtime().deleteProcess("nope", map()));

		deploy("child", ACTS, "start>a", "a>end");
		// The parent's second activity, s, is a ProcessTask whose subProcessKey names the "child"
		// key, so starting the parent creates a child process that has parentId set.
		Map parent = definition("parent", "start:StartTask s:ProcessTask end:EndTask", "start>s", "s>end");
		((Map) ((List) parent.get("ACTIVITY")).get(1)).put("attributes", map("subProcessKey", "child"));
		String withSub = start(deploy(parent), "S");
		String sub = ((BpmProcess) query().listBpmProcess(map("parentId", withSub)).get(0)).getId();
		assertTrue(runtime().deleteProcess(withSub, map()));
		// Deleting the parent removes its sub-process as well.
		assertTrue(gone(withSub) && gone(sub));

		// Business "B" has one running and one ended process, and both count toward the 2; "C" is
		// left alone, and a repeat call finds 0.
		String b1 = start(def, "B"), b2 = start(def, "B"), other = start(def, "C");
		end(b2);
		assertEquals(2, runtime().deleteProcessByBusiness("B", map()));
		assertTrue(gone(b1) && gone(b2));
		assertEquals(BPMState.RUNNING.text(), status(other));
		assertEquals(0, runtime().deleteProcessByBusiness("B", map()));

		// Only other, still running, and the new ended "D" process remain on def, so
		// deleteProcessByDefinition returns 2.
		end(start(def, "D"));
		assertEquals(2, runtime().deleteProcessByDefinition(def, map()));
		assertTrue(gone(other));
		assertEquals(0, runtime().deleteProcessByDefinition(def, map()));
	}

	@Test
	public void deleteByTypeAndVersion() {
		String v1 = deploy("tv", ACTS, "start>a", "a>end");
		String v2 = deploy("tv", ACTS, "start>a", "a>end");
		String p1 = start(v1, "x"), p2 = start(v2, "x"), q2 = start(v2, "y");
		end(q2);
		// Version 1 holds only p1; p2 and the ended q2 are on version 2 until deleteProcessByType
		// removes both.
		assertEquals(1, runtime().deleteProcessByTypeVersion("tv", 1, map()));
		assertTrue(gone(p1));
		assertEquals(BPMState.RUNNING.text(), status(p2));
		assertEquals(0, runtime().deleteProcessByTypeVersion("tv", 1, map()));
		assertEquals(2, runtime().deleteProcessByType("tv", map()));
		assertTrue(gone(p2) && gone(q2));
		assertEquals(0, runtime().deleteProcessByType("tv", map()));
	}

	@Test
	public void updateProcessDefinitionIdMovesRowsToTheNewDefinition() throws Exception {
		String from = deploy("upd", ACTS, "start>a", "a>end");
		String to = deploy("upd", "start:StartTask a:UserTask b:UserTask end:EndTask", "start>a", "a>b", "b>end");
		String bad = deploy("upd", "start:StartTask z:UserTask end:EndTask", "start>z", "z>end");
		String p = start(from, "u");
		// The bad definition has no node a, where p waits, so the update throws and p keeps its
		// old definition id.
		try {
			runtime().updateProcessDefinitionId(from, bad);
			fail("node a is not in the new definition");
		} catch (Exception e) {
			assertEquals(from, query().getBpmRtProcess(p).getDefinitionId());
		}
		assertTrue(runtime().updateProcessDefinitionId(from, to));
		assertEquals(to, query().getBpmRtProcess(p).getDefinitionId());
		assertEquals(to, query().getBpmRtUserTask(taskAt(p, "a")).getProcessDefId());
		end(p);
		// After the move, committing a follows the new a>b edge, so b becomes active instead of
		// the process ending.
		boolean atB = false;
		for (Map m : runtime().getProcessRunningInfo(p))
			atB |= "b".equals(m.get("activityId")) && "active".equals(m.get("state"));
		assertTrue(atB);
	}

	@Test
	public void serviceStopAndCancelInAUnitOfWork() throws Exception {
		BPMService bpm = Context.getService(BPMService.class);
		String def = deploy("svc", ACTS, "start>a", "a>end");
		String stopped = start(def, "s"), cancelled = start(def, "c"), ended = start(def, "e");
		end(ended);
		// && short-circuits, so cancelProcess runs only if stopProcess returned true.
		assertTrue(work(() -> bpm.stopProcess(stopped) && bpm.cancelProcess(cancelled)));
		assertEquals(BPMState.STOPPED.text(), status(stopped));
		assertNull(taskAt(stopped, "a"));
		assertEquals(BPMState.CANCELED.text(), status(cancelled));
		assertEquals(BPMState.ENDED.text(), status(ended));
		// cancelProcess throws both for an ended process and for an unknown id, and the message
		// contains that id.
		for (String id : new String[] { ended, "nope" })
			try {
				bpm.cancelProcess(id);
				fail("no runtime process " + id);
			} catch (Exception e) {
				assertTrue(e.getMessage().contains(id));
			}
	}
}
