package net.nortetro.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class YMLUtils {

	private File file;
	private Configuration mainConfig;

	/**
	 * For all YML data
	 * @param file - A file object in yml format
	 */
	public YMLUtils(File file, Configuration mainConfig) {
		this.file = file;
		this.mainConfig = mainConfig;
	}

	/**
	 * Checks for available YML files.
	 */
	public boolean isOK() {
		if (!file.exists()) {
			// No config file found
			return false;
		}
		return true;
	}

	/**
	 * Write data to the YML file
	 * @param path - In category (ex. "repair.cost-[MGC|IRON|GOLD|DIA]")
	 * @param data - Data to write into path (ex. "1000")
	 */
	public void write(String path, Object data) {
		// Every write reloads the whole file from disk and saves it back.
		YamlConfiguration yml = load();
		yml.set(path, data);
		try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read from the YML file - Boolean
	 * @param path - Path to read data from (ex. "repair.cost-GOLD")
	 * @return Returns a boolean
	 */
	public Boolean readBoolean(String path) {
		YamlConfiguration yml = load();
		// The value is read from the copy loaded above, so a reset triggered here only affects
		// later reads.
		checkCorrupt(path);
		// A missing boolean reads as true and a missing double as 0.0.
		return yml.getBoolean(path, true);
	}

	public Double readDouble(String path) {
		YamlConfiguration yml = load();
		checkCorrupt(path);
		return yml.getDouble(path, 0.0);
	}

	public int readInt(String path) {
		YamlConfiguration yml = load();
		checkCorrupt(path);
		return yml.getInt(path);
	}

	public List<?> readStringList(String path) {
		YamlConfiguration yml = load();
		checkCorrupt(path);
		return yml.getList(path);
	}

	public String readString(String path) {
		YamlConfiguration yml = load();
		checkCorrupt(path);
		return yml.getString(path);
	}


	/**
	 * Converts the File object to a YamlConfiguration object
	 * @return A YamlConfiguration object, empty when the file is missing or cannot be parsed
	 */
	public YamlConfiguration load(){
		try {
			YamlConfiguration yml = new YamlConfiguration();
			yml.load(file);
			return yml;
		}	catch (Exception e) {
			e.printStackTrace();
			return new YamlConfiguration();
		}
	}
	
	private boolean checkCorrupt(String path) {
		//If ignore corruption is enabled in the config - just return false early.
		if(mainConfig.isProtected()) return false;
		YamlConfiguration y = load();
		// One missing path marks the whole file bad: it is renamed to name plus ".corrupt", for
		// example config.yml.corrupt, then recreated empty and refilled with defaults.
		if(!y.contains(path)) {
			//Bad file, or intentionally wrong. Replace it with a template.
			File oldVers = file;
			// A backup left by an earlier reset is deleted first so the rename has no existing target.
			File corrupt = new File(file.getPath().replace(file.getName(), file.getName() + ".corrupt"));
			if(corrupt.exists()) corrupt.delete();
			file.renameTo(corrupt);
			if(oldVers.exists()) oldVers.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainConfig.addDefaults();
			return true;
		}
		return false;
	}

}
