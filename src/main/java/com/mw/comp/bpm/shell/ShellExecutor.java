/*
 * Evaluates Groovy condition expressions and listener scripts for the process engine. Each
 * expression text or shell id has a pool of parsed executors in a static map; a caller takes one,
 * binds values, runs it and returns it in a finally block, so a Script is used by one caller at a
 * time. Listener scripts must be registered through compile(Shell) before evaluate by id runs
 * them, and clear empties every cache, including the record of missing methods.
 */
package com.mw.comp.bpm.shell;

import com.mw.comp.bpm.BPMExpressionService;
import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.lock.Locks;
import com.mw.comp.bpm.property.Property;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.MissingPropertyException;
import groovy.lang.Script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.codehaus.groovy.runtime.metaclass.MissingMethodExceptionNoStack;

/**
 * 监听器脚本执行器
 */
public class ShellExecutor extends BPMServiceManager{
	//执行器的缓存
	private static Map<String,List<ShellExecutor>> expShells = Collections.synchronizedMap(new HashMap<String, List<ShellExecutor>>());
	private static Map<String,List<ShellExecutor>> typeShells = Collections.synchronizedMap(new HashMap<String, List<ShellExecutor>>());
	private static Map<String,String> typeScripts = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Keys of the form typeId-methodName for methods a listener script lacks, so later calls
	 * return true without taking an executor.
	 */
	private static Map<String,Boolean> noMethod = Collections.synchronizedMap(new HashMap<String, Boolean>());
	/** 锁的池 */
	private static Locks locks = new Locks();
	
	/**
	 * 通过源码编译表达式脚本
	 */
	public static void compile(String exp){
		if(exp==null || "".equals(exp.trim())){
			return;
		}
		for(int i=0;i<2;i++){
			// Creates the expression's pool list and parses the script, so a syntax error is
			// thrown here rather than at evaluate.
			getShellByExp(exp);
		}
	}
	
	/**
	 * 通过shell编译监听器脚本
	 */
	public static void compile(Shell shell){
		if(shell == null || shell.getScript() == null || "".equals(shell.getScript().trim())){
			return;
		}
		// A registered id keeps its first script; a changed script for the same id takes effect
		// only after clear.
		String script = typeScripts.get(shell.getId());
		if(script != null){
			return;
		}
		// Stored before parsing, since getShellById reads the source from typeScripts.
		typeScripts.put(shell.getId(),shell.getScript());
		for(int i=0;i<2;i++){
			getShellById(shell.getId());
		}
	}
	
	/**
	 * 清除编好的脚本
	 */
	public static void clear(){
		expShells.clear();
		typeShells.clear();
		typeScripts.clear();
		noMethod.clear();
	}
	
	/**
	 * 通过表达式从缓存取实例
	 * @param exp
	 * @return
	 */
	protected static ShellExecutor getShellByExp(String exp){
		List<ShellExecutor> list = expShells.get(exp);
		if(list == null){
			// Rechecks under the lock that locks returns for "exp", so two first callers cannot
			// install separate lists for one expression.
			Lock lock = locks.getLock("exp");
			lock.lock();
			try{
				list = expShells.get(exp);
				if(list==null){
					list = Collections.synchronizedList(new ArrayList<ShellExecutor>());
					expShells.put(exp, list);
				}
			}finally{
				lock.unlock();
			}
		}
		// An empty pool parses a new script, so the pool grows to the peak concurrent use. The
		// check and the take hold the list's lock, so two callers cannot take the same executor.
		synchronized(list){
			if(list.size()==0){
				list.add(new ShellExecutor(exp));
			}
			return list.remove(0);
		}
	}
	
	/**
	 * 通过ID拿实例
	 * @param shellId
	 * @return
	 */
	protected static ShellExecutor getShellById(String shellId){
		// Same pooling as getShellByExp, keyed by shell id and locked under "type".
		List<ShellExecutor> list = typeShells.get(shellId);
		if(list == null){
			Lock lock = locks.getLock("type");
			lock.lock();
			try{
				list = typeShells.get(shellId);
				if(list==null){
					list = Collections.synchronizedList(new ArrayList<ShellExecutor>());
					typeShells.put(shellId, list);
				}
			}finally{
				lock.unlock();
			}
		}
		synchronized(list){
			if(list.size()==0){
				list.add(new ShellExecutor(typeScripts.get(shellId)));
			}
			return list.remove(0);
		}
	}
	
