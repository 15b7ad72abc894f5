/*
 * Automatic task type that registers isGo as its afterCommit handler.
 */
package com.mw.comp.bpm.runtime.task;

/**
 * 自动任务节点
 */
public class AutoTask extends Task {

	public AutoTask() {
		setType(Task.AUTO);
		init();
	}

	@Override
	public void init() {
		on("afterCommit", this, "isGo");//提交后判断是否继续执行
		super.init();
	}
}
