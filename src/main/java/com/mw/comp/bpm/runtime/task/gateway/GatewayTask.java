/*
 * Automatic task whose go flag starts false, so subclasses decide when it advances.
 */
package com.mw.comp.bpm.runtime.task.gateway;

import com.mw.comp.bpm.runtime.task.AutoTask;

/**
 * 网关组件
 */
public class GatewayTask extends AutoTask {
	public GatewayTask(){
		super();
		go = false;//网关默认不执行下一个节点
		init();
	}

	@Override
	public void init() {
		super.init();
	}	

}
