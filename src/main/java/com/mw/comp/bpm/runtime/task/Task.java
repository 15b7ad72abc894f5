/*
 * Base state for one task in a process run: ids tying it to its flowchart node, owning process,
 * child process, parent task, and to the tasks it was rejected, taken or transferred from, plus
 * multi-instance config and counters, reach/out links and identity lists. encode and decode turn
 * this state into a flat map and back, and they carry only ids. The transient object fields are
 * filled lazily from ThreadCache or Flowchart by those ids on the first getter call. Event
 * triggering runs the inherited trigger, then the task extension, then the node's scripts, and
 * stops at the first refusal. Link setters write both tasks so either side can find the other
 * after a reload.
 */
package com.mw.comp.bpm.runtime.task;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Connection;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.chart.Node;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.property.Property;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;
import com.mw.comp.bpm.shell.ShellExecutor;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务
 */
public abstract class Task extends Property {

    /**
     * Values of type that isAutoTask, isUserTask and getUserReaches compare against.
     */
    public static transient String AUTO = "AUTO";
    public static transient String USER = "USER";

    /**
     * 类型
     */
    protected String type = null;

    /**
     * 流程图ID
     */
    protected String flowchartId = null;

    /**
     * 节点ID
     */
    protected String nodeId = null;
    /**
     * Resolved lazily from nodeId by getNode; only nodeId is encoded.
     */
    protected transient Node node = null;

    /**
     * 流程实例ID
     */
    protected String processId = null;
    /**
     * Resolved lazily from processId by getProcess and not encoded, so it is reloaded through
     * ThreadCache after decode.
     */
    protected transient Process process = null;

    /**
     * 任务流程实例ID
     */
    protected String taskProcessId = null;
    /**
     * Resolved lazily from taskProcessId by getTaskProcess; setTaskProcess keeps taskProcessId and
     * taskFlowchartId in step with it.
     */
    protected transient Process taskProcess = null;

    /**
     * 任务流程图ID
     */
    protected String taskFlowchartId = null;

    /**
     * 任务上下文接续与此ID任务
     */
    protected String withTaskId = null;

    /**
     * 用户任务ID
     */
    protected String userTaskId = null;

    /**
     * 次序
     */
    protected int number = 0;

    /**
     * 通过
     */
    protected boolean go = true;

    /**
     * 主从关系
     */
    protected Map<String, String> indexes = new HashMap<>();

    /**
     * 多实例
     */
    protected boolean multiple = false;

    /**
     * 取消时是否相关
     */
    protected boolean cancelBelong = true;

    /**
     * 是否进入辖域
     */
    protected boolean take = false;

    /**
     * 是否动态加入任务
     * 或为动态任务
     */
    private boolean dynamic = false;

    /**
     * 动态任务ID
     */
    private String dynamicUserTaskId = null;

    /**
     * 传递动态配置参数
     */
    private Map dynamicVariables = null;

    /**
     * 父任务
     */
    protected String pid = null;

    /**
     * 创建人
     */
    protected String creator = null;

    /**
     * 创建人主数据ID
     */
    protected String creatorId = null;

    /**
     * 父任务
     */
    protected transient Task parentTask = null;

    /**
     * 多实例层级路径，最顶层多实例为空
     */
    protected String multipleLevel = "";

    /**
     * 多实例次数
     */
    protected int multipleNumber = 0;

    /**
     * 多实例配置信息
     */
    protected String config = null;
    /**
     * Parsed form of config, rebuilt from config by getMultipleNode when null; setConfig,
     * setMultipleNode and addInstance keep the two in step.
     */
    protected transient MultipleNode multipleNode = null;

    /**
     * 多实例循环索引号
     */
    protected int index = 0;

    /**
     * 已经完成的循环次数
     */
    protected AtomicInteger finish = new AtomicInteger(0);

    /**
     * Id of a multiple task, turned back into a MultipleTask by getLastActiveTask.
     */
    protected String lastActiveId = null;


    /**
     * 已经初始化
     */
    protected transient boolean initiated = false;

    /**
     * 驳回至
     */
    protected boolean reject = false;
    /**
     * Set only through setReject2TaskIds and setReject2NodeIds, which also raise reject and ignore
     * blank input.
     */
    protected String reject2TaskIds = null;
    protected String reject2NodeIds = null;

