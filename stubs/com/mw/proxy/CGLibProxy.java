/**
 * Stand-in for the maker's component framework, written from this project's callers: builds a subclass instance (with
 * ByteBuddy) whose overridable public and protected methods all go to an IMethodInterceptor.
 */
package com.mw.proxy;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.FieldValue;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.implementation.bind.annotation.This;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static net.bytebuddy.matcher.ElementMatchers.isFinalizer;
import static net.bytebuddy.matcher.ElementMatchers.isProtected;
import static net.bytebuddy.matcher.ElementMatchers.isPublic;
import static net.bytebuddy.matcher.ElementMatchers.not;

public class CGLibProxy {

	private static final String FIELD = "$interceptor";
	/** One generated class per superclass and interfaces; each instance holds its own interceptor. */
	private static final Map<List<Class<?>>, Class<?>> TYPES = new ConcurrentHashMap<List<Class<?>>, Class<?>>();

	/** superclass needs a no-arg constructor (protected will do). */
	public Object getProxy(IMethodInterceptor interceptor, Class<?> superclass, Class<?>[] extraInterfaces) {
		List<Class<?>> key = new ArrayList<Class<?>>();
		key.add(superclass);
		key.addAll(Arrays.asList(extraInterfaces));
		Class<?> type = TYPES.computeIfAbsent(key, k -> make(superclass, extraInterfaces));
		try {
			Object proxy = type.getConstructor().newInstance();
			type.getField(FIELD).set(proxy, interceptor);
			return proxy;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Class<?> make(Class<?> superclass, Class<?>[] extraInterfaces) {
		return new ByteBuddy().subclass(superclass, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_OPENING)
				.implement(extraInterfaces)
				.defineField(FIELD, IMethodInterceptor.class, Visibility.PUBLIC)
				.method(isPublic().or(isProtected()).and(not(isFinalizer())))
				.intercept(MethodDelegation.to(Dispatcher.class))
				.make()
				.load(superclass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER)
				.getLoaded();
	}

	/** Called by the generated methods; public so the generated class can reach it. */
	public static class Dispatcher {

		@RuntimeType
		public static Object intercept(@This Object self, @Origin Method method, @AllArguments Object[] args,
				@SuperCall(nullIfImpossible = true) final Callable<?> superCall,
				@FieldValue(FIELD) IMethodInterceptor interceptor) throws Exception {
			Invocation invocation = new Invocation() {
				final InterceptContext context = new InterceptContext(new MethodProxy(method, args, self));

				public Object invoke() throws Exception {
					if (null == superCall)
						throw new AbstractMethodError(method.toString());
					return superCall.call();
				}

				public Object getContext() {
					return context;
				}
			};
			// Calls made while the superclass constructor runs come before the interceptor is set.
			return null == interceptor ? invocation.invoke() : interceptor.intercept(invocation);
		}
	}
}
