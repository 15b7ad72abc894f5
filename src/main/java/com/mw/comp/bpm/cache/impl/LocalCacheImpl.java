package com.mw.comp.bpm.cache.impl;

import com.mw.comp.bpm.cache.Cache;
import com.mw.comp.bpm.lock.Locks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

/**
 * <p>
 * 工作流本地缓存
 */
public class LocalCacheImpl<T> implements Cache {

	/**
	 * 缓存对象，<缓存名称, 缓存对象>
	 */
	protected Map<String, T> caches = new ConcurrentHashMap<String, T>();
	
	/**
	 * 引用线程，<缓存关键字, <线程id, 线程是否首次注册缓存>>
	 */
	protected Map<String, Map<Long, Boolean>> references = new ConcurrentHashMap<String, Map<Long, Boolean>>();
	
	/**
	 * 线程缓存，<缓存关键字, 变化无意义>
	 */
	protected ThreadLocal threadLocal = new ThreadLocal();
	
	/**
	 * 缓存锁 
	 */
	protected Locks locks = new Locks();

	/**
	 * 设置缓存对象
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param cacheObject
	 *            缓存对象
	 */
	public void set(String cacheName, Object cacheObject) {
		// Stores the object and registers the calling thread as a holder. If this thread already
		// registered the name, in() returns early and the stored object is not replaced.
		in(cacheName, cacheObject);
	}

	/**
	 * 获取缓存对象
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @return 缓存对象,没有返回null
	 */
	public T get(String cacheName) {
		T o = caches.get(cacheName);
		if (o != null) {
			// A hit also registers the reading thread. The entry then stays alive until every such
			// thread has called remove or clear. Nothing is stored, so a value another thread
			// removed or replaced since the read is not put back.
			in(cacheName, null);
		}
		return o;
	}

	/**
	 * 删除缓存对象
	 * 
	 * @param cacheName
	 *            缓存名称
	 */
	public void remove(String cacheName) {
		Map<String, String> map = (Map<String, String>) threadLocal.get();
		// The thread's marker goes too, so a later set registers and stores again.
		if (map != null) {
			map.remove(cacheName);
		}
		un(cacheName);
	}

	/**
	 * 删除线程所有缓存
	 */
	public void clear() {
		Map<String, String> map = (Map<String, String>) threadLocal.get();
		if (map == null) {
			return;
		}
		String key = null;
		// Each name this thread registered drops one reference. An entry is evicted only when no
		// other thread still holds it.
		for (Iterator<String> nameIterator = map.keySet().iterator(); nameIterator
				.hasNext();) {
			key = nameIterator.next();
			un(key);
		}
		map.clear();
		threadLocal.remove();
	}

	public List<T> all() {
		List<T> list = new ArrayList<T>();
		// Iterates over a snapshot copy, so puts and removes from other threads do not affect this
		// pass.
		Map<String, T> lcs = new HashMap<String, T>(caches);
		for (Iterator<String> nameIterator = lcs.keySet().iterator(); nameIterator
				.hasNext();) {
			list.add(lcs.get(nameIterator.next()));
		}
		return list;
	}

	/**
	 * 注册线程缓存
	 * 
	 * @param cacheName
	 *            缓存标识
	 * @param cacheObject
	 *            缓存对象
	 */
	@SuppressWarnings("unchecked")
	protected void in(String cacheName, Object cacheObject) {
		// The per-name lock makes the check-then-register atomic. The inner HashMap of thread ids
		// is only touched under this lock.
		Lock lock = locks.getLock(cacheName);
		lock.lock();
		try {
			Map<String, String> map = (Map<String, String>) threadLocal.get();
			if (map == null) {
				map = new HashMap<String, String>();
				threadLocal.set(map);
			}

			// A marker in the thread map means this thread already holds the name, so repeated
			// gets add nothing.
			if (map.get(cacheName) != null) {
				return;
			}

			map.put(cacheName, "");
			Map<Long, Boolean> refers = references.get(cacheName);
			if (refers == null) {
				refers = new HashMap<Long, Boolean>();
				references.put(cacheName, refers);
			}
			refers.put(Thread.currentThread().getId(), true);
			// A null object still registers the reference but stores nothing, because
			// ConcurrentHashMap rejects null values.
			if (cacheObject != null) {
				caches.put(cacheName, (T) cacheObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 取消缓存
	 * 
	 * @param cacheName
	 *            缓存标识
	 */
	protected void un(String cacheName) {
		Lock lock = locks.getLock(cacheName);
		lock.lock();
		try {
			Map<Long, Boolean> refers = references.get(cacheName);
			if (refers == null) {
				return;
			}
			refers.remove(Thread.currentThread().getId());
			// The entry goes away only when the last registered thread lets go.
			if (refers.size() == 0) {
				caches.remove(cacheName);
				references.remove(cacheName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

	}

}