    /**
     * 指定任务完成
     */
    protected boolean specify = false;
    /**
     * Node id mapped to its identity string, filled by specifyExecute; a second call for the same
     * node replaces the earlier identities.
     */
    protected Map<String, String> specifyNodesIdentities = new HashMap<>();
    /**
     * Held without duplicates or blank entries when filled through addIdentities.
     */
    protected List<String> identities = new ArrayList<>();

    /**
     * 到达的任务和对应节点
     */
    protected List<String> reachTasks = new ArrayList<>();
    /**
     * Kept index-aligned with reachTasks by addReachTask: the node at position i belongs to the
     * task at position i.
     */
    protected List<String> reachNodes = new ArrayList<>();

    /**
     * 输出至的任务和对应节点
     */
    protected List<String> outTasks = new ArrayList<>();
    /**
     * Filled on this task by other tasks' addReachTask calls, index-aligned with outTasks.
     */
    protected List<String> outNodes = new ArrayList<>();


    /**
     * 驳回任务
     * 本任务由驳回任务重生
     * 用于：当前任务与（从本任务驳回而来）任务建立关联
     */
    protected transient Task rejectTask = null;
    /**
     * Persisted half of the rejectTask link, from which getRejectTask reloads the object.
     */
    protected String rejectTaskId = null;

    /**
     * Back link written by the other task's setRejectTask; only its id is encoded.
     */
    protected transient Task rejectFromTask = null;
    protected String rejectFromTaskId = null;

    /**
     * 取任务
     * 取任务为本任务一分为二产生任务
     * 用于：当前任务与分离任务建立关联
     */
    protected transient Task takeTask = null;
    /**
     * Persisted half of the takeTask link, from which getTakeTask reloads the object.
     */
    protected String takeTaskId = null;

    /**
     * Back link written by the other task's setTakeTask.
     */
    protected transient Task takeFromTask = null;
    protected String takeFromTaskId = null;

    /**
     * 转办创建新任务
     * 用于：当前任务与（从本任务转办而来）任务建立关联
     */
    protected transient Task transferTask = null;
    /**
     * Persisted half of the transferTask link, from which getTransferTask reloads the object.
     */
    protected String transferTaskId = null;

    /**
     * Back link written by the other task's setTransferTask.
     */
    protected transient Task transferFromTask = null;
    protected String transferFromTaskId = null;

    /**
     * 第一个任务
     */
    protected boolean first = false;

    /**
     * 停止
     */
    protected boolean exit = false;

    /**
     * 开始时间
     */
    protected long startTime = 0;

    /**
     * 结束时间
     */
    protected long endTime = 0;

    /**
     * 状态
     */
    protected String status = null;


    /**
     * Builds a flat map of the persistent fields on top of the inherited ones; object references
     * are left out and only their ids go in.
     */
    public HashMap encode() {
        HashMap m = new HashMap();
        // Inherited entries go in first, so a key repeated below overrides the parent's value.
        m.putAll(super.encode());
        m.put("type", type);
        m.put("flowchartId", flowchartId);
        m.put("nodeId", nodeId);
    	m.put("processId", processId);
        m.put("taskProcessId", taskProcessId);
        m.put("taskFlowchartId", taskFlowchartId);
        m.put("withTaskId", withTaskId);
        m.put("userTaskId", userTaskId);
        m.put("number", number);
        m.put("go", go);
        m.put("indexes", indexes);
        m.put("multiple", multiple);
        m.put("cancelBelong", cancelBelong);
        m.put("take", take);
        m.put("dynamic", dynamic);
        m.put("dynamicUserTaskId", dynamicUserTaskId);
        m.put("dynamicVariables", dynamicVariables);
        m.put("pid", pid);
        m.put("creator", creator);
        m.put("creatorId", creatorId);
        m.put("multipleLevel", multipleLevel);
        m.put("multipleNumber", multipleNumber);
        m.put("config", config);
        m.put("index", index);
        // The counter is stored as a plain int; decode wraps it in a new AtomicInteger.
        m.put("finish", finish.get());
        m.put("lastActiveId", lastActiveId);
        m.put("reject", reject);
        m.put("reject2TaskIds", reject2TaskIds);
        m.put("reject2NodeIds", reject2NodeIds);
        m.put("specify", specify);
        m.put("specifyNodesIdentities", specifyNodesIdentities);
        m.put("identities", identities);
        m.put("reachTasks", reachTasks);
        m.put("reachNodes", reachNodes);
        m.put("outTasks", outTasks);
        m.put("outNodes", outNodes);
        m.put("rejectTaskId", rejectTaskId);
        m.put("rejectFromTaskId", rejectFromTaskId);
        m.put("takeTaskId", takeTaskId);
    	m.put("takeFromTaskId", takeFromTaskId);
        m.put("transferTaskId", transferTaskId);
        m.put("transferFromTaskId", transferFromTaskId);
        m.put("first", first);
        m.put("exit", exit);
        // Times are written as strings, and decode parses them back with a String cast, so the two
        // must stay matched; for example 1700 becomes "1700".
        m.put("startTime", startTime + "");
        m.put("endTime", endTime + "");
        m.put("status", status);
        return m;
    }

