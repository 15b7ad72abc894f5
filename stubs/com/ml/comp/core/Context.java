package com.ml.comp.core;

import com.ml.comp.core.db.Database;
import com.ml.comp.core.interceptor.CommandContext;
import com.ml.comp.core.interceptor.DatabaseBaseCommand;
import com.ml.comp.core.interceptor.Transaction;
import com.ml.comp.engine.DefinitionManager;
import com.ml.comp.engine.impl.DefinitionManagerImpl;
import com.mw.comp.engine.app.AbstractCommand;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's component framework, written from this project's callers: the service
 * container.
 * <p>
 * {@code getService(I)} gives one proxy per interface. A call of {@code m(args)} goes to the
 * implementation the application registered for I, if any; else it runs a new command
 * {@code <I's package>.impl.<I>Impl.<M>} (M = m with the first letter upper-cased) built through
 * the constructor whose parameter types equal m's, in a transaction when the command asks for
 * one. With neither, an interface extending AllowMethodUnimplement answers true, 0 or null.
 */
public class Context {

	private static final Map<Class<?>, Object> proxies = new ConcurrentHashMap<Class<?>, Object>();
	private static final Map<Class<?>, Object> registered = new ConcurrentHashMap<Class<?>, Object>();
	private static final ThreadLocal<CommandContext> current = new ThreadLocal<CommandContext>();

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> type) {
		if (type == DefinitionManager.class) {
			return (T) DefinitionManagerImpl.getInstance();
		}
		return (T) proxies.computeIfAbsent(type, t -> Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] { t },
				(proxy, method, args) -> invoke(t, proxy, method, null == args ? new Object[0] : args)));
	}

	/** The context of the command running on this thread, or null outside commands. */
	public static CommandContext getCommandContext() {
		return current.get();
	}

	/** Host call: the application's own implementation of an interface (null removes it). */
	public static <T> void register(Class<T> type, T implementation) {
		if (null == implementation) {
			registered.remove(type);
		} else {
			registered.put(type, implementation);
		}
	}

	/** The implementation registered for the interface, or null. */
	@SuppressWarnings("unchecked")
	public static <T> T getRegistered(Class<T> type) {
		return (T) registered.get(type);
	}

	private static Object invoke(Class<?> type, Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return "service " + type.getName();
			}
		}
		try {
			Object own = registered.get(type);
			if (null != own) {
				return method.invoke(own, args);
			}
			Constructor<?> k = command(type, method);
			if (null == k) {
				if (!AllowMethodUnimplement.class.isAssignableFrom(type)) {
					throw new ComponentSystemException("no command for " + type.getName() + "." + method.getName()
							+ Arrays.toString(method.getParameterTypes()));
				}
				Class<?> r = method.getReturnType();
				if (r == boolean.class || r == Boolean.class) {
					return true;
				}
				return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
			}
			k.setAccessible(true);
			DatabaseBaseCommand<?> cmd = (DatabaseBaseCommand<?>) k.newInstance(args);
			for (Class<?> c = cmd.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField("impl");
					f.setAccessible(true);
					f.set(cmd, proxy);
					break;
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
			CommandContext outer = current.get();
			CommandContext ctx = new CommandContext();
			current.set(ctx);
			Object result;
			try {
				if (transactional(cmd)) {
					result = Database.transaction(() -> cmd.execute(ctx));
				} else {
					result = cmd.execute(ctx);
				}
			} finally {
				current.set(outer);
			}
			Class<?> r = method.getReturnType();
			if (r == void.class) {
				return null;
			}
			return null == result && r.isPrimitive() ? Array.get(Array.newInstance(r, 1), 0) : result;
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The command's constructor for the method, or null when there is none. */
	private static Constructor<?> command(Class<?> type, Method method) {
		String m = method.getName();
		String name = type.getPackage().getName() + ".impl." + type.getSimpleName() + "Impl."
				+ Character.toUpperCase(m.charAt(0)) + m.substring(1);
		try {
			Class<?> c = Class.forName(name, false, type.getClassLoader());
			for (Constructor<?> k : c.getDeclaredConstructors()) {
				if (Arrays.equals(k.getParameterTypes(), method.getParameterTypes())) {
					return k;
				}
			}
		} catch (ClassNotFoundException e) {
			// no command class
		}
		return null;
	}

	/** requireTransaction(), or @Transaction on the most derived no-arg execute(). */
	private static boolean transactional(DatabaseBaseCommand<?> cmd) {
		if (cmd instanceof AbstractCommand && ((AbstractCommand<?>) cmd).requireTransaction()) {
			return true;
		}
		for (Class<?> c = cmd.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod("execute").isAnnotationPresent(Transaction.class);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return false;
	}
}
