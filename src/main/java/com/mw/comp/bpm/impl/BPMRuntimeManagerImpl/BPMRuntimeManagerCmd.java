/*
 * Base for runtime-manager commands. The final, transactional execute runs the subclass's run;
 * when ThreadCache is in auto mode it starts the thread cache first, commits after a normal return
 * and always destroys it. The class also provides recursive deletion of runtime and history
 * process trees: children are deleted first, and each process fires its "deleted" event after its
 * rows are removed. Converters build a ProcessEntity from a map, a BpmRtProcess or a runtime
 * Process.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.ml.comp.core.interceptor.Transaction;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.BPMRuntimeManager;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.BPMCmd;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.rt.BPMEntity;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.utils.xt;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BPMRuntimeManagerCmd extends
		BPMCmd<BPMRuntimeManager> {
	/**
	 * Always true here.
	 */
	public boolean requireTransaction(){
		return true;
	}
	@Override
	@Transaction
	public final Object execute() throws Exception {
		try{
			// isAuto is read again before start, commit and destroy, so the mode at each moment
			// decides whether that step runs.
			if(ThreadCache.isAuto()){
				ThreadCache.start();
			}
			// If run throws, commit is skipped, but the finally block still destroys the cache in
			// auto mode.
			Object result = run();
			if(ThreadCache.isAuto()){
				ThreadCache.commit();
			}
			return result;
		}finally{
			if(ThreadCache.isAuto()){
				ThreadCache.destroy();
			}
		}
	}

	protected abstract Object run() throws Exception;
	 
	
	/**
	 * Deletes a history process after first recursing into every history process whose parentId is
	 * its id, so the tree is removed from the leaves up. A false from any child stops the walk and
	 * is passed up.
	 */
	protected boolean deleteHistoryProcess(BpmHiProcess hisProcess) throws Exception{
		Map params = null;
		params = new HashMap();
		params.put("parentId", hisProcess.getId());
		List<BpmHiProcess> list = queryHistoryProcess(params).asObjects(BpmHiProcess.class);
		for(BpmHiProcess subProcess : list){
			if(!this.deleteHistoryProcess(subProcess)){
				return false;
			}
		}
		params = new HashMap();
		params.put("processId", hisProcess.getId());
		// Rows go in the order execution, usertaskid, usertask, then the process row itself, each
		// keyed by this process id.
		deleteHistoryObject("execution", params);
		params = new HashMap();
		params.put("processId", hisProcess.getId());
		deleteHistoryObject("usertaskid", params);
		params = new HashMap();
		params.put("processId", hisProcess.getId());
		deleteHistoryObject("usertask", params);
		params = new HashMap();
		params.put("id", hisProcess.getId());
		deleteHistoryObject("process", params);
		// The Process view is built from the history record after its rows are gone. A false from
		// its deleted event throws instead of returning false.
		com.mw.comp.bpm.runtime.process.Process process  = this.toProcess(hisProcess);
		if(!process.fireEvent("deleted", process)){
			throw new Exception("删除流程[deleted]事件失败!");
		}
		return true;
	}
	
	/**
	 * Runtime counterpart of deleteHistoryProcess: children found by parentId are deleted first,
	 * and then this process is cancelled through the BPM service before its rows are removed.
	 */
	protected boolean deleteProcess(BpmRtProcess bpmRtProcess) throws Exception{
		Map params = null;
		params = new HashMap();
		params.put("parentId", bpmRtProcess.getId());
		List<BpmRtProcess> list = queryProcess(params).asObjects(BpmRtProcess.class);
		for(BpmRtProcess subProcess : list){
			if(!this.deleteProcess(subProcess)){
				return false;
			}
		}
		com.mw.comp.bpm.runtime.process.Process process  = this.toProcess(bpmRtProcess);
		// A failed cancel throws before any row of this process is deleted, though its children
		// are already gone.
		if(!this.getBPMService().cancelProcess(process.getId())){
			throw new Exception("取消流程失败!");
		}
		params = new HashMap();
		params.put("processId", bpmRtProcess.getId());
		super.deleteExecution(params, false);
		params = new HashMap();
		// Identity rows are keyed by task id, so the process's tasks are loaded first. One map is
		// reused, with its taskId overwritten for each task.
		List<BpmRtUserTask> l = super.$find(BpmRtUserTask.class, "processId", bpmRtProcess.getId());
		for(BpmRtUserTask task : l){
			params.put("taskId", task.getId());
			super.deleteUserTaskIdentity(params, false);
		}
		params = new HashMap();
		params.put("processId", bpmRtProcess.getId());
		super.deleteUserTask(params, false);
		params = new HashMap();
		params.put("id", bpmRtProcess.getId());
		super.deleteProcess(params, false);
		// The event fires only after the execution, identity, task and process rows have all been
		// deleted.
		if(!process.fireEvent("deleted", process)){
			throw new Exception("删除流程[deleted]事件失败!");
		}
		return true;
	}
	/**
	 * Takes the process from ThreadCache; a miss gives null through the null check in
	 * toProcessEntity.
	 */
	protected ProcessEntity getProcessEntity(String processId){
		com.mw.comp.bpm.runtime.process.Process process = ThreadCache.getProcess(processId);
		return toProcessEntity(process);
	}
	/**
	 * Builds the entity from map keys finishTime, definitionId and definitionName. The activity id
	 * is given the same value as the definition id.
	 */
	protected ProcessEntity toProcessEntity(final Map m){
		ProcessEntity pe = ProcessEntity.newInstance();
		pe.init(m, new BPMEntity.InitCallback<ProcessEntity>(){

			@Override
			protected void init(ProcessEntity pe) {
				// finishTime must hold a Date or null, or the cast throws.
				pe.setEndTime((Date)m.get("finishTime"));
				pe.setProcessDefId(xt.vs(m.get("definitionId")));
				pe.setActivityId(pe.getProcessDefId());
				pe.setActivityName(xt.vs(m.get("definitionName")));
			}
			
		});
		return pe;
	}
	/**
	 * Same mapping as the map variant, read from BpmRtProcess getters.
	 */
	protected ProcessEntity toProcessEntity(final BpmRtProcess m){
		ProcessEntity pe = ProcessEntity.newInstance();
		pe.init(m, new BPMEntity.InitCallback<ProcessEntity>(){

			@Override
			protected void init(ProcessEntity pe) {
				pe.setEndTime(m.getFinishTime());
				pe.setProcessDefId(m.getDefinitionId());
				pe.setActivityId(pe.getProcessDefId());
				pe.setActivityName(m.getDefinitionName());
			}
			
		});
		return pe;
	}
	/**
	 * A null process gives null.
	 */
	protected ProcessEntity toProcessEntity(final com.mw.comp.bpm.runtime.process.Process process){
		if(null==process){
			return null;
		}
		ProcessEntity pe = ProcessEntity.newInstance();
		pe.init(process, new BPMEntity.InitCallback<ProcessEntity>(){

			@Override
			protected void init(ProcessEntity pe) {
				// getEndTime is wrapped in a Date, so it is read as a millisecond value.
				pe.setEndTime(new Date(process.getEndTime()));
				pe.setProcessDefId(process.getFlowchartId());
				pe.setActivityId(process.getFlowchartId());
				// The activity name comes from the definition fetched from BPMManager by the
				// entity's definition id; that lookup must not return null, or getName throws.
				ProcessDefinition pd = BPMRuntimeManagerCmd.this.getService(BPMManager.class).getProcessDefinition(pe.getDefinitionId());
				pe.setActivityName(pd.getName());
			}
			
		});
		return pe;
	}
}
