/*
 * Serializable bean that carries a script's id and its text in two plain fields, set and read only
 * through accessors.
 */
package com.mw.comp.bpm.shell;

import java.io.Serializable;

/**
 * 脚本：编号与 Groovy 脚本文本。
 */
public class Shell implements Serializable {
	private String id;
	private String script;

	public Shell() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
