/*
 * User task flagged as multiple that, after activation, hands itself to a new TaskManager and
 * returns whatever that manager's start call returns.
 */
package com.mw.comp.bpm.runtime.task.multiple;

import com.mw.comp.bpm.manage.TaskManager;
import com.mw.comp.bpm.runtime.task.UserTask;

/**
 * 多人任务
 */
public class MultipleTask extends UserTask {
	
	public MultipleTask(){
		super();
		setMultiple(true);
		init();
	}
	
	@Override
	public void init(){
		on("afterActivate", this, "afterActivate");
		super.init();
	}
	
	/**
	 * 多人任务的处理细节固定，激活后交由TaskManager启动
	 * @return
	 * @throws Exception
	 */
	public boolean afterActivate() throws Exception{
		TaskManager taskManager = new TaskManager(this);
		return taskManager.start();
	}
}
