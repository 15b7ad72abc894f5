/*
 * Withdraws one recipient from a multi-instance send made by the given user task. For a plain
 * execution id, it cancels that sent execution, restarting the next serial step or cancelling a
 * single-step serial parent where needed. It then removes the entry from the parent's instance
 * list and, for parallel parents, closes the gap in the index map and the child tasks' indexes
 * before saving the parent. For an id with a #-separated path, it only removes an entry from the
 * node that fromId resolves. A null id or a missing sent execution yields false.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.command.TaskCommand;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.manage.TaskManager;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 取回发送
 */
public class WithdrawSend extends BPMUserTaskManagerCmd {

    /**
     * 更新发送id
     */
    private String id;

    /**
     * 是否检查发送者归属
     */
    private boolean belong;

    public WithdrawSend(String taskId, String id) {
        this.taskId = taskId;
        this.belong = true;
        this.id = id;
    }

    public WithdrawSend(String taskId, boolean belong, String id) {
        this.taskId = taskId;
        this.belong = belong;
        this.id = id;
    }

    @Override
    public Object run() throws Exception {
        if(id == null){
            return false;
        }

        BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
        if(task == null)
            throw new Exception("要取回发送的任务不存在.");

        Task execution = ThreadCache.getExecution(task.getExecutionId());
        if(execution == null)
            throw new Exception("要取回发送的任务执行实例不存在.");

        String[] ids = id.split("#");
        id = ids[0];

        Task e = ThreadCache.getExecution(id);
        if(e == null)
            return false;

        if(belong && !belongSend(taskId,e)){
            throw new ServiceException("不是发送者不能取回发送!");
        }

        if(!"active".equals(e.getStatus()))
            throw new Exception("当前任务不是活动状态!");
        if(ids.length == 1){
            boolean canceled = false;
            // p is the parent execution whose instance list holds e. When e has no identities, the
            // whole block below is skipped and e is cancelled through the task service instead.
            Task p = e.getParentTask();
            /**
             *  规则:关联的用户任务已经激活
             *  1. 设置用户任务状态为"被取回",设置处理时间为当前,保持.
             *  2. 设置执行为"cancel",并且保持
             */
            if(e.getIdentities().size() != 0) {
                BpmRtUserTask ut = ThreadCache.getUserTaskById(e.getUserTaskId());
                if(ut.getAssigneeId() != null){
                    ut.setStatus("被取回");
                    if(ut.getFinishTime() == null)
                        ut.setFinishTime(new Timestamp(System.currentTimeMillis()));
                    ut.save();

                    e.setStatus("cancel");
                    e.save();
                    canceled = true;
                }
                // Only index 0 may be withdrawn from a serial parent. With a single non-dynamic
                // step, the whole parent is cancelled. Otherwise the step after e (position 1) is
                // started and stored at belong position 0 before e's entry is removed below.
                if(p.isSerial()){
                    if(e.getIndex()!=0)
                        throw new ServiceException("不能取回由其它人提交后激活的任务!");

                    //取消父执行
                    if(p.size()==1&&!p.isDynamic()){
                        TaskCommand action = new TaskCommand(p);
                        if(!action.cancel())
                            throw new Exception("取消父任务失败!");
                        canceled = true;
                    }
                    //活动下一个串行
                    if(p.size()>1){

                        // 在cancel之前设置好动态属性
                        Map executionScopeParams = e.getDynamicVariables();
                        ThreadCache.setVariables(executionScopeParams);

                        TaskManager taskManager = new TaskManager(p);

                        MultipleTask t = taskManager.newActiveTask(p,p.get(e.getIndex()+1));
                        if(t==null)
                            throw new Exception("创建新串行任务失败!");
                        p.setBelongId(0,t.getId());
                        if(!p.save())
                            return false;
                    }
                }
            }
            // Reached when neither e's assigned user task nor the parent was cancelled directly. A
            // dynamic e is flagged with setCancelBelong before the service cancel, and only a
            // parallel parent's getFinish() is lowered.
            if(!canceled){
                if(e.isDynamic()){
                    e.setCancelBelong(true);
                }
                if(!getBPMTaskService().cancel(id))
                    throw new Exception("取回发送任务失败!");
                if(!p.isSerial())
                    p.setFinish(p.getFinish()-1);
            }

            MultipleNode multipleNode = p.getMultipleNode();
            List<Object> instances = multipleNode.getInstances();
            Map<String,String> indexes = p.getIndexes();
            if(!p.isSerial()){
                // Shifts the index-to-execution map down from the withdrawn slot and drops the
                // last key. Example: three instances, withdraw 0: "0"→old 1, "1"→old 2, "2"
                // removed. A task's own groups (type unset) sit side by side as well.
                for(int i = e.getIndex();i < instances.size()-1;i++){
                    indexes.put(i+"",p.getBelongId(i+1));
                }
                indexes.remove((instances.size()-1)+"");

                // Surviving child tasks after the withdrawn slot move down by one so their indexes
                // match the shifted map. Cancelled tasks are skipped.
                List<MultipleTask> list = p.getMultipleTasks();
                for(Task t : list){
                    if("cancel".equals(t.getStatus()))
                        continue;
                    if(t.getIndex() > e.getIndex()){
                        t.setIndex(t.getIndex()-1);
                        if(!t.save())
                            throw new Exception("更新任务索引失败!");
                    }
                }
            }
            // Removes by position, the same slot used for the indexes. In a serial parent that is
            // position 0, so the step just started becomes the first instance.
            instances.remove(e.getIndex());
            p.setMultipleNode(multipleNode);

            if(!p.save())
                throw new Exception("更新失败!");
        }

        // With a path, the last segment is parsed as the position to remove from the node returned
        // by fromId. For an id ending in #2 the third instance there is removed, and no task is
        // cancelled.
        if(ids.length > 1){
            MultipleNode node = e.getMultipleNode();
            MultipleNode multipleNode = fromId(node,ids);
            multipleNode.getInstances().remove(Integer.parseInt(ids[ids.length - 1]));
            e.setMultipleNode(node);
            if(!e.save()){
                throw new Exception("更新失败!");
            }
        }

        return true;
    }
}
