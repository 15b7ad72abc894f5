/*
 * Edits the recipient list of an active multi-instance send made by the given user task. run
 * checks the task, its execution and the sent execution. It then either rebuilds the root instance
 * list through update(Task, MultipleNode, String), which also starts, cancels and reindexes live
 * child executions, or, when the id carries a #-separated path, rewrites only the node that fromId
 * resolves with update(MultipleNode, String). Identity lists are comma-separated, and an entry
 * "{k}" reuses the current instance at position k. The root node is set back on the execution and
 * saved last.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 更新发送
 */
public class UpdateSend extends BPMUserTaskManagerCmd {

    /**
     * 更新发送id
     */
    private String id;

    /**
     * 更新接受人
     */
    private String identities;

    /**
     * 是否检查发送者归属
     */
    private boolean belong;

    /**
     * 发送节点流程变量
     */
    private Map sendScopeParams;

    /**
     * belong defaults to true, so run insists that the given task is the sender of the execution
     * being edited.
     */
    public UpdateSend(String taskId, String id, String identities,Map sendScopeParams) {
        this.taskId = taskId;
        this.belong = true;
        this.id = id;
        this.identities = identities;
        this.sendScopeParams = sendScopeParams;
    }

    public UpdateSend(String taskId, boolean belong, String id, String identities,Map sendScopeParams) {
        this.taskId = taskId;
        this.belong = belong;
        this.id = id;
        this.identities = identities;
        this.sendScopeParams = sendScopeParams;
    }

    /**
     * Returns false only when the execution named by id is not found. Every other rejection is an
     * exception, and true means the execution was saved.
     */
    @Override
    public Object run() throws Exception {
        // A blank list is rejected up front because both update variants split it on commas and
        // read entries from it.
        if (id == null || identities == null || "".equals(identities.trim())){
            throw new Exception("更新发送入参不正确.");
        }

        BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
        if(task == null)
            throw new Exception("要更新发送的任务不存在.");

        // A task whose status is 已撤办 or 被取回 can no longer change what it sent, and that status is
        // echoed in the message.
        if("已撤办".equals(task.getStatus()) || "被取回".equals(task.getStatus()))
            throw new ServiceException("任务" + task.getStatus());

        Task execution = ThreadCache.getExecution(task.getExecutionId());
        if(execution == null)
            throw new Exception("要更新发送的任务执行实例不存在.");

        // A cancelled owning execution is refused too, but the message reports the user task's
        // status, not the execution's.
        if("cancel".equals(execution.getStatus())){
            throw new ServiceException("任务"+task.getStatus());
        }

        // The part before the first # names the sent execution. Any further parts stay in ids and
        // are handed to fromId to pick the node to edit.
        String[] ids = id.split("#");
        id = ids[0];

        Task e = ThreadCache.getExecution(id);
        if(e == null){
            return false;
        }

        // belongSend decides whether taskId counts as the sender of e. The four-argument
        // constructor always turns this check on.
        if(belong && !belongSend(taskId,e)){
            throw new ServiceException("不是发送者不能更新发送!");
        }

        if(!"active".equals(e.getStatus()))
            throw new Exception("当前任务不是活动状态!");
        // The send-scope variables are attached to e before either branch, so they are saved with
        // e below on both paths.
        e.setAttributes(sendScopeParams);
        MultipleNode multipleNode = e.getMultipleNode();
        MultipleNode node = multipleNode;
        // Only the root path touches live executions. e's dynamic variables are published to
        // ThreadCache before update can create or cancel child tasks.
        if(ids.length == 1)
        {
            Map executionScopeParams = e.getDynamicVariables();
            ThreadCache.setVariables(executionScopeParams);

            update(e,multipleNode,identities);

        }

        // With a path, only the node returned by fromId gets its instance list rewritten, and no
        // child execution is started or cancelled.
        if(ids.length > 1){
            multipleNode = fromId(node,ids);
            update(multipleNode,identities);
        }
        // The root node captured before fromId is what is set back on e and saved.
        e.setMultipleNode(node);

        if(!e.save())
            throw new Exception("更新发送失败!");

        return true;
    }

