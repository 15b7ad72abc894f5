package com.mw.comp.bpm;

import com.mw.comp.bpm.impl.model.BpmRtUserTask;

import java.util.List;
import java.util.Map;

/**
 * 运行时工作手工管理接口
 */
public interface BPMUserTaskManager extends BPMEngineService {
	/**
	 * 列出运行时任务
	 * @param params
	 * @return
	 */
	public List<Map> listTask(Map params);
	/**
	 * 列出指定运行时流程能回退至的节点
	 * @param id
	 * @return
	 */
	public List<BpmRtUserTask> canRejectTo(String id);
	/**
	 * 锁定任务
	 * @param id
	 * @return
	 */
	public boolean claimTask(String id, String user_id, String user_name);
	/**
	 * 设置任务办理人
	 * @param id
	 * @return
	 */
	public boolean setOwner(String id, String user_id, String user_name);
	/**
	 * 提交任务
	 * @param id
	 * @param params
	 * @param atts
	 * @return
	 */
	public boolean commitTask(String id, Map params, Map atts);
	/**
	 * 提交任务
	 * @param id
	 * @param user_id
	 * @param params
	 * @param atts
	 * @return
	 */
	public boolean commitTask(String id, String user_id, Map params, Map atts);
	/**
	 * 转办任务
	 * @param id
	 * @param user_id
	 * @param target_user_id
	 * @param params
	 * @return
	 */
	public boolean transferTask(String id, String user_id, String target_user_id, Map params);
	/**
	 * 取回任务
	 * @param id
	 * @param params
	 * @return
	 */
	public boolean withdrawTask(String id, Map params);
	/**
	 * 驳回任务
	 * @param id
	 * @param target
	 * @param params
	 * @return
	 */
	public boolean rejectTask(String id, String target, Map params);
	/**
	 * 删除用户任务办理人
	 * @param id
	 * @return
	 */
	public int deleteUserTaskIdentity(String id);
	/**
	 * 发送流程
	 * @param userId
	 * @param targetUserId
	 * @param params
	 * @param variables
	 * @return
	 */
	public String send(String userId, String targetUserId, Map params, Map variables);
	/**
	 * 发送流程
	 * @param taskId
	 * @param userId
	 * @param targetUserId
	 * @param params
	 * @param variables
	 * @return
	 */
	public String send(String taskId, String userId, String targetUserId, Map params, Map variables);
	/**
	 * 发送流程
	 * @param taskId
	 * @param userId
	 * @param sequenceFlow
	 * @param type
	 * @param params
	 * @param variables
	 * @return
	 */
	public String send(String taskId, String userId, boolean sequenceFlow, String type, Map params, Map variables);
	/**
	 * 发送流程
	 * @param taskId
	 * @param userId
	 * @param sequenceFlow
	 * @param waiting
	 * @param type
	 * @param params
	 * @param variables
	 * @return
	 */
	public String send(String taskId, String userId, boolean sequenceFlow, boolean waiting, String type, Map params, Map variables);
	/**
	 * 列出发送邮件
	 * @param userId
	 * @return
	 */
	public List<Map> listSend(String userId, boolean me, boolean original);
	/**
	 * 列出历史邮件
	 * @param userId
	 * @return
	 */
	public List<Map> listSend(String type, String userId);
	/**
	 * 列出历史邮件
	 * @param userId
	 * @return
	 */
	public List<Map> listSend(String type, String userId, boolean forMe, boolean forParent);
	/**
	 * 取回发出的邮件
	 * @param taskId
	 * @param userId
	 * @return
	 */
	public boolean withdrawSend(String taskId, String userId);
	/**
	 * 取回发出的邮件
	 * @param taskId
	 * @param userId
	 * @return
	 */
	public boolean withdrawSend(String taskId, boolean original, String userId);
	/**
	 * 更新发出的邮件
	 * @param taskId
	 * @param type
	 * @param userId
	 * @param email
	 * @return
	 */
	public boolean updateSend(String taskId, String type, String userId, Map email);
	/**
	 * 更新发出的邮件
	 * @param taskId
	 * @param type
	 * @param userId
	 * @param email
	 * @return
	 */
	public boolean updateSend(String taskId, boolean parent, String type, String userId, Map email);
	/**
	 * 删除接收的邮件
	 * @param taskId
	 * @param email
	 * @return
	 */
	public boolean rejectSend(String taskId, Map email);
}
