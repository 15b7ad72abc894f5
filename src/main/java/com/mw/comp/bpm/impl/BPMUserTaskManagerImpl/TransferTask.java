/*
 * Transfers a user task from some of its candidate identities to new ones. run loads the task and
 * its execution from ThreadCache, publishes the call's arguments and the action "transfer" to the
 * thread, then stamps and saves the task's finish time. It then splits the task's current
 * candidates into those being handed off and those kept, and asks the task service to transfer the
 * execution to the new identities plus the kept ones.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转办任务
 */
public class TransferTask extends BPMUserTaskManagerCmd {

    /**
     * 用户IDs
     */
    private String fromIdentities;

    /**
     * 用户IDs
     */
    private String toIdentities;

    /**
     * 派发节点流程变量
     */
    private Map executionScopeParams;

    private Map<String, Object> arguments = new HashMap<>();

    public TransferTask(String taskId, String fromIdentities, String toIdentities,Map executionScopeParams) {
        this.taskId = taskId;
        // Wrapping the list in commas lets run test membership with indexOf(",id,"), so id 1 is
        // not matched inside 12. For example, "a,b" becomes ",a,b,".
        this.fromIdentities = ","+fromIdentities+",";
        this.toIdentities = toIdentities;
        this.executionScopeParams = executionScopeParams;
    }

    @Override
    public Object run() throws Exception {

        BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
        if(task == null)
            throw new Exception("要转办的任务不存在.");

        Task execution = ThreadCache.getExecution(task.getExecutionId());
        if(execution == null)
            throw new Exception("要转办的任务执行实例不存在.");

        // The arguments object is stored before it is filled, so effectIdentities, which is put
        // after the candidate loop, still lands in the object held under $$arguments. The
        // toIdentities entry keeps the caller's value, not the list extended below.
        executionScopeParams.put("$$arguments",arguments);
        arguments.put("taskId",taskId);
        arguments.put("fromIdentities",fromIdentities);
        arguments.put("toIdentities",toIdentities);
        ThreadCache.setVariables(executionScopeParams);
        ThreadCache.setAction("transfer");

        task.setFinishTime(currentTime());
        task.save();

        String effectIdentities = "";
        List<BpmRtUserTaskIdentity> candidates = $find(BpmRtUserTaskIdentity.class,new Object[]{"taskId",task.getId()});
        for(BpmRtUserTaskIdentity uid : candidates){
            // Example: with from ",a,b,", candidates a and c, and to "x", a goes to
            // effectIdentities as ",a" (trimmed to "a" below) and c is kept, making toIdentities
            // "x,c".
            if(fromIdentities.indexOf(","+uid.getIdentityId()+",") != -1){
                effectIdentities += ","+uid.getIdentityId();
            }
            else{
                toIdentities += ","+uid.getIdentityId();
            }
        }
        effectIdentities = effectIdentities.length() > 0 ? effectIdentities.substring(1) : "";
        arguments.put("effectIdentities",effectIdentities);

        if(!getBPMTaskService().transfer(task.getExecutionId(),toIdentities))
            throw new Exception("转办任务失败.");

        return true;
    }
}
