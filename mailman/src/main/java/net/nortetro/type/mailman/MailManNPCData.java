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

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data for one mailman NPC. The string "null" in the four ID fields is a sentinel for "no value",
 * and it is written to the save file as is.
 */
public class MailManNPCData extends NPCData {

	private String mmid = "null";
	private String server = "null";
	private String enpcid = "null";
	private String epn = "null";

	private boolean linked = false; // Is the MailMan NPC linked to an NPC?
	/**
	 * Kept in step with mmid by initSetup, register and unregister, and cleared when a link check
	 * fails.
	 */
	private boolean registered = false; // Is the NPC registered at this point in time (given an MMID)? Set to false when the mmid is "null".

	private static final Logger log = Logger.getLogger("Minecraft");

	public static BukkitTask linkCheckTask = null;
	public static BukkitTask mailCheckTask = null;

	public final static boolean debug = true;
	
	/**
	 * These are seconds. The scheduler counts ticks at 20 per second, so 5*60 seconds becomes 6000
	 * ticks.
	 */
	private static final int waitInSecondsBetweenMailChecks = 5*60;
	private static final int waitInSecondsBetweenLinkChecks = 2*60;

	public MailManNPCData(HumanNPC npc, String[] message, int id, Location l, String owner, String chatFormat) {
		super(npc, message, id, l, owner, chatFormat);
	}

	/**
	 * Used when loading saved data. registered is derived only from mmid: the string "null" means
	 * unregistered.
	 */
	public void initSetup(String enpcid, String esid, String epn, String mmid, boolean linked) {
		this.mmid = mmid;
		this.server = esid;
		this.enpcid = enpcid;
		this.linked = linked;
		this.epn = epn;
		if(mmid.equals("null")) {
			this.registered = false;
		} else {
			this.registered = true;
		}
	}

