/*
 * Base class for BPM commands: subclasses implement the no-argument execute() and use these
 * helpers to reach the BPM service and extension and to run named SQL templates against the
 * runtime (rt.*) and history (hi.*) tables. Every query, count and delete helper builds a template
 * name from a prefix, an object type and an operation, resolved by sql() under this package's
 * model directory. Services are fetched lazily and kept in fields for the life of the command
 * instance.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.core.interceptor.CommandContext;
import com.mw.comp.bpm.BPMExtension;
import com.mw.comp.bpm.BPMService;
import com.mw.comp.bpm.contrib.impl.BPMMapper;
import com.mw.comp.bpm.impl.model.BpmHiExecution;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.engine.app.AbstractCommand;
import com.mw.sql.tsql.Result;
import com.mw.sql.tsql.SQLTemplate;

import java.util.Map;

/**
 * 抽象的BPM指令。
 * <p>
 * 增加getBPMService(),getBPMExtension()方法;
 */
public abstract class BPMCmd<InterfaceType> extends AbstractCommand<InterfaceType> {

	/**
	 * Assignment copies the reference, so this is the same map object as BPMMapper.status, not a
	 * copy.
	 */
	static protected final Map<String, String> status = BPMMapper.status;

	/**
	 * Both service fields start null and are filled on first use by their getters; subclasses
	 * should call the getters rather than read these fields directly.
	 */
	protected BPMService bpmService;
	protected BPMExtension bpmExtension;

	/** 获取BPMService，如果已获取则直接返回 */
	protected BPMService getBPMService() {
		if (null != bpmService) {
			return bpmService;
		}
		// Stores and returns in one step, so getService is called at most once per command
		// instance unless it returns null.
		return bpmService = getService(BPMService.class);
	}

	/** 获取BPMExtension，如果已获取则直接返回 */
	protected BPMExtension getBPMExtension() {
		if (null == bpmExtension) {
			bpmExtension = getService(BPMExtension.class);
		}
		return bpmExtension;
	}

	/**
	 * Final, so every command goes through here; the work is delegated to the subclass's
	 * execute(), and any Throwable it raises propagates unchanged.
	 */
	public final Object execute(CommandContext ctx) throws Exception {
		try {
			return execute();
		} catch (Throwable e) {
			throw e;
		}
	}

	protected abstract Object execute() throws Exception;

	/** 基类中的实现，用来定位变量。子类可变更 */
	protected SQLTemplate sql(String varpath) {
		// Resolves templates under this package's path: "com.mw.comp.bpm.impl" becomes
		// "com/mw/comp/bpm/impl/model", so sql("rt.process.query") is looked up in that location.
		return super.sql(varpath, BPMCmd.class.getPackage().getName().replace('.', '/') + "/model");
	}

	/** 包装ProcessModel为Process对象 */
	protected com.mw.comp.bpm.runtime.process.Process toProcess(BpmRtProcess pm) throws Exception {
		return BPMMapper.toProcess(pm);
	}

	/** 包装ProcessModel为Process对象 */
	protected com.mw.comp.bpm.runtime.process.Process toProcess(BpmHiProcess pm) throws Exception {
		return BPMMapper.toProcess(pm);
	}

	/** 包装ExecutionModel为Task对象 */
	protected Task toTask(BpmRtExecution em) throws Exception {
		return BPMMapper.toTask(em);
	}

	/** 包装ExecutionModel为Task对象 */
	protected Task toTask(BpmHiExecution em) throws Exception {
		return BPMMapper.toTask(em);
	}

	/** 通用查询BPM_RT_PROCESS */
	protected Result queryProcess(Map data) {
		return queryRuntimeObject("process", data);
	}

	/** 通用查询BPM_RT_EXECUTION */
	protected Result queryExecution(Map data) {
		return queryRuntimeObject("execution", data);
	}

	/** 通用查询BPM_RT_USERTASK */
	protected Result queryUserTask(Map data) {
		return queryRuntimeObject("usertask", data);
	}

	/** 通用查询BPM_RT_ASYNCJOB */
	protected Result queryAsyncJob(Map data) {
		return queryRuntimeObject("asyncjob", data);
	}

	/** 通用删除BPM_RT_PROCESS */
	protected int deleteProcess(Map data, boolean backup) {
		return deleteRuntimeObject("process", data, backup);
	}

	/** 通用删除BPM_RT_EXECUTION */
	protected int deleteExecution(Map data, boolean backup) {
		return deleteRuntimeObject("execution", data, backup);
	}

	/** 通用删除BPM_RT_USERTASK */
	protected int deleteUserTask(Map data, boolean backup) {
		return deleteRuntimeObject("usertask", data, backup);
	}

	/** 通用删除BPM_RT_USER_TASK_IDENTITY */
	protected int deleteUserTaskIdentity(Map data, boolean backup) {
		return deleteRuntimeObject("usertaskid", data, backup);
	}

	/** 通用删除BPM_RT_ASYNCJOB */
	protected int deleteAsyncJob(Map data, boolean backup) {
		return deleteRuntimeObject("asyncjob", data, backup);
	}

	/** 通用查询行数BPM_RT_PROCESS */
	protected int getProcessCount(Map data) {
		return getRuntimeObjectCount("process", data);
	}

	/** 通用查询行数BPM_RT_EXECUTION */
	protected int getExecutionCount(Map data) {
		return getRuntimeObjectCount("execution", data);
	}

	/** 通用查询行数BPM_RT_USERTASK */
	protected int getUserTaskCount(Map data) {
		return getRuntimeObjectCount("usertask", data);
	}

	/** 通用查询行数BPM_RT_ASYNCJOB */
	protected int getAsyncJobCount(Map data) {
		return getRuntimeObjectCount("asyncjob", data);
	}

	/** 通用查询历史BPM_HI_PROCESS */
	protected Result queryHistoryProcess(Map data) {
		return queryHistoryObject("process", data);
	}


	/** 通用查询指定运行时对象 */
	protected Result queryRuntimeObject(String type, Map data) {
		// The template name is built as "rt." + type + ".query"; for example queryExecution(data)
		// runs "rt.execution.query" with data bound as parameters.
		return sql("rt." + type + ".query").cp(data).exec();
	}

	/** 通用查询指定运行时对象行数 */
	protected int getRuntimeObjectCount(String type, Map data) {
		// Runs "rt.<type>.count" and reads the single result as an int.
		return sql("rt." + type + ".count").cp(data).exec().asInt();
	}

	/** 通用删除运行时对象 */
	protected int deleteRuntimeObject(String type, Map data, boolean backup) {
		// With backup set, the "rt.<type>.backup" statement runs before "rt.<type>.delete", while
		// the matching rows still exist; the return value is the sum of both update counts, so
		// backing up 3 rows and deleting 3 returns 6, and without backup it returns just 3.
		int cnt = 0;
		if (backup) {
			cnt += sql("rt." + type + ".backup").cp(data).exec().update();
		}
		cnt += sql("rt." + type + ".delete").cp(data).exec().update();
		return cnt;
	}

	/** 通用查询历史对象 */
	protected Result queryHistoryObject(String type, Map data) {
		return sql("hi." + type + ".query").cp(data).exec();
	}

	/** 通用删除历史对象 */
	protected int deleteHistoryObject(String type, Map data) {
		// History deletes take no backup option and return only the delete's update count.
		return sql("hi." + type + ".delete").cp(data).exec().update();
	}
}
