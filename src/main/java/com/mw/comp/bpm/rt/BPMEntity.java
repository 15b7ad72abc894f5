/*
 * Base for process entities whose usable instances are proxy subclasses built by newInstance, with
 * one interceptor per instance holding the change-tracking state. The base bodies of isChanged,
 * getChanges, setProperty and disableSetIntercept are placeholders that the interceptor answers or
 * redirects. init copies a Map or bean into the entity with tracking off unless collectChange is
 * true, then runs an optional callback. While tracking is on, each one-argument set* call is
 * compared with the current getter value, and differing values go into the change map.
 */
package com.mw.comp.bpm.rt;

import com.mw.converter.Converter;
import com.mw.proxy.CGLibProxy;
import com.mw.proxy.IMethodInterceptor;
import com.mw.proxy.InterceptContext;
import com.mw.proxy.Invocation;
import com.mw.proxy.MethodProxy;
import com.mw.utils.ReflectUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 流程实体父类，子类由实现类生成<br>
 * 实现可序列化，可反序列化，继承往持久层存储，即无状态化的必要条件
 */
public abstract class BPMEntity implements Serializable {

    protected BPMEntity() {
    }

    public abstract String getId();

    public abstract void setId(String id);

    //标志该实例是否被独占使用（代表对其执行最终状态将会更新发生改变，执行到某些生命周期可以不需要持久化）
    private boolean isNew;
    //标志该实例是否删除了（代表后续周期不用存在持久层了）
    private boolean isRemoved;

    /**
     * On a proxy the interceptor answers from its own flag, except while set interception is
     * disabled, when this body runs and gives false.
     */
    public boolean isChanged() {
        return false;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    /**
     * On a proxy the interceptor returns a copy of its recorded changes whether or not tracking is
     * on, so editing the result does not alter them; a plain instance gives null.
     */
    public Map getChanges() {
        return null;
    }

    /**
     * With tracking off on a proxy, or on a plain instance, the call reaches this body and returns
     * null, recording nothing.
     */
    public Object setProperty(String name, Object value) {
        return null;
    }

    /**
     * Empty here; on a proxy the interceptor keeps the flag, and true makes every later call run
     * untracked until it is set back to false.
     */
    protected void disableSetIntercept(boolean disable) {
    }

    //初始化（JS中入参，非默认构造函数等），不抛异常为佳！
    public void init(Object param) {
        init(param, false);
    }

    public void init(Object param, boolean collectChange) {
        init(param, null, collectChange);
    }

    public void init(InitCallback initCallback) {
        init(initCallback, false);
    }

    public void init(InitCallback initCallback, boolean collectChange) {
        init(null, initCallback, collectChange);
    }

    public void init(Object param, InitCallback initCallback) {
        init(param, initCallback, false);
    }

    /**
     * Example: init(map, false) leaves isChanged false and the change map empty, while init(map,
     * true) records each property whose value differs. The finally block turns tracking back on
     * even when population or the callback throws.
     */
    public void init(Object param, InitCallback initCallback, boolean collectChange) {
        try {
            disableSetIntercept(!collectChange);
            if (param instanceof Map) {
                Converter.populate(this, (Map) param);
            } else if (null != param) {
                Converter.copyProps(param, this, new String[0]);
            }
            if (null != initCallback) {
                initCallback.init(this);
            }
        } finally {
            disableSetIntercept(false);
        }
    }

    /**
     * Hook run after the properties are copied, under the same tracking mode; subclasses override
     * init to do extra setup on the entity.
     */
    public static class InitCallback<T extends BPMEntity> {
        protected void init(T t) {
        }
    }


    /**
     * Each call creates a fresh interceptor, so the change flag, change map and disable flag
     * belong to one proxy instance only.
     */
    protected static <T extends BPMEntity> T newInstance(Class<T> clzz) {
        IMethodInterceptor interceptor = new IMethodInterceptor() {
            boolean isChanged;
            boolean disableSetIntercept;
            Map changedProps = new HashMap();

            @Override
            public Object intercept(Invocation invocation) throws Exception {
                MethodProxy methodProxy = ((InterceptContext) invocation.getContext()).getMethod();
                String methodName = methodProxy.getName();
                // Checked before the disable flag, so changes can be read even while tracking is
                // off.
                if ("getChanges".equals(methodName)) {
                    return new HashMap(changedProps);
                }

                if ("setProperty".equals(methodName) && !disableSetIntercept) {
                    Object[] args = methodProxy.getArgs();
                    // While tracking is on, records the pair under any name without calling the real
                    // method or setting isChanged. Returns the previous value for that name.
                    return changedProps.put(args[0], args[1]);
                }

                // Stores the flag without calling the empty base method.
                if ("disableSetIntercept".equals(methodName)) {
                    disableSetIntercept = (Boolean) methodProxy.getArgs()[0];
                    return null;
                }

                // With tracking off, every remaining call, setters included, runs unchanged and
                // records nothing.
                if (disableSetIntercept) {
                    return invocation.invoke();
                }

                //对isNew, setNew, init也要忽略
                if ("isNew".equals(methodName) || "setNew".equals(methodName) || "init".equals(methodName)) {
                    return invocation.invoke();
                }

                if ("isChanged".equals(methodName)) {
                    return isChanged;
                }

                Object owner = methodProxy.getOwner();
                Method method = methodProxy.getOriginalMethod();
                Class[] paramTypes = method.getParameterTypes();
                //对非单参数的方法都不处理
                if (1 != paramTypes.length) {
                    return invocation.invoke();
                }
                //对非set*方式也都不处理
                if (!methodName.startsWith("set") || methodName.length() < 4) {
                    return invocation.invoke();
                }
                // Derives the property name, so setBusinessId gives businessId; the length check
                // above excludes a bare set.
                String setProp = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
                // Passes true for boolean or Boolean parameters so ReflectUtils picks the boolean
                // getter form; the current value is read through it before the real setter runs.
                String getName = ReflectUtils.getGetterName(setProp, (paramTypes[0] == boolean.class ? true : paramTypes[0] == Boolean.class));
                Object _value = ReflectUtils.invokeMethod(owner, getName);
                Object value = methodProxy.getArgs()[0];
                // Both values null counts as no change.
                if (null == _value && null == value) {
                    return invocation.invoke();
                }

                //从无到有，或者不一样，则认为发生了改变
                if ((null == value) || (null == _value || !_value.equals(value))) {
                    // Example: current "a" and new "b" records "b"; current "a" and new null
                    // records null; equal values record nothing. The real setter is called in
                    // every case.
                    isChanged = true;
                    changedProps.put(setProp, value);
                }
                return invocation.invoke();
            }
        };

        return (T) new CGLibProxy().getProxy(interceptor, clzz, new Class[0]);
    }
}
