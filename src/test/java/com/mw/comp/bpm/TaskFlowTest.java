package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.ml.comp.core.db.Database;
import com.mw.comp.bpm.contrib.BPMPersistenceService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Set-up shared by the reject, transfer, withdraw and claim tests: a chain start → a → b → c → end,
 * later nodes given their identities by specify before the commit (the engine gives a later user
 * task a row only when it has identities).
 */
public abstract class TaskFlowTest extends EngineTest {

	/** Starts a process of a new chain start → a → b → c → end; answers its id. */
	protected static String chain(String type) {
		return start(deploy(type, "start:StartTask a:UserTask b:UserTask c:UserTask end:EndTask", "start>a", "a>b",
				"b>c", "c>end")).getId();
	}

	/** Names the identities of the next node, commits the user task; answers the next node's task. */
	protected static String pass(String pid, String task, String next, String identities) throws Exception {
		String e = execution(task);
		taskService().specify(e, next, identities);
		tasks().commitTask(task, map(), map());
		return active(pid, next);
	}

	/**
	 * The user task of a process at a node whose execution is active, or null (a cancelled task's
	 * row keeps no finish time: that is left to the application's afterTaskCancel).
	 */
	protected static String active(String pid, String node) throws Exception {
		for (Map t : tasks().listTask(map("processId", pid, "activityId", node)))
			if ("active".equals(state((String) t.get("executionId"))))
				return (String) t.get("id");
		return null;
	}

	protected static String execution(String userTask) {
		return (String) tasks().listTask(map("id", userTask)).get(0).get("executionId");
	}

	/** The status of an execution (active, commit, cancel, reject, transfer, take, …). */
	protected static String state(String execution) throws Exception {
		return work(() -> Context.getService(BPMPersistenceService.class).listTask(execution).getStatus());
	}

	/** The identity ids of a user task, from the runtime table or (history) its backup. */
	protected static List<String> identities(String userTask, boolean history) throws Exception {
		List<String> l = new ArrayList<>();
		try (Connection c = Database.open(); PreparedStatement s = c.prepareStatement("select IDENTITY_ID from BPM_"
				+ (history ? "HI" : "RT") + "_USER_TASK_IDENTITY where TASK_ID = ? order by IDENTITY_ID")) {
			s.setString(1, userTask);
			ResultSet r = s.executeQuery();
			while (r.next())
				l.add(r.getString(1));
		}
		return l;
	}

	protected static List<String> identities(String userTask) throws Exception {
		return identities(userTask, false);
	}
}
