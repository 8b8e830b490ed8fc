// Stand-in for the Bukkit API (host): base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private boolean enabled;

	// Stand-in glue: the server hands the plug-in its plugin.yml before enabling it.
	public final void init(PluginDescriptionFile d) { description = d; }

	/** Stand-in glue: sets the state, then calls onEnable or onDisable. */
	public final void setEnabled(boolean on) {
		if (enabled == on) return;
		enabled = on;
		if (on) onEnable();
		else onDisable();
	}

	public void onEnable() {}
	public void onDisable() {}
	@Override
	public boolean isEnabled() { return enabled; }
	public PluginDescriptionFile getDescription() { return description; }
	@Override
	public String getName() { return description.getName(); }
	public File getDataFolder() { return new File("plugins", getName()); }
	public Server getServer() { return Bukkit.getServer(); }
	public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }
}
