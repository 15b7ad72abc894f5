package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.ml.comp.core.interceptor.Transaction;
import com.mw.comp.bpm.BPMEngine;
import com.mw.comp.bpm.BPMTaskService;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.concurrent.locks.Lock;

public abstract class BPMTaskServiceCmd extends BPMEngine<BPMTaskService>{
	public boolean requireTransaction(){
		return true;
	}
	
	protected String executionId = null;
	protected Task execution = null;
	protected Object result = new Boolean(false);
	
	/**
	 * Runs the command under the lock of the execution's top task. If the engine is not running or
	 * the execution is missing, it returns result, which is false unless a subclass changes it.
	 */
	@Transaction
	public final Object execute() throws Exception{
		// In auto mode a call from outside a unit of work opens and commits its own ThreadCache,
		// as the user-task commands do; a nested call only raises its depth.
		try{
			if (ThreadCache.isAuto()){
				ThreadCache.start();
			}
			Object r = __execute();
			if (ThreadCache.isAuto()){
				ThreadCache.commit();
			}
			return r;
		}finally{
			if (ThreadCache.isAuto()){
				ThreadCache.destroy();
			}
		}
	}
	
	private Object __execute() throws Exception{
		if (!running()){
			return result;
		}
		execution = ThreadCache.getExecution(executionId);
		if (execution == null){
			return result;
		}
		com.mw.comp.bpm.runtime.process.Process process = execution.getProcess();
		// A process whose status is not "running" returns result as well.
		if (!"running".equals(process.getStatus())){
			return result;
		}
		
		if (!execution.isInitiated()){
			execution.init();
		}
		
		// The process stays registered only while run() executes, and finally removes it even on
		// exception.
		executingProcess.put(process.getId(), process);
		try{
			// The lock key is the top task id, so commands on any execution under the same top
			// task run one at a time.
			String lockId = execution.getTopTask().getId();
			Lock lock = getLock(lockId);
			lock.lock();
			try{
				return run();
			}finally{
				lock.unlock();
			}
		}finally{
			executingProcess.remove(process.getId());
		}
	}
	protected abstract Object run() throws Exception;
}
