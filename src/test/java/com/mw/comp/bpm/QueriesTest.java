/*
 * Exercises the read queries: the runtime manager's getProcessEntity, getProcessRunningInfo and
 * listProcess, the user task manager's listTask, and the query service's get and list methods,
 * including their paged forms. Processes are started with a business id and a creator, and some
 * are ended by committing their single task. This shows which queries see only running processes
 * and which also return history.
 */
package com.mw.comp.bpm;

import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.impl.entity.BpmUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.sql.Paging;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class QueriesTest extends EngineTest {

	private static final String ACTS = "start:StartTask a:UserTask end:EndTask";

	private static String start(String definitionId, String businessId, String creatorId) {
		return runtime().startProcess(definitionId, new HashMap(), new HashMap(), (Map) map("$businessId", businessId),
				"admin", creatorId).getId();
	}

	/**
	 * Returns the running-info map for one activity, or null; each map carries state, status,
	 * taskId, history and finishTime as read below.
	 */
	private static Map info(String processId, String activityId) {
		for (Map m : runtime().getProcessRunningInfo(processId))
			if (activityId.equals(m.get("activityId")))
				return m;
		return null;
	}

	@Test
	public void runtimeManagerQueries() {
		String def = deploy("q", ACTS, "start>a", "a>end");
		String p1 = start(def, "B1", "u1"), p2 = start(def, "B2", "u2"), p3 = start(def, "B3", "u3");
		ProcessEntity e = runtime().getProcessEntity(p1);
		assertEquals(p1, e.getId());
		assertEquals(def, e.getDefinitionId());
		assertEquals("q", e.getDefinitionName());
		assertEquals("running", e.getStatus());
		assertNull(runtime().getProcessEntity("nope"));

		Map a = info(p1, "a");
		assertEquals("active", a.get("state"));
		assertEquals(BPMState.ACTIVE.text(), a.get("status"));
		assertEquals(taskAt(p1, "a"), a.get("taskId"));
		assertEquals(Boolean.FALSE, a.get("history"));
		assertEquals("complete", info(p1, "start").get("state"));
		assertTrue(tasks().commitTask(taskAt(p1, "a"), map(), map()));
		// p1 has ended: getProcessEntity gives null, yet running info still lists a, now from
		// history with a finish time.
		assertNull(runtime().getProcessEntity(p1));
		a = info(p1, "a");
		assertEquals(Boolean.TRUE, a.get("history"));
		assertEquals("complete", a.get("state"));
		assertNotNull(a.get("finishTime"));
		assertTrue(runtime().getProcessRunningInfo(null).isEmpty());

		// listProcess returns only running processes, so p1 is excluded and p2 comes before p3.
		List<ProcessEntity> l = (List<ProcessEntity>) runtime().listProcess(map("definitionId", def));
		assertEquals(2, l.size());
		assertEquals(p2, l.get(0).getId());
		assertEquals(def, l.get(1).getDefinitionId());
		// With "paging" true the result is a Paging; start 1 skips p2, so the page holds only p3
		// while the total stays 2.
		Map q = map("definitionId", def, "paging", true, "start", 1, "limit", 5);
		Paging page = (Paging) runtime().listProcess(q);
		assertEquals(2, page.getTotal());
		assertEquals(p3, ((ProcessEntity) page.get(0)).getId());
		assertEquals(1, page.size());
	}

	@Test
	public void userTasksAndQueryService() {
		String def = deploy("qs", ACTS, "start>a", "a>end");
		String p1 = start(def, "K", "u1"), p2 = start(def, "K", "u2");
		List<Map> rows = tasks().listTask(map("processId", p2));
		assertEquals(1, rows.size());
		assertEquals("a", rows.get(0).get("activityId"));
		assertEquals(2, tasks().listTask(map("processDefId", def)).size());

		String t2 = taskAt(p2, "a");
		BpmRtUserTask u = query().getBpmRtUserTask(t2);
		assertEquals(p2, u.getProcessId());
		assertEquals(rows.get(0).get("executionId"), u.getExecutionId());
		assertNull(query().getBpmRtUserTask("nope"));
		assertEquals(def, query().getBpmRtProcess(p2).getDefinitionId());
		assertEquals("K", query().getBpmRtProcess(p2).getBusinessId());
		assertNull(query().getBpmRtProcess("nope"));

		assertTrue(tasks().commitTask(taskAt(p1, "a"), map(), map()));
		assertNull(query().getBpmRtProcess(p1));
		// With p1 ended and p2 running under business "K", the root returned is p1.
		assertEquals(p1, query().getBpmProcessRoot("K").getId());
		assertNull(query().getBpmProcessRoot("none"));

		// listBpmProcess spans runtime and history: the ended p1 is listed first, then the running
		// p2.
		List<BpmProcess> ps = query().listBpmProcess(map("businessId", "K"));
		assertEquals(2, ps.size());
		assertEquals(BPMState.ENDED.text(), ps.get(0).getStatus());
		assertEquals(BPMState.RUNNING.text(), ps.get(1).getStatus());
		// start and limit alone already make the result a Paging: row 1 is p2 and the total is 2.
		List page = query().listBpmProcess(map("businessId", "K", "start", 1, "limit", 1));
		assertEquals(p2, ((BpmProcess) page.get(0)).getId());
		assertEquals(2, ((Paging) page).getTotal());
		// Null criteria give null, not an empty list.
		assertNull(query().listBpmProcess(null));

		List<BpmUserTask> ts = query().listBpmUserTask(map("processDefId", def));
		assertEquals(2, ts.size());
		assertNotNull(ts.get(0).getFinishTime());
		assertNull(ts.get(1).getFinishTime());
		// start 0 with limit 1 returns the first row, the finished task.
		page = query().listBpmUserTask(map("processDefId", def, "start", 0, "limit", 1));
		assertEquals(1, page.size());
		assertEquals(ts.get(0).getId(), ((BpmUserTask) page.get(0)).getId());
		assertEquals(2, ((Paging) page).getTotal());
	}
}
