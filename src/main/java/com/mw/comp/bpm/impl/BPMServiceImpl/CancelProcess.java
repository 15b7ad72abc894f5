/*
 * Cancels a process from ThreadCache by cancelling each active task via ProcessManager, then
 * marking the process "cancel" and returning its save result.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.manage.ProcessManager;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.List;

public class CancelProcess extends BPMServiceCmd {

	private String processId;

	public CancelProcess(String processId) {
		this.processId = processId;
	}

	@Override
	public Object run() throws Exception {
		// A stopped engine yields false without any lookup.
		if (!running())
			return false;
		com.mw.comp.bpm.runtime.process.Process process = ThreadCache.getProcess(this.processId);
		if (process == null) {
            throw new Exception("id为" + this.processId + "的流程未找到." );
		}
		
		if("exit".equals(process.getStatus())) return true;
		
		executingProcess.put( process.getId() , process);
		
		try{
			ProcessManager processManager = new ProcessManager();
	        List<Task> actives = impl.getModelService().listProcessTasks(process.getId(), "active");
	        for (Task t : actives) {
	            // The first task that fails to cancel returns false, leaving earlier tasks
	            // cancelled and the process status unchanged; finally still removes the
	            // executingProcess entry.
	            if (!processManager.cancelActiveTask(t)) {
	                return false;
	            }
	        }
	        process.setStatus("cancel");
	        return process.save();
		}finally{
			executingProcess.remove(process.getId());
		}
	}

}
