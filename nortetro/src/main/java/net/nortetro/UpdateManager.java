/*
 * Checks for a newer plugin build and starts a download or update based on a release channel.
 * configure must run first, because both update paths pass the stored plugin instance to
 * AutoUpdater. On the developmental channel, checkForUpdate compares the local build number with
 * the "number" field of the build server's JSON and has AutoUpdater save a newer jar. On the
 * recommended channel it hands the whole job to AutoUpdater.update. getJsonFromUrl fetches and
 * parses that JSON.
 */
package net.nortetro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import net.nortetro.util.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    private static NorteTro plugin;
    private static final String apiUrl = "http://ci.builds.example/job/NorteTro/lastSuccessfulBuild/api/json";

    public static boolean isUpdateAvailable = false;
    public static String updateName = null;

    public static enum Channel {
        DEVELOPMENTAL("developmental", 0),
        RECOMMENDED("recommended", 1),
        NONE("none", 2);

        private String name;
        private int id;
        
        private Channel(String name, int id) {
            this.name = name;
            this.id = id;
        }
                
        public String getName() {
            return name;
        }
        
        public int getId() {
            return id;
        }
        
        /**
         * Matches the constant names, ignoring case, rather than the name field, so "Recommended"
         * gives RECOMMENDED. Any other string returns null, and a null argument throws
         * NullPointerException from equalsIgnoreCase.
         */
        public static Channel get(String value) {
            if (value.equalsIgnoreCase("DEVELOPMENTAL")) {
                return DEVELOPMENTAL;
            } else if (value.equalsIgnoreCase("RECOMMENDED")) {
                return RECOMMENDED;
            } else if (value.equalsIgnoreCase("NONE")) {
                return NONE;
            } else {
                return null;
            }
        }
    }
    
    public static void configure(NorteTro plugin) {
        UpdateManager.plugin = plugin;
    }

    /**
     * JSONException is declared because getInt throws it when "number" is missing or not numeric.
     * For example, a local build of 40 against a server number of 42 starts a download, while 42
     * against 42 does nothing.
     */
    public static void checkForUpdate(Channel channel) throws JSONException {
        // The NONE channel disables update checks
        if (channel == Channel.NONE) {
            return;
        }

        Logger log = Logger.getLogger("Minecraft");
        log.info("[NorteTro] Checking for updates...");

        if (channel == Channel.DEVELOPMENTAL) {
            int nortetro_build = Function.getBuildNumber();
            log.info(nortetro_build + "");
            JSONObject data = getJsonFromUrl(apiUrl);
            
            // Null here covers non-200 responses, I/O errors and unparsable JSON alike, and each
            // of them ends the check quietly.
            if (data == null) {
                log.info("[NorteTro] Unable to check for updates!");
                return;
            }

            int latest_build = data.getInt("number");
            if (nortetro_build < latest_build) {
                log.info("[NorteTro] Downloading new update: Build #" + latest_build);
                
                AutoUpdater au = new AutoUpdater(null, plugin);
                // The jar from the last successful build is saved under a fixed file name in
                // AutoUpdater's update folder.
                au.saveFile(new File(au.updateFolder + "/"), "NorteTro.jar", "http://ci.builds.example/job/NorteTro/lastSuccessfulBuild/artifact/NorteTro.jar", false);
            }
        } else if (channel == Channel.RECOMMENDED) {
            AutoUpdater au = null;
            try {
                au = new AutoUpdater(new URL("http://dev.bukkit.org/bukkit-plugins/nortetro"), plugin);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            
            AutoUpdater.UpdateResult result = au.update();
            log.info("[NorteTro] Update Complete: " + result.toString());
        }
    }
    
    /**
     * Lines are joined without separators, which parsing does not need, and the whole body is then
     * parsed as one JSON object.
     */
    private static JSONObject getJsonFromUrl(String url) {
        try {
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            
            // Any status other than 200 disconnects and returns null without reading the body.
            if (c.getResponseCode() != 200) {
                c.disconnect();
                return null;
            }
            
            String line = null;
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // Disconnects even when reading throws, after which the IOException reaches the
                // outer catch and the method returns null.
                c.disconnect();
            }
                    
            return new JSONObject(sb.toString());
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
