/*
 * Covers the definition side of BPMManager: versions by type, save and update, the caches of
 * definitions and activity types, publish, unload and delete while processes run, and the list
 * query in its plain, paged, extracted, definition and tree forms. Definitions come from
 * EngineTest.definition as start→approve→end; save stores a definition without publishing it,
 * while deploy publishes it too. refused accepts the expected exception either bare or as the
 * cause of an UndeclaredThrowableException.
 */
package com.mw.comp.bpm;

import com.ml.comp.core.Context;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.mw.ServiceException;
import com.mw.comp.bpm.impl.BPMEngineException;
import com.mw.comp.bpm.impl._SequenceFlow;
import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.sql.Paging;
import org.junit.Test;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class DefinitionsTest extends EngineTest {

	static final String ACTS = "start:StartTask approve:UserTask end:EndTask";

	static Map definition(String type) {
		return definition(type, ACTS, "start>approve", "approve>end");
	}

	static String save(Map def) {
		return (String) ((Map) manager().saveProcessDefinition(def, "admin")).get("id");
	}

	static void refused(Class<?> type, Runnable call) {
		try {
			call.run();
			// fail throws an AssertionError, which neither catch below takes, so a call that is
			// not refused fails the test.
			fail("not refused");
		} catch (UndeclaredThrowableException e) {
			assertEquals(type, e.getCause().getClass());
		} catch (RuntimeException e) {
			assertEquals(type, e.getClass());
		}
	}

	@Test
	public void publishedDefinitionsAreFoundByTypeAndVersion() {
		// Each deploy of the same type gets the next version: v1 is 1, v2 is 2, so the newest is
		// v2 and version 3 is null.
		String v1 = deploy(definition("leave"));
		String v2 = deploy(definition("leave"));
		ProcessDefinition newest = manager().getNewestVersionProcessDefinition("leave");
		assertEquals(v2, newest.getId());
		assertEquals(2, newest.getVersion());
		assertEquals(v1, manager().getProcessDefinition("leave", 1).getId());
		assertNull(manager().getProcessDefinition("leave", 3));
		assertEquals("start", manager().getProcessDefinition(v1).getStartActivity().getId());
		_SequenceFlow flow = (_SequenceFlow) manager().getProcessDefinition(v1).getSequenceFlows().get(0);
		flow.setCondition("amount > 1");
		assertEquals("amount > 1", flow.getCondition());
	}

	@Test
	public void updateKeepsVersionAndCreatorAndRefreshesTheCache() {
		// Only saved, so the status is the saved text and not the published one.
		String id = save(definition("save"));
		ProcessDefinition cached = manager().getProcessDefinition(id);
		Map data = manager().getProcessDefinitionData(id);
		assertEquals("正常", data.get("status"));
		assertEquals(3, ((List) data.get("ACTIVITY")).size());
		data.put("name", "renamed");
		// Saving the loaded data again, with its id, updates the same definition: the version
		// stays 1, creator stays admin, modifier becomes bob, and the cached instance is replaced.
		manager().saveProcessDefinition(data, "bob");
		ProcessDefinition pd = manager().getProcessDefinition(id);
		assertNotSame(cached, pd);
		assertEquals("renamed", pd.getName());
		assertEquals(1, pd.getVersion());
		data = manager().getProcessDefinitionData(id);
		assertEquals("admin", data.get("creator"));
		assertEquals("bob", data.get("modifier"));
		// untyped is the same map as data, so removing type from it and saving is refused, and the
		// stored type stays save.
		Map untyped = data;
		untyped.remove("type");
		refused(BPMEngineException.class, () -> manager().saveProcessDefinition(untyped, "bob"));
		assertEquals("save", manager().getProcessDefinition(id).getType());
		assertNull(manager().getProcessDefinitionData("missing"));
	}

	@Test
	public void refreshAndTheCacheCallsReloadDefinitions() {
		String id = save(definition("cache"));
		ProcessDefinition cached = manager().getProcessDefinition(id);
		// Plain and false-flag lookups return the cached instance, and the true flag reloads it
		// and replaces the cache entry, as the next asserts show.
		assertSame(cached, manager().getProcessDefinition(id));
		assertSame(cached, manager().getProcessDefinition(id, false));
		ProcessDefinition fresh = manager().getProcessDefinition(id, true);
		assertNotSame(cached, fresh);
		assertSame(fresh, manager().getProcessDefinition(id));
		manager().updateCachedProcessDefinition(id);
		ProcessDefinition updated = manager().getProcessDefinition(id);
		assertNotSame(fresh, updated);
		// After the entry is dropped, the next lookup loads a new instance.
		manager().deleteCachedProcessDefinition(id);
		assertNotSame(updated, manager().getProcessDefinition(id));
		assertNull(manager().getProcessDefinition("missing"));
	}

	@Test
	public void activityTypesFollowTheDefinitionManager() {
		ActivityType user = manager().getActivityType("UserTask");
		assertEquals("com.mw.comp.bpm.runtime.task.UserTask", user.getImplementClass());
		assertSame(user, manager().getActivityType("UserTask"));
		ActivityType fresh = manager().getActivityType("UserTask", true);
		assertNotSame(user, fresh);
		manager().updateCachedActivityType("UserTask");
		ActivityType updated = manager().getActivityType("UserTask");
		assertNotSame(fresh, updated);
		manager().deleteCachedActivityType("UserTask");
		assertNotSame(updated, manager().getActivityType("UserTask"));
		refused(BPMEngineException.class, () -> manager().updateCachedActivityType("Missing"));

		DefinitionManager dm = Context.getService(DefinitionManager.class);
		// A component extending UserTask takes its implementation class from it while keeping its
		// own name, and a second save with a new name shows at once.
		dm.saveComponent(DefUtils.decodeDefinition(map("id", "Review", "name", "审阅", "extendComponentId", "UserTask")));
		assertEquals("审阅", manager().getActivityType("Review").getName());
		assertEquals(user.getImplementClass(), manager().getActivityType("Review").getImplementClass());
		dm.saveComponent(DefUtils.decodeDefinition(map("id", "Review", "name", "复核", "extendComponentId", "UserTask")));
		assertEquals("复核", manager().getActivityType("Review").getName());
		assertTrue(dm.removeComponent("Review"));
		// Once the component is removed, looking up its type is refused.
		refused(BPMEngineException.class, () -> manager().getActivityType("Review"));
	}

	@Test
	public void runningProcessesBlockUnloadAndDelete() {
		// An empty id array publishes nothing and answers false.
		assertFalse(manager().publishProcessDefinition(new String[0], "admin"));
		String v1 = deploy(definition("life"));
		Map data = manager().getProcessDefinitionData(v1);
		assertEquals("已发布", data.get("status"));
		assertEquals("admin", data.get("publisher"));
		// A saved but unpublished version 2 does not become the newest, which stays v1.
		save(definition("life"));
		assertEquals(v1, manager().getNewestVersionProcessDefinition("life").getId());

		ProcessEntity p = start(v1);
		String[] ids = { v1 };
		// While p runs, unload and delete are refused; committing approve then ends p, since
		// approve leads straight to end.
		refused(ServiceException.class, () -> manager().unloadProcessDefinition(ids));
		refused(ServiceException.class, () -> manager().deleteProcessDefinition(ids));
		assertTrue(tasks().commitTask(taskAt(p.getId(), "approve"), map(), map()));

		// Unload answers 1 for one definition and leaves no published version of the type; a
		// second delete finds nothing and answers 0.
		assertEquals(1, manager().unloadProcessDefinition(ids));
		assertEquals("已卸载", manager().getProcessDefinitionData(v1).get("status"));
		assertNull(manager().getNewestVersionProcessDefinition("life"));
		assertEquals(1, manager().deleteProcessDefinition(ids));
		assertEquals(0, manager().deleteProcessDefinition(ids));
		assertNull(manager().getProcessDefinition(v1));
		assertNull(manager().getProcessDefinitionData(v1));
	}

	@Test
	public void listsPlainPagedExtractedAsDefinitionsAndAsATree() {
		Map a = definition("list");
		a.put("category", "hr/leave");
		String idA = save(a), idB = save(definition("list"));

		List<Map> plain = (List<Map>) manager().listProcessDefinition(map("type", "list"));
		assertEquals(2, plain.size());
		assertTrue(plain.get(0).get("data") instanceof String);
		// start 1 with limit 1 gives a page of one row out of a total of 2.
		Paging page = (Paging) manager().listProcessDefinition(map("type", "list", "paging", true, "start", 1, "limit", 1));
		assertEquals(1, page.size());
		assertEquals(2, page.getTotal());
		// extractData replaces the data text with its parsed sections, such as the three ACTIVITY
		// entries.
		Map row = ((List<Map>) manager().listProcessDefinition(map("id", idA, "extractData", true))).get(0);
		assertNull(row.get("data"));
		assertEquals(3, ((List) row.get("ACTIVITY")).size());
		page = (Paging) manager().listProcessDefinition(map("type", "list", "paging", true, "requireDefinition", true));
		assertEquals(2, page.getTotal());
		assertTrue(page.get(1) instanceof ProcessDefinition);

		// B has no category, so it is found only under the default path 未归类, and A only under its
		// own category.
		List<Map> l = (List<Map>) manager().listProcessDefinition(map("type", "list", "path", "未归类"));
		assertEquals(idB, l.get(0).get("id"));
		assertEquals(1, l.size());
		l = (List<Map>) manager().listProcessDefinition(map("type", "list", "path", "hr/leave"));
		assertEquals(idA, l.get(0).get("id"));
		assertEquals(1, l.size());

		// classify splits categories at the slash: hr holds leave, which holds A, and the default
		// group holds B.
		List<Map> tree = (List<Map>) manager().listProcessDefinition(map("type", "list", "classify", true));
		assertEquals(2, tree.size());
		for (Map group : tree) {
			List<Map> children = (List<Map>) group.get("children");
			if ("hr".equals(group.get("name"))) {
				assertEquals("leave", children.get(0).get("name"));
				children = (List<Map>) children.get(0).get("children");
				assertEquals(idA, children.get(0).get("id"));
			} else {
				assertEquals("未归类", group.get("name"));
				assertEquals(idB, children.get(0).get("id"));
			}
		}
	}
}
