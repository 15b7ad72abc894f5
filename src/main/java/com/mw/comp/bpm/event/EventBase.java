/*
 * Holds base state for events: a flag marking an event that already exists and a counter. Both
 * values are carried through encode and decode as a map.
 */
package com.mw.comp.bpm.event;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.utils.xt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 事件基类，提供序列化状态与自增计数
 * @see EventObject
 *
 */
public abstract  class  EventBase extends BPMServiceManager implements Serializable{
	/**
	 * 事件是否已经存在
	 */
	protected boolean virtual=false;
	/**
	 * 自增计数
	 */
	protected AtomicInteger n=new AtomicInteger(0);
	
	public HashMap encode(){
		HashMap data=new HashMap();
		data.put("@class", getClass().getName());
		data.put("virtual", this.virtual);
		data.put("n", this.n.get());
		return data;
	}
	
	public void decode(Map data){
		this.virtual=(Boolean) xt.nvl((Boolean)data.get("virtual"), false);
		// Missing keys fall back to false and 0, and the counter is replaced by a new instance
		// rather than updated.
		this.n=new AtomicInteger((Integer) xt.nvl((Integer)data.get("n"), 0));
	}
	
	/**
	 * 事件是否已经存在
	 * @return
	 */
	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
	/**
	 * 自增计数
	 * @return
	 */
	public int getAndIncrement() {
		// Returns the value before the increment, so the first call on a fresh counter gives 0.
		return n.getAndIncrement();
	}
	
	/**
	 * 返回true表示事件已存在不需要保存
	 * */
	public boolean save(){
		// Returns true for a virtual event, meaning it needs no saving.
		return this.virtual;
	}

}
