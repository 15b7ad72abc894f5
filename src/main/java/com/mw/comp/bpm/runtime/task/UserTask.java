/*
 * Task of type USER that adds no handlers of its own.
 */
package com.mw.comp.bpm.runtime.task;

/**
 * 用户任务节点
 */
public class UserTask extends Task {
	/**
	 * 构造方法
	 */
	public UserTask() {
		setType(Task.USER);
		init();
	}

	@Override
	public void init() {
		super.init();
	}	

}