    /**
     * Reverses encode; cached object fields are not reset here and are reloaded by id through the
     * getters.
     */
    public void decode(Map data) {
        super.decode(data);
        this.type = (String) data.get("type");
        this.flowchartId = (String) data.get("flowchartId");
        this.nodeId = (String) data.get("nodeId");
        this.processId = (String) data.get("processId");
        this.taskProcessId = (String) data.get("taskProcessId");
        this.taskFlowchartId = (String) data.get("taskFlowchartId");
        this.withTaskId = (String) data.get("withTaskId");
        this.userTaskId = (String) data.get("userTaskId");
        // Primitive fields are unboxed straight from the map, so number, go, multiple,
        // multipleNumber, index, finish, reject, specify, first and exit must be present or a
        // NullPointerException is thrown.
        this.number = (int) data.get("number");
        this.go = (boolean) data.get("go");
        // Collections are taken from the map object itself, so later edits through this task also
        // change the map passed in.
        this.indexes = (Map) data.get("indexes");
        this.multiple = (boolean) data.get("multiple");
        this.cancelBelong = (Boolean) xt.nvl((Boolean) data.get("cancelBelong"), true);
        this.take = (Boolean) xt.nvl((Boolean) data.get("take"), false);
        this.dynamic = (Boolean) xt.nvl((Boolean) data.get("dynamic"), false);
        this.dynamicUserTaskId = (String) data.get("dynamicUserTaskId");
        this.dynamicVariables = (Map) data.get("dynamicVariables");
        this.pid = (String) data.get("pid");
        this.creator = (String) data.get("creator");
        this.creatorId = (String) data.get("creatorId");
        this.multipleLevel = (String) xt.nvl((String) data.get("multipleLevel"), "");
        this.multipleNumber = (int) data.get("multipleNumber");
        this.config = (String) data.get("config");
        this.index = (int) data.get("index");
        this.finish = new AtomicInteger((int) data.get("finish"));
        this.lastActiveId = (String) data.get("lastActiveId");
        this.reject = (boolean) data.get("reject");
        this.reject2TaskIds = (String) data.get("reject2TaskIds");
        this.reject2NodeIds = (String) data.get("reject2NodeIds");
        this.specify = (boolean) data.get("specify");
        this.specifyNodesIdentities = (Map) data.get("specifyNodesIdentities");
        this.identities = (List) data.get("identities");
        this.reachTasks = (List) data.get("reachTasks");
        this.reachNodes = (List) data.get("reachNodes");
        this.outTasks = (List) data.get("outTasks");
        this.outNodes = (List) data.get("outNodes");
        this.rejectTaskId = (String) data.get("rejectTaskId");
        this.rejectFromTaskId = (String) data.get("rejectFromTaskId");
        this.takeTaskId = (String) data.get("takeTaskId");
    	this.takeFromTaskId = (String) data.get("takeFromTaskId");
        this.transferTaskId = (String) data.get("transferTaskId");
        this.transferFromTaskId = (String) data.get("transferFromTaskId");
        this.first = (boolean) data.get("first");
        this.exit = (boolean) data.get("exit");
        // Expects the string form written by encode; a missing entry makes the Long constructor
        // throw.
        this.startTime = new Long((String) data.get("startTime"));
        this.endTime = new Long((String) data.get("endTime"));
        this.status = (String) data.get("status");
    }

