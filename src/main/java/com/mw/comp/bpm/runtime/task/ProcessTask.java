/*
 * Automatic task that starts with go false; the processExit event runs onProcessExit, which sets
 * go true so the task can proceed.
 */
package com.mw.comp.bpm.runtime.task;

import com.mw.comp.bpm.runtime.process.Process;

/**
 * 调用子流程节点
 */
public class ProcessTask extends AutoTask {

	public ProcessTask() {
		super();
		go = false;
		init();
	}

	@Override
	public void init() {
		//挂上process的exit事件
		on("processExit", this, "onProcessExit");
		super.init();
	}
	
	public boolean onProcessExit(Task me, Process process) throws Exception{
		go=true;
		return true;
	}
}
