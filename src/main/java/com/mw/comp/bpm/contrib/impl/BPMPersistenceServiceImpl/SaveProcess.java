/*
 * Writes a runtime process to its persisted row. The row comes from the thread cache, then from
 * storage, or is created new. Its fields are then refreshed from the process and its definition,
 * and the row is saved.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.converter.JsonConverter;
import com.mw.utils.xt;

import java.sql.Timestamp;

public class SaveProcess extends BPMPersistenceServiceCmd {

	private Process process;

	public SaveProcess(Process process) {
		this.process = process;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute() throws Exception {
		BpmRtProcess bp = ThreadCache.getBpmProcess(process.getId(), true);
		if (bp == null) {
			bp = $get(BpmRtProcess.class, process.getId());
			// Creation time and creator fields are set only for a new row, so a later save keeps
			// the originals.
			if (null == bp) {
				bp = new BpmRtProcess();
				bp.setId(process.getId());
				bp.setCreateTime(currentTime());
				bp.setCreator((String) xt.nvl(process.getAttribute("$creator"), null));
				bp.setCreatorId((String) xt.nvl(process.getAttribute("$creatorId"), null));
			}
		}
		bp.setParentId(process.getPid());
		bp.setDefinitionId(process.getFlowchartId());
		// An end time of zero means the process has not ended, so the finish time is not touched.
		if (process.getEndTime()!=0) {
			bp.setFinishTime(new Timestamp(process.getEndTime()));
		}

		ProcessDefinition pd = getService(BPMManager.class).getProcessDefinition(bp.getDefinitionId());
		bp.setDefinitionName(pd.getName());

		bp.setStatus(status.get(process.getStatus()));

		// When the definition names a business id key, the value comes from the process params, so
		// key orderNo reads param orderNo; otherwise the $businessId attribute is used.
		String key = xt.vs(pd.getBusinessIdKey());
		if (key.length() > 0) {
			bp.setBusinessId(xt.vs(process.getParam(key)));
		} else {
			bp.setBusinessId(xt.vs(process.getAttribute("$businessId")));
		}

		// The business name follows the same rule, falling back to the $businessName attribute.
		key = xt.vs(pd.getBusinessNameKey());
		if (key.length() > 0) {
			bp.setBusinessName(xt.vs(process.getParam(key)));
		} else {
			bp.setBusinessName(xt.vs(process.getAttribute("$businessName")));
		}

		bp.setData(JsonConverter.obj2jos(process.encode()));
		$save(bp);
		return true;
	}

}
