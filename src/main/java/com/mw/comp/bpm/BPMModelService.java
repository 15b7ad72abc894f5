package com.mw.comp.bpm;

import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;
import com.mw.comp.bpm.shell.Shell;

import java.util.List;

/**
 * Persistence side of the engine: saves and backs up processes, tasks and task handlers, and reads
 * flowcharts, processes and tasks back. The status rules are given on saveTask. The norun states
 * are final, so no later logic reopens a task in them. listRuntimeFlowChart(id) keeps task states,
 * so a client only recolours paths to tell flowing from finished.
 */
public interface BPMModelService extends BPMEngineService {
	/**
	 * 获取流程定义
	 * @param id
	 * @return
	 */
	public Shell getShell(String id);
	/**
	 * 保存流程
	 * @param p
	 * @return
	 */
	public boolean saveProcess(Process p);
	/**
	 * 备份流程
	 * @param p
	 * @return
	 */
	public boolean historyProcess(Process p);
	/**
	 * 保存节点与流程变量映射关系
	 * 任务状态: ready => start
 	 *          running => norun_9(RELEASED),norun_4(CLOSED),norun_8(CANCELED),pass,jump
	 *    		failed => (RELEASED),CLOSED,CANCELED,SUSPENDED_WT_RETRY,SUSPENDED_WO_RETRY,TIMING_OUT,TIMING_ACTION
	 * 			suspended => norun_15(SUSPENDED)
	 * 			norun => norun_9(RELEASED),norun_4(CLOSED),norun_8(CANCELED) 最终状态，不会再被逻辑打开
	 * @param t
	 * @return
	 */
	public boolean saveTask(Task t);
	/**
	 * 保存节点与流程变量映射关系
	 * @param t
	 * @return
	 */
	public boolean saveUserTask(BpmRtUserTask t);
	/**
	 * 保存节点办理人
	 * @param list
	 * @return
	 */
	public boolean saveUserTaskIdentity(List<BpmRtUserTaskIdentity> list);
	/**
	 * 删除节点与流程变量映射关系
	 * @param id
	 * @return
	 */
	public boolean deleteTask(String id);
	/**
	 * 获取所有正在运行的流程图
	 * @return
	 */
	public List<Flowchart> listRuntimeFlowChart();
	/**
	 * 根据流程实例ID,获取正在运行的流程图,供用户实例化显示使用,由于保持任务状态,前台只需要改变双径图颜色,以区分流转与完成
	 * @param id
	 * @return
	 */
	public Flowchart listRuntimeFlowChart(String id);
	/**
	 * 根据流程定义ID获取流程图
	 * @param id
	 * @return
	 */
	public Flowchart listLatestFlowChart(String id);
	/**
	 * 根据流程运行时ID获取流程实例
	 * 
	 * @param id
	 * 
	 * @return
	 */
	public Process listProcess(String id);
	/**
	 * 根据流程运行时ID获取子流程实例
	 * 
	 * @param id
	 * 
	 * @return
	 */
	public List<Process> listSubProcess(String id);
	/**
	 * 获取任务
	 * @param id
	 * @return
	 */
	public Task listTask(String id);
	/**
	 * 获取用户任务
	 * @param id
	 * @param executionId
	 * @return
	 */
	public BpmRtUserTask listUserTask(String id,String executionId);
	/**
	 * 获取子任务
	 * @param id
	 * @return
	 */
	public List<MultipleTask> listMultipleTasks(String id);
	/**
	 * 获取子任务
	 * @param id
	 * @param userId
	 * @return
	 */
	public List<MultipleTask> listMultipleTasks(String id,String userId);
	/**
	 * 获取流程节点
	 * @param id
	 * @return
	 */
	public List<Task> listProcessTasks(String id);
	/**
	 * 获取流程节点
	 * @param id
	 * @param userId
	 * @return
	 */
	public List<Task> listProcessTasks(String id,String userId);
	/**
	 * 获取流程节点
	 * @param id
	 * @param userId
	 * @param type
	 * @return
	 */
	public List<Task> listProcessTasks(String id,String userId,String type);
}
