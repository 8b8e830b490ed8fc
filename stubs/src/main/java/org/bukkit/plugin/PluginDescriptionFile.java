// Stand-in for the Bukkit API (host): a plug-in's plugin.yml (name, main, version, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(InputStream in) { map = new Yaml().load(in); }
	public PluginDescriptionFile(String name, String version) { map = Map.of("name", name, "version", version); }

	public String getName() { return String.valueOf(map.get("name")); }
	public String getVersion() { return String.valueOf(map.get("version")); }
	public String getMain() { return String.valueOf(map.get("main")); }

	/** Command name to its properties (usage, aliases, ...); a command without properties maps to null. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return map.get("commands") == null ? Map.of() : (Map<String, Map<String, Object>>) map.get("commands");
	}
}
