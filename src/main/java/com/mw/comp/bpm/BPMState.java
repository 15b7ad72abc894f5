/*
 * Enumerates process and task states, each carrying a display text; text() returns that text and
 * fromText maps a text back to its constant. The constants are grouped as process, task, terminal
 * process and terminal task states, though the enum itself does not enforce which kind of object
 * uses which.
 */
package com.mw.comp.bpm;

/**
 * 流程与任务状态枚举定义
 */
public enum BPMState {
	// 流程状态
	READY("就绪"),			// 流程就绪状态
	RUNNING("运行中"),		// 流程运行状态
	STARTING("正在启动"),
	// 任务状态
	ACTIVE("激活"),			// 任务激活状态
	CONCURRENT("并发"),		// 任务并发状态
	NESTED("嵌套"),			// 任务嵌套状态
	// 终止状态
	ENDED("已结束"),		// 流程结束状态
	LEAVED("已离开"),		// 流程离开状态
	STOPPED("已中止"),		// 流程中止状态
	CANCELED("已取消"),		// 流程取消状态
	// 任务终止状态
	COMMITTED("已提交"),		// 任务提交结束状态
	TRANSFER("已转办"),		// 任务转办结束状态
	FETCHED_BACK("已取回"),	// 任务取回结束状态
	CANCELING("取消中"),		// 任务取消处理状态
	COMMITTING("提交中"),	// 任务提交处理状态
	REJECTED("已驳回"),		// 任务驳回结束状态
	TRANSFERRING("转办中"),	// 任务转办处理状态
	FETCHING_BACK("取回中"),	// 任务取回处理状态
	SUSPENDED("已挂起");	// 任务挂起状态
	
	/**
	 * Compares the given text with each constant's text in declaration order and returns the first
	 * match; because the text is the argument of equals, a null input matches nothing.
	 */
	public static BPMState fromText(String text) {
		if (BPMState.READY.text().equals(text)) {
			return BPMState.READY;
		} else if (BPMState.RUNNING.text().equals(text)) {
			return BPMState.RUNNING;
		} else if (BPMState.STARTING.text().equals(text)) {
			return BPMState.STARTING;
		} else if (BPMState.ACTIVE.text().equals(text)) {
			return BPMState.ACTIVE;
		} else if (BPMState.CONCURRENT.text().equals(text)) {
			return BPMState.CONCURRENT;
		} else if (BPMState.NESTED.text().equals(text)) {
			return BPMState.NESTED;
		} else if (BPMState.ENDED.text().equals(text)) {
			return BPMState.ENDED;
		} else if (BPMState.LEAVED.text().equals(text)) {
			return BPMState.LEAVED;
		} else if (BPMState.STOPPED.text().equals(text)) {
			return BPMState.STOPPED;
		} else if (BPMState.CANCELED.text().equals(text)) {
			return BPMState.CANCELED;
		} else if (BPMState.COMMITTED.text().equals(text)) {
			return BPMState.COMMITTED;
		} else if (BPMState.TRANSFER.text().equals(text)) {
			return BPMState.TRANSFER;
		} else if (BPMState.FETCHED_BACK.text().equals(text)) {
			return BPMState.FETCHED_BACK;
		} else if (BPMState.CANCELING.text().equals(text)) {
			return BPMState.CANCELING;
		} else if (BPMState.COMMITTING.text().equals(text)) {
			return BPMState.COMMITTING;
		} else if (BPMState.REJECTED.text().equals(text)) {
			return BPMState.REJECTED;
		} else if (BPMState.TRANSFERRING.text().equals(text)) {
			return BPMState.TRANSFERRING;
		} else if (BPMState.FETCHING_BACK.text().equals(text)) {
			return BPMState.FETCHING_BACK;
		} else if (BPMState.SUSPENDED.text().equals(text)) {
			return BPMState.SUSPENDED;
		} else {
			// Null or unrecognised text, including any difference in spacing, throws
			// IllegalArgumentException carrying the input text.
			throw new IllegalArgumentException("No enum text com.mw.comp.bpm.rt.ExecutionState."+text);
		}
	}

	/**
	 * Fixed at construction; fromText relies on each text being distinct, otherwise the earlier
	 * constant would always win.
	 */
	private String text;
	
	BPMState(String text) {
		this.text = text;
	}

	/**
	 * fromText(x.text()) returns x for every constant, since all texts are distinct.
	 */
	public String text() {
		return text;
	}
}
