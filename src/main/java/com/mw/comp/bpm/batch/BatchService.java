/*
 * Writes a list of parameter rows with one SQL statement and returns whether it succeeded.
 */
package com.mw.comp.bpm.batch;

import java.util.List;

public interface BatchService {
	boolean batch(String sql,List<Object[]> list);
}
