package net.nortetro.util;

import java.util.HashMap;

public class HB {
	private HashMap<String, String> vars;
	
	public HB() {
		this.vars = new HashMap<String, String>();
	}
	
	/**
	 * Stores the caller's map itself, so add writes into that same map.
	 */
	public HB(HashMap<String, String> varList) {
		this.vars = varList;
	}
	
	/**
	 * Adds a variable and the text that replaces it.
	 * @param varName The variable to replace.
	 * @param replace The replacement text.
	 * @return This builder.
	 */
	public HB add(String varName, String replace) {
		vars.put(varName, replace);
		return this;
	}
}
