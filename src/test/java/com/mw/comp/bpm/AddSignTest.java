package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Add-sign: BPMTaskService.createMultipleTask adds signers under a running task. */
public class AddSignTest extends EngineTest {

	static String group(String type, String... users) {
		return "{type:\"" + type + "\", keys:[\"" + String.join("\",\"", users) + "\"]}";
	}

	/** start → approve → sign (MultipleTask) → end, and a multiple flow approve ⇒ review (MultipleTask). */
	static String deployFlow(String type) {
		Map d = definition(type, "start:StartTask approve:UserTask sign:MultipleTask review:MultipleTask end:EndTask",
				"start>approve", "approve>sign", "sign>end", "approve>review");
		((Map) ((Map) ((List) d.get("SEQUENCE-FLOW")).get(3)).get("attributes")).put("flowType", "2");
		return deploy(d);
	}

	static Task execution(String id) {
		return Context.getService(BPMPersistenceService.class).listTask(id);
	}

	/** The open user tasks at an activity, as execution ids. */
	static List<String> open(String processId, String activityId) {
		List<String> l = new ArrayList<>();
		for (Map t : tasks().listTask(map("processId", processId, "activityId", activityId)))
			if (t.get("finishTime") == null)
				l.add((String) t.get("executionId"));
		return l;
	}

	/** The active execution at an activity that waits for the user. */
	static String signer(String processId, String activityId, String user) {
		for (Task t : Context.getService(BPMPersistenceService.class).listProcessTasks(processId, "active", activityId))
			if (t.getIdentities().contains(user))
				return t.getId();
		return null;
	}

	static String userTaskOf(String executionId) {
		return (String) tasks().listTask(map("executionId", executionId)).get(0).get("id");
	}

	static void commit(String executionId) {
		assertTrue(tasks().commitTask(userTaskOf(executionId), map(), map()));
	}

	@Test
	public void addedSignersOfAUserTaskGetTasksAndStopWithIt() throws Exception {
		ProcessEntity p = start(deployFlow("addsign1"));
		String approve = open(p.getId(), "approve").get(0);

		MultipleTask group = taskService().createMultipleTask(approve, group("parallel", "u2", "u3"));
		assertNotNull(group);
		List<String> signers = open(p.getId(), "approve");
		signers.remove(approve);
		assertEquals(2, signers.size());
		assertEquals(1, execution(signers.get(0)).getIdentities().size());

		// The node form places a serial group on the node the multiple flow leads to: one signer at a time.
		assertNotNull(taskService().createMultipleTask(approve, "review", false, group("serial", "u4", "u5")));
		List<String> review = open(p.getId(), "review");
		assertEquals(1, review.size());
		assertEquals("[u4]", execution(review.get(0)).getIdentities().toString());
		commit(review.get(0));
		review = open(p.getId(), "review");
		assertEquals("[u5]", execution(review.get(0)).getIdentities().toString());

		// No multiple flow to the node, or no such execution: nothing is added.
		assertNull(taskService().createMultipleTask(approve, "end", false, group("parallel", "u9")));
		assertNull(taskService().createMultipleTask(p.getId() + "-99", group("parallel", "u9")));

		// One signer commits; the task's own commit cancels the signer still open on its node.
		commit(signers.get(0));
		assertEquals("active", execution(approve).getStatus());
		commit(approve);
		assertEquals("cancel", execution(signers.get(1)).getStatus());
		assertEquals("cancel", execution(group.getId()).getStatus());
		assertEquals(1, open(p.getId(), "review").size());
	}

	@Test
	public void aMultipleTaskNodeCommitsWhenEveryAddedGroupIsDone() throws Exception {
		ProcessEntity p = start(deployFlow("addsign2"));
		commit(open(p.getId(), "approve").get(0));
		List<Task> sign = Context.getService(BPMPersistenceService.class).listProcessTasks(p.getId(), "active", "sign");
		assertEquals(1, sign.size());
		String node = sign.get(0).getId();
		assertTrue(open(p.getId(), "sign").isEmpty());

		assertNotNull(taskService().createMultipleTask(node, group("serial", "u4", "u5")));
		MultipleTask second = taskService().createMultipleTask(node, group("parallel", "u6"));
		assertNotNull(second);
		assertEquals(2, open(p.getId(), "sign").size());

		// The second group's only signer is cancelled, so that group counts as done.
		String u6 = execution(second.getId()).getBelongId(0);
		assertTrue(taskService().cancel(u6));
		assertEquals("cancel", execution(second.getId()).getStatus());

		commit(signer(p.getId(), "sign", "u4"));
		assertEquals(BPMState.RUNNING.text(), status(p.getId()));
		commit(signer(p.getId(), "sign", "u5"));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));
	}
}
