/*
 * Holds the system name and the model, task-extension, process-extension and expression services
 * in static fields, so a value set through any instance or static setter is seen by every
 * instance. The services start null and the name empty until something sets them.
 */
package com.mw.comp.bpm;

public class BPMServiceManager {
    protected static transient String systemName = "";
    protected static transient BPMModelService modelService = null; 
    protected static transient BPMTaskExtension taskExtension = null;
    protected static transient BPMProcessExtension processExtension = null;
    protected static transient BPMExpressionService expressionService = null;
    
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		// A null name is ignored, leaving the previous name (initially empty) in place.
		if(systemName==null) return;
		BPMServiceManager.systemName = systemName;
	}
	public BPMModelService getModelService() {
		return BPMServiceManager.modelService;
	}
	/**
	 * Static, unlike the getters, so the service can be registered before any manager instance
	 * exists.
	 */
	public static void setModelService(
			BPMModelService modelService) {
		BPMServiceManager.modelService = modelService;
	}
	public BPMTaskExtension getTaskExtension() {
		return BPMServiceManager.taskExtension;
	}
	public static void setTaskExtension(BPMTaskExtension taskExtension) {
		BPMServiceManager.taskExtension = taskExtension;
	}
	public BPMProcessExtension getProcessExtension() {
		return BPMServiceManager.processExtension;
	}
	public static void setProcessExtension(
			BPMProcessExtension processExtension) {
		BPMServiceManager.processExtension = processExtension;
	}
	public BPMExpressionService getExpressionService() {
		return BPMServiceManager.expressionService;
	}
	public static void setExpressionService(
			BPMExpressionService expressionService) {
		BPMServiceManager.expressionService = expressionService;
	}
}