	/**
	 * 计算一个表达式的结果
	 * @param property
	 * @param expression
	 * @return
	 */
	public static boolean evaluate(Property property,String expression){
		// A blank expression is true, so an absent condition passes.
		if(expression == null || "".equals(expression.trim())){
			return true;
		}
		BPMServiceManager serviceManager = new BPMServiceManager();
		//如果有配置表达式服务，优先用该服务执行
		BPMExpressionService expressionService = serviceManager.getExpressionService();
		// A configured expression service replaces the Groovy path and its pool entirely.
		if (expressionService != null) {
			return expressionService.evaluate(property, expression);
		}
		ShellExecutor shellExecutor = getShellByExp(expression);
		try{
			shellExecutor.bind(property);
			return shellExecutor.evaluate();
		}catch(MissingPropertyException e){
			// A param or attribute that the property does not hold makes the condition false.
			return false;
		}finally{
			// Returned even when the script throws; the next bind(Property) installs a fresh
			// Binding, so no values carry over.
			expShells.get(expression).add(shellExecutor);
		}
	}
	
	/**
	 * 为一个行为计算一个结果
	 * @param property
	 * @param typeId
	 * @param methodName
	 * @param param
	 * @return
	 */
	public static boolean evaluate(Property property,String typeId,String methodName,Object param){
		// With no script registered for typeId, every action passes as true.
		if(typeScripts.get(typeId)==null){
			return true;
		}
		if(noMethod.containsKey(typeId+"-"+methodName)){
			return true;
		}
		ShellExecutor shellExecutor = getShellById(typeId);
		shellExecutor.bind("me", property);
		// Bound even when null, so a pooled script keeps no param of an earlier call.
		shellExecutor.bind("param", param);
		boolean b = false;
		try{
			b = shellExecutor.evaluate(methodName);
		}catch(MissingMethodExceptionNoStack e){
			// Cached so the next call for this method skips the script.
			noMethod.put(typeId+"-"+methodName, true);
			return true;
		}finally{
			typeShells.get(typeId).add(shellExecutor);
		}
		return b;
	}
	
	private GroovyShell groovyShell = null;
	private Script script = null;
	/**
	 * 通过一段脚本建立一个ShellExecutor
	 * @param script
	 */
	public ShellExecutor(String script){
		// Each executor parses its own Script, so pooled instances of one text have separate
		// bindings.
		groovyShell = new GroovyShell();
		this.script = groovyShell.parse(script);
	}
	
	/**
	 * 将单个值放入脚本执行器中
	 * @param key
	 * @param value
	 */
	protected void bind(String key,Object value){
		script.setProperty(key, value);
	}
	
	/**
	 * 将一个Map中的参数放入脚本执行器中
	 * @param map
	 */
	protected void bind(Map<String,Serializable> map){
		// Each entry becomes a script variable of the same name.
		Iterator<String> iterator = map.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			script.setProperty(key, map.get(key));
		}
	}
	
	/**
	 * 为当前脚本重新绑定参数
	 * @param property
	 */
	protected void bind(Property property){
		// A new Binding drops variables left by the previous use of this pooled script.
		Binding binding = new Binding();
		script.setBinding(binding);
		script.setProperty("me", property);
		bind(property.getParams());
		// Bound after params, so an attribute overrides a param of the same name.
		bind(property.getAttributes());
	}
	
	/**
	 * 直接执行该脚本，取其返回布尔值
	 * 默认的执行方法
	 * @return
	 */
	protected boolean evaluate(){
		// run yields the script's last value; any non-Boolean result, null included, counts as
		// false.
		Object object = script.run();
		if(object instanceof Boolean){
			return (boolean) object;
		}
		return false;
	}
	
	/**
	 * 调用脚本内部的方法
	 * @param method
	 * @return
	 */
	protected boolean evaluate(String method){
		Object object = script.invokeMethod(method, null);
		if(object instanceof Boolean){
			return (boolean) object;
		}
		// Unlike evaluate(), a non-Boolean result, such as null from a void method, counts as
		// true.
		return true;
	}
	
	public static void main(String[] args){
	}
}
