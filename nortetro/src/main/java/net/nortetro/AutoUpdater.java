package net.nortetro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves downloads into the server's update folder, where the server installs them at its next
 * start. update() reads the project page (JSON with the newest file's "version" and "download"
 * address) and saves that file when its version is newer than the running one.
 */
public class AutoUpdater {

	public static enum UpdateResult {
		SUCCESS, NO_UPDATE, FAIL_DOWNLOAD, FAIL_DBO
	}

	private static final Logger log = Logger.getLogger("Minecraft");

	private final URL projectPage;
	private final NorteTro plugin;

	/**
	 * The server's update folder, plugins/update.
	 */
	public final String updateFolder;

	public AutoUpdater(URL projectPage, NorteTro plugin) {
		this.projectPage = projectPage;
		this.plugin = plugin;
		this.updateFolder = plugin.getServer().getUpdateFolderFile().getPath();
	}

	/**
	 * FAIL_DBO when the project page cannot be read, NO_UPDATE when its version is not newer.
	 */
	public UpdateResult update() {
		JSONObject page = NPCNETManager.sendJSONRequest(projectPage.toString());
		String version, download;
		try {
			version = page.getString("version");
			download = page.getString("download");
		} catch (JSONException e) {
			log.warning("[NorteTro] Unable to read the project page " + projectPage + ": " + page.opt("error"));
			return UpdateResult.FAIL_DBO;
		}
		if (!isNewer(version, plugin.getDescription().getVersion())) return UpdateResult.NO_UPDATE;
		return saveFile(new File(updateFolder), "NorteTro.jar", download, true) ? UpdateResult.SUCCESS : UpdateResult.FAIL_DOWNLOAD;
	}

	/**
	 * Downloads url into folder/file, creating the folder; announce logs the progress.
	 * Returns whether the file was saved.
	 */
	public boolean saveFile(File folder, String file, String url, boolean announce) {
		if (announce) log.info("[NorteTro] Downloading " + file + " from " + url);
		folder.mkdirs();
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			try (InputStream in = c.getInputStream()) {
				Files.copy(in, new File(folder, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			log.warning("[NorteTro] Unable to download " + url + ": " + e);
			return false;
		}
		if (announce) log.info("[NorteTro] Saved " + file + " into " + folder.getPath());
		return true;
	}

	/**
	 * Whether dotted version a is greater than b, part by part ("1.10" > "1.9"); text after a
	 * part's digits is ignored, a missing part counts as 0.
	 */
	private static boolean isNewer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d > 0;
		}
		return false;
	}

	private static int part(String[] v, int i) {
		String digits = i < v.length ? v[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
