package net.nortetro;

import com.topcat.npclib.entity.HumanNPC;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;

/**
 * Reads the old text save, plugins/NorteTro/NpcData.txt, one NPC a line:
 * id:name:world:x:y:z:yaw:pitch:owner:item:lookat:message (the message last, so it may hold ':').
 */
public class NPCFile_converter {

	private NorteTro plugin;
	private File file = new File("plugins" + File.separator + "NorteTro" + File.separator + "NpcData.txt");

	public NPCFile_converter(NorteTro plugin) {
		this.plugin = plugin;
	}

	/**
	 * Spawns the NPCs of the old file and returns them in their id slots.
	 */
	public NPCData[] getOldData() {
		NPCData[] npcs = new NPCData[1000];
		try (Scanner s = new Scanner(file)) {
			while (s.hasNextLine()) {
				String[] p = s.nextLine().split(":", 12);
				if (p.length < 12) continue;
				int id = Integer.parseInt(p[0]);
				Location l = new Location(Bukkit.getWorld(p[2]), Double.parseDouble(p[3]), Double.parseDouble(p[4]), Double.parseDouble(p[5]), Float.parseFloat(p[6]), Float.parseFloat(p[7]));
				HumanNPC npc = (HumanNPC) plugin.manager.spawnHumanNPC(p[1], l, p[0]);
				npcs[id] = new NPCData(npc, p[11].isEmpty() ? new String[0] : new String[] { p[11] }, id, l, p[8]);
				npcs[id].setLookat(Boolean.parseBoolean(p[10]));
				Material item = Material.getMaterial(p[9]);
				if (item != null) npc.setItemInHand(item);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return npcs;
	}

}
