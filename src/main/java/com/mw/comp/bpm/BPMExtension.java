package com.mw.comp.bpm;

import com.ml.comp.core.AllowMethodUnimplement;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.Map;

/**
 * Listener for process and task events. Extending AllowMethodUnimplement means implementations
 * need not provide every method. Per the method docs, returning false from beforeTaskActivate
 * cancels task creation. The before hooks run inside the synchronous transaction, while
 * afterTaskActivated and afterTaskCommit start a new asynchronous one. The processDeletedBy
 * variants receive the caller's params map alongside the key they delete by.
 */
public interface BPMExtension extends BPMEngineService,AllowMethodUnimplement {
    /**
     * 流程启动事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processStart(Process p);
    /**
     * 流程退出事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processExit(Process p);
    /**
     * 流程终止事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processTerminated(Process p);
    /**
     * 流程挂起事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processSuspended(Process p);
    /**
     * 流程恢复事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processRestored(Process p);
    /**
     * 流程删除事件，同步方法，可以进行事务处理
     * @param p
     * @return
     */
	public boolean processDeleted(Process p);
    /**
     * 流程删除事件，同步方法，可以进行事务处理
     * @param businessId
     * @return
     */
	public boolean processDeletedByBusiness(String businessId, Map params);
    /**
     * 流程删除事件，同步方法，可以进行事务处理
     * @param definitionId
     * @return
     */
	public boolean processDeletedByDefinition(String definitionId, Map params);
    /**
     * 流程删除事件，同步方法，可以进行事务处理
     * @param type
     * @return
     */
	public boolean processDeletedByType(String type, Map params);
    /**
     * 流程删除事件，同步方法，可以进行事务处理
     * @param type
     * @param version
     * @return
     */
	public boolean processDeletedByTypeVersion(String type, int version, Map params);
    /**
     * 任务进入创建事件，启动同步事务处理，如果返回false则取消创建
     * @param activity
     * @param t
     * @return
     */
	public boolean beforeTaskActivate(Task t,BpmRtUserTask activity);
    /**
     * 任务创建事件，创建完成生成新的异步事务调用
     * @param t
     * @return
     */
	public boolean afterTaskActivated(Task t,BpmRtUserTask activity);
    /**
     * 任务被占领事件
     * @param t
     * @return
     */
	public boolean afterTaskClaim(BpmRtUserTask t);
    /**
     * 任务办理人改变事件
     * @param userTask
     * @return
     */
	public boolean afterTaskOwnerChange(BpmRtUserTask userTask);
    /**
     * 任务提交前事件，启动同步事务处理
     * @param t
     * @return
     */
	public boolean beforeTaskCommit(Task t,BpmRtUserTask activity);
    /**
     * 任务提交事件，创建完成生成新的异步事务调用
     * @param t
     * @return
     */
	public boolean afterTaskCommit(Task t,BpmRtUserTask activity);
    /**
     * 任务取消事件
     * @param t
     * @return
     */
	public boolean afterTaskCancel(Task t,BpmRtUserTask activity);
    /**
     * 任务被占用
     * @param t
     * @param userTask
     * @param params
     * @return
     */
	public boolean taskTaken(Task t, BpmRtUserTask userTask, Map params);
    /**
     * 任务被驳回
     * @param t
     * @param userTask
     * @return
     */
	public boolean taskReject(Task t, BpmRtUserTask userTask);
    /**
     * 任务转办事件
     * @param t
     * @return
     */
	public boolean afterTaskTransfer(Task t);
	/**
	 * 流程连接线事件
	 * 
	 * @param t
	 * @param params
	 * @return
	 */
	public boolean passConnection(Task t, Map params);
}
