package com.mw.comp.bpm;

import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;

import java.io.Serializable;
import java.util.Map;

/**
 * Task operations are addressed by task ID, and every method may throw. setReject2TaskIds and
 * setReject2NodeIds take all targets in one string. commit(taskId, val) reads targetId and
 * targetType from val. specify lets a claiming co-handler name another user as the real handler.
 * createMultipleTask(taskId, userId) appends a handler after the task. The longer overload chooses
 * the placement through afterwards and addition.
 */
public interface BPMTaskService extends BPMEngineService {
	/**
	 * 添加流程参数
	 * @param taskId
	 * @param name
	 * @param val
	 * @return
	 */
	public boolean addParam(String taskId, String name, Serializable val) throws Exception;
	/**
	 * 添加流程参数
	 * @param taskId
	 * @param params
	 * @return
	 */
	public boolean addParams(String taskId, Map<String, Serializable> params) throws Exception;
	/**
	 * 删除流程参数
	 * @param taskId
	 * @param name
	 * @return
	 */
	public boolean removeParam(String taskId, String name) throws Exception;
	/**
	 * 添加流程属性
	 * @param taskId
	 * @param name
	 * @param val
	 * @return
	 */
	public boolean addAttribute(String taskId, String name, Serializable val) throws Exception;
	/**
	 * 添加流程属性
	 * @param taskId
	 * @param attributes
	 * @return
	 */
	public boolean addAttributes(String taskId, Map<String, Serializable> attributes) throws Exception;
	/**
	 * 删除流程属性
	 * @param taskId
	 * @param name
	 * @return
	 */
	public boolean removeAttribute(String taskId, String name) throws Exception;
	/**
	 * 设置提交驳回
	 * @param taskId
	 * @return
	 */
	public boolean setReject(String taskId) throws Exception;
	/**
	 * 设置提交驳回节点ID
	 * @param taskId
	 * @param targetTaskIds
	 * @return
	 */
	public boolean setReject2TaskIds(String taskId,String targetTaskIds) throws Exception;
	/**
	 * 设置提交驳回节点名称
	 * @param taskId
	 * @param targetNodeIds
	 * @return
	 */
	public boolean setReject2NodeIds(String taskId,String targetNodeIds) throws Exception;

	/**
	 * 任务是否允许退出
	 * @param taskId
	 * @param exit
	 * @return
	 */
	public boolean setExit(String taskId, boolean exit) throws Exception;
	/**
	 * 如果是协办任务，认领后进行抢签，即指定其他人员作为自己的真实任务办理人
	 * @param taskId
	 * @param userId
	 * @param targetUserId
	 * @return
	 */
	public boolean specify(String taskId, String userId, String targetUserId) throws Exception;
	/**
	 * 提交任务
	 * @param taskId
	 * @return
	 */
	public boolean commit(String taskId) throws Exception;
	/**
	 * 提交任务
	 * @param taskId
	 * @param val:{targetId:'',targetType:''}
	 * @return
	 */
	public boolean commit(String taskId, Map<String, Serializable> val) throws Exception;
	/**
	 * 提交任务
	 * @param taskId
	 * @param val
	 * @return
	 */
	public boolean commit(String taskId, Map<String, Serializable> val, Map<String, Serializable> attrs) throws Exception;
	/**
	 * 转办任务
	 * @param taskId
	 * @param userId
	 * @return
	 */
	public boolean transfer(String taskId, String userId) throws Exception;
	/**
	 * 取消任务
	 * @param taskId
	 * @return
	 */
	public boolean cancel(String taskId) throws Exception;
	/**
	 * 获取任务
	 * @param taskId
	 * @return
	 */
	public boolean take(String taskId) throws Exception;
	/**
	 * 后加签
	 * 在制定任务后面再追加其他办理人
	 * 带前加签
	 * @param taskId
	 * @param userId
	 * @return
	 */
	public MultipleTask createMultipleTask(String taskId, String userId) throws Exception;
	/**
	 * 并行任务
	 * @param taskId
	 * @param userId
	 * @param afterwards
	 * @param addition
	 * @return
	 */
	public MultipleTask createMultipleTask(String taskId, String userId, boolean afterwards, String addition) throws Exception;

}
