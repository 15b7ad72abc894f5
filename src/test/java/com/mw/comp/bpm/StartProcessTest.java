/*
 * Covers the ways a process starts: through the runtime manager with a creator, at a chosen
 * activity, through BPMService inside a unit of work, as a virtual run that stores nothing, and
 * through a ProcessTask node that starts a child process. active and walked turn executions into
 * lists of node ids so that tests can compare paths directly.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class StartProcessTest extends EngineTest {

	private static BPMService service() {
		return Context.getService(BPMService.class);
	}

	/** The activity ids of a process's active executions. */
	static List<String> active(String processId) {
		List<String> l = new ArrayList<String>();
		// Only executions in state "active" are listed, so completed nodes such as start are left
		// out.
		for (Task t : Context.getService(BPMPersistenceService.class).listProcessTasks(processId, "active"))
			l.add(t.getNodeId());
		return l;
	}

	private static List<String> walked(Process virtual) {
		List<String> l = new ArrayList<String>();
		// The virtual tasks are every node the virtual run passed through, in order.
		for (Task t : virtual.getVirtualTasks())
			l.add(t.getNodeId());
		return l;
	}

	@Test
	public void startProcessStopsAtTheFirstUserTaskOfItsCreator() {
		String id = deploy("leave", "start:StartTask approve:UserTask end:EndTask", "start>approve", "approve>end");
		// The last two arguments, creator name and creator id, are stored on the process row, and
		// the creator id becomes the identity of the first user task.
		ProcessEntity p = runtime().startProcess(id, map(), map("days", 3), map(), "Ann", "u1");
		assertEquals(id, p.getDefinitionId());
		assertEquals(BPMState.RUNNING.text(), status(p.getId()));
		BpmProcess row = (BpmProcess) query().listBpmProcess(map("id", p.getId())).get(0);
		assertEquals("Ann", row.getCreator());
		assertEquals("u1", row.getCreatorId());
		List<Map> tasks = userTasks(p.getId());
		assertEquals(1, tasks.size());
		assertEquals("approve", tasks.get(0).get("activityId"));
		Task approve = Context.getService(BPMPersistenceService.class).listTask((String) tasks.get(0).get("executionId"));
		assertEquals(List.of("u1"), approve.getIdentities());
		assertEquals(3, approve.getProcess().getParam("days"));
	}

	@Test
	public void startAtAGivenActivityAndUnknownDefinition() {
		String id = deploy("trip", "start:StartTask plan:UserTask book:UserTask end:EndTask", "start>plan", "plan>book",
				"book>end");
		// The extra "book" argument starts the process at that activity, so plan never gets a
		// task.
		ProcessEntity p = runtime().startProcess(id, "book", map(), map(), map(), "Ann", "u1");
		assertEquals(List.of("book"), active(p.getId()));
		assertNull(taskAt(p.getId(), "plan"));
		assertNotNull(taskAt(p.getId(), "book"));
		// An unknown definition gives null from both overloads instead of throwing.
		assertNull(runtime().startProcess("no-such-definition", map(), map(), map(), "Ann", "u1"));
		assertNull(runtime().startProcess("no-such-definition", "book", map(), map(), map(), "Ann", "u1"));
	}

	@Test
	public void serviceStartsARealAndAVirtualProcess() throws Exception {
		String id = deploy("order", "start:StartTask check:UserTask ship:UserTask end:EndTask", "start>check",
				"check>ship", "ship>end");
		// The service call runs inside work, and the creator is passed as the "$creatorId"
		// attribute.
		Process p = work(() -> service().startProcess(id, map("sum", 9), map("$creatorId", "u1")));
		assertEquals("running", p.getStatus());
		assertEquals(List.of("check"), active(p.getId()));
		assertNotNull(taskAt(p.getId(), "check"));
		Process at = work(() -> service().startProcess(id, "ship", map(), map("$creatorId", "u1")));
		assertEquals(List.of("ship"), active(at.getId()));

		// a virtual process runs through its user tasks at once and stores nothing
		Process v = service().startVirtualProcess(id, map(), map());
		// A virtual run ends with status "exit" after walking every node, and status finds no
		// stored process for its id.
		assertEquals("exit", v.getStatus());
		assertEquals(List.of("start", "check", "ship", "end"), walked(v));
		assertNull(status(v.getId()));
		Process vs = service().startVirtualProcess(id, "ship", map(), map());
		assertEquals(List.of("ship", "end"), walked(vs));
		// Unknown definitions give null here too, for both real and virtual starts.
		assertNull(service().startProcess("no-such-definition", map(), map()));
		assertNull(service().startVirtualProcess("no-such-definition", map(), map()));
	}

	@Test
	public void processNodeRunsItsSubProcessThenTheParentGoesOn() throws Exception {
		deploy("audit", "start:StartTask review:UserTask end:EndTask", "start>review", "review>end");
		Map parent = definition("claim", "start:StartTask sub:ProcessTask end:EndTask", "start>sub", "sub>end");
		((Map) ((List) parent.get("ACTIVITY")).get(1)).put("attributes", map("subProcessKey", "audit"));
		ProcessEntity p = start(deploy(parent));
		assertEquals(List.of("sub"), active(p.getId()));
		// The parent waits at sub as an active execution without a user task while the child runs.
		assertNull(taskAt(p.getId(), "sub"));
		List<Map> children = query().listBpmProcess(map("parentId", p.getId()));
		assertEquals(1, children.size());
		String child = ((BpmProcess) children.get(0)).getId();
		assertEquals(BPMState.RUNNING.text(), status(child));

		// Committing the child's only task ends the child, and the parent then moves past sub and
		// ends as well.
		assertTrue(tasks().commitTask(taskAt(child, "review"), map(), map()));
		assertEquals(BPMState.ENDED.text(), status(child));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));
	}
}
