package net.nortetro.type.mailman;

import com.topcat.npclib.entity.HumanNPC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nortetro.NPCData;
import net.nortetro.NPCNETManager;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;
import net.nortetro.NorteTroException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the data for MailMan NPCs.
 *
 */
public class MailManNPCData extends NPCData {
	
	/**
	 * The unique NPCNET ID for MailMen
	 */
	private String mmid = "null";
	
	/**
	 * The server ID that the external NPC is on
	 */
	private String server = "null";
	
	/**
	 * The external NPC ID of the linked NPC
	 */
	private String enpcid = "null";
	
	/**
	 * The external player name who created this MailMen NPC
	 */
	private String epn = "null";
	
	/**
	 * If this MailMen NPC is linked with an external NPC
	 */
	private boolean linked = false;
	
	/**
	 * If this MailMen NPC is registered online
	 */
	private boolean registered = false;
	
	/**
	 * The logger used by this class.
	 */
	private static final Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Bukkit task for the MailMan Link Checker.
	 */
	public static BukkitTask linkCheckTask = null;
	
	/**
	 * Bukkit task for the MailMan Mail Checker.
	 */
	public static BukkitTask mailCheckTask = null;
	
	/**
	 * Boolean that represents whether MailMen are checking for mail or not.
	 */
	public static boolean isCheckingMail = false;
	
	/**
	 * DEBUG MODE, DISABLE WHEN DISTRIBUTING!
	 */
	public static final boolean debug = false;
	
	/**
	 * The number of seconds between each invocation of the check-mail script.
	 */
	private static final int waitInSecondsBetweenMailChecks = 300;
	
	/**
	 * The number of seconds between each invocation of the link-check script.
	 */
	private static final int waitInSecondsBetweenLinkChecks = 120;
	