	/**
	 * Returns null on success, otherwise the relay's error reply. On ALREADY_REGISTERED the fields
	 * are loaded from the reply, and registered is set true even if reading them fails.
	 */
	public JSONObject register(String enpcid, String esid, String epn) throws JSONException {
		// server could use a rename
		JSONObject r = NPCNETManager.sendJSONRequest("http://mailrelay.example/api/register_mailman.php?name=" + encodeParam(this.npc.getName()) + "&npcid=" + this.getId() + "&enpcid=" + encodeParam(enpcid) + "&esid=" + encodeParam(esid) + "&epn=" + encodeParam(epn) + "&port=" + this.getPort());
		log.info(r.toString());
		if(r.has("error")) {
			if(r.getString("error").equals("ALREADY_REGISTERED")) {
				try {
					this.mmid = r.getString("mmid");
					this.linked = r.getBoolean("linked");
					this.enpcid = r.getString("enpcid");
					this.server = r.getString("esid");
					this.epn = r.getString("epn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.registered = true;
			}
			return r;
		} else {
			// On success only mmid comes from the relay; the other fields come from the arguments.
			this.mmid = r.getString("mmid");
			this.server = esid;
			this.enpcid = enpcid;
			this.epn = epn;
			this.registered = true;
			return null;
		}
	}

	public boolean isRegistered() {
		return this.registered;
	}

	public String getServer() {
		return this.server;
	}

	public String getExternalNPCID() {
		return this.enpcid;
	}

	public String getMMID() {
		return this.mmid;
	}

	public String getEPN() {
		return this.epn;
	}

	/**
	 * registered and the saved mmid are cleared whatever the reply says. The reply is returned so
	 * the caller can inspect it.
	 */
	public JSONObject unregister() throws JSONException {
		JSONObject r = NPCNETManager.sendJSONRequest("http://mailrelay.example/api/unregister_mailman.php?mmid=" + encodeParam(this.mmid) + "&port=" + this.getPort());
		this.registered = false;
		this.mmid = "null";
		return r;
	}

	/**
	 * Does nothing for unlinked mailmen. A linked one is unregistered on any reply other than
	 * "TRUE", including a relay error.
	 */
	public void checkLink() {
		if(this.linked) {
			JSONObject r = NPCNETManager.sendJSONRequest("http://mailrelay.example/api/is_mailman_linked.php?mmid=" + encodeParam(this.mmid) + "&port=" + this.getPort());
			log.info(r.toString());
			try {
				if(r.has("error")) {
					// There was, for now, an error in processing!
					log.info("[NorteTro] An error has occurred when checking a mailman's link status: " + r.getString("error"));
					// For now, we'll say the mailman is no longer linked; it gets unregistered below without a warning.
					r.put("response", "FALSE-E");
				}
				if(!r.getString("response").equals("TRUE")) {
					// The linked NPC was unregistered (or the check failed), so we also need to unregister this mailman
					if(!r.getString("response").equals("FALSE-E")) {
						log.warning("[NorteTro] The MailMan NPC (name=" + this.npc.getName() + ", id=" + this.getId() + ") has been unregistered because the NPC it was linked to was unregistered");
					}

					try {
						this.unregister();
						// TODO: Check if the unregister returned successfully. If not, display error message.
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.linked = false;
					this.registered = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isLinked() {
		return this.linked;
	}

	public JSONObject sendMail(Letter l) {
		JSONObject r = null;
		try {
			r = NPCNETManager.sendJSONRequest("http://mailrelay.example/api/send_mail.php?mmid=" + URLEncoder.encode(this.mmid, "UTF-8") + "&message=" + URLEncoder.encode(l.getMessage(), "UTF-8") + "&eplayer=" + URLEncoder.encode(l.getPlayerTo(), "UTF-8") + "&player=" + URLEncoder.encode(l.getPlayerFrom(), "UTF-8") + "&port=" + this.getPort());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		log.info(r.toString());
		return r;
	}

	/**
	 * Starts after 20 ticks (1 s), then repeats every 6000 ticks (5 min). It runs off the main
	 * server thread.
	 */
	public static void beginMailCheckScript() {
		/**
		 * Runs a script that will pull all MailMan Mail from The MailMan Web Interface every 5 minutes. Runs asynchronously to allow players free room.
		 */
		mailCheckTask = Bukkit.getScheduler().runTaskTimerAsynchronously(NorteTro.getNorteTro(), new Runnable() {
			@Override
			public void run() {
				// Remember that if any letters are sent between checks that they won't appear!!! (Use record when doing sorting.)!
				if(debug) {
					log.info("Checking for mail...");
				}
				JSONObject j = null;
				String s = null;
				try {
					s = NPCNETManager.sendRequest("http://mailrelay.example/api/check_mail_server.php?&port=" + getPort());
					j = new JSONObject(s);
				} catch (JSONException e) {
					log.info(s);
					e.printStackTrace();
					return;
				}
				log.info(j.toString());
				try {
					// j is the JSONObject. The JSON Array put before it is <MMID, Letter Details>. A letter is <String[]>: <message, playerto, playerfrom, ipfrom, status, letter id (for local), mm id (we'll use id)>
					// If error, there are no messages
					/**
					 * TODO: 
					 * - Do something with the letters!
					 * - Sort by mmid and then set a three part key?
					 */
					if(!j.has("error")) {
						// "none" resets the whole mail map. Parsing then continues with the
						// remaining keys.
						if(j.getString("messages").equals("none")) {
							// No messages in queue!
							MailManCommandHandler.mail = new HashMap<String, Letter[]>();
						}
						// One key is subtracted for the "messages" entry. The loop below runs
						// that count plus one so every key is read. For example, 4 keys give 3
						// letter slots.
						int m = j.names().length()-1;
						Letter[] ms = new Letter[m];
						int nextMS = 0;
						Iterator<String> it = j.keys(); // Iterate! Through the keys!
						for(int i = 0; i < ms.length + 1; i++) {
							String k = it.next();

							if(debug) {
								log.info("Key=" + k);
							}

							// The reserved keys are skipped here because they hold no letter.
							if(k.equals("error") || k.equals("messages")) {
								continue;
							}

							JSONObject jl = j.getJSONObject(k); // Get the related value to each MMID key (Letter Details). Organized by player to and mmid
							MailManNPCData mm = MailManNPCData.getMailManNPCByMMID(jl.getString("mmid"));

							// Unknown MMID: the letter is dropped and nextMS is not advanced, so
							// its slot stays null.
							if(mm == null) {
								// Uh-oh...
								log.log(Level.SEVERE, "[NorteTro] ERROR! (Checking mail...) Invalid MMID!");
								continue;
							}
							// ID for a letter is player to first then mm second. M/m is for last part if your in web (since there is no server part).
							ms[nextMS] = new Letter(jl.getString("message"),jl.getString("player_to"),jl.getString("player_from"),jl.getString("ip_from"),jl.getString("status"),NorteTro.getNorteTro().mailmanCommandHandler.getNextLetterID(jl.getString("player_to"), mm),mm);

							// Find out if the hashmap has your old copies of the letter, if so, stack it above the new ones. If not, then just put in the new.
							Letter l = ms[nextMS];
							// Mail is grouped per recipient and per mailman NPC id. For example,
							// key "name|3" holds the letters for "name" at NPC 3.
							Letter[] current = MailManCommandHandler.mail.get(l.getPlayerTo() + "|" + l.getMailManNPCData().getId());

							Letter[] newL = null;

							boolean same = false; // Whether or not the letter is already stored

							if(current != null) {
								newL = new Letter[current.length+1];
								for(int n = 0; n < current.length; n++) {
									// A letter counts as a duplicate when both its recipient and
									// its message text match a stored one.
									if(current[n].getPlayerTo().equals(l.getPlayerTo()) && current[n].getMessage().equals(l.getMessage())) {
										same = true;
									}
									newL[n] = current[n];
								}
							} else {
								newL = new Letter[1];
							}

							// New letters go last, after the stored ones.
							newL[newL.length-1] = l;

							// For a duplicate, the stored array is kept as it was, so re-fetched
							// letters are not added twice.
							if(same) {
								newL = current;
							}

							MailManCommandHandler.mail.put(l.getPlayerTo() + "|" + l.getMailManNPCData().getId(), newL);

							nextMS++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(debug) {
					log.info("Mail Check Complete!");
				}
			}
		}, 20, 20*waitInSecondsBetweenMailChecks);
	}

	/**
	 * Starts after 20 ticks, then repeats every 2400 ticks (2 min). Only registered, unlinked
	 * mailmen are queried.
	 */
	public static void beginLinkCheckScript() {
		/**
		 * Runs a script that will pull the MMID's of all registered, unlinked MailMen and checks if they are linked or not.
		 */
		linkCheckTask = Bukkit.getScheduler().runTaskTimerAsynchronously(NorteTro.getNorteTro(), new Runnable() {
			@Override
			public void run() {
				if(MailManNPCData.debug) {
					log.info("Checking Links...");
				}
				long t = System.currentTimeMillis();
				JSONObject j = null;
				String s = null;
				String mmids = MailManNPCData.getMMIDListForLinkCheck();
				// An empty list means no unlinked mailmen or they simply have no npcs
				if(!mmids.equals("")) {
					try {
						s = NPCNETManager.sendRequest("http://mailrelay.example/api/is_mailman_linked.php?mmids=" + URLEncoder.encode(mmids, "UTF-8") + "&port=" + MailManNPCData.getPort());
						if(MailManNPCData.debug) {
							log.info(s);
						}
						j = new JSONObject(s);
						if(j.has("error")) {
							// There WAS an error in the check, no links are checked!
							if(j.getString("error").contains("LK403")) {
								// No MMIDs were entered!
								// Don't message about it, since this is OK
								return;
							}
						}
						// Set which are linked, if the key is "error" then there was one!
						for(int i = 0; i < j.names().length(); i++) {
							if(j.names().getString(i).equals("error")) {
								// There was an error
								log.log(Level.SEVERE, "[NorteTro] Error in Link Script (MailMen)! Error Message: " + j.getString("error"));
								return;
							}
							// Every key other than "error" is an MMID mapped to its linked flag; an MMID
							// no longer registered here is skipped.
							MailManNPCData mm = MailManNPCData.getMailManNPCByMMID(j.names().getString(i));
							if(mm != null) {
								mm.linked = j.getBoolean(j.names().getString(i));
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						log.log(Level.SEVERE, "[NorteTro] Error in Link Script (MailMen)! Error Message: Invalid JSON (" + s + ")");
						return;
					}
				}
				long t2 = System.currentTimeMillis();

				if(MailManNPCData.debug) {
					log.info("Link Check Complete! (" + (t2-t) + " ms)");
				}
			}
		}, 20, 20*waitInSecondsBetweenLinkChecks);
	}

	/**
	 * The server port is sent with every relay request.
	 */
	public static int getPort() {
		return Bukkit.getPort();
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into "null" instead of throwing. UTF-8 is always
			// available, so the catch only guards the checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Linear scan over all NPCs. Only registered mailmen can match. Returns null when none
	 * matches.
	 */
	public static MailManNPCData getMailManNPCByMMID(String mmid) {
		NorteTro warehouse = NorteTro.getNorteTro();
		for(int i = 0; i < warehouse.npcs.length; i++) {
			if(warehouse.npcs[i] != null && NPCTypeManager.isMailMan(warehouse.npcs[i])) {
				MailManNPCData m = (MailManNPCData) warehouse.npcs[i];
				if(m.isRegistered() && m.getMMID().equals(mmid)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * MMIDs are joined with ".". For example, "a1" and "b2" give "a1.b2". The result is empty when
	 * no mailman qualifies.
	 */
	public static String getMMIDListForLinkCheck() {
		String mmids = "";
		NorteTro warehouse = NorteTro.getNorteTro();
		for(int i = 0; i < warehouse.npcs.length; i++) {
			if(warehouse.npcs[i] != null && NPCTypeManager.isMailMan(warehouse.npcs[i])) {
				MailManNPCData m = (MailManNPCData) warehouse.npcs[i];
				if(m.isRegistered() && !m.isLinked()) {
					if(mmids.equals("")) {
						mmids = m.getMMID();
					} else {
						mmids += "." + m.getMMID();
					}
				}
			}
		}
		log.info("List: " + mmids);
		return mmids;
	}
}
