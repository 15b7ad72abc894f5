package com.mw.comp.bpm.id;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 编号生成。
 */
public class Id {
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz";
	private static final AtomicLong counter = new AtomicLong(new Random().nextInt(Integer.MAX_VALUE));

	/**
	 * Exactly n characters of [0-9a-z] (never '.', '-' or '#'), taken from a counter in base 36, so
	 * ids stay unique until the counter wraps (36^6 ids for n = 6).
	 */
	public static String newId(int n) {
		long v = counter.getAndIncrement();
		char[] c = new char[n];
		for (int i = n - 1; i >= 0; i--) {
			c[i] = DIGITS.charAt((int) (v % 36));
			v /= 36;
		}
		return new String(c);
	}
}
