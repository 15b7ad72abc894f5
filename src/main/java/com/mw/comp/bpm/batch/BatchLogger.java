/*
 * Queues parameter rows from any thread and writes them in batches through BatchService on a
 * worker thread that the constructor starts. log appends a row under the lock and notifies signal.
 * run waits on signal while the queue is empty, then swaps in a new list and passes the filled
 * one, with the current sql, to batch.
 */
package com.mw.comp.bpm.batch;

import com.ml.comp.core.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BatchLogger extends Thread {
	protected String sql = null;

	protected Object signal = new Object();

	protected Lock lock = new ReentrantLock();

	protected BatchService batchService = null;

	protected List<Object[]> list = new ArrayList<Object[]>();

	public BatchLogger() {
		this.batchService = Context.getService(BatchService.class);
		this.start();
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void log(Object[] objects) {
		lock.lock();
		try {
			list.add(objects);
		} finally {
			lock.unlock();
		}

		synchronized (signal) {
			try {
				signal.notify();
			} catch (Exception e) {

			}
		}
	}

	public void run() {
		Thread.currentThread().setName("BatchLogger");

		while (true) {
			if (list.size() == 0) {
				synchronized (signal) {
					try {
						// Checked again under the signal's lock: a row logged after the first check
						// may have sent its notify already, and wait would miss it.
						if (list.size() == 0) {
							signal.wait();
						}
						// The pause after waking lets further log calls add rows, so those rows go
						// out in the same batch.
						sleep(20);
					} catch (Exception e) {
					}
				}
			}

			List<Object[]> l = list;

			lock.lock();
			try {
				list = new ArrayList<Object[]>();
			} finally {
				lock.unlock();
			}

			batch(l);
		}
	}

	protected void batch(List<Object[]> list) {
		batchService.batch(sql, list);
	}
}
