package com.mw.comp.bpm;

import com.ml.comp.core.AllowMethodUnimplement;
import com.mw.comp.bpm.runtime.task.Task;

/**
 * All task events arrive through onAll by name. A tool that receives taskTaken will not then get
 * that task's commit event.
 */
public interface BPMTaskExtension extends BPMEngineService,AllowMethodUnimplement {
	/**
	 * 任务监听接口
	 * 事件列表：
	 * 1.beforeTaskActivate 任务激活之前
	 * 2.afterTaskActivated 任务激活之后
	 * 3.beforeTaskCommit 任务提交前
	 * 4.afterTaskCommit 任务提交之后
	 * 5.afterTaskTransfer 任务转办
	 * 6.taskTaken 任务获取,接收该事件的工具,逻辑上将不再调用该任务后面的commit事件
	 * 7.taskStart 任务启动
	 * 8.taskEnd 任务结束
	 * 9.processUnescape 流程逃离
	 * 10.processEscape 流程回归
	 * 11.passConnection 储存参数
	 */
	public boolean onAll(Task task,String event,Object data);
}
