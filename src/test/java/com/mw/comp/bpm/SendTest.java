package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.contrib.BPMPersistenceService;
import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.comp.bpm.runtime.task.Task;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Send: BPMUserTaskManager.send, listSend, withdrawSend, updateSend and rejectSend. */
public class SendTest extends EngineTest {

	static String group(String type, String... users) {
		return AddSignTest.group(type, users);
	}

	static Task execution(String id) {
		return Context.getService(BPMPersistenceService.class).listTask(id);
	}

	/** The row of a listSend result that waits for the given identities, or null. */
	static Map row(List<Map> rows, String identities) {
		for (Map r : rows)
			if (identities.equals(r.get("identities")))
				return r;
		return null;
	}

	/** The identities of the listed rows that have any. */
	static List<Object> identities(List<Map> rows) {
		List<Object> l = new ArrayList<>();
		for (Map r : rows)
			if (r.get("identities") != null)
				l.add(r.get("identities"));
		return l;
	}

	@Test
	public void sendToTwoUsersThenListWithdrawUpdateAndReject() {
		ProcessEntity p = start(AddSignTest.deployFlow("send1"));
		String ut = taskAt(p.getId(), "approve");
		String send = tasks().send(ut, group("parallel", "u2", "u3"), map(), map("$sendCreator", "Ann", "$sendCreatorId", "u1"));
		assertNotNull(send);

		List<Map> rows = tasks().listSend(ut, false, false);
		assertEquals(3, rows.size());
		assertEquals(send, rows.get(0).get("id"));
		assertEquals("Ann", rows.get(0).get("creator"));
		assertEquals("[u2, u3]", identities(rows).toString());
		Map u3 = row(rows, "u3");
		assertEquals(send, u3.get("pid"));
		assertEquals(true, u3.get("effective"));
		assertEquals(BPMState.ACTIVE.text(), u3.get("status"));
		assertNotNull(u3.get("taskId"));
		assertEquals(rows, tasks().listSend(ut, send, false, false));
		assertEquals(3, tasks().listSend(p.getId(), "approve").size());

		// Take u3 back: of the effective rows only u2 is left.
		assertTrue(tasks().withdrawSend(ut, (String) u3.get("id")));
		assertEquals("[u2]", identities(tasks().listSend(ut, true, true)).toString());
		// u2 stays, u4 is added.
		assertTrue(tasks().updateSend(ut, send, "u2,u4", map("note", "x")));
		rows = tasks().listSend(ut, true, true);
		assertEquals("[u2, u4]", identities(rows).toString());
		assertEquals("x", ((Map) rows.get(0).get("attributes")).get("note"));
		// u4 returns the send.
		assertTrue(tasks().rejectSend((String) row(rows, "u4").get("taskId"), map()));
		assertEquals(BPMState.CANCELED.text(), row(tasks().listSend(ut, false, false), "u4").get("status"));

		// A receiver's task handed on is no longer the effective one of its slot.
		String send2 = tasks().send(ut, group("parallel", "u6", "u7"), map(), map());
		assertTrue(tasks().transferTask((String) row(tasks().listSend(ut, send2, false, false), "u7").get("taskId"), "u7", "u8", map()));
		assertEquals(false, row(tasks().listSend(ut, send2, false, false), "u7").get("effective"));
	}

	@Test
	public void sendToANodeOrANewProcessAndChangeItWithoutTheSenderCheck() throws Exception {
		ProcessEntity p = start(AddSignTest.deployFlow("send2"));
		String ut = taskAt(p.getId(), "approve");
		String serial = tasks().send(ut, "review", group("serial", "u4", "u5", "u6"), map(), map());
		assertNotNull(taskAt(p.getId(), "review"));
		// The later serial receivers are listed as not created yet; their ids are paths withdrawSend takes.
		List<Map> rows = tasks().listSend(p.getId(), "review");
		assertEquals(false, row(rows, "u6").get("created"));
		assertEquals(serial + "#2", row(rows, "u6").get("id"));
		assertTrue(tasks().withdrawSend(ut, serial + "#2"));
		assertEquals("[u4, u5]", identities(tasks().listSend(ut, serial, false, false)).toString());

		// Only the sender may change a send, unless the check is waived.
		String u4 = (String) row(tasks().listSend(ut, false, false), "u4").get("taskId");
		try {
			tasks().updateSend(u4, serial, "u4,u7", map());
			fail();
		} catch (UndeclaredThrowableException e) {
			assertEquals("不是发送者不能更新发送!", e.getCause().getMessage());
		}
		assertTrue(tasks().updateSend(u4, false, serial, "u4,u7", map()));
		assertEquals("[u4, u7]", identities(tasks().listSend(ut, serial, false, false)).toString());
		// "{0}" keeps the first receiver in place.
		assertTrue(tasks().updateSend(u4, false, serial, "{0},u8", map()));
		assertEquals("[u4, u8]", identities(tasks().listSend(ut, serial, false, false)).toString());

		// A send in a new process starts a process under this one.
		String sub = tasks().send(ut, "review", true, group("parallel", "u8"), map(), map());
		assertNotNull(sub);
		assertEquals(1, query().listBpmProcess(map("parentId", p.getId())).size());

		// Cancelling a send cancels its receivers, unless it was sent not to.
		String keep = tasks().send(ut, "review", false, false, group("parallel", "u9"), map(), map());
		assertTrue(taskService().cancel(sub));
		assertEquals("cancel", execution(execution(sub).getBelongId(0)).getStatus());
		assertTrue(taskService().cancel(keep));
		assertEquals("active", execution(execution(keep).getBelongId(0)).getStatus());
	}

	@Test
	public void aGroupTakenBackFromAMultipleTaskNodeNoLongerHoldsItUp() throws Exception {
		ProcessEntity p = start(AddSignTest.deployFlow("send3"));
		String ut = taskAt(p.getId(), "approve");
		String send = tasks().send(ut, group("parallel", "u2"), map(), map());
		assertTrue(tasks().commitTask((String) row(tasks().listSend(ut, false, false), "u2").get("taskId"), map(), map()));
		assertTrue(tasks().commitTask(ut, map(), map()));

		String node = Context.getService(BPMPersistenceService.class).listProcessTasks(p.getId(), "active", "sign").get(0).getId();
		String[] groups = new String[3];
		for (int i = 0; i < 3; i++)
			groups[i] = taskService().createMultipleTask(node, group("parallel", "u" + (i + 4))).getId();
		assertTrue(tasks().withdrawSend(ut, false, groups[0]));
		assertTrue(tasks().withdrawSend(ut, false, groups[2]));
		assertEquals(BPMState.RUNNING.text(), status(p.getId()));
		AddSignTest.commit(execution(groups[1]).getBelongId(0));
		assertEquals(BPMState.ENDED.text(), status(p.getId()));

		// After the end the sends are read from history.
		List<Map> rows = tasks().listSend(ut, false, false);
		assertEquals(send, rows.get(0).get("id"));
		assertEquals(BPMState.COMMITTED.text(), row(rows, "u2").get("status"));
	}
}
