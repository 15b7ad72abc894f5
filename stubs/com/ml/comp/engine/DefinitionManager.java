/** Stand-in for the maker's component framework, written from this project's callers: the definition manager service. */
package com.ml.comp.engine;

import java.util.List;

public interface DefinitionManager {

	/** Interceptor kind run when an activity type (a stored component) is saved or removed. */
	String ACTIVITY_TYPE = "activityType";

	/** Interceptor kind run for process definitions. */
	String PROCESS = "process";

	/** Null when absent. */
	ComponentDefinition getComponent(String id, boolean flag);

	/** Null when absent. */
	ComponentDefinition getComponentNoCache(String id, boolean flag);

	/** A copy of def with the script, properties and attributes it lacks taken from its extendComponentId chain. */
	ComponentDefinition buildExtendDefinition(ComponentDefinition def);

	/** The interceptors registered for def's kind. */
	List getDefinitionInterceptors(ComponentDefinition def);

	/** Host side: kind is ACTIVITY_TYPE or PROCESS. */
	void registerInterceptor(String kind, Object interceptor);

	/** Host side: stores (or replaces) a component definition, inside the ACTIVITY_TYPE save interceptors. */
	void saveComponent(ComponentDefinition def);

	/** Host side: removes a component definition, inside the ACTIVITY_TYPE delete interceptors; false when absent. */
	boolean removeComponent(String id);
}