    /**
     * Always throws, with a 1-based position: i = 2 reports the third serial task.
     */
    protected void error(int i) throws Exception {
        throw new ServiceException("第"+(i+1)+"个串行任务已经完成或者是其它人提交激活的,不能更改!");
    }

    /**
     * 保留前面，前面肯定是固定的，只改动后面
     */
    protected boolean update(Task execution,MultipleNode multipleNode,String identities) throws Exception {
        // Rebuilds the instance list of a root node and brings the live child executions in line
        // with it. The serial and parallel cases follow different rules, and both end by replacing
        // the node's instances with list.
        List<Object> instances = multipleNode.getInstances();
        List<Object> list = new ArrayList<>();

        // Each entry is either a new identity or "{k}", a reference to the current instance at
        // position k. Spaces inside the braces are allowed, so "{ 2 }" also means 2.
        String[] ids = identities.split(",");

        // Serial case: positions up to and including getFinish() must be repeated unchanged and
        // only later positions may change. The one exception is that the first entry may be
        // swapped while getFinish() is 0.
        if(multipleNode.isSerial()){
            int i = 0;
            if(execution.getFinish() == 0){
                boolean replace = false;
                String identity = ids[0];
                Object o = instances.size() > 0 ? instances.get(0) : null;

                // An empty instance list counts as a change, so the first entry is started through
                // replaceFirst without cancelling anything.
                if(o == null){
                    replace = true;
                    list.add(identity);
                }
                if(o instanceof String){
                    // "{k}" reuses instance k, so "{0}" keeps the first one.
                    Object first = identity;
                    if(identity.matches("\\{\\s*\\d+\\s*\\}"))
                        first = instances.get(Integer.parseInt(identity.replace("{","").replace("}","").trim()));
                    // Comparison uses equals, so repeating the same identity string, or "{0}", is
                    // no change and the running first task is left alone.
                    replace = !first.equals(o);
                    list.add(first);
                }
                // When the first instance is a nested node, only "{k}" can keep it, and only k = 0
                // counts as unchanged. Any literal identity replaces it.
                if(o instanceof MultipleNode){
                    replace = !identity.matches("\\{\\s*\\d+\\s*\\}");
                    if(replace)
                        list.add(identity);
                    if(!replace){
                        //因为子流程串行第一个就是MultipleNode,本实表示没有改变
                        identity = identity.replace("{","").replace("}","").trim();
                        int index = Integer.parseInt(identity);
                        replace = index!=0;
                        list.add(instances.get(index));
                    }
                }
                // Before the swap, the execution at belong position 0 is looked up. If it has
                // identities and its user task has an assignee, that user task is marked 被取回 with
                // a finish time if it had none, the execution is set to cancel, and lastActiveId
                // is cleared.
                if(replace){
                    if(instances.size() > 0){
                    //  取消它未完成的执行
                    Task task = ThreadCache.getExecution(execution.getBelongId(0));
                    /**
                     *  规则:关联的用户任务已经激活
                     *  1. 设置用户任务状态为"被取回",设置处理时间为当前,保持.
                     *  2. 设置执行为"cancel",并且保持
                     */

                    if(task.getIdentities().size() > 0){
                        BpmRtUserTask ut = ThreadCache.getUserTaskById(task.getUserTaskId());
                        if(ut.getAssigneeId() != null){
                            ut.setStatus("被取回");
                            if(ut.getFinishTime() == null)
                                ut.setFinishTime(new Timestamp(System.currentTimeMillis()));
                            ut.save();

                            task.setStatus("cancel");
                            task.save();

                            execution.setLastActiveId(null);
                        }
                    }
                 }
                    // replaceFirst runs whether or not the block above cancelled anything. It
                    // starts the new first task and cancels the last active one itself.
                    replaceFirst(execution,list.get(0));

                }
                // Position 0 is settled here. With getFinish() at 0 the locked-prefix check below
                // is skipped and the tail loop starts at 1.
                i = 1;
            }
            if(execution.getFinish() > 0){
                // Example: getFinish() = 2 with instances [a,b,c,d] requires the first three
                // entries to be "a", "b" and "c" (or "{i}" at the same position for nested nodes),
                // while a fourth entry onward is free. The size bound stops the check at the end
                // of the existing instances.
                for(;i <= execution.getFinish() && i < execution.size();i++){
                    // A list shorter than the locked prefix fails here, before ids[i] is read,
                    // because error always throws.
                    if(i >= ids.length)
                        error(i);
                    String identity = ids[i];
                    Object o = instances.get(i);
                    list.add(o);
                    if(o instanceof String){
                        if(!identity.equals(o))
                            error(i);
                    }
                    else{
                        if(!identity.matches("\\{\\s*\\d+\\s*\\}"))
                            error(i);
                        identity = identity.replace("{","").replace("}","").trim();
                        int index = Integer.parseInt(identity);
                        if(index != i)
                            error(i);
                    }
                }
            }

            // Remaining entries are copied as given, with "{k}" resolved to the existing object at
            // k, so later instances may be reordered or repeated.
            for(;i < ids.length;i++){
                String identity = ids[i];
                if(identity.matches("\\{\\s*\\d+\\s*\\}")){
                    identity = identity.replace("{","").replace("}","").trim();
                    int index = Integer.parseInt(identity);
                    list.add(instances.get(index));
                }
                else{
                    list.add(identity);
                }
            }
            multipleNode.setInstances(list);
            return true;
        }
        else{
            // Parallel case: in maps an old position to its new position, not holds new positions
            // that need a fresh task, and im maps each String instance to its old position, so a
            // literal that is already present is kept rather than restarted.
            Map<Integer,Integer> in = new HashMap<Integer, Integer>();
            List<Integer> not = new ArrayList<Integer>();
            Map<String,Integer> im = new HashMap<String, Integer>();
            for(int i = 0;i < instances.size();i++){
                Object o = instances.get(i);
                if(o instanceof String){
                    im.put((String) o,i);
                }
            }
            for(int i = 0;i < ids.length;i++){
                String identity = ids[i];
                if(identity.matches("\\{\\s*\\d+\\s*\\}")){
                    identity = identity.replace("{","").replace("}","").trim();
                    int index = Integer.parseInt(identity);
                    list.add(instances.get(index));
                    in.put(index,i);
                }
                else{
                    // A literal already in list, including one placed there by "{k}", is a
                    // duplicate and aborts before any execution is changed.
                    if(list.contains(identity))
                        throw new ServiceException("新的并行任务列表里面有重复的标识!");
                    boolean b = false;
                    if(im.get(identity) != null){
                        in.put(im.get(identity),i);
                        b = true;
                    }
                    if(!b){
                        not.add(i);
                    }
                    list.add(identity);
                }
            }

            // Every old position absent from in is dropped. An execution whose user task has an
            // assignee is marked 被取回 and set to cancel directly; the rest are collected and
            // cancelled through TaskCommand once the new tasks exist.
            List<Task> cancels = new ArrayList<>();
            Map<String,String> indexes = execution.getIndexes();
            String executionId;
            Map<String,String> newIndexes = new HashMap<>();
            for(int i = 0;i < instances.size();i++){
                if(in.get(i) == null) {
                    executionId = execution.getBelongId(i);
                    Task c = ThreadCache.getExecution(executionId);
                    if(c.getIdentities().size() > 0) {
                        BpmRtUserTask ut = ThreadCache.getUserTaskById(c.getUserTaskId());
                        if(ut.getAssigneeId() != null) {
                            ut.setStatus("被取回");
                            if(ut.getFinishTime() == null)
                                ut.setFinishTime(new Timestamp(System.currentTimeMillis()));
                            ut.save();

                            c.setStatus("cancel");
                            c.save();
                            continue;
                        }
                    }
                    cancels.add(c);
                }
            }

            Iterator<Integer> iterator;
            // Each new identity gets a fresh active task at its new position, recorded in
            // newIndexes with that position as a string key.
            for(Integer i : not){
                String identity = ids[i];
                TaskManager taskManager = new TaskManager(execution);
                MultipleTask t = taskManager.newActiveTask(execution, identity);
                if(t==null)
                    throw new Exception("新建第"+i+"个并行任务失败!");
                t.setIndex(i);
                if(!t.save())
                    throw new Exception("更新新建第"+i+"个并行任务失败!");
                newIndexes.put(i+"",t.getId());
                instances.add(identity);
            }

            // Each TaskCommand cancel lowers getFinish() by one. The executions cancelled directly
            // above leave it unchanged.
            for(Task c : cancels){
                TaskCommand taskCommand =new TaskCommand(c);
                if(!taskCommand.cancel())
                    throw new Exception("取消原有并行任务失败!");
                execution.setFinish(execution.getFinish()-1);
            }

            // Kept executions keep their id, and only those whose position moved are reindexed and
            // saved. Example: instances [a,b,c] with "c,d,{0}" give in {2→0, 0→2} and not [1]. b
            // is cancelled, d is started at 1, c moves to 0 and a to 2, giving newIndexes {0: c's
            // id, 1: d's id, 2: a's id} and the list [c,d,a].
            iterator = in.keySet().iterator();
            while (iterator.hasNext()){
                int j = iterator.next();
                int i = in.get(j);
                if(i == j){
                    newIndexes.put(i+"",indexes.get(j+""));
                }
                else{
                    Task n = ThreadCache.getExecution(indexes.get(j+""));
                    n.setIndex(i);
                    if(!n.save())
                        throw new Exception("更新原有并行任务顺序失败!");
                    newIndexes.put(i+"",indexes.get(j+""));
                }
            }
            // indexes is replaced as a whole, so any old position not written into newIndexes
            // disappears from the map.
            execution.setIndexes(newIndexes);
        }
        multipleNode.setInstances(list);
        return true;
    }

