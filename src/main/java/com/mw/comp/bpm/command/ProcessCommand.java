/*
 * Starts a process: ProcessManager.start runs with the given params and attributes, and the
 * process is saved only if that start returns true; both must succeed for true.
 */
package com.mw.comp.bpm.command;

import com.mw.comp.bpm.manage.ProcessManager;
import com.mw.comp.bpm.runtime.process.Process;

import java.util.Map;

/**
 * <p>
 * 流程操作功能
 */
public class ProcessCommand {
	private Process process = null;

	public ProcessCommand(Process process) {
		this.process = process;
	}

	/**
	 * 流程启动方法
	 * 
	 * @param params
	 *            启动流程参数
	 * @return 流程启动是否成功
	 */
	public boolean start(Map params, Map attributes) throws Exception {
		ProcessManager processManager = new ProcessManager(process);
		return processManager.start(params, attributes) && process.save();
	}

}
