package com.mw.comp.bpm;

import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;

import java.util.List;
import java.util.Map;

/**
 * Reads persisted runtime rows by entity ID. The list methods return raw Lists, so callers must
 * cast the elements.
 */
public interface BPMQueryService extends BPMEngineService {
	/**
	 * 根据实体任务ID,返回任务
	 * @param id
	 * @return
	 */
	public BpmRtUserTask getBpmRtUserTask(String id);
	/**
	 * 根据实体流程ID,返回流程
	 * @param id
	 * @return
	 */
	public BpmRtProcess getBpmRtProcess(String id);
	/**
	 * 返回不同版本流程定义的根流程实例
	 * @param id
	 * @return
	 */
	public BpmProcess getBpmProcessRoot(String id);
	/**
	 * 列出流程实例
	 * @param params
	 * @return
	 */
	public List listBpmProcess(Map params);
	/**
	 * 列出流程节点实例
	 * @param params
	 * @return
	 */
	public List listBpmUserTask(Map params);
}
