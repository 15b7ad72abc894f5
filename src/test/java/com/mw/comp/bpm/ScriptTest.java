/*
 * Saves new activity types that extend UserTask with a Groovy script, and checks that the engine
 * calls the script method named after each node event, with me giving the script the current
 * execution. Scripts append to the static heard list, so its contents show which calls happened
 * and in what order. The boolean that beforeCommit returns decides whether a commit goes ahead,
 * and a type whose script lacks the method behaves like a plain user task.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.mw.comp.bpm.rt.ProcessEntity;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** An activity type's Groovy script answers the events of the nodes of that type. */
public class ScriptTest extends EngineTest {

	/** What the scripts saw, as "event:node". */
	public static final List<String> heard = new ArrayList<String>();

	private static void saveType(String id, String script) {
		// The script is stored on the component, and extendComponentId "UserTask" makes nodes of
		// this type wait for a user like a user task.
		Context.getService(DefinitionManager.class).saveComponent(DefUtils.decodeDefinition(map("id", id, "name", id,
				"extendComponentId", "UserTask", "script", script)));
	}

	private static void commitFails(String task, String ok) {
		// fail throws AssertionError, which is not an Exception, so a commit that succeeds still
		// fails the test.
		try {
			tasks().commitTask(task, map(), map("ok", ok));
			fail("committed with ok=" + ok);
		} catch (Exception e) {
			// the script refused the commit
		}
	}

	@Test
	public void scriptMethodsAnswerTheirEvents() throws Exception {
		// afterActivate records activation, and beforeCommit records the attempt and returns
		// whether param ok is "yes"; a false result stops the commit.
		saveType("Checked", "void afterActivate() { com.mw.comp.bpm.ScriptTest.heard << 'afterActivate:' + me.node.id }\n"
				+ "def beforeCommit() { com.mw.comp.bpm.ScriptTest.heard << 'beforeCommit:' + me.node.id\n"
				+ "  me.getParam('ok') == 'yes' }");
		String def = deploy("checked", "start:StartTask c1:Checked c2:Checked end:EndTask", "start>c1", "c1>c2", "c2>end");
		ProcessEntity p = start(def);
		String c1 = taskAt(p.getId(), "c1");
		assertNotNull(c1);
		assertEquals("[afterActivate:c1]", heard.toString());

		commitFails(c1, "no");
		// The refused commit leaves c1 as the same waiting task.
		assertEquals(c1, taskAt(p.getId(), "c1"));
		// c2 needs its identity named before c1 is committed.
		assertTrue(taskService().specify(query().getBpmRtUserTask(c1).getExecutionId(), "c2", "u2"));
		assertTrue(tasks().commitTask(c1, map(), map("ok", "yes")));
		String c2 = taskAt(p.getId(), "c2");
		assertNotNull(c2);
		commitFails(c2, "no");
		assertTrue(tasks().commitTask(c2, map(), map("ok", "yes")));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));
		// beforeCommit fires on every attempt, including refused ones, so each node records it
		// twice.
		assertEquals("[afterActivate:c1, beforeCommit:c1, beforeCommit:c1, afterActivate:c2, beforeCommit:c2, "
				+ "beforeCommit:c2]", heard.toString());
	}

	@Test
	public void aScriptWithoutTheMethodLetsTheEventPass() {
		saveType("Quiet", "def unrelated() { false }");
		String def = deploy("quiet", "start:StartTask q:Quiet end:EndTask", "start>q", "q>end");
		// Both runs end, showing that the missing method never blocks the commit.
		for (int i = 0; i < 2; i++) {
			ProcessEntity p = start(def);
			assertTrue(tasks().commitTask(taskAt(p.getId(), "q"), map(), map()));
			assertEquals(BPMState.ENDED.text(), status(p.getId()));
		}
	}

	@Test
	public void anEventWithoutParamSeesNoneLeftByAnEarlierEvent() {
		saveType("Claimed", "def beforeCommit() { com.mw.comp.bpm.ScriptTest.heard << 'param:' + binding.variables.param }");
		ProcessEntity p = start(deploy("claimed", "start:StartTask c:Claimed end:EndTask", "start>c", "c>end"));
		String c = taskAt(p.getId(), "c");
		// claimTask runs before the commit, yet the commit's beforeCommit still sees param as
		// null.
		assertTrue(tasks().claimTask(c, "u1", "U1"));
		assertTrue(tasks().commitTask(c, map(), map()));
		assertEquals("param:null", heard.remove(heard.size() - 1));
	}
}
