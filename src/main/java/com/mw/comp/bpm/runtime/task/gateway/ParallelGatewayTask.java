/*
 * Gateway that on each reach sets go true only when the reach count equals the node's parent
 * count, joining all incoming branches.
 */
package com.mw.comp.bpm.runtime.task.gateway;

/**
 * 并行网关
 */
public class ParallelGatewayTask extends GatewayTask {
	
	public ParallelGatewayTask(){
		super();
		init();
	}
	
	@Override
	public void init(){
		super.init();
		on("reach",this,"onReach");
	}
	
	

	public boolean onReach(){
		go = getReaches().size() == getNode().getParents().size();
		return true;
	}
}
