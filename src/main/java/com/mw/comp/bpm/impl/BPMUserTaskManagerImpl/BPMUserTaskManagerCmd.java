/*
 * Base for user-task commands. Its execute wraps run in a ThreadCache unit of work when auto mode
 * is on, and runs it under a lock from a static Locks table keyed by taskId. Subclasses set taskId
 * in their constructor; a null taskId runs without any lock. The task service and the manager are
 * looked up on first use and kept on the instance. Helpers walk dynamic execution chains and
 * nested multi-instance nodes.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.ml.comp.core.interceptor.Transaction;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.BPMTaskService;
import com.mw.comp.bpm.BPMUserTaskManager;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.BPMCmd;
import com.mw.comp.bpm.lock.Locks;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;

import java.util.concurrent.locks.Lock;

public abstract class BPMUserTaskManagerCmd extends BPMCmd<BPMUserTaskManager>{
	public boolean requireTransaction(){
		return true;
	}
	
	protected String taskId;
	/*Services*/
	private BPMTaskService bpmTaskService;
	private BPMManager bpmManager;
	/*Locks*/
	protected static Locks locks = new Locks();
	protected Lock getLock(String taskId){
		return locks.getLock(taskId);
	}
	
	@Transaction
	public final Object execute() throws Exception{
		try{
			if (ThreadCache.isAuto()){
				ThreadCache.start();
			}
			
			Object result = null;
			
			// The lock is released in finally, so an exception from run never leaves the task
			// locked.
			if (taskId != null){
				Lock lock = getLock(taskId);
				lock.lock();
				try{
					result = run();
				}finally{
					lock.unlock();
				}
			}
			
			if (taskId == null){
				result = run();
			}
			
			// Commit is reached only when run returns normally. If run throws, the finally below
			// destroys the cache without committing.
			if (ThreadCache.isAuto()){
				ThreadCache.commit();
			}
			
			return result;
		}finally{
			if (ThreadCache.isAuto()){
				ThreadCache.destroy();
			}
		}
	}
	
	protected abstract Object run() throws Exception;
	
	protected BPMTaskService getBPMTaskService(){
		if (null == bpmTaskService){
			bpmTaskService = getService(BPMTaskService.class);
		}
		return bpmTaskService;
	}
	
	public BPMManager getBPMManager(){
		if (null == bpmManager){
			bpmManager = getService(BPMManager.class);
		}
		return bpmManager;
	}
	/**
	 * 判断执行实例（或其上级实例）是否由指定的用户任务发出：
	 * 动态实例的发起任务或其父任务的接收链中包含该任务时返回true
	 */
	protected boolean belongSend(String taskId, Task execution){
		if (execution.isDynamic()){
			if (taskId.equals(execution.getDynamicUserTaskId())){
				return true;
			}
			// Each step follows getTakeTask, so the loop ends at the first task in the chain that
			// has none.
			Task take = execution.getParentTask().getTakeTask();
			while (take != null){
				if (taskId.equals(take.getUserTaskId())){
					return true;
				}
				take = take.getTakeTask();
			}
		}
		// Recursing through getParentTask lets a match anywhere up the pid chain return true. An
		// execution without a pid ends with false.
		if (execution.getPid() != null){
			return belongSend(taskId, execution.getParentTask());
		}
		return false;
	}
	
	/*按路径中间各段的序号逐级定位多实例节点*/
	protected MultipleNode fromId(MultipleNode multipleNode, String[] ids){
		// The first and last segments are skipped. For ids {a, 2, 0, x}, it takes instance 2 and
		// then instance 0 of that. With fewer than three segments the given node is returned, and
		// a non-numeric middle segment makes Integer.parseInt throw NumberFormatException.
		MultipleNode node = multipleNode;
		for (int i=1;i<ids.length - 1;i++){
			node = (MultipleNode)node.getInstances().get(Integer.parseInt(ids[i]));
		}
		return node;
	}
	
}
