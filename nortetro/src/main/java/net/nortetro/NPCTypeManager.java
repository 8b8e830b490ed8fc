package net.nortetro;

import net.nortetro.type.guardian.GuardianNPCData;
import net.nortetro.type.mailman.MailManNPCData;
import net.nortetro.type.miner.MinerNPCData;
import net.nortetro.type.trader.TraderNPCData;
import net.nortetro.util.NPCPlaceHolder;

/**
 * Tells NPC types apart and turns an NPC into another type.
 */
public class NPCTypeManager {

	/**
	 * The radius a new guardian watches, in blocks.
	 */
	public static final int DEFAULT_GUARDIAN_RADIUS = 5;

	public static boolean isGuardian(NPCData data) {
		return data instanceof GuardianNPCData;
	}

	public static boolean isTrader(NPCData data) {
		return data instanceof TraderNPCData;
	}

	public static boolean isMailMan(NPCData data) {
		return data instanceof MailManNPCData;
	}

	public static boolean isPlaceHolder(NPCData data) {
		return data instanceof NPCPlaceHolder;
	}

	/**
	 * The type name saved in npcs.yml, which NPCFile reads back.
	 */
	public static String getTypeString(NPCData data) {
		if (isGuardian(data)) return "guardian";
		if (isTrader(data)) return "trader";
		if (isMailMan(data)) return "mailman";
		if (data instanceof MinerNPCData) return "miner";
		if (isPlaceHolder(data)) return "placeholder";
		return "npc";
	}

	public static void convertToGuardian(NPCData data) {
		replace(data, new GuardianNPCData(data.npc, data.getMessageManager().getMessage(), data.getId(), data.getLocation(), data.getOwner(), data.getMessageManager().getFormat(), DEFAULT_GUARDIAN_RADIUS));
	}

	/**
	 * An NPC that already is a trader keeps its data and stock.
	 */
	public static void convertToTrader(NPCData data) {
		if (isTrader(data)) return;
		replace(data, new TraderNPCData(data.npc, data.getMessageManager().getMessage(), data.getId(), data.getLocation(), data.getOwner(), data.getMessageManager().getFormat()));
	}

	public static void convertToMailMan(NPCData data) {
		replace(data, new MailManNPCData(data.npc, data.getMessageManager().getMessage(), data.getId(), data.getLocation(), data.getOwner(), data.getMessageManager().getFormat()));
	}

	/**
	 * The new data keeps the NPC's entity, id, owner, messages and options, and takes its slot.
	 */
	private static void replace(NPCData old, NPCData data) {
		data.setLookat(old.getLookAt());
		data.setSkinURL(old.getSkinURL());
		data.setCapeURL(old.getCapeURL());
		NorteTro.getNorteTro().npcs[old.getId()] = data;
	}

}
