/*
 * Runs the engine end to end on a host that provides the services. It saves a leave definition as
 * admin, publishes it, starts an instance, commits its first user task and then reads the process
 * row back. The id returned by saving drives publishing and starting. The started process id
 * drives both queries.
 */
package com.mw.comp.bpm.example;

import com.ml.comp.core.Context;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.BPMQueryService;
import com.mw.comp.bpm.BPMRuntimeManager;
import com.mw.comp.bpm.BPMStarter;
import com.mw.comp.bpm.BPMUserTaskManager;
import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.converter.JsonConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例：宿主启动引擎，保存并发布流程（开始 → 人工任务 → 结束），启动流程，提交其人工任务。
 */
public class Example {

	public static void main(String[] args) throws Exception {
		BPMStarter.start();
		BPMManager manager = Context.getService(BPMManager.class);
		// The two SequenceFlow entries chain the activities through sourceId and targetId: start
		// to approve, then approve to end.
		Map def = JsonConverter.jos2obj("{\"name\": \"请假\", \"type\": \"leave\", \"ACTIVITY\": ["
				+ "{\"id\": \"start\", \"name\": \"开始\", \"extendComponentId\": \"StartTask\"},"
				+ "{\"id\": \"approve\", \"name\": \"审批\", \"extendComponentId\": \"UserTask\"},"
				+ "{\"id\": \"end\", \"name\": \"结束\", \"extendComponentId\": \"EndTask\"}], \"SEQUENCE-FLOW\": ["
				+ "{\"id\": \"f1\", \"extendComponentId\": \"SequenceFlow\", \"properties\": {\"sourceId\": \"start\", \"targetId\": \"approve\"}, \"attributes\": {\"flowType\": \"1\"}},"
				+ "{\"id\": \"f2\", \"extendComponentId\": \"SequenceFlow\", \"properties\": {\"sourceId\": \"approve\", \"targetId\": \"end\"}, \"attributes\": {\"flowType\": \"1\"}}]}", Map.class);
		// The result of saving is cast to a Map, and its "id" entry is taken as the definition id.
		String id = (String) ((Map) manager.saveProcessDefinition(def, "admin")).get("id");
		manager.publishProcessDefinition(new String[] { id }, "admin");

		BPMRuntimeManager runtime = Context.getService(BPMRuntimeManager.class);
		// After starting, the instance is fetched again by its id so the printed status is the one
		// read back.
		ProcessEntity p = runtime.startProcess(id, new HashMap(), new HashMap(), new HashMap(), "admin", "u1");
		System.out.println("started: " + p.getId() + " " + runtime.getProcessEntity(p.getId()).getStatus());

		BPMUserTaskManager tasks = Context.getService(BPMUserTaskManager.class);
		Map query = new HashMap();
		query.put("processId", p.getId());
		List<Map> list = tasks.listTask(query);
		// Takes the first listed task. If the query returns no task, get(0) throws
		// IndexOutOfBoundsException.
		String taskId = (String) list.get(0).get("id");
		tasks.commitTask(taskId, new HashMap(), new HashMap());
		// Moves the value from the processId key to id, so the same map now selects the process
		// row whose id is the started process.
		query.put("id", query.remove("processId"));
		BpmProcess row = (BpmProcess) Context.getService(BPMQueryService.class).listBpmProcess(query).get(0);
		System.out.println("after commit: " + row.getId() + " " + row.getStatus());
	}
}
