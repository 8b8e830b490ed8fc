package net.nortetro.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import net.nortetro.NorteTroException;

import org.bukkit.ChatColor;

public class Language {
	
	//Language "IDs"
	public static final int LANG_DEFAULT = 0;
	/**
	 * English shares ID 0 with LANG_DEFAULT, so English is the fallback file.
	 */
	public static final int LANG_EN = 0;
	public static final int LANG_ES = 1;
	public static final int LANG_DE = 2;
	public static final int LANG_FR = 3;
	
	public static int USER_LANG = LANG_DEFAULT;
	
	//File variables
	private static final String FILE_DIR = "/lang/";
	private static final String FILE_EN = "en.prop";
	private static final String FILE_ES = "es.prop";
	private static final String FILE_DE = "de.prop";
	private static final String FILE_FR = "fr.prop";
	
	public static String getString(String key, HashMap<String, String> vars) {
		return getString(key, USER_LANG, vars);
	}
	
	public static String getString(String key) {
		return getString(key, USER_LANG, null);
	}
	
	/**
	 * Gets string from the language file. If not found, will default to English.
	 * @param key The key to look up.
	 * @param lang The language ID.
	 * @param vars Variables to substitute, or null.
	 * @return The resulting string.
	 */
	public static String getString(String key, int lang, HashMap<String, String> vars) {
		//Load the correct language file
		Properties lFile = loadLangFile(lang);
		String finalString = null;
		//If key not found, default to English
		if(!lFile.containsKey(key) || lFile.getProperty(key).equals("_")) {
			// The default file has no further fallback; without this check the recursion would
			// never end.
			if(lang==Language.LANG_DEFAULT) {
				try {throw new NorteTroException("Infinite loop detected in default language file: No value for "+key);}
				catch(NorteTroException e) {e.printStackTrace(); return ChatColor.RED+"ERROR! Check server log for details.";}
			}
			return getString(key, Language.LANG_DEFAULT, vars);
		}
		finalString = lFile.getProperty(key);
		//Relocate the variables for colors
		if(!key.startsWith("log.")) finalString = addColors(finalString);
		finalString = addVars(finalString, vars);
		if(key.startsWith("log.")&&!finalString.startsWith("[NorteTro] ")) finalString = "[NorteTro] "+finalString;
		return finalString;
	}
	
	/**
	 * Add ChatColor bits
	 * @param rawString to search through
	 * @return String with all color bits added.
	 */
	private static String addColors(String rawString) {
		int i=0;
		ChatColor c = null;
		//for every constant in the ChatColor enum
		for(i=0; i<ChatColor.values().length; i++) {
			c = ChatColor.values()[i];
			// For example "%RED%Stop" becomes the red color code followed by "Stop".
			rawString = rawString.replaceAll("\\%"+c.name()+"\\%", c.toString());
		}
		return rawString;
	}
	
	/**
	 * Replace every variable key with its value.
	 */
	private static String addVars(String rawString, HashMap<String, String> vars) {
		if(vars==null) return rawString;
		int currentVar = 0;
		String varCode = null;
		String replacement = null;
		// Keys are matched as literal text, not as regex, in HashMap order.
		while(currentVar<vars.keySet().toArray().length) {
			varCode = vars.keySet().toArray()[currentVar].toString();
			replacement = vars.get(varCode);
			//If the string contains the key, replace every occurrence once, so a value holding the
			//key text is not replaced again.
			if(rawString.contains(varCode)) {
				rawString = rawString.replace(varCode, replacement);
			}
			currentVar++;
		}
		return rawString;
	}

	/**
	 * Load the language file
	 */
	private static Properties loadLangFile(int lang) {
		String dir = FILE_DIR;
		Properties toReturn = null;
		// IDs map to files under /lang/ on the classpath.
		if(lang==Language.LANG_EN) dir += FILE_EN;
		else if(lang==Language.LANG_ES) dir += FILE_ES;
		else if(lang==Language.LANG_DE) dir += FILE_DE;
		else if(lang==Language.LANG_FR) dir += FILE_FR;
		else {
			// An unknown ID falls back to the English file.
			try {throw new IllegalArgumentException("Invalid lang value ("+lang+")");}
			catch(IllegalArgumentException e) {e.printStackTrace();}
			dir += FILE_EN;
		}
		
		toReturn = new Properties();
		try (InputStream in = Language.class.getResourceAsStream(dir)) {
			toReturn.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

}
