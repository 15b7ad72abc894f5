/*
 * Checks the engine as a host sets it up: an expression service registered before the start
 * decides flow conditions, the model service is the persistence service, extensions can be swapped
 * while it runs, and it can be stopped and started again. This class hides EngineTest.startEngine,
 * so JUnit runs the registration and then the shared start.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.ServiceException;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class EngineSetupTest extends EngineTest {

	/** The application's expression service: "go" holds, anything else does not. */
	static final List<String> expressions = new ArrayList<String>();

	/** Hides EngineTest.startEngine: registers the expression service before the engine starts. */
	@BeforeClass
	public static void startEngine() throws Exception {
		// ArrayList.add answers true, so each expression is recorded and then holds only when it
		// is go.
		Context.register(BPMExpressionService.class, (prop, exp) -> expressions.add(exp) && "go".equals(exp));
		EngineTest.startEngine();
	}

	static BPMService bpm() {
		return Context.getService(BPMService.class);
	}

	@Test
	public void startedEngineRunsProcessesThroughTheHostsServices() {
		assertSame(Context.getService(BPMPersistenceService.class), bpm().getModelService());
		String id = deploy("route", "start:StartTask approve:UserTask other:UserTask end:EndTask", "start>approve",
				"approve>other?stay", "approve>end?go");
		ProcessEntity p = start(id);
		assertTrue(tasks().commitTask(taskAt(p.getId(), "approve"), map(), map()));
		assertTrue(expressions.contains("go"));
		assertNull(taskAt(p.getId(), "other"));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));
	}

	@Test
	public void systemNameKeepsTheLastNonNullName() {
		bpm().setSystemName("oa");
		// A null name is ignored, so oa stays.
		bpm().setSystemName(null);
		assertEquals("oa", bpm().getSystemName());
	}

	@Test
	public void extensionsSetByTheHostHearTaskAndProcessEvents() {
		BPMTaskExtension taskExt = Context.getService(BPMTaskExtension.class);
		BPMProcessExtension processExt = Context.getService(BPMProcessExtension.class);
		List<String> heard = new ArrayList<String>();
		// Each wrapper records the event and then hands it to the original extension, because add
		// answers true; finally puts the originals back for the other tests.
		bpm().setTaskExtension((Task t, String e, Object d) -> heard.add("task " + e) && taskExt.onAll(t, e, d));
		bpm().setProcessExtension((Process p, String e, Object d) -> heard.add("process " + e) && processExt.onAll(p, e, d));
		try {
			ProcessEntity p = start(deploy("heard", "start:StartTask approve:UserTask end:EndTask", "start>approve",
					"approve>end"));
			assertTrue(tasks().commitTask(taskAt(p.getId(), "approve"), map(), map()));
			assertTrue(heard.containsAll(Arrays.asList("process beforeStart", "task activate", "task beforeCommit",
					"process exit")));
		} finally {
			bpm().setTaskExtension(taskExt);
			bpm().setProcessExtension(processExt);
		}
	}

	@Test
	public void stoppedEngineRefusesToStartUntilStartedAgain() throws Exception {
		String id = deploy("stop", "start:StartTask approve:UserTask end:EndTask", "start>approve", "approve>end");
		ProcessEntity before = start(id);
		assertTrue(bpm().stopService());
		// A stopped engine answers null to a start and throws a ServiceException, wrapped, on a
		// commit.
		try {
			assertNull(start(id));
			tasks().commitTask(taskAt(before.getId(), "approve"), map(), map());
			fail("a stopped engine commits");
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof ServiceException);
		} finally {
			BPMModelService ms = bpm().getModelService();
			// Without a model service the start is refused; once the service is restored the start
			// succeeds and the process started before the stop can finish.
			bpm().setModelService(null);
			assertFalse(bpm().startService());
			bpm().setModelService(ms);
			assertTrue(bpm().startService());
		}
		assertNotNull(start(id));
		assertTrue(tasks().commitTask(taskAt(before.getId(), "approve"), map(), map()));
		assertEquals(BPMState.ENDED.text(), status(before.getId()));
	}
}
