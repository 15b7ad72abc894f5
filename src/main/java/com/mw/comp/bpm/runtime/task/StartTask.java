/*
 * Automatic task that adds nothing beyond what AutoTask registers.
 */
package com.mw.comp.bpm.runtime.task;

/**
 * 开始节点
 */
public class StartTask extends AutoTask {

	public StartTask() {
		super();		
	}
}
