package net.nortetro.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.nortetro.NorteTro;
import net.nortetro.NorteTroException;
import net.nortetro.type.guardian.GuardianNPCData;

import org.bukkit.entity.EntityType;

public class Function {

	/**
	 * Joins what the named no-argument method returns for each element, with glue between them.
	 * Null elements are left out when skipNull is true, else written as "null".
	 */
	public static String implode(Object[] array, String method, String glue, boolean skipNull) {
		StringBuilder sb = new StringBuilder();
		for (Object o : array) {
			if (o == null && skipNull) continue;
			if (sb.length() > 0) sb.append(glue);
			try {
				sb.append(o == null ? "null" : o.getClass().getMethod(method).invoke(o));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Reads guardian flags written by implode with EntityType.getName. The array has one slot per
	 * valid flag, so more flags can be added after loading.
	 * @param id The NPC the flags belong to, named in the error.
	 */
	public static EntityType[] explode(String flags, String glue, int id) throws NorteTroException {
		EntityType[] types = new EntityType[GuardianNPCData.AVAILABLE_ENTITY_FLAGS.length];
		if (flags == null || flags.isEmpty()) return types;
		String[] names = flags.split(java.util.regex.Pattern.quote(glue));
		for (int i = 0; i < names.length && i < types.length; i++) {
			types[i] = EntityType.fromName(names[i]);
			if (types[i] == null) throw new NorteTroException("Invalid guardian flag '" + names[i] + "' for NPC " + id);
		}
		return types;
	}

	/**
	 * The build number in resources/BLD_NUM.dat, or 0 when it can't be read.
	 */
	public static int getBuildNumber() {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(ResourceLoader.loadResource(ResourceLoader.BLD_NUM, NorteTro.class)))) {
			return Integer.parseInt(r.readLine().trim());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
