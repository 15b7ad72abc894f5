package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.utils.xt;
import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the engine through BPMStarter on a fresh database, as a host does, and offers short ways to
 * deploy a definition, start a process and find its user tasks. Each test class runs in its own JVM.
 */
public abstract class EngineTest {

	@BeforeClass
	public static void startEngine() throws Exception {
		System.setProperty("bpm.jdbc.url", "jdbc:h2:mem:" + xt.uuid() + ";DB_CLOSE_DELAY=-1");
		BPMStarter.start();
	}

	protected static BPMManager manager() {
		return Context.getService(BPMManager.class);
	}

	protected static BPMRuntimeManager runtime() {
		return Context.getService(BPMRuntimeManager.class);
	}

	protected static BPMUserTaskManager tasks() {
		return Context.getService(BPMUserTaskManager.class);
	}

	protected static BPMTaskService taskService() {
		return Context.getService(BPMTaskService.class);
	}

	protected static BPMQueryService query() {
		return Context.getService(BPMQueryService.class);
	}

	protected static Map map(Object... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * A definition map of the given type: activities as "id:ActivityType" separated by blanks, flows as
	 * "source>target" or "source>target?groovy condition" (flow type "1").
	 */
	protected static Map definition(String type, String activities, String... flows) {
		List acts = new ArrayList();
		for (String a : activities.split(" ")) {
			String[] p = a.split(":");
			acts.add(map("id", p[0], "name", p[0], "extendComponentId", p[1]));
		}
		List sfs = new ArrayList();
		for (int i = 0; i < flows.length; i++) {
			String[] p = flows[i].split("[>?]", 3);
			Map attrs = map("flowType", "1");
			if (p.length > 2)
				attrs.put("condition", p[2]);
			sfs.add(map("id", p[0] + "-" + p[1], "extendComponentId", "SequenceFlow", "sn", i + 1,
					"properties", map("sourceId", p[0], "targetId", p[1]), "attributes", attrs));
		}
		return map("name", type, "type", type, "ACTIVITY", acts, "SEQUENCE-FLOW", sfs);
	}

	/** Saves and publishes a definition; answers its id. */
	protected static String deploy(Map definition) {
		String id = (String) ((Map) manager().saveProcessDefinition(definition, "admin")).get("id");
		manager().publishProcessDefinition(new String[] { id }, "admin");
		return id;
	}

	protected static String deploy(String type, String activities, String... flows) {
		return deploy(definition(type, activities, flows));
	}

	/** Starts a process of the definition for creator "u1". */
	protected static ProcessEntity start(String definitionId) {
		return runtime().startProcess(definitionId, new HashMap(), new HashMap(), new HashMap(), "admin", "u1");
	}

	/** The runtime user-task rows of a process. */
	protected static List<Map> userTasks(String processId) {
		return tasks().listTask(map("processId", processId));
	}

	/** The id of the runtime user task of a process at an activity, or null. */
	protected static String taskAt(String processId, String activityId) {
		for (Map t : tasks().listTask(map("processId", processId, "activityId", activityId)))
			if (null == t.get("finishTime"))
				return (String) t.get("id");
		return null;
	}

	/** Runs engine calls as one unit of work, as a host does around BPMService. */
	protected static <T> T work(Callable<T> body) throws Exception {
		ThreadCache.start();
		try {
			T r = body.call();
			ThreadCache.commit();
			return r;
		} finally {
			ThreadCache.destroy();
		}
	}

	/** The stored status text of a process, runtime or history. */
	protected static String status(String processId) {
		List l = query().listBpmProcess(map("id", processId));
		return l.isEmpty() ? null : ((BpmProcess) l.get(0)).getStatus();
	}
}
