package net.nortetro.type.mailman;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Scanner;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;

/**
 * Handles all file saving/loading regarding MailMen NPC data.
 *
 */
public class MailManNPCDataFile {

	/**
	 * The NPC Warehouse plugin
	 */
	private NorteTro plugin;
	
	/**
	 * File pointing to the data file
	 */
	private File file = new File("plugins/NorteTro/MailManData.dat");
	
	/**
	 * Separator
	 */
	private String sep = ":";
	
	/**
	 * The index of the ID in an array, assuming that everything is split with colons
	 */
	private static final int ID = 0;
	
	/**
	 * The index of the MMID in an array, assuming that everything is split with colons
	 */
	private static final int MMID = 1;
	
	/**
	 * The index of the server ID in an array, assuming that everything is split with colons
	 */
	private static final int SERVER = 2;
	
	/**
	 * The index of the EPN in an array, assuming that everything is split with colons
	 */
	private static final int EPN = 3;
	
	/**
	 * The index of the ENPCID in an array, assuming that everything is split with colons
	 */
	private static final int ENPCID = 4;

	/**
	 * The index of the linked status in an array, assuming that everything is split with colons
	 */
	private static final int LINKED = 5;
	
	public MailManNPCDataFile(NorteTro pl) {
		this.plugin = pl;
	}
	
	/**
	 * Save all MailMan instances of MailManData into the data file
	 */
	public void saveAllMailManData() {
	
		// The file is rebuilt on every save, so MailMen no longer in memory drop out.
		if (file.exists()) {
			file.delete();
		} try {
			file.createNewFile();
		} catch (IOException e) { e.printStackTrace(); }
		
		Formatter f = null;
		
		try {
			f = new Formatter(file);
		} catch (FileNotFoundException e) { e.printStackTrace(); }
		
		if (f == null) { plugin.log.warning("[NorteTro] ERROR IN SAVING DATA: FORMATTER WAS BLANK!"); return; }
		
		NPCData[] allNPCs = plugin.npcs;
		
		for (int i = 0; i < allNPCs.length; i++) {
			NPCData np = allNPCs[i];
			if (np != null && NPCTypeManager.isMailMan(np)) {
				MailManNPCData m = (MailManNPCData) np;
				// One line per MailMan in the form id:mmid:server:epn:enpcid:linked, for example
				// "3:null:null:null:null:false". A value containing ":" would shift the fields on
				// load.
				f.format("%s%n", np.getId() + sep + m.getMMID() + sep + m.getServer() + sep + m.getEPN() + sep + m.getExternalNPCID() + sep + m.isLinked());
			}
		} f.flush(); f.close();
	}
	
	/**
	 * Loads all NPC data into memory from the MailMan data file
	 */
	public void loadAllMailManData() {
		
		// Without a file, MailMen keep their "null"/false defaults.
		if (!file.exists()) return;
		
		Scanner s = null;
		
		try {
			s = new Scanner(file);
		} catch (FileNotFoundException e) { e.printStackTrace(); }
		
		if (s == null) {plugin.log.warning("[NorteTro] Error in loading data! <The scanner was null!>"); return; }
		
		while(s.hasNext()) {
			String line = s.nextLine();
			// Indices follow the save order, which differs from initSetup's parameter order.
			String[] parts = line.split(sep);
			
			for (int i = 0; i < plugin.npcs.length; i++) {
				NPCData np = plugin.npcs[i];
				if (np != null && NPCTypeManager.isMailMan(np)) {
					// A non-numeric first field throws NumberFormatException. Lines whose id
					// matches no MailMan in memory are ignored.
					if (np.getId() == Integer.parseInt(parts[ID])) {
						((MailManNPCData) plugin.npcs[i]).initSetup(parts[ENPCID], parts[SERVER], parts[EPN], parts[MMID], Boolean.parseBoolean(parts[LINKED]));
					}
				}
			}
		} s.close();
	}

	
}
