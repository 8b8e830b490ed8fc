package net.nortetro;

import com.topcat.npclib.entity.HumanNPC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;

/**
 * The data of one NPC: its entity, id (its slot in NorteTro.npcs), owner, options and messages.
 * The type classes (trader, guardian, mailman, ...) extend it.
 */
public class NPCData {

	public HumanNPC npc;

	private int id;
	private Location location;
	private String owner;
	private boolean lookat = false;
	private String skinURL = null;
	private String capeURL = null;
	private MessageManager messageManager;

	public NPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat) {
		this.npc = npc;
		this.id = id;
		this.location = location;
		this.owner = owner;
		this.messageManager = new MessageManager(message, chatFormat);
	}

	/**
	 * For NPCs without a chat format of their own; they get the default one.
	 */
	public NPCData(HumanNPC npc, String[] message, int id, Location location, String owner) {
		this(npc, message, id, location, owner, MessageManager.DEFAULT_FORMAT);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return npc.getName();
	}

	/**
	 * Where the NPC stands now; the location it was made with when it has no entity.
	 */
	public Location getLocation() {
		return npc == null ? location : npc.getBukkitEntity().getLocation();
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean getLookAt() {
		return lookat;
	}

	public void setLookat(boolean lookat) {
		this.lookat = lookat;
	}

	public String getSkinURL() {
		return skinURL;
	}

	public void setSkinURL(String skinURL) {
		this.skinURL = skinURL;
	}

	public String getCapeURL() {
		return capeURL;
	}

	public void setCapeURL(String capeURL) {
		this.capeURL = capeURL;
	}

	public MessageManager getMessageManager() {
		return messageManager;
	}

	/**
	 * The lines an NPC says when right-clicked, and the chat format they are said in:
	 * %name% stands for the NPC's name and %message% for the line.
	 */
	public static class MessageManager {

		public static final String DEFAULT_FORMAT = "<%name%> %message%";

		private String[] message;
		private String format;

		public MessageManager(String[] message, String format) {
			this.message = message;
			this.format = format;
		}

		public String[] getMessage() {
			return message;
		}

		public List<String> getMessages() {
			return new ArrayList<String>(Arrays.asList(message));
		}

		public void setMessage(String[] message) {
			this.message = message;
		}

		public String getFormat() {
			return format;
		}

	}

}
