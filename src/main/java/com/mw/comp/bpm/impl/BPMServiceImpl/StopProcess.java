/*
 * Stops a process from ThreadCache: each active task is set to "stop" and saved, then the process
 * is set to "stop" and its save result returned.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.List;

public class StopProcess extends BPMServiceCmd {

	private String processId;

	public StopProcess(String processId) {
		this.processId = processId;
	}

	@Override
	public Object run() throws Exception {
		// A stopped engine gives false, an unknown id throws, and an exited process returns true
		// untouched.
		if (!running())
			return false;
		com.mw.comp.bpm.runtime.process.Process process = ThreadCache.getProcess(this.processId);
		if (process == null) {
            throw new Exception("id为" + this.processId + "的流程未找到." );
		}

		if("exit".equals(process.getStatus())) return true;
		
		executingProcess.put( process.getId(), process);
		try{
			List<Task> actives = impl.getModelService().listProcessTasks(process.getId(),  "active");
	        for (Task t : actives) {
	        	t.setStatus("stop");
	            // A failed task save returns false with the process status unchanged.
	            if (!t.save()) {
	                return false;
	            }
	        }
	        process.setStatus("stop");
	        return process.save();
		}finally{
			executingProcess.remove( process.getId());
		}
	}

}
