/*
 * Process entity that also publishes its activity name and definition id under the names
 * definitionName and definitionId, so callers of the older process accessors keep working.
 * newInstance returns a change-tracking proxy.
 */
package com.mw.comp.bpm.rt;

public class ProcessEntity extends ExecutionEntity {

    public static ProcessEntity newInstance(){
        return newInstance(ProcessEntity.class);
    }

    protected ProcessEntity() {
    }

    //老的 Process 接口适配
    public String getDefinitionId() {
        return getProcessDefId();
    }

    public String getDefinitionName() {
        return getActivityName();
    }

    @Override
    public void setActivityName(String activityName) {
        super.setActivityName(activityName);
        // On a tracking proxy this records definitionName next to the change made by the real
        // setter, so getChanges lists both names.
        setProperty("definitionName", activityName);
    }

    @Override
    public void setProcessDefId(String processDefId) {
        super.setProcessDefId(processDefId);
        setProperty("definitionId", processDefId);
    }

    private String businessId;
    private String businessName;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

}
