package com.mw.comp.bpm;

import com.mw.comp.bpm.rt.ProcessEntity;
import org.junit.Test;

import static org.junit.Assert.*;

public class StartAndCommitTest extends EngineTest {

	@Test
	public void startThenCommitEndsTheProcess() {
		String id = deploy("leave", "start:StartTask approve:UserTask end:EndTask", "start>approve", "approve>end");
		ProcessEntity p = start(id);
		assertEquals(BPMState.RUNNING.text(), status(p.getId()));
		String task = taskAt(p.getId(), "approve");
		assertNotNull(task);
		assertTrue(tasks().commitTask(task, map(), map()));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));
	}
}
