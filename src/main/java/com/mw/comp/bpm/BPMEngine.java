/*
 * Abstract engine base that keeps its state in static fields shared by every subclass and
 * instance: per-task locks, a running/stop flag, and two concurrent maps of processes being
 * started and being executed. The getters copy these maps into new HashMaps, so callers iterate a
 * snapshot that later changes to the engine's maps do not affect.
 */
package com.mw.comp.bpm;

import com.mw.comp.bpm.impl.BPMCmd;
import com.mw.comp.bpm.lock.Locks;
import com.mw.comp.bpm.runtime.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

/**
 * 流程引擎基类
 */
public abstract class BPMEngine<InterfaceType> extends BPMCmd<InterfaceType> {

	/**
	 * getLock delegates to this single shared object, so every engine instance obtains its lock
	 * for a given task ID from the same Locks.
	 */
	protected static Locks locks = new Locks();
	/**
	 * 获取当前同步锁
	 * @param taskId
	 * @return
	 */
	protected Lock getLock(String taskId) {
		return locks.getLock(taskId);
	}
    /**
     * 表示当前执行状态
     */
	protected static String status = null;	// running,stop
    /**
     * 启动流程缓存
     */
	protected static Map<String,Process> startingProcess = new ConcurrentHashMap<String,Process>();
    /**
     * 执行流程缓存
     */
	protected static Map<String,Process> executingProcess = new ConcurrentHashMap<String,Process>();
    /**
     * 获取系统正在启动的流程
     * @return
     */
	public static Map<String, Process> getStartingProcess() {
		return new HashMap(startingProcess);
	}
    /**
     * 获取系统正在执行的流程
     * @return
     */
	public static Map<String, Process> getExecutingProcess() {
		return new HashMap(executingProcess);
	}
    /**
     * 获取系统中所有正在工作的流程
     * @return
     */
	public static List<Process> getWorkingProcess() {
		// Adds the starting processes first, then the executing ones; a process present in both
		// maps appears twice in the list.
		List<Process> list = new ArrayList();
		Map<String,Process> sp = getStartingProcess();
		Iterator iter = sp.keySet().iterator();
		while(iter.hasNext()) {
			list.add(sp.get(iter.next()));
		}
		sp = getExecutingProcess();
		iter = sp.keySet().iterator();
		while(iter.hasNext()) {
			list.add(sp.get(iter.next()));
		}
		return list;
	}
    /**
     * 是否处于运行状态
     * @return
     */
	public boolean running() {
		// The status stays null until setRunning is first called, so a fresh engine reports not
		// running.
		return "running".equals(status);
	}
    /**
     * 设置流程运行/停止状态
     * @param running
     */
	public void setRunning(boolean running) {
		if(running) {
			status = "running";
		} else {
			status = "stop";
		}
	}
}