	public MailManNPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat) {
		super(npc, message, id, location, owner, chatFormat);
	}
	
	/**
	 * Sets up this instance of MailManNPCData.
	 * 
	 * @param enpcid The external NPC ID
	 * @param server The server ID
	 * @param epn The external player name who puts the NPC on their server
	 * @param mmid The MailMan ID
	 * @param linked If this NPC is linked or not
	 */
	public void initSetup(String enpcid, String server, String epn, String mmid, boolean linked) {
		this.mmid = mmid;
		this.server = server;
		this.enpcid = enpcid;
		this.linked = linked;
		this.epn = epn;
		
		// The literal text "null", which is also the field default, means "no MMID" and leaves the
		// NPC unregistered. A null reference here would throw NullPointerException instead.
		if (mmid.equals("null")) {
			this.registered = false;
		} else this.registered = true;
	    
	}
	
	/**
	 * Registers this MailManNPCData instance with NPCNET.
	 * 
	 * @param enpcid External NPC ID
	 * @param server Server ID
	 * @param epn External player name
	 * @return The response containing the error if there was one registering, NULL if no error
	 */
	public JSONObject register(String enpcid, String server, String epn) throws JSONException {
		// Only the caller-supplied strings and the name are encoded. The NPC id and the port are
		// plain integers and go into the query as they are.
		String req = "http://mailrelay.example/register_mailman.php?name=" + encodeParam(this.getName()) + "&npcid=" + this.getId() + "&enpcid=" + encodeParam(enpcid) + "&esid=" + encodeParam(server) + "&epn=" + encodeParam(epn) + "&port=" + this.getPort();
	
		JSONObject jo = NPCNETManager.sendJSONRequest(req);
		
		// With no error key, the server has issued a new MMID and null is returned.
		// ALREADY_REGISTERED adopts the server's stored values. Any other error is returned with
		// no state changed.
		if (!jo.has("error")) {
			this.mmid = jo.getString("mmid");
			this.server = server;
			this.enpcid = enpcid;
			this.epn = epn;
			this.registered = true;
			return null;
		} else if (jo.getString("error").equals("ALREADY_REGISTERED")) {
			// If a key is missing, fields assigned before it keep their new values, later ones
			// keep the old ones, and registered is still set to true.
			try {
				this.mmid = jo.getString("mmid");
				this.linked = jo.getBoolean("linked");
				this.enpcid = jo.getString("enpcid");
				this.server = jo.getString("esid");
				this.epn = jo.getString("epn");
			} catch (JSONException e) { e.printStackTrace(); }
			this.registered = true;
		} return jo;
	}
	
	/**
	 * URL-encodes a query parameter value using UTF-8.
	 */
	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null argument into the text "null", so it is sent as that
			// word rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns if this MailMen is registered online.
	 * @return If this MailMen is registered online
	 */
	public boolean isRegistered() {
		return this.registered;
	}
	
	/**
	 * Returns the server ID.
	 * @return The server ID
	 */
	public String getServer() {
		return this.server;
	}
	
	/**
	 * Returns the external NPC id
	 * @return The external NPC id
	 */
	public String getExternalNPCID() {
		return this.enpcid;
	}
	
	/**
	 * Returns the MailMan id
	 * @return The MailMan id
	 */
	public String getMMID() {
		return this.mmid;
	}

	/**
	 * Returns the external player name of the external NPC.
	 * @return The external player name
	 */
	public String getEPN() {
		return this.epn;
	}
	
	public JSONObject unregister() throws JSONException {
		String req = "http://mailrelay.example/unregister_mailman.php?mmid="
				+ this.mmid + "&port=" + this.getPort();
		JSONObject jo = NPCNETManager.sendJSONRequest(req);
		
		// Cleared whatever the response says, with the mmid that the save keeps, so an error reply
		// still leaves this NPC unregistered locally and after a restart.
		this.registered = false;
		this.mmid = "null";
		return jo;
	}
	
	/**
	 * Checks if this MailMan is still linked, and unregisters it if not.
	 * 
	 * Deprecated; link status is checked in batches by beginLinkCheckScript.
	 */
	@Deprecated
	public void checkLink() {
		// Only MailMen already marked linked are checked.
		if (!linked) return;
		
		String req = "http://mailrelay.example/is_mailman_linked.php?mmid="
				+ this.mmid + "&port=" + this.getPort();
            
		JSONObject jo = NPCNETManager.sendJSONRequest(req);

		try {
			
            if (jo.has("error")) {
            	log.info("[NorteTro] An error has occurred when checking a mailman's link status: " + jo.getString("error"));
            	// Rewriting an error as FALSE-E skips the warning below, but the NPC is still
            	// unregistered and unlinked.
            	jo.put("response", "FALSE-E");
            } if (!jo.getString("response").equals("TRUE")) {
            	if (!jo.getString("response").equals("FALSE-E")) {
            		log.warning("[NorteTro] The MailMan NPC (name=" + this.getName() + ", id=" + this.getId() + ") has been unregistered because the NPC it was linked to was unregistered");
            	}
            	
            	try {
					this.unregister();
				} catch (JSONException e) { e.printStackTrace(); }
            	
            	this.linked = false;
            	this.registered = false;
            }
            
		} catch (JSONException e) { e.printStackTrace(); }
	}

	/**
	 * Returns if this MailMen is linked with an external NPC
	 * @return If this MailMen is linked with an external NPC
	 */
	public boolean isLinked() {
		return this.linked;
	}
	
	/**
	 * Sends mail to a player based on the passed Letter.
	 * 
	 * @param l The letter that holds all the information
	 * @return A JSONObject containing the response from NPCNET
	 */
	public JSONObject sendMail(Letter l) {
		// Stays null if encoding throws. The mmid is appended without encoding.
		JSONObject jo = null;
		
		try {
			jo = NPCNETManager.sendJSONRequest("http://mailrelay.example/send_mail.php?mmid=" + this.mmid + "&message=" + URLEncoder.encode(l.getMessage(), "UTF-8") + "&eplayer=" + URLEncoder.encode(l.getPlayerTo(), "UTF-8") + "&player=" + URLEncoder.encode(l.getPlayerFrom(), "UTF-8") + "&port=" + this.getPort());
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		
		return jo;
	}
	
	/**
	 * Starts the mail-checking scheduler that automatically calls the check-mail script.
	 */
	public static void beginMailCheckScript() {
		// The first run comes after 20 ticks, about 1s. The period is 20 * 300 = 6000 ticks, about
		// 5 minutes at 20 ticks per second.
		MailManNPCData.mailCheckTask = Bukkit.getScheduler().runTaskTimerAsynchronously(NorteTro.getNorteTro(), new Runnable() {
			public void run() {
				
				// Skips this tick while an earlier run has not yet cleared the flag at the end.
				if (MailManNPCData.isCheckingMail) return;
				
				if (getNumberOfMailmen() == 0) return;
				
				isCheckingMail = true;
				
				JSONObject jo = null;
				
				String data = null;
				
				try {
					data = NPCNETManager.sendRequest("http://mailrelay.example/check_mail_server.php?port=" + MailManNPCData.getPort());
					jo = new JSONObject(data);
				} catch (JSONException e) { e.printStackTrace(); isCheckingMail = false; return; }
				
				try {
					if (jo.has("error")) {
						
						throw new NorteTroException("Error in check-mail script. Error Message: " + jo.getString("error"));
						
					}
					
					// "none" empties the whole in-memory mail map.
					if (jo.getString("messages").equals("none")) {
						MailManCommandHandler.mail = new HashMap<String, Letter[]>();
					}
					
					Letter[] letters = new Letter[jo.names().length()-1];
					
					int i = 0;
					int q = 0;
					Iterator<String> it = jo.keys();
					
					// q counts every entry handled, including bad MMIDs, while i counts only
					// letters stored. A bad MMID leaves its letters slot null.
					while (q < letters.length+2 && it.hasNext()) {
						String key = it.next();
						
						if (key.equals("error") || key.equals("messages")) continue;
						
						JSONObject ko = jo.getJSONObject(key);
						
						MailManNPCData mailman = getMailManNPCByMMID(ko.getString("mmid"));
						
						if (mailman == null) {
							log.log(Level.SEVERE, "[NorteTro] ERROR! (Checking mail...) Invalid MMID!");
							q++;
							continue;
						}
						
						letters[i] = new Letter(ko.getString("message"), ko.getString("player_to"), ko.getString("player_from"), ko.getString("ip_from"), ko.getString("status"), NorteTro.getNorteTro().mailmanCommandHandler.getNextLetterID(ko.getString("player_to"), mailman), mailman);
						
						Letter mail = letters[i];
						
						// Mail is keyed by recipient and local NPC id, for example "player|3".
						Letter[] lf = MailManCommandHandler.mail.get(mail.getPlayerTo() + "|" + mail.getMailManNPCData().getId());
						
						boolean exists = false;
						Letter[] nmail = null;
						// Builds a copy one slot longer with the new letter last. If the same
						// recipient already has the same message text, the old array is kept, so a
						// repeated fetch adds no duplicate.
						if (lf != null) {
							nmail = new Letter[lf.length + 1];
							
							for (int z = 0; z < lf.length; z++) {
								if (lf[z].getPlayerTo().equals(mail.getPlayerTo())) {
									if (lf[z].getMessage().equals(mail.getMessage())) {
										exists = true;
									}
								} nmail[z] = lf[z];
							}
						} else {
							nmail = new Letter[1];
						} nmail[nmail.length - 1] = mail;
						
						if (exists) { nmail = lf; } // No new mail!
						
						MailManCommandHandler.mail.put(mail.getPlayerTo() + "|" + mail.getMailManNPCData().getId(), nmail);
						
						i++;
						q++;
					}
					
				} catch (JSONException e1) { e1.printStackTrace(); } catch (NorteTroException e) { e.printStackTrace(); }
				
				isCheckingMail = false;
			}
		}, 20L, 20 * waitInSecondsBetweenMailChecks);
	}
	
	/**
	 * Starts the linked-checking scheduler that automatically calls the link-check script.
	 */
	public static void beginLinkCheckScript() {
		// The first run comes after 20 ticks. The period is 20 * 120 = 2400 ticks, about 2
		// minutes.
		MailManNPCData.linkCheckTask = Bukkit.getScheduler().runTaskTimerAsynchronously(NorteTro.getNorteTro(), new Runnable() {
			public void run() {
				long l = System.currentTimeMillis();
                JSONObject jo = null;
                String strData = null;

            	// Only registered, unlinked MailMen are asked about, joined by periods, for
            	// example "12.15". The periods are URL-encoded before sending.
            	String mmids = getMMIDListForLinkCheck();
            	if (mmids.equals("")) return; // Nothing to check
            	try {
            		strData = NPCNETManager.sendRequest("http://mailrelay.example/is_mailman_linked.php?mmids=" + URLEncoder.encode(mmids, "UTF-8") + "&port=" + MailManNPCData.getPort());

            		jo = new JSONObject(strData);
            		
            		// An LK403 error ends the run without logging.
            		if (jo.has("error") && jo.getString("error").contains("LK403")) return;
  
            		// Each key other than "error" is an MMID mapped to its linked flag; an MMID no longer
            		// registered here is skipped. An "error" key stops the loop, but entries already
            		// applied stay changed.
            		for (int i = 0; i < jo.names().length(); i++) {
            		         
                		if (jo.names().getString(i).equals("error")) {
                			log.log(Level.SEVERE, "[NorteTro] Error in Link Script (MailMen)! Error Message: " + jo.getString("error"));
                			return;
                		} else {
                    		MailManNPCData mm = getMailManNPCByMMID(jo.names().getString(i));
                    		if (mm != null) mm.linked = jo.getBoolean(jo.names().getString(i));
                		}
                	}
                  
            	} catch (UnsupportedEncodingException e) { e.printStackTrace(); return; } catch (JSONException e) {
                	log.log(Level.SEVERE, "[NorteTro] Error in Link Script (MailMen)! Error Message: Invalid JSON (" + strData + ")");
                	return; }
        		if (debug) log.info("[NorteTro] Link script time: " + (System.currentTimeMillis()-l) + "ms");
			}
		}, 20L, 20 * waitInSecondsBetweenLinkChecks);
	}
	
	/**
	 * Gets the serverport.
	 * 
	 * @return the serverport (0-65535)
	 */
	public static int getPort() {
		// Every request carries this port so the relay can tell servers apart.
		return Bukkit.getPort();
	}
	
	/**
	 * Returns the Mailman NPC data based on the MMID.
	 * 
	 * @return The registered Mailman NPC data with that MMID, otherwise returns null
	 */
	public static MailManNPCData getMailManNPCByMMID(String mmid) {
		NorteTro pl = NorteTro.getNorteTro();
		
		// Null slots are skipped. Only a registered MailMan can match, so an unregistered one with
		// the same MMID is never returned.
		for (int i = 0; i < pl.npcs.length; i++) {
			if (pl.npcs[i] == null) continue;
			if (NPCTypeManager.isMailMan(pl.npcs[i])) {
				MailManNPCData npc = (MailManNPCData) pl.npcs[i];
				
				if (npc.isRegistered() && npc.getMMID().equals(mmid)) return npc;
			}
		} return null;
	}
	
	/**
	 * Returns the MMIDs of all registered but not yet linked MailMen concatenated with periods.
	 * 
	 * @return The MMIDs of all registered, unlinked MailMen
	 */
	public static String getMMIDListForLinkCheck() {
		NorteTro pl = NorteTro.getNorteTro();
		String mmids = "";
		for (int i = 0; i < pl.npcs.length; i++) {
			if (pl.npcs[i] == null) continue;
			
			if (NPCTypeManager.isMailMan(pl.npcs[i])) {
				MailManNPCData md = (MailManNPCData) pl.npcs[i];
				
				if (md.isRegistered() && !md.isLinked()) {
					// The first MMID is written without a leading period, for example "a", then
					// "a.b", then "a.b.c".
					if (mmids.equals("")) {
						mmids = md.getMMID();
					} else
						mmids = mmids + "." + md.getMMID();
				}
			}
		} return mmids;
	}
	
	/**
	 * Gets the number of MailMen.
	 * 
	 * @return The number of MailMen, 0 if none
	 */
	public static int getNumberOfMailmen() {
		NPCData[] npcs = NorteTro.getNorteTro().npcs;
		
		int i = 0;
		
		for (int x = 0; x < npcs.length; x++) {
			// Counts every MailMan whether registered or not. Null slots fail instanceof and are
			// not counted.
			if (npcs[x] instanceof MailManNPCData) {
				i++;
			}
		} return i;
	}
	
}
