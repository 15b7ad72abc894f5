/*
 * Keeps a per-thread unit of work for the process engine, plus engine-wide caches of runtime
 * objects. start puts a reference-counted ThreadCache in a ThreadLocal, and callers register
 * changed user tasks, candidate lists, executions and processes in its to-save maps. commit writes
 * them through the model service only at the outermost level, and destroy releases one level and
 * clears everything at zero. The static caches are shared by all threads; lookups read them first
 * and fall back to the model service unless noQuery is set. Static methods that need the
 * per-thread cache do nothing, or return null or an empty list, when start has not been called.
 */
package com.mw.comp.bpm.cache;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.cache.impl.LocalCacheImpl;
import com.mw.comp.bpm.contrib.impl.BPMMapper;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.lock.Locks;
import com.mw.comp.bpm.runtime.task.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

public class ThreadCache extends BPMServiceManager {
	protected static boolean auto = false;

	/**
	 * Holds the current thread's ThreadCache; it is untyped, so every reader casts.
	 */
	protected static ThreadLocal threadLocal = new ThreadLocal();

	/**
	 * When false, commit returns without writing anything; it is set per thread through setSave.
	 */
	protected boolean save = true;

	/**
	 * Nesting depth of start calls on this thread: start adds one, destroy removes one, and commit
	 * writes only when the depth is exactly 1.
	 */
	protected AtomicInteger count = new AtomicInteger(0);

	protected Map<String, Serializable> variables = new HashMap<String, Serializable>();

	/**
	 * Static, so shared by every thread, unlike the to-save maps below.
	 */
	protected static LocalCacheImpl<Task> executions = new LocalCacheImpl<Task>();

	protected static LocalCacheImpl<com.mw.comp.bpm.runtime.process.Process> processes = new LocalCacheImpl<com.mw.comp.bpm.runtime.process.Process>();

	/**
	 * Each user task is stored here under three keys; setUserTask shows them.
	 */
	protected static LocalCacheImpl<BpmRtUserTask> tasks = new LocalCacheImpl<BpmRtUserTask>();

	protected static LocalCacheImpl<BpmRtExecution> bpmExecutions = new LocalCacheImpl<BpmRtExecution>();

	protected static LocalCacheImpl<BpmRtProcess> bpmProcesses = new LocalCacheImpl<BpmRtProcess>();

	/**
	 * Pending writes for this thread, keyed by id, so registering the same id twice keeps only the
	 * last object.
	 */
	protected Map<String, Task> toSaveExecutions = new HashMap<String, Task>();

	protected Map<String, com.mw.comp.bpm.runtime.process.Process> toSaveProcesses = new HashMap<String, com.mw.comp.bpm.runtime.process.Process>();

	protected Map<String, BpmRtUserTask> toSaveUserTasks = new HashMap<String, BpmRtUserTask>();

	/**
	 * Candidate lists keyed by task id; saveUserTaskIds writes each whole list in one call.
	 */
	protected Map<String, List<BpmRtUserTaskIdentity>> toSaveUserTaskIds = new HashMap<String, List<BpmRtUserTaskIdentity>>();

	protected String action = null;

	/**
	 * Supplies the lock that getProcess takes on a cache miss.
	 */
	protected static Locks locks = new Locks();

	protected ThreadCache() {

	}

	/**
	 * The static caches drop only this thread's holds; an entry another thread still holds stays.
	 */
	protected void clear() {
		this.variables.clear();
		executions.clear();
		processes.clear();
		tasks.clear();
		bpmExecutions.clear();
		bpmProcesses.clear();
		toSaveExecutions.clear();
		toSaveProcesses.clear();
		toSaveUserTasks.clear();
		toSaveUserTaskIds.clear();
	}

	public static boolean isAuto() {
		return auto;
	}

	public static void setAuto(boolean auto) {
		ThreadCache.auto = auto;
	}

