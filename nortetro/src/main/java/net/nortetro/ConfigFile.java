/*
 * Loads the plug-in's settings from config.yml into public static fields that other code reads
 * directly. configCheck copies the bundled default config into place when the file is absent, then
 * loadkeys reads each key through YMLUtils into those fields.
 */
package net.nortetro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.nortetro.util.Configuration;
import net.nortetro.util.ResourceLoader;
import net.nortetro.util.YMLUtils;

/**
 * plugins/NorteTro/config.yml; a missing file, or one missing a key, gets the defaults of
 * resources/config.yml.
 */
public class ConfigFile implements Configuration {

	/**
	 * These initial values only hold until loadkeys runs, which overwrites every one of them.
	 */
	public static boolean useVault = true;
	public static boolean npcDeadRespawn = false;
	public static double toggleGuardian = 0;
	public static double toggleMailman = 0;
	public static double sendMail = 0;
	public static String updateChannel = "developmental";

	private File file = new File("plugins" + File.separator + "NorteTro" + File.separator + "config.yml");
	private YMLUtils yml = new YMLUtils(file, this);

	@Override
	public boolean isProtected() {
		return false;
	}

	@Override
	public void configCheck() {
		// Only a missing file gets the defaults; an existing file is read as it stands.
		if (!file.exists()) {
			addDefaults();
		}
		loadkeys();
	}

	@Override
	public void addDefaults() {
		try (InputStream in = ResourceLoader.loadResource(ResourceLoader.CONFIG_YML, ConfigFile.class)) {
			// REPLACE_EXISTING means a direct call to addDefaults overwrites an edited config.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadkeys() {
		useVault = yml.readBoolean("economy.use-vault");
		toggleGuardian = yml.readDouble("economy.toggle-guardian");
		toggleMailman = yml.readDouble("economy.toggle-mailman");
		sendMail = yml.readDouble("economy.send-mail");
		npcDeadRespawn = yml.readBoolean("npc.dead-respawn");
		updateChannel = yml.readString("update.channel");
	}

}
