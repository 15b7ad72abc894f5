/*
 * Takes back a user task. It loads the task and its execution from ThreadCache, publishes the task
 * id under $$arguments along with the action "take" for the thread, then asks the task service to
 * take the task's execution, throwing when any step fails.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * 取回任务
 */
public class WithdrawTask extends BPMUserTaskManagerCmd {

    private Map executionScopeParams;

    private Map<String, Object> arguments = new HashMap<>();

    public WithdrawTask(String taskId, Map executionScopeParams) {
        this.taskId = taskId;
        this.executionScopeParams = executionScopeParams;
    }

    @Override
    public Object run() throws Exception {

        BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
        if(task == null)
            throw new Exception("要取回的任务不存在.");

        Task execution = ThreadCache.getExecution(task.getExecutionId());
        if(execution == null)
            throw new Exception("要取回的任务执行实例不存在.");

        executionScopeParams.put("$$arguments",arguments);
        arguments.put("taskId",taskId);
        ThreadCache.setVariables(executionScopeParams);
        ThreadCache.setAction("take");

        // take receives the execution id, not the user task id. A false result becomes an
        // exception, so run otherwise always returns true.
        if(!getBPMTaskService().take(task.getExecutionId()))
            throw new Exception("取回任务失败.");

        return true;
    }
}
