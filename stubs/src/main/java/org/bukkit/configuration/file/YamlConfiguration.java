// Stand-in for the Bukkit API (host): a YAML configuration file, read and written through SnakeYAML.
// Paths are dotted ("a.b.c"); keys are kept as Strings even where YAML reads numbers.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<>();

	public void load(File file) throws IOException {
		Object o = new Yaml().load(Files.readString(file.toPath()));
		// A top level that is not a map gives an empty configuration here, where Bukkit throws
		// InvalidConfigurationException.
		root = o instanceof Map<?, ?> m ? strings(m) : new LinkedHashMap<>();
	}

	public void save(File file) throws IOException {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(o).dump(root));
	}

	private static Map<String, Object> strings(Map<?, ?> m) {
		Map<String, Object> r = new LinkedHashMap<>();
		m.forEach((k, v) -> r.put(String.valueOf(k), v instanceof Map<?, ?> sub ? strings(sub) : v));
		return r;
	}

	/**
	 * A nested section comes back as a plain Map here, not as Bukkit's ConfigurationSection, and
	 * there are no defaults to fall back on.
	 */
	public Object get(String path) {
		Object o = root;
		for (String k : path.split("\\.")) {
			if (!(o instanceof Map<?, ?> m)) return null;
			o = m.get(k);
		}
		return o;
	}

	/** Creates the sections on the way; null removes the value; arrays are stored as lists. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> m = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(m.get(keys[i]) instanceof Map)) {
				if (value == null) return;
				m.put(keys[i], new LinkedHashMap<String, Object>());
			}
			m = (Map<String, Object>) m.get(keys[i]);
		}
		String last = keys[keys.length - 1];
		if (value == null) m.remove(last);
		else m.put(last, value instanceof Object[] a ? new ArrayList<>(Arrays.asList(a)) : value);
	}

	public boolean contains(String path) { return get(path) != null; }

	public String getString(String path) {
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
	public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
	public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
	public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

	/** The top-level keys (deep: every path); never null. */
	public Set<String> getKeys(boolean deep) {
		Set<String> r = new LinkedHashSet<>();
		keys(root, "", deep, r);
		return r;
	}

	private static void keys(Map<?, ?> m, String prefix, boolean deep, Set<String> r) {
		m.forEach((k, v) -> {
			r.add(prefix + k);
			if (deep && v instanceof Map<?, ?> sub) keys(sub, prefix + k + ".", true, r);
		});
	}
}