    /**
     * Starts a new active task for owner from o and only then cancels the previous last active
     * task, so a failed start throws before anything is cancelled. Belong position 0 is then
     * pointed at the new task's id.
     */
    protected boolean replaceFirst(Task owner,Object o) throws Exception {

        TaskManager taskManager = new TaskManager(owner);

        MultipleTask lastActive = owner.getLastActiveTask();

        MultipleTask t = taskManager.newActiveTask(owner,o);
        if(t==null)
            throw new Exception("重新激活串行任务失败!");

        if(lastActive != null){
            TaskCommand taskCommand =new TaskCommand(lastActive);
            if(!taskCommand.cancel())
                throw new Exception("取消原激活串行任务失败");
        }
        owner.setBelongId(0,t.getId());
        return true;
    }

    /**
     * Path variant: rewrites the instance list with the same "{k}" resolution, but without a
     * locked prefix, a duplicate check or any change to executions.
     */
    protected boolean update(MultipleNode multipleNode,String identities) throws Exception {
        List<Object> instances = multipleNode.getInstances();
        List<Object> list = new ArrayList<>();

        String[] ids = identities.split(",");

        for(int i = 0;i < ids.length;i++){
            String identity = ids[i];
            if(identity.matches("\\{\\s*\\d+\\s*\\}")){
                identity = identity.replace("{","").replace("}","").trim();
                int index = Integer.parseInt(identity);
                list.add(instances.get(index));
            }
            else{
                list.add(identity);
            }
        }
        multipleNode.setInstances(list);
        return true;
    }
}