	/**
	 * A nested start only raises the count, while the first start creates the cache with count 1;
	 * each start needs a matching destroy.
	 */
	public static void start() {

		ThreadCache cache = (ThreadCache) threadLocal.get();

		if (cache != null) {
			cache.count.getAndIncrement();
			return;
		}

		cache = new ThreadCache();
		cache.count.getAndIncrement();
		threadLocal.set(cache);
	}

	/**
	 * Example: the outer start sets the count to 1 and an inner start raises it to 2. The inner
	 * commit returns at the count check, the inner destroy brings the count back to 1, and the
	 * outer commit then writes. Saving goes in the order user tasks, candidates, executions,
	 * processes, and it stops by throwing at the first failure. The pending maps are not emptied
	 * here; only destroy clears them.
	 */
	public static void commit() throws Exception {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null || !cache.save) {
			return;
		}

		int c = cache.count.intValue(); // 引用为1时统一commit
		if (c != 1) {
			return;
		}

		if (cache.toSaveUserTasks.size() > 0) {
			cache.saveUserTasks();
		}

		if (cache.toSaveUserTaskIds.size() > 0) {
			cache.saveUserTaskIds();
		}

		if (cache.toSaveExecutions.size() > 0) {
			cache.saveExecutions();
		}

		if (cache.toSaveProcesses.size() > 0) {
			cache.saveProcesses();
		}
	}

	/**
	 * Only the destroy that brings the count to 0 clears the maps and detaches the cache from the
	 * thread; a destroy with no cache on the thread is ignored.
	 */
	public static void destroy() throws Exception {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		int c = cache.count.decrementAndGet();
		if (c > 0) {
			return;
		}

		cache.clear();
		threadLocal.remove();
	}

	/**
	 * Also publishes the execution in the shared executions cache, so getExecution finds it before
	 * commit.
	 */
	public static void addToSaveExecution(Task execution) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.toSaveExecutions.put(execution.getId(), execution);
		executions.set(execution.getId(), execution);
	}

	/**
	 * With no per-thread cache this returns a new empty list, but with a cache and no entry for
	 * taskId it returns null.
	 */
	public static List<BpmRtUserTaskIdentity> getToSaveUserTaskIds(String taskId) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return new ArrayList<BpmRtUserTaskIdentity>();
		}

		return cache.toSaveUserTaskIds.get(taskId);
	}

	public static void addToSaveUserTaskIds(String taskId,
			List<BpmRtUserTaskIdentity> list) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.toSaveUserTaskIds.put(taskId, list);
	}

	public static List<BpmRtUserTaskIdentity> removeToSaveUserTaskIds(
			String taskId) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return null;
		}

		return cache.toSaveUserTaskIds.remove(taskId);
	}

	/**
	 * Unlike addToSaveExecution and addToSaveProcess, this only queues the task; the shared tasks
	 * cache is filled by setUserTask.
	 */
	public static void addToSaveUserTask(BpmRtUserTask userTask) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.toSaveUserTasks.put(userTask.getId(), userTask);
	}

	public static void addToSaveProcess(
			com.mw.comp.bpm.runtime.process.Process process) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.toSaveProcesses.put(process.getId(), process);
		processes.set(process.getId(), process);
	}

	public static void setSave(boolean save) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.save = save;
	}

	protected void saveUserTasks() throws Exception {
		Iterator<String> iterator = toSaveUserTasks.keySet().iterator();
		while (iterator.hasNext()) {
			BpmRtUserTask userTask = toSaveUserTasks.get(iterator.next());
			if (!getModelService().saveUserTask(userTask)) {
				throw new Exception("保存用户任务" + userTask.getId() + "失败!");
			}
		}
	}

	protected void saveUserTaskIds() throws Exception {
		Iterator<String> iterator = toSaveUserTaskIds.keySet().iterator();
		while (iterator.hasNext()) {
			String taskId = iterator.next();
			List<BpmRtUserTaskIdentity> list = toSaveUserTaskIds.get(taskId);
			if (!getModelService().saveUserTaskIdentity(list)) {
				throw new Exception("保存用户任务候选人" + taskId + "失败!");
			}
		}
	}

	protected void saveExecutions() throws Exception {
		Iterator<String> iterator = toSaveExecutions.keySet().iterator();
		while (iterator.hasNext()) {
			Task execution = toSaveExecutions.get(iterator.next());
			if (!getModelService().saveTask(execution)) {
				throw new Exception("保存执行实例" + execution.getId() + "失败!");
			}
		}
	}

	protected void saveProcesses() throws Exception {
		Iterator<String> iterator = toSaveProcesses.keySet().iterator();
		while (iterator.hasNext()) {
			com.mw.comp.bpm.runtime.process.Process process = toSaveProcesses
					.get(iterator.next());
			// A sub-process archived along with its parent is not saved again.
			if ("history".equals(process.getStatus())) {
				continue;
			}

			// Processes that ended by exit, stop or cancel get the current time in milliseconds as
			// end time before the save.
			if ("exit".equals(process.getStatus())
					|| "stop".equals(process.getStatus())
					|| "cancel".equals(process.getStatus())) {
				process.setEndTime(System.currentTimeMillis());
			}

			if (!getModelService().saveProcess(process)) {
				throw new Exception("保存流程实例" + process.getId() + "失败!");
			}

			// Exit and stop are also moved to history after the save; cancel gets an end time but
			// is not moved.
			if ("exit".equals(process.getStatus())
					|| "stop".equals(process.getStatus())) {
				if (!getModelService().historyProcess(process)) {
					throw new Exception("保存流程实例" + process.getId() + "到历史表失败!");
				}
			}
		}
	}

	public static String getAction() {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return null;
		}

		return cache.action;
	}

	public static void setAction(String action) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		cache.action = action;
	}

	public static void setUserTask(BpmRtUserTask userTask) {
		tasks.set("$" + userTask.getId(), userTask);
		tasks.set(userTask.getExecutionId(), userTask);
		tasks.set("@" + userTask.getProcessId(), userTask);
	}

	public static BpmRtUserTask getOneProcessUserTask(String processId) {
		return tasks.get("@" + processId);
	}

	public static List<BpmRtUserTask> getGlobalUserTask() {
		return tasks.all();
	}

	public static BpmRtUserTask getUserTaskById(String taskId) {
		return getUserTaskById(taskId, false);
	}

	/**
	 * Reads only the "$" key. On a miss, unless noQuery is set, it loads the task by id through a
	 * new BPMServiceManager, and this method does not put the loaded task into tasks.
	 */
	public static BpmRtUserTask getUserTaskById(String taskId, boolean noQuery) {
		BpmRtUserTask task = tasks.get("$" + taskId);

		if (task == null && !noQuery) {
			task = new BPMServiceManager().getModelService().listUserTask(
					taskId, null);
		}

		return task;
	}

	public static BpmRtUserTask getUserTask(String executionId) {
		return getUserTask(executionId, false);
	}

	/**
	 * Execution ids are stored without a prefix, so this reads the plain key.
	 */
	public static BpmRtUserTask getUserTask(String executionId, boolean noQuery) {
		BpmRtUserTask task = tasks.get(executionId);
		if (task == null && !noQuery) {
			task = new BPMServiceManager().getModelService().listUserTask(null,
					executionId);
		}

		return task;
	}

	public static void setExecution(String executionId, Task execution) {
		executions.set(executionId, execution);
	}

	/**
	 * Rebuilds a map keyed by each Task's own id, so a Task that setExecution stored under another
	 * key appears here under its id.
	 */
	public static Map<String, Task> getGlobalExecutions() {
		List<Task> list = executions.all();
		Map<String, Task> m = new HashMap<String, Task>();
		for (Task e : list) {
			m.put(e.getId(), e);
		}
		return m;
	}

	public static Task getExecution(String executionId) {
		return getExecution(executionId, false);
	}

	/**
	 * A null or blank id returns null without touching the cache or the database.
	 */
	public static Task getExecution(String executionId, boolean noQuery) {
		if (executionId == null || "".equals(executionId.trim())) {
			return null;
		}
		Task execution = executions.get(executionId);
		if (execution == null && !noQuery) {
			execution = new BPMServiceManager().getModelService().listTask(
					executionId);
		}

		return execution;
	}

	public static void setProcess(String processId,
			com.mw.comp.bpm.runtime.process.Process process) {
		processes.set(processId, process);
	}

	public static Map<String, com.mw.comp.bpm.runtime.process.Process> getGlobalProcesses() {
		List<com.mw.comp.bpm.runtime.process.Process> list = processes.all();
		Map<String, com.mw.comp.bpm.runtime.process.Process> m = new HashMap<String, com.mw.comp.bpm.runtime.process.Process>();
		for (com.mw.comp.bpm.runtime.process.Process p : list) {
			m.put(p.getId(), p);
		}
		return m;
	}

	public static com.mw.comp.bpm.runtime.process.Process getProcess(
			String processId) {
		return getProcess(processId, false);
	}

	public static com.mw.comp.bpm.runtime.process.Process getProcess(
			String processId, boolean noQuery) {
		if (processId == null || "".equals(processId.trim())) {
			return null;
		}
		com.mw.comp.bpm.runtime.process.Process process = processes
				.get(processId);
		if (process == null && !noQuery) {
			// Misses take the lock for the key "process". Re-reading under it means a thread that
			// waited finds the process if the previous holder's load placed it in processes.
			Lock lock = locks.getLock("process");
			lock.lock();
			try {
				// 二次判断
				process = processes.get(processId);
				if (process == null) {
					process = new BPMServiceManager().getModelService()
							.listProcess(processId);
				}
			} finally {
				lock.unlock();
			}
		}

		return process;
	}

	/**
	 * A null map is replaced by an empty one, so getVariables returns null only when there is no
	 * per-thread cache. The given map itself is kept, so the caller's later changes to it show
	 * through.
	 */
	public static void setVariables(Map variables) {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return;
		}

		if (variables == null) {
			variables = new HashMap<String, Serializable>();
		}
		cache.variables = variables;
	}

	public static Map getVariables() {
		ThreadCache cache = (ThreadCache) threadLocal.get();
		if (cache == null) {
			return null;
		}

		return cache.variables;
	}

	/**
	 * BPMMapper.toTask runs only on non-blank data; any exception from it is printed, and the
	 * record is cached by its id anyway.
	 */
	public static void setBpmExecution(BpmRtExecution bpmRtExecution) {
		try {
			String data = bpmRtExecution.getData();
			if (data != null && !data.trim().equals("")) {
				BPMMapper.toTask(bpmRtExecution);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bpmExecutions.set(bpmRtExecution.getId(), bpmRtExecution);
	}

	public static BpmRtExecution getBpmExecution(String executionId) {
		return getBpmExecution(executionId, false);
	}

	/**
	 * On a miss this loads the Task by id, then reads bpmExecutions again and returns whatever
	 * that load left there, possibly null; with noQuery a miss simply returns null.
	 */
	public static BpmRtExecution getBpmExecution(String executionId,
			boolean noQuery) {
		BpmRtExecution bpmRtExecution = bpmExecutions.get(executionId);
		if (bpmRtExecution == null && !noQuery) {
			getExecution(executionId);
			return bpmExecutions.get(executionId);
		}

		return bpmRtExecution;
	}

	public static void setBpmProcess(BpmRtProcess bpmProcess) {
		try {
			String data = bpmProcess.getData();
			if (data != null && !data.trim().equals("")) {
				BPMMapper.toProcess(bpmProcess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bpmProcesses.set(bpmProcess.getId(), bpmProcess);
	}

	public static BpmRtProcess getBpmProcess(String processId) {
		return getBpmProcess(processId, false);
	}

	/**
	 * Follows the same pattern as getBpmExecution, with getProcess as the load.
	 */
	public static BpmRtProcess getBpmProcess(String processId, boolean noQuery) {
		BpmRtProcess bpmProcess = bpmProcesses.get(processId);
		if (bpmProcess == null && !noQuery) {
			getProcess(processId, false);
			return bpmProcesses.get(processId);
		}

		return bpmProcess;
	}
}
