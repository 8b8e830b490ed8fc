package net.nortetro.util;

import java.io.InputStream;

public class ResourceLoader {
	
	public static final int PLUGIN_YML = 0;
	public static final int CONFIG_YML = 1;
	public static final int METRICS_COPYRIGHT = 2;
	public static final int BLD_NUM = 3;
	
	public static final String RESOURCE_DIR = "/resources";
	
	/**
	 * Loads a bundled resource by its ID.
	 * @param resource ID of the resource to load.
	 * @param clazz Any class used to look up the resource (ex: NorteTro.class)
	 * @return An InputStream containing the data in the specified file.
	 */
	public static InputStream loadResource(int resource, Class<?> clazz) {
		String file = "";

		// plugin.yml sits at the classpath root, the rest under /resources; leading slashes make
		// lookups absolute, not relative to the package of clazz.
		if(resource==PLUGIN_YML) file = "/plugin.yml";
		if(resource==CONFIG_YML) file = RESOURCE_DIR+"/config.yml";
		if(resource==METRICS_COPYRIGHT) file = RESOURCE_DIR+"/MetricsCopyright.txt";
		if(resource==BLD_NUM) file = RESOURCE_DIR+"/BLD_NUM.dat";

		return clazz.getResourceAsStream(file);
	}

}
