/*
 * Records every BPMExtension callback in calls through a dynamic proxy registered in a static
 * initializer, so it is in place before EngineTest.startEngine runs. The tests check the order of
 * the callbacks and that a false answer from beforeTaskActivate makes the start, commit or
 * add-sign that asked for it fail. clear resets the record and the refusal before each test.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.rt.ProcessEntity;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The application's BPMExtension, registered before the start, hears the task and process events. */
public class EventsTest extends EngineTest {

	/** Each call as "method" or "method:detail"; the method named in refuse answers false. */
	static final List<String> calls = new ArrayList<String>();
	static String refuse;

	static {
		// The handler answers true for every method except the one named in refuse; with refuse
		// null, nothing is refused.
		Context.register(BPMExtension.class, (BPMExtension) Proxy.newProxyInstance(EventsTest.class.getClassLoader(),
				new Class<?>[] { BPMExtension.class }, (proxy, m, args) -> {
					String detail = "";
					// args is null for methods without parameters; the detail comes from the last
					// user-task or String argument.
					for (Object a : null == args ? new Object[0] : args)
						if (a instanceof BpmRtUserTask)
							detail = ":" + ((BpmRtUserTask) a).getActivityId();
						else if (a instanceof String)
							detail = ":" + a;
					calls.add(m.getName() + detail);
					return !m.getName().equals(refuse);
				}));
	}

	@Before
	public void clear() {
		calls.clear();
		refuse = null;
	}

	private static String execution(String userTaskId) {
		return query().getBpmRtUserTask(userTaskId).getExecutionId();
	}

	@Test
	public void taskAndProcessEventsReachTheExtension() throws Exception {
		String def = deploy("ev", "start:StartTask a:UserTask b:UserTask end:EndTask", "start>a", "a>b", "b>end");
		ProcessEntity p = runtime().startProcess(def, new HashMap(), new HashMap(), map("$businessId", "B1"), "admin",
				"u1");
		// On start, the connection hook comes first, then the activation of a, and the process
		// start last.
		assertEquals("[passConnection, beforeTaskActivate:a, afterTaskActivated:a, processStart]", calls.toString());

		String a = taskAt(p.getId(), "a");
		calls.clear();
		assertTrue(tasks().claimTask(a, "u1", "U1"));
		// Naming u2 for b is what gives b a user task on the commit.
		assertTrue(taskService().specify(execution(a), "b", "u2"));
		assertTrue(tasks().commitTask(a, map(), map()));
		assertEquals("[afterTaskClaim:a, beforeTaskCommit:a, passConnection, beforeTaskActivate:b, "
				+ "afterTaskActivated:b, afterTaskCommit:a]", calls.toString());

		calls.clear();
		assertTrue(tasks().transferTask(taskAt(p.getId(), "b"), "u2", "u3", map()));
		assertTrue(calls.toString(), calls.contains("afterTaskTransfer"));
		calls.clear();
		String b = taskAt(p.getId(), "b");
		assertTrue(tasks().rejectTask(b, a, map()));
		assertTrue(calls.toString(), calls.contains("taskReject:a"));

		calls.clear();
		// Each delete finds one process: B1 comes from the $businessId given at start, and def2 is
		// the type's second deploy, so version 2 matches def2's process and the type delete then
		// takes the last process of def.
		assertEquals(1, runtime().deleteProcessByBusiness("B1", map()));
		String def2 = deploy("ev", "start:StartTask a:UserTask end:EndTask", "start>a", "a>end");
		start(def2);
		assertEquals(1, runtime().deleteProcessByDefinition(def2, map()));
		start(def2);
		start(def);
		assertEquals(1, runtime().deleteProcessByTypeVersion("ev", 2, map()));
		assertEquals(1, runtime().deleteProcessByType("ev", map()));
		assertTrue(calls.toString(), calls.containsAll(List.of("processDeletedByBusiness:B1",
				"processDeletedByDefinition:" + def2, "processDeletedByTypeVersion:ev", "processDeletedByType:ev")));
	}

	@Test
	public void falseFromBeforeTaskActivateStopsTheTask() throws Exception {
		String def = deploy("stop", "start:StartTask a:UserTask b:UserTask end:EndTask", "start>a", "a>b", "b>end");
		refuse = "beforeTaskActivate";
		try {
			// Refusing the first task makes the start fail, and no process of the definition is
			// stored.
			start(def);
			fail("started");
		} catch (Exception e) {
			// the refused first task fails the start
		}
		assertTrue(calls.contains("beforeTaskActivate:a"));
		assertFalse(calls.contains("afterTaskActivated:a"));
		assertTrue(query().listBpmProcess(map("definitionId", def)).isEmpty());

		refuse = null;
		ProcessEntity p = start(def);
		String a = taskAt(p.getId(), "a");
		assertTrue(taskService().specify(execution(a), "b", "u2"));
		refuse = "beforeTaskActivate";
		try {
			// Refusing b makes the commit fail, so a stays open and b has no task.
			tasks().commitTask(a, map(), map());
			fail("committed");
		} catch (Exception e) {
			// the refused next task fails the commit
		}
		assertEquals(a, taskAt(p.getId(), "a"));
		assertNull(taskAt(p.getId(), "b"));
		try {
			// The add-sign fails as well, and its message names beforeActivate.
			taskService().createMultipleTask(execution(a), AddSignTest.group("parallel", "u2"));
			fail("signed");
		} catch (Exception e) {
			// the refused signer fails the add-sign, and its refusal is the reason given
			assertTrue(e.getMessage(), e.getMessage().contains("[beforeActivate]"));
		}
	}
}
