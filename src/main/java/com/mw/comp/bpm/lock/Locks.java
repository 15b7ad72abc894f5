/*
 * Hands out one ReentrantLock per string key, created on first request and reused afterwards.
 */
package com.mw.comp.bpm.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Locks {
	// 在锁外读取，需要线程安全的 Map
	protected Map<String, Lock> objects = new ConcurrentHashMap<String, Lock>();
	protected Lock lock = new ReentrantLock();
	
	public Lock getLock(String key) {
		Lock object = objects.get(key);
		if(object==null) {
			lock.lock();
			try {
				// Re-checked under the guard so racing callers end up sharing one lock.
				object = objects.get(key);
				if(object==null) {
					object = new ReentrantLock();
					objects.put(key, object);
				}
			} finally {
				lock.unlock();
			}
		}
		return object;
	}
}
