// Stand-in for the Bukkit API (host): a command of plugin.yml, run by the executor the plug-in sets.
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) { super(name, usage); }

	public void setExecutor(CommandExecutor e) { executor = e; }

	/** Runs the executor; when it returns false, sends the usage ("<command>" replaced by the label). */
	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean ok = executor.onCommand(sender, this, label, args);
		if (!ok)
			for (String line : getUsage().replace("<command>", label).split("\n"))
				sender.sendMessage(line);
		return ok;
	}
}
