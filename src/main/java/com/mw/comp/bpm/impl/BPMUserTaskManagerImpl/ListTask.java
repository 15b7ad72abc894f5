/*
 * Command that passes its parameter map to queryUserTask and returns the rows as maps. Its taskId
 * is never set, so execute() runs it without a lock.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import java.util.Map;

/**
 * 列出运行时任务：按条件查询BPM_RT_USER_TASK，行以Map返回
 */
public class ListTask extends BPMUserTaskManagerCmd {
	private Map params;
	public ListTask(Map params){
		this.params = params;
	}

	public Object run() throws Exception {
		return queryUserTask(params).asMaps();
	}
}
