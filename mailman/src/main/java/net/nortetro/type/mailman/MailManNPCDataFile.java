/*
 * Writes each loaded mailman NPC's saved fields to a colon-separated text file, one line per
 * mailman, and reads them back. Saving deletes and rewrites the whole file from the current
 * contents of plugin.npcs. Loading matches each line to an existing mailman by its numeric id and
 * applies the fields through initSetup, so the NPCs must already be loaded before
 * loadAllMailManData runs. Lines whose id matches no mailman are ignored.
 */
package net.nortetro.type.mailman;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.Scanner;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;

public class MailManNPCDataFile {

	private NorteTro plugin;
	private File file = new File("plugins/NorteTro/MailManData.dat");

	private String sep = ":";

	/**
	 * Column positions in a saved line; they must match the order in which saveAllMailManData
	 * joins the fields: id, MMID, server, EPN, external NPC id, linked flag.
	 */
	private static final int ID = 0;

	private static final int MMID = 1;
	private static final int SERVER = 2;
	private static final int EPN = 3;
	private static final int ENPCID = 4;
	private static final int LINKED = 5;
	
	public MailManNPCDataFile(NorteTro warehouse) {
		plugin = warehouse;
	}
	
	///////
	// Saving
	///////
	
	public void saveAllMailManData() {
		if(file.exists()) {
			file.delete();
		}
		
		try {
			file.createNewFile(); // Creates an empty file
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Formatter f = null;
		
		try {
			f = new Formatter(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(f == null) {
			plugin.log.warning("[NorteTro] ERROR IN SAVING DATA: FORMATTER WAS BLANK!");
			return;
		}
		
		for(int i = 0; i < plugin.npcs.length; i++) {
			NPCData npc = plugin.npcs[i];
			if(npc != null && NPCTypeManager.isMailMan(npc)) {
				MailManNPCData mm = (MailManNPCData)npc;
				f.format("%s%n", npc.getId() + sep + mm.getMMID() + sep + mm.getServer() + sep + mm.getEPN() + sep + mm.getExternalNPCID() + sep + mm.isLinked());
			}
		}
		
		f.flush();
		f.close();
	}
	
	///////
	// Loading
	///////
	
	public void loadAllMailManData() {
		if(!file.exists()) {
			return;
		}
		
		Scanner scan = null;
		
		try {
			scan = new Scanner(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(scan == null) {
			plugin.log.warning("[NorteTro] Error in loading data! <The scanner was null!>");
			return;
		}
		
		while(scan.hasNext()) {
			String[] parts = scan.nextLine().split(sep);
			for(int i = 0; i < plugin.npcs.length; i++) {
				NPCData n = plugin.npcs[i];
				if(n != null && NPCTypeManager.isMailMan(n)) {
					MailManNPCData m = (MailManNPCData)n;
					// Identified by ID.
					if(m.getId() == Integer.parseInt(parts[ID])) {
						// initSetup takes its arguments in a different order from the file
						// columns, so each one is picked by its column index.
						m.initSetup(parts[ENPCID], parts[SERVER], parts[EPN], parts[MMID], Boolean.parseBoolean(parts[LINKED]));
					}
				}
			}
		}
		scan.close();
	}
}
