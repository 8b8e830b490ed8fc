// Stand-in for the Bukkit API (host): a plug-in.
package org.bukkit.plugin;

public interface Plugin {
	String getName();
	boolean isEnabled();
}
