/*
 * Caches built activity types and process definitions, keyed by id, for the manager commands in
 * this package. Activity types are built from the definition manager's component definitions, and
 * process definitions wrap stored BpmProcessDef records. Each get method checks the cache first
 * unless told to rebuild. The update methods drop one entry and rebuild it, and the delete methods
 * only drop it. Every build stores its result, so a forced rebuild also refreshes the cache.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefinitionManager;
import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.impl.BPMCmd;
import com.mw.comp.bpm.impl.BPMEngineException;
import com.mw.comp.bpm.impl._ActivityType;
import com.mw.comp.bpm.impl.__ProcessDefinition;
import com.mw.comp.bpm.impl.model.BpmProcessDef;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for manager commands. The two caches are static, so all instances share them; readers and
 * writers lock on the map itself.
 */
public abstract class BPMManagerCmd extends BPMCmd<BPMManager>{
	private static final Map<String, _ActivityType> atCache=Collections.synchronizedMap(new HashMap<String, _ActivityType>());
	/**
	 * With fromCache false the type is always rebuilt and re-cached. With true, an unlocked hit
	 * returns at once, and a miss is checked again under the lock so that two callers do not both
	 * build the same id.
	 */
	protected _ActivityType getActivityType(String id,boolean fromCache){
		if(!fromCache){
			synchronized(atCache){
				return this.buildActivityType(id);
			}
		}
		_ActivityType at=atCache.get(id);
		if(null!=at){
			return at;
		}
		synchronized(atCache){
			at=atCache.get(id);
			if(null!=at){
				return at;
			}
			return this.buildActivityType(id);
		}
	}
	protected _ActivityType updateCachedActivityType(String id){
		synchronized(atCache){
			atCache.remove(id);
			return this.buildActivityType(id);
		}
	}
	protected _ActivityType deleteCachedActivityType(String id){
		synchronized(atCache){
			return atCache.remove(id);
		}
	}
	/**
	 * Throws when the definition manager has no such component, so nothing is cached for an
	 * unknown id.
	 */
	private _ActivityType buildActivityType(String id){
		DefinitionManager dm=this.getService(DefinitionManager.class);
		ComponentDefinition def= dm.getComponentNoCache(id, false);
		if(null==def){
			throw new BPMEngineException("节点类型不存在: "+id);
		}
		_ActivityType at= new _ActivityType(dm.buildExtendDefinition(def));
		atCache.put(id, at);
		return at;
	}
	private static final Map<String, __ProcessDefinition> pdCache=Collections.synchronizedMap(new HashMap<String, __ProcessDefinition>());
	protected __ProcessDefinition getProcessDefinition(String id,boolean fromCache){
		if(!fromCache){
			synchronized(pdCache){
				return this.buildProcessDefinition(id);
			}
		}
		__ProcessDefinition pd=pdCache.get(id);
		if(null!=pd){
			return pd;
		}
		synchronized(pdCache){
			pd=pdCache.get(id);
			if(null!=pd){
				return pd;
			}
			return this.buildProcessDefinition(id);
		}
	}
	protected __ProcessDefinition updateCachedProcessDefinition(String id){
		synchronized(pdCache){
			pdCache.remove(id);
			return this.buildProcessDefinition(id);
		}
	}
	protected __ProcessDefinition deleteCachedProcessDefinition(String id){
		synchronized(pdCache){
			return pdCache.remove(id);
		}
	}
	/**
	 * Returns null without caching when no record exists, so every lookup of a missing id reads
	 * storage again.
	 */
	private __ProcessDefinition buildProcessDefinition(String id){
		BpmProcessDef fc=this.$get(BpmProcessDef.class, id);
		if(null==fc){
			return null;
		}
		__ProcessDefinition pd=new __ProcessDefinition(fc);
		pdCache.put(id, pd);
		return pd;
	}	
}
