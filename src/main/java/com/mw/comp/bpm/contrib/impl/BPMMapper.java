/*
 * Converts stored runtime and history rows for processes and executions into live Process and Task
 * objects. Each row's data column holds JSON whose "@class" entry names the class to instantiate
 * reflectively. That object decodes the map, and then the row's own columns, such as ids, times
 * and status, override what the JSON held. The status map translates between short engine phrases
 * and BPMState texts, and every converted object is registered in ThreadCache.
 */
package com.mw.comp.bpm.contrib.impl;

import com.mw.comp.bpm.BPMState;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiExecution;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.converter.JsonConverter;

import java.util.HashMap;
import java.util.Map;

public class BPMMapper {

	/**
	 * Holds both directions in one map: "stop" maps to BPMState.STOPPED.text(), and that text maps
	 * back to "stop". This stays consistent only while no phrase equals any state text, since a
	 * later put would overwrite an earlier one.
	 */
	public static final Map<String, String> status = new HashMap<String, String>();
	static {
		// common phrase
		status.put("stop", BPMState.STOPPED.text());
		status.put("cancel", BPMState.CANCELED.text());
		status.put("commit", BPMState.COMMITTED.text());
		status.put("take", BPMState.FETCHED_BACK.text());
		status.put("transfer", BPMState.TRANSFER.text());
		// process-bpmi phrase
		status.put("transferring", BPMState.TRANSFERRING.text());
		// task-bpmi phrase
		status.put("active", BPMState.ACTIVE.text());
		status.put("cancelling", BPMState.CANCELING.text());
		status.put("committing", BPMState.COMMITTING.text());
		status.put("reject", BPMState.REJECTED.text());
		status.put("taking", BPMState.FETCHING_BACK.text());
		// process-jbpm phrase
		status.put("running", BPMState.RUNNING.text());
		status.put("starting", BPMState.STARTING.text());
		status.put("exit", BPMState.ENDED.text());
		status.put("suspend", BPMState.SUSPENDED.text());

		// common phrase
		status.put(BPMState.STOPPED.text(), "stop");
		status.put(BPMState.CANCELED.text(), "cancel");
		status.put(BPMState.COMMITTED.text(), "commit");
		status.put(BPMState.FETCHED_BACK.text(), "take");
		status.put(BPMState.TRANSFER.text(), "transfer");
		// process-bpmi phrase
		status.put(BPMState.TRANSFERRING.text(), "transferring");
		// task-bpmi phrase
		status.put(BPMState.ACTIVE.text(), "active");
		status.put(BPMState.CANCELING.text(), "cancelling");
		status.put(BPMState.COMMITTING.text(), "committing");
		status.put(BPMState.REJECTED.text(), "reject");
		status.put(BPMState.FETCHING_BACK.text(), "taking");
		// process-jbpm phrase
		status.put(BPMState.RUNNING.text(), "running");
		status.put(BPMState.STARTING.text(), "starting");
		status.put(BPMState.ENDED.text(), "exit");
		status.put(BPMState.SUSPENDED.text(), "suspend");
	}

	public static Process toProcess(BpmRtProcess model) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) JsonConverter.jos2obj(model.getData(), Map.class);
		String clz = (String) data.get("@class");
		Process p = (Process) Class.forName(clz).newInstance();
		p.decode(data);
		p.setId(model.getId());
		p.setFlowchartId(model.getDefinitionId());
		p.setPid(model.getParentId());
		// Times are copied only when the column is set, so an unfinished process keeps whatever
		// end time decode left.
		if (null != model.getCreateTime())
			p.setStartTime(model.getCreateTime().getTime());
		if (null != model.getFinishTime())
			p.setEndTime(model.getFinishTime().getTime());
		// The stored BPMState text is turned back into its phrase, so STOPPED's text becomes
		// "stop". A text missing from the map yields a null status.
		p.setStatus(BPMMapper.status.get(model.getStatus()));
		// Later lookups by id in this thread, as ListProcess does, get this instance instead of
		// decoding again.
		ThreadCache.setProcess(p.getId(), p);
		return p;
	}

	/**
	 * Same steps as the runtime overload, applied to an archived process row.
	 */
	public static Process toProcess(BpmHiProcess model) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) JsonConverter.jos2obj(model.getData(), Map.class);
		String clz = (String) data.get("@class");
		Process p = (Process) Class.forName(clz).newInstance();
		p.decode(data);
		p.setId(model.getId());
		p.setFlowchartId(model.getDefinitionId());
		p.setPid(model.getParentId());
		if (null != model.getCreateTime())
			p.setStartTime(model.getCreateTime().getTime());
		if (null != model.getFinishTime())
			p.setEndTime(model.getFinishTime().getTime());
		p.setStatus(BPMMapper.status.get(model.getStatus()));
		ThreadCache.setProcess(p.getId(), p);
		return p;
	}

	/**
	 * Rebuilds a task the same way, but the id comes only from the decoded JSON. The row supplies
	 * the process id, definition id, times, status and type.
	 */
	public static Task toTask(BpmRtExecution model) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) JsonConverter.jos2obj(model.getData(), Map.class);
		String clz = (String) data.get("@class");
		Task t = (Task) Class.forName(clz).newInstance();
		t.decode(data);
		t.setProcessId(model.getProcessId());
		t.setFlowchartId(model.getProcessDefId());
		if (null != model.getCreateTime())
			t.setStartTime(model.getCreateTime().getTime());
		if (null != model.getFinishTime())
			t.setEndTime(model.getFinishTime().getTime());
		t.setStatus(BPMMapper.status.get(model.getStatus()));
		t.setType(model.getType());
		// Keyed by the id decoded from the JSON, since the row's id is never copied onto the task.
		ThreadCache.setExecution(t.getId(), t);
		return t;
	}

	/**
	 * History counterpart of the method above, with identical mapping.
	 */
	public static Task toTask(BpmHiExecution model) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) JsonConverter.jos2obj(model.getData(), Map.class);
		String clz = (String) data.get("@class");
		Task t = (Task) Class.forName(clz).newInstance();
		t.decode(data);
		t.setProcessId(model.getProcessId());
		t.setFlowchartId(model.getProcessDefId());
		if (null != model.getCreateTime())
			t.setStartTime(model.getCreateTime().getTime());
		if (null != model.getFinishTime())
			t.setEndTime(model.getFinishTime().getTime());
		t.setStatus(BPMMapper.status.get(model.getStatus()));
		t.setType(model.getType());
		ThreadCache.setExecution(t.getId(), t);
		return t;
	}
}