    /**
     * Runs the node-level scripts for an event; a task with no node passes without running
     * anything.
     */
    public static boolean onAll(Task task, String eventName, Object param) {
        if (task.getNode() == null) {
            return true;
        }

        // 节点脚本
        if (!ShellExecutor.evaluate(task, task.getNode().getShellId(), eventName, param)) {
            // A false result from the node's own shell script stops the event before the hook
            // script runs.
            return false;
        }

        // 节点钩子脚本
        if (!ShellExecutor.evaluate(task, "N-" + task.getNode().getId(), eventName, param)) {
            return false;
        }

        return true;
    }

    /**
     * Returns false as soon as any stage refuses, in this order: inherited trigger, task
     * extension, node scripts; later stages run only when earlier ones return true.
     */
    protected boolean __trigger(String eventName, Object param) throws Exception {
        if (!super.__trigger(eventName, param)) {
            return false;
        }

        // 执行任务扩展节点
        if (!getTaskExtension().onAll(this, eventName, param)) {
            return false;
        }

        if (!onAll(this, eventName, param)) {
            return false;
        }

        return true;
    }

    public Task() {
        // Creation time becomes the start time; decode overwrites it with the stored value.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * 初始化
     */
    public void init() {
        // Only marks the flag; initiated is transient, so a decoded task starts out not initiated.
        this.initiated = true;
    }

    public boolean isInitiated() {
        return initiated;
    }

    public void setInitiated(boolean initiated) {
        this.initiated = initiated;
    }

    /**
     * Builds the id from the process id and the task number, with the multi-instance path and loop
     * count appended for nested instances.
     */
    public String getId() {
        // Top-level multiple tasks have an empty level and get the short form; for example
        // processId "P1", number 3 gives "P1-3", while multipleLevel "2" and multipleNumber 1 give
        // "P1-3-2-1".
        if (multiple && !"".equals(multipleLevel)) {
            return processId + "-" + number + "-" + multipleLevel + "-" + multipleNumber;
        } else {
            return processId + "-" + number;
        }
    }

    public boolean isAutoTask() {
        return AUTO.equals(type);
    }

    public boolean isUserTask() {
        return USER.equals(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlowchartId() {
        return flowchartId;
    }

    public void setFlowchartId(String flowchartId) {
        this.flowchartId = flowchartId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Loads the node from the flowchart named by flowchartId on first use; with no nodeId the
     * result stays null.
     */
    public Node getNode() {
        if (node == null && nodeId != null) {
            node = Flowchart.getFlowchart(this.flowchartId).getNode(nodeId);
        }
        return node;
    }

    /**
     * Copies the node's id so the link survives encode; node must not be null.
     */
    public void setNode(Node node) {
        this.node = node;
        this.nodeId = node.getId();
    }

    /**
     * Fetches the process from ThreadCache on first use and keeps it; a null processId leaves it
     * null.
     */
    public Process getProcess() {
        if (process == null && processId != null) {
            this.process = ThreadCache.getProcess(processId);
        }
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
    
    /**
     * True only when the node names its own flowchart id and this task is not multiple; getNode
     * must not return null here.
     */
    public boolean hasProcess() {
        if(getNode().getFlowchartId() == null || isMultiple()) {
            return false;
        }else {
            return true;
        }
    }

    public String getTaskProcessId() {
        return taskProcessId;
    }

    public void setTaskProcessId(String taskProcessId) {
        this.taskProcessId = taskProcessId;
    }


    public Process getTaskProcess() {
        if (taskProcess == null && taskProcessId != null) {
            taskProcess = ThreadCache.getProcess(taskProcessId);
        }
        return taskProcess;
    }

    /**
     * Sets the process object and both of its ids in one step; taskProcess must not be null and
     * must have a flowchart.
     */
    public void setTaskProcess(Process taskProcess) {
        this.taskProcess = taskProcess;
        this.taskProcessId = taskProcess.getId();
        this.taskFlowchartId = taskProcess.getFlowchart().getId();
    }

    /**
     * Collects the child process of each multiple-instance task, skipping instances that have
     * none; with no configured instances it returns an empty list without querying.
     */
    public List<Process> getTaskProcesses() {
        List<Process> list = new ArrayList<>();
        if (this.size() == 0) {
            return list;
        }

        List<MultipleTask> l = getMultipleTasks();
        for (Task t : l) {
            Process p = t.getTaskProcess();
            if (p != null) {
                list.add(p);
            }
        }

        return list;
    }

    public String getTaskFlowchartId() {
        return taskFlowchartId;
    }

    public void setTaskFlowchartId(String taskFlowchartId) {
        this.taskFlowchartId = taskFlowchartId;
    }

    /**
     * Follows the withTaskId chain through ThreadCache until a task points at the given one or a
     * task has no withTaskId; for example if A continues B and B continues C, A.isWithTask(C) is
     * true.
     */
    public boolean isWithTask(Task task) {
        if (withTaskId == null) {
            return false;
        }

        if (withTaskId.equals(task.getId())) {
            return true;
        }

        Task withTask = ThreadCache.getExecution(withTaskId);
        return withTask.isWithTask(task);
    }
    
    public String getWithTaskId() {
        return withTaskId;
    }

    /**
     * Same chain walk as the Task overload but compares raw ids; a null taskId gives false.
     */
    public boolean isWithTask(String taskId) {
        if (taskId == null || withTaskId == null) {
            return false;
        }

        if (taskId.equals(withTaskId)) {
            return true;
        }

        Task withTask = ThreadCache.getExecution(withTaskId);
        return withTask.isWithTask(taskId);
    }

    public void setWithTaskId(String withTaskId) {
        this.withTaskId = withTaskId;
    }

    public String getUserTaskId() {
        return userTaskId;
    }

    /**
     * True only when a user task id is set and that record has a finish time.
     */
    public boolean userTaskFinished() {
        if (userTaskId == null) {
            return false;
        }

        BpmRtUserTask userTask = ThreadCache.getUserTaskById(userTaskId);
        if (userTask.getFinishTime() != null) {
            return true;
        } else {
            return false;
        }
    }

    public void setUserTaskId(String userTaskId) {
        this.userTaskId = userTaskId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isGo() {
        return go;
    }

    public void setGo(boolean go) {
        this.go = go;
    }

    /**
     * The index is stored as its string form, so index 2 becomes key "2"; getBelongId converts the
     * same way.
     */
    public void setBelongId(int index, String taskId) {
        this.indexes.put(index + "", taskId);
    }

    public String getBelongId(int index) {
        return indexes.get(index + "");
    }

    public Map<String, String> getIndexes() {
        return indexes;
    }

    public void setIndexes(Map<String, String> indexes) {
        this.indexes = indexes;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isCancelBelong() {
        return cancelBelong;
    }

    public void setCancelBelong(boolean cancelBelong) {
        this.cancelBelong = cancelBelong;
    }

    public boolean isTake() {
        return take;
    }

    public void setTake(boolean take) {
        this.take = take;
    }


    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getDynamicUserTaskId() {
        return dynamicUserTaskId;
    }

    public void setDynamicUserTaskId(String dynamicUserTaskId) {
        this.dynamicUserTaskId = dynamicUserTaskId;
    }

    /**
     * A dynamic task returns its own variables; any other task asks its parent, climbing until a
     * dynamic task answers, so a non-dynamic task needs a parent chain that reaches one.
     */
    public Map getDynamicVariables() {
        if (dynamic) {
            return dynamicVariables;
        } else {
            return getParentTask().getDynamicVariables();
        }
    }

    public void setDynamicVariables(Map dynamicVariables) {
        this.dynamicVariables = dynamicVariables;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Stores the parent's id in pid so getParentTask can reload the parent after decode;
     * parentTask must not be null.
     */
    public void setParentTask(Task parentTask) {
        this.parentTask = parentTask;
        this.pid = parentTask.getId();
    }

    /**
     * Reloads the parent from ThreadCache by pid when the cached object is absent.
     */
    public Task getParentTask() {
        if (parentTask == null) {
            parentTask = ThreadCache.getExecution(pid);
        }
        return parentTask;
    }

    /**
     * 获取顶层父任务
     */
    public Task getTopTask() {
        // A task with no pid is its own top; otherwise the walk climbs one parent per call.
        if (pid == null) {
            return this;
        }

        Task p = getParentTask();
        return p.getTopTask();
    }

    /**
     * 获取向上递归的第一个动态任务
     * 非动态任务递归动态父任务，直到遇到动态任务，若上级为空，返回null
     */
    public Task getDynamicParent() {
        // The task itself is never returned, even if it is dynamic; only ancestors are checked.
        if (pid == null) {
            return null;
        }

        Task p = getParentTask();
        if (p.dynamic) {
            return p;
        } else {
            return p.getDynamicParent();
        }
    }

    public String getConfig() {
        return config;
    }

    /**
     * Only the top level, with an empty multipleLevel, stores and parses config; nested instances
     * ignore the call.
     */
    public void setConfig(String config) {
        if (!"".equals(multipleLevel)) {
            // 只在多实例父节点设置config
            return;
        }

        this.config = config;
        this.multipleNode = new MultipleNode();
        this.multipleNode.decode(config);
    }

    /**
     * This is the reverse of setConfig: config is re-encoded from the node so both describe the
     * same instances.
     */
    public void setMultipleNode(MultipleNode multipleNode) {
        this.multipleNode = multipleNode;
        this.config = multipleNode.encode();
    }

    /**
     * Creates the node on first use, parsing config when present and otherwise leaving it with the
     * default state from MultipleNode's constructor.
     */
    public MultipleNode getMultipleNode() {
        if (multipleNode == null) {
            this.multipleNode = new MultipleNode();
            if (config != null) {
                this.multipleNode.decode(config);
            }
        }

        return multipleNode;
    }

    public boolean isParallel() {
        return getMultipleNode().isParallel();
    }

    public boolean isSerial() {
        return getMultipleNode().isSerial();
    }

    /**
     * Re-encodes config after adding, so the persisted string includes the new instance.
     */
    public void addInstance(MultipleNode multipleNode) {
        getMultipleNode().getInstances().add(multipleNode);
        this.config = getMultipleNode().encode();
    }

    public List<Object> getInstances() {
        return getMultipleNode().getInstances();
    }

    /**
     * Instance count of the multi-instance config; zero means no instances are configured and lets
     * getMultipleTasks skip its query.
     */
    public int size() {
        return getMultipleNode().getInstances().size();
    }

    public Object get(int index) {
        return getMultipleNode().getInstances().get(index);
    }

    /**
     * Counts one more completed loop; the atomic counter is replaced wholesale by decode and
     * setFinish only changes its value.
     */
    public void addFinish() {
        finish.getAndIncrement();
    }

    public int getFinish() {
        return finish.intValue();
    }

    public void setFinish(int value) {
        finish.set(value);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMultipleNumber() {
        return multipleNumber;
    }

    public void setMultipleNumber(int multipleNumber) {
        this.multipleNumber = multipleNumber;
    }

    public String getMultipleLevel() {
        return multipleLevel;
    }

    public void setMultipleLevel(String multipleLevel) {
        this.multipleLevel = multipleLevel;
    }


    public String getLastActiveId() {
        return lastActiveId;
    }

    /**
     * Resolves lastActiveId through ThreadCache and casts the result to MultipleTask.
     */
    public MultipleTask getLastActiveTask() {
        return (MultipleTask) ThreadCache.getExecution(lastActiveId);
    }

    public void setLastActiveId(String lastActiveId) {
        this.lastActiveId = lastActiveId;
    }

    /**
     * Queries the model service by this task's id, so the id must already be final; with no
     * configured instances it returns a new empty list.
     */
    public List<MultipleTask> getMultipleTasks() {
        if (this.size() == 0) {
            return new ArrayList<>();
        }
        return getModelService().listMultipleTasks(this.getId());
    }

    public List<MultipleTask> getMultipleTasks(String status) {
        if (this.size() == 0) {
            return new ArrayList<>();
        }
        return getModelService().listMultipleTasks(this.getId(), status);
    }

    public boolean isReject() {
        return reject;
    }

    public boolean setReject(boolean reject) throws Exception {
        this.reject = reject;
        return true;
    }

    public String getReject2TaskIds() {
        return reject2TaskIds;
    }

    /**
     * Always raises reject; a null or blank id list keeps whatever ids were stored before, so "  "
     * only sets the flag.
     */
    public boolean setReject2TaskIds(String reject2TaskIds) throws Exception {
        this.reject = true;
        if (reject2TaskIds != null && !"".equals(reject2TaskIds.trim())) {
            this.reject2TaskIds = reject2TaskIds;
        }
        return true;
    }

    public String getReject2NodeIds() {
        return reject2NodeIds;
    }

    public boolean setReject2NodeIds(String reject2NodeIds) throws Exception {
        this.reject = true;
        if (reject2NodeIds != null && !"".equals(reject2NodeIds.trim())) {
            this.reject2NodeIds = reject2NodeIds;
        }
        return true;
    }

    /**
     * Records that the given task reached this one and adds the mirror entry to the given task's
     * out lists, then fires the reach event with it as the parameter.
     */
    public boolean addReachTask(Task task) throws Exception {
        // A task already recorded is accepted without adding entries or firing the event again.
        if (reachTasks.contains(task.getId())) {
            return true;
        }

        // Both tasks need a node here, since node ids are stored next to task ids.
        this.reachNodes.add(task.getNode().getId());
        this.reachTasks.add(task.getId());

        task.outNodes.add(this.getNode().getId());
        task.outTasks.add(this.getId());

        return fireEvent("reach", task);
    }

    /**
     * Resolves each reach id through ThreadCache in recorded order.
     */
    public List<Task> getReaches() {
        List<Task> list = new ArrayList<>();

        for (String taskId : reachTasks) {
            Task task = ThreadCache.getExecution(taskId);
            list.add(task);
        }

        return list;
    }

    /**
     * Depth-first walk backward through reach links; true if target is reached directly or through
     * any chain of earlier tasks, matched by id.
     */
    public boolean after(Task target) {
        List<Task> list = getReaches();
        for (Task t : list) {
            if (t.getId().equals(target.getId())) {
                return true;
            }

            if (t.after(target)) {
                return true;
            }
        }

        return false;
    }

    public List<Task> getOuts() {
        List<Task> list = new ArrayList<>();

        for (String taskId : outTasks) {
            Task task = ThreadCache.getExecution(taskId);
            list.add(task);
        }

        return list;
    }

    /**
     * Auto tasks are replaced by their own user reaches, recursively, so for U1 then A1 then this
     * task the result is U1; entries that do not resolve are added as they are.
     */
    public List<Task> getUserReaches() {
        List<Task> list = new ArrayList<>();

        for (String taskId : reachTasks) {
            Task task = ThreadCache.getExecution(taskId);
            if(task != null && AUTO.equals(task.type)) {
                list.addAll(task.getUserReaches());
            } else {
                list.add(task);
            }
        }

        return list;
    }

    /**
     * Splits on commas and adds each non-blank part not yet present; for "a,,b,a" this adds a and
     * b. Blank checks use the trimmed part, but the part is stored untrimmed.
     */
    public void addIdentities(String identities) {
        if (identities == null) {
            return;
        }

        String[] a = identities.split(",");
        for (String identity : a) {
            if (!"".equals(identity.trim()) && !this.identities.contains(identity)) {
                this.identities.add(identity);
            }
        }
    }

    /**
     * Splits on commas without trimming and removes one matching entry per part.
     */
    public void removeIdentities(String identities) {
        if (identities == null) {
            return;
        }

        String[] a = identities.split(",");
        for (String identity : a) {
            if (this.identities.contains(identity)) {
                this.identities.remove(identity);
            }
        }
    }

    public List<String> getIdentities() {
        return identities;
    }

    public void setIdentities(List<String> identities) {
        this.identities = identities;
    }

    public boolean isSpecify() {
        return specify;
    }

    public void setSpecify(boolean specify) {
        this.specify = specify;
    }

    /**
     * Marks the task as specified and records the identities for that node, replacing any earlier
     * entry; always returns true.
     */
    public boolean specifyExecute(String nodeId, String identities) throws Exception {
        this.specify = true;
        specifyNodesIdentities.put(nodeId, identities);
        return true;
    }

    public Map<String, String> getSpecifyNodesIdentities() {
        return specifyNodesIdentities;
    }

    public void setSpecifyNodesIdentities(Map<String, String> specifyNodesIdentities) {
        this.specifyNodesIdentities = specifyNodesIdentities;
    }

    /**
     * Returns a new list of the node ids, so changes to it leave the map alone.
     */
    public List<String> getSpecifyNodeIds() {
        Map<String, String> m = new HashMap<>(specifyNodesIdentities);
        return new ArrayList<>(m.keySet());
    }

    public String getSpecifyNodeIdentities(String nodeId) {
        return specifyNodesIdentities.get(nodeId);
    }


    public List<String> getReachTasks() {
        return reachTasks;
    }

    public void setReachTasks(List<String> reachTasks) {
        this.reachTasks = reachTasks;
    }

    public List<String> getReachNodes() {
        return reachNodes;
    }

    public void setReachNodes(List<String> reachNodes) {
        this.reachNodes = reachNodes;
    }

    public List<String> getOutTasks() {
        return outTasks;
    }

    public void setOutTasks(List<String> outTasks) {
        this.outTasks = outTasks;
    }

    public List<String> getOutNodes() {
        return outNodes;
    }


    /**
     * Links both directions: this task points at rejectTask, and rejectTask points back here, so
     * both ids persist; rejectTask must not be null.
     */
    public void setRejectTask(Task rejectTask) {
        this.rejectTask = rejectTask;
        this.rejectTaskId = rejectTask.getId();

        rejectTask.rejectFromTask = this;
        rejectTask.rejectFromTaskId = this.getId();
    }

    public Task getRejectTask() {
        if (rejectTask == null && rejectTaskId != null) {
            rejectTask = ThreadCache.getExecution(rejectTaskId);
        }
        return rejectTask;
    }

    public Task getRejectFromTask() {
        if (rejectFromTask == null && rejectFromTaskId != null) {
            rejectFromTask = ThreadCache.getExecution(rejectFromTaskId);
        }
        return rejectFromTask;
    }

    /**
     * Loads the task by id and then links both sides, so the loaded task also gets its back link
     * set.
     */
    public void setRejectTaskId(String rejectTaskId) {
        setRejectTask(ThreadCache.getExecution(rejectTaskId));
    }

    public String getRejectTaskId() {
        return rejectTaskId;
    }

    public String getRejectFromTaskId() {
        return rejectFromTaskId;
    }

    /**
     * Links both directions as setRejectTask does, for the task split from this one.
     */
    public void setTakeTask(Task takeTask) {
        this.takeTask = takeTask;
        this.takeTaskId = takeTask.getId();

        takeTask.takeFromTask = this;
        takeTask.takeFromTaskId = this.getId();
    }

    public Task getTakeTask() {
        if (takeTask == null && takeTaskId != null) {
            takeTask = ThreadCache.getExecution(takeTaskId);
        }
        return takeTask;
    }

    public Task getTakeFromTask() {
        if (takeFromTask == null && takeFromTaskId != null) {
            takeFromTask = ThreadCache.getExecution(takeFromTaskId);
        }
        return takeFromTask;
    }

    public void setTakeTaskId(String takeTaskId) {
        setTakeTask(ThreadCache.getExecution(takeTaskId));
    }

    public String getTakeTaskId() {
        return takeTaskId;
    }

    public String getTakeFromTaskId() {
        return takeFromTaskId;
    }

    /**
     * Links both directions as setRejectTask does, for the task created by transfer.
     */
    public void setTransferTask(Task transferTask) {
        this.transferTask = transferTask;
        this.transferTaskId = transferTask.getId();

        transferTask.transferFromTask = this;
        transferTask.transferFromTaskId = this.getId();
    }

    public Task getTransferTask() {
        if (transferTask == null && transferTaskId != null) {
            transferTask = ThreadCache.getExecution(transferTaskId);
        }
        return transferTask;
    }

    public Task getTransferFromTask() {
        if (transferFromTask == null && transferFromTaskId != null) {
            transferFromTask = ThreadCache.getExecution(transferFromTaskId);
        }
        return transferFromTask;
    }

    public void setTransferTaskId(String transferTaskId) {
        setTransferTask(ThreadCache.getExecution(transferTaskId));
    }

    public String getTransferTaskId() {
        return transferTaskId;
    }

    public String getTransferFromTaskId() {
        return transferFromTaskId;
    }


    /**
     * Keeps each outgoing connection whose expression holds for this task or, failing that, for
     * the owning process; the process is checked only when the task check fails.
     */
    public List<Connection> conditionConnections() {
        List<Connection> connections = getNode().getConnections();

        List<Connection> list = new ArrayList<>();
        for (Connection connection : connections) {
            if (ShellExecutor.evaluate(this, connection.getExpression())) {
                list.add(connection);
            } else if (ShellExecutor.evaluate(getProcess(), connection.getExpression())) {
                list.add(connection);
            }
        }

        return list;
    }

    public void setOutNodes(List<String> outNodes) {
        this.outNodes = outNodes;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isExit() {
        return exit;
    }

    public boolean setExit(boolean exit) throws Exception {
        this.exit = exit;
        return true;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean setStatus(String status) throws Exception {
        this.status = status;
        return true;
    }
    
	/**
	 * Queues this task in ThreadCache for saving; when the inherited virtual flag is set, nothing
	 * is queued. Returns true either way.
	 */
	public boolean save() {
		if(virtual) return true;
		ThreadCache.addToSaveExecution(this);
		return true;
	}
}
