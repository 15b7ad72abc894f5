package com.mw.comp.bpm;

import com.ml.comp.core.AllowMethodUnimplement;
import com.mw.comp.bpm.runtime.process.Process;

/**
 * Single-method alternative to BPMExtension. Every process event arrives through onAll with its
 * event name and data.
 */
public interface BPMProcessExtension extends BPMEngineService,AllowMethodUnimplement {
	/**
	 * 进程监听接口
	 * 事件列表：
	 * 1.processStart 流程启动
	 * 2.processSuspended 流程等待
	 * 3.processTerminated 流程终止 Canceled Ended Stopped
	 * 4.processDeleted 流程删除
	 * 5.beforeTaskCommit 任务提交前
	 * 6.afterTaskActivated 任务激活之后
	 * 7.afterTaskCommit 任务提交之后
	 * 8.afterTaskTransfer 任务转办
	 * 9.processUnescape 流程逃离
	 * 10.processEscape 流程回归
	 * 11.passConnection 储存参数
	 */
	public boolean onAll(Process p,String event,Object data);
}
