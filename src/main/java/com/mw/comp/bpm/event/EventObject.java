/*
 * Publishes named events to listener methods registered with on and removed with un. The listeners
 * map nests event name, then listener object, then method name, down to a nowait flag. fireEvent
 * runs __trigger, which merges the event's own listeners with those registered under "*". Each
 * method is dispatched through a Handler, either on a new thread or inline, and an inline method
 * that fails stops dispatch and makes fireEvent throw.
 */
package com.mw.comp.bpm.event;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.property.Property;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 定义事件接口，用来解决事件的发布（模块之间）
 */
public abstract class EventObject extends EventBase {

	protected final static Logger logger = Logger.getLogger(EventObject.class);
	/**
	 * Marked transient, so registrations are not part of the Java serialization of the event.
	 */
	protected transient Map<String, Map<EventObject, Map<String, Boolean>>> listeners = null;

	public abstract String getId();

	/**
	 * 执行事件--触发所有从业务类注册过来的事件处理方法;
	 * 
	 * @throws Exception
	 */
	public boolean fireEvent(String eventName) throws Exception {
		return fireEvent(eventName, null);
	}

	/***
	 * 执行事件--触发所有从业务类注册过来的事件处理方法;
	 * 
	 * @param eventName
	 * @throws Exception
	 */
	public boolean fireEvent(String eventName, Object param) throws Exception {
		logger.info(this.getClass().getName() + ":" + this.getId() + " 触发事件:" + eventName + "参数:" + param);
		boolean fired = false;
		Throwable exception = null;
		try {
			// Exceptions thrown by an inline handler method reach here through Handler.invoke.
			fired = this.__trigger(eventName, param);
		} catch (Throwable e) {
			exception = e;
		}
		// Every caught failure is printed. A ServiceException is rethrown unchanged, while any
		// other failure leaves fired false and is folded into the generic exception message below.
		if (exception != null) {
			exception.printStackTrace();
			if (exception instanceof ServiceException) {
				throw (ServiceException) exception;
			}
		}
		if (!fired) {
			throw new Exception(this.getClass().getName() + "触发[" + eventName + "]事件失败!" + (exception != null ? exception.toString() : ""));
		}
		return true;
	}

	protected boolean __trigger(String eventName, Object param) throws Exception {
		/*
		 * 线程持有当前流程的FlowVariables
		 */
		if (this instanceof Property) {
			((Property) this).setVariables(ThreadCache.getVariables());
		}
		if (this.listeners == null) {
			this.listeners = new HashMap<String, Map<EventObject, Map<String, Boolean>>>();
		}
		// The wildcard entries are merged after the event's own, so a listener registered under
		// both runs only its "*" methods. Because these are HashMaps, handlers run in no fixed
		// order.
		Map<EventObject, Map<String, Boolean>> map = new HashMap<EventObject, Map<String, Boolean>>();
		if (this.listeners.get(eventName) != null) {
			map.putAll(this.listeners.get(eventName));
		}
		if (this.listeners.get("*") != null) {
			map.putAll(this.listeners.get("*"));
		}
		for (Iterator<EventObject> it = map.keySet().iterator(); it.hasNext();) {
			Object object = it.next();
			Map<String, Boolean> methods = map.get(object);
			// A listener with a null method map ends the whole dispatch early, reported as
			// success.
			if (methods == null) {
				return true;
			}
			// The method map is copied so that on or un calls made by a handler do not change the
			// map being iterated.
			methods = new HashMap<String, Boolean>(methods);
			for (Iterator<String> mit = methods.keySet().iterator(); mit.hasNext();) {
				String method = mit.next();
				Handler handler = new Handler(object, method, this, param);
				// A nowait method runs on its own thread and its result is ignored. Any other
				// method runs inline, and a false result from Handler.invoke aborts dispatch; this
				// happens for a missing method or a return type other than void or boolean.
				if (methods.get(method)) {
					handler.start();
				} else if (!handler.invoke()) {
					return false;
				}
			}
		}

		return true;
	}

	public synchronized void on(String eventName, EventObject listener, String methodName) {
		this.on(eventName, listener, methodName, false);
	}

	/**
	 * 添加事件，同一事件存在:多个--处理方法;
	 * 
	 * @param eventName
	 *            事件名称
	 * @param listener
	 *            处理方法所在的类（监听器）
	 * @param methodName
	 *            处理方法名称
	 */
	public synchronized void on(String eventName, EventObject listener, String methodName, boolean nowait) {
		// The nested maps are created lazily at each level on the first registration.
		if (this.listeners == null) {
			this.listeners = new HashMap<String, Map<EventObject, Map<String, Boolean>>>();
		}
		Map<EventObject, Map<String, Boolean>> map = this.listeners.get(eventName);
		if (map == null) {
			map = new HashMap<EventObject, Map<String, Boolean>>();
			this.listeners.put(eventName, map);
		}
		Map<String, Boolean> methods = map.get(listener);
		if (methods == null) {
			methods = new HashMap<String, Boolean>();
			map.put(listener, methods);
		}
		// Registering the same method again only overwrites its nowait flag.
		methods.put(methodName, nowait);
	}

	/**
	 * 删除事件,同一事件对应--多个处理方法
	 * 
	 * @param eventName
	 *            事件名称
	 * @param listener
	 *            处理方法所在的类（监听器）
	 * @param methodName
	 *            处理方法名称
	 */
	public synchronized void un(String eventName, EventObject listener, String methodName) {
		if (this.listeners == null) {
			return;
		}
		Map<EventObject, Map<String, Boolean>> map = this.listeners.get(eventName);
		if (map == null) {
			return;
		}
		Map<String, Boolean> methods = map.get(listener);
		if (methods == null) {
			return;
		}
		// The listener's map stays behind even when it becomes empty.
		methods.remove(methodName);
	}

	/**
	 * 删除事件,同一事件对应--多个处理方法
	 * 
	 * @param eventName
	 *            事件名称
	 * @param listener
	 *            处理方法所在的类（监听器）
	 */
	public synchronized void un(String eventName, EventObject listener) {
		if (this.listeners == null) {
			return;
		}
		Map<EventObject, Map<String, Boolean>> map = this.listeners.get(eventName);
		if (map == null) {
			return;
		}
		Map<String, Boolean> methods = map.get(listener);
		if (methods == null) {
			return;
		}
		// The listener keeps an empty map, so dispatch visits it but calls nothing.
		methods.clear();
	}

	/**
	 * 删除事件,同一事件对应--多个处理方法
	 * 
	 * @param eventName
	 *            事件名称
	 */
	public synchronized void un(String eventName) {
		if (this.listeners == null) {
			return;
		}
		Map<EventObject, Map<String, Boolean>> map = this.listeners.get(eventName);
		if (map == null) {
			return;
		}
		// Clears only the named event; listeners under "*" still fire for it.
		map.clear();
	}

}
