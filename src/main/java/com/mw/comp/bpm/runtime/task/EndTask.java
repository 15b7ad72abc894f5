/*
 * Automatic task whose constructor sets the exit flag to true.
 */
package com.mw.comp.bpm.runtime.task;

/**
 * 结束节点
 */
public class EndTask extends AutoTask {
	public EndTask() throws Exception {
		setExit(true);
		init();
	}
	
	@Override
	public void init(){
		super.init();
	}
}
