package com.mw.comp.bpm.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Handler extends Thread {

	private Object listener = null;
	private String handler = null;
	private Object trigger = null;
	private Object param = null;

	/**
	 * Shared by all handlers, keyed by listener class and method name.
	 */
	private static Map<String, Method> cache = new ConcurrentHashMap<String, Method>();

	public Handler(Object listener, String handler, Object trigger, Object param) {
		this.listener = listener;
		this.handler = handler;
		this.trigger = trigger;
		this.param = param;
	}

	@Override
	public void run() {
		try {
			this.invoke();
		} catch (Exception e) {
			// A nowait handler's result is ignored, so its exception is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * The first public method with the name is taken; overloads are not told apart.
	 */
	private Method getMethod() {
		Method[] methods = this.listener.getClass().getMethods();
		for (Method method : methods) {
			if (this.handler.equals(method.getName())) {
				return method;
			}
		}
		return null;
	}

	public boolean invoke() throws Exception {

		String key = this.listener.getClass() + "." + this.handler;
		Method method = cache.get(key);
		Object result = null;
		try {
			method = method != null ? method : this.getMethod();
			if (method == null) {
				return false;
			}
			// Zero parameters, one parameter (the trigger), or two (the trigger and param) are
			// supported; any other count is not invoked.
			Class[] params = method.getParameterTypes();
			// 方法无参数
			if (params == null || params.length == 0) {
				result = method.invoke(this.listener);
			}
			// 方法存在一个参数，默认为EventObejct
			if (params.length == 1) {
				result = method.invoke(this.listener, this.trigger);
			}
			// 方法存在两个参数，一个为EventObejct，一个为参数对象
			if (params.length == 2) {
				result = method.invoke(this.listener, this.trigger, param);
			}
		} catch (InvocationTargetException e) {
			// The handler's own exception goes on to fireEvent, which rethrows a ServiceException
			// as is.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (!cache.containsKey(key)) {
			cache.put(key, method);
		}
		// Void methods count as success, boolean methods return their result (false when not
		// invoked), and any other return type counts as failure.
		if (void.class.equals(method.getReturnType())) {
			return true;
		} else if (boolean.class.equals(method.getReturnType())) {
			return result != null && (boolean) result;
		}
		return false;
	}
}
