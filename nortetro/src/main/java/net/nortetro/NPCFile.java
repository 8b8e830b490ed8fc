/*
 * Saves NPC data to a YAML file and restores it when the plugin is enabled, spawning one NPC for
 * each saved entry. onEnable first migrates an older text-format file through the converter, and
 * creates the YAML file with a BLANK marker if it is missing. loadFile then reads each top-level
 * id key, spawns a human NPC through plugin.manager, and wraps it in the data class picked by its
 * type string. onSave moves the current file to a single .bak backup and rewrites every entry of
 * plugin.npcs through writeData, using path templates whose {id} is replaced with the NPC id.
 */
package net.nortetro;

import com.topcat.npclib.entity.HumanNPC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nortetro.type.guardian.GuardianNPCData;
import net.nortetro.type.mailman.MailManNPCData;
import net.nortetro.type.miner.MinerNPCData;
import net.nortetro.type.trader.TraderNPCData;
import net.nortetro.util.Configuration;
import net.nortetro.util.Function;
import net.nortetro.util.YMLUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Also serves as a Configuration whose configCheck and loadkeys hooks are left empty.
 */
public class NPCFile implements Configuration {

	private NorteTro plugin;

	/**
	 * Relative to the server's working directory, so the file resolves to
	 * plugins/NorteTro/npcs.yml.
	 */
	private String directory = "plugins" + File.separator + "NorteTro";
	private File file = new File(directory + File.separator + "npcs.yml");
	private YMLUtils yml;

	/**
	 * Each template is filled with String.replaceAll on the literal {id}; for NPC id 5, X becomes
	 * "5.location.x", so all of an NPC's fields sit under its id key.
	 */
	private static String MESSAGE = "{id}.message";
	private static String WORLD = "{id}.location.world";
	private static String X = "{id}.location.x";
	private static String Y = "{id}.location.y";
	private static String Z = "{id}.location.z";
	private static String YAW = "{id}.location.yaw";
	private static String PITCH = "{id}.location.pitch";
	private static String NAME = "{id}.name";
	private static String ITEM = "{id}.options.item";
	private static String LOOKAT = "{id}.options.lookat";
	private static String OWNER = "{id}.owner";
	private static String TYPE = "{id}.type";
	private static String CHAT = "{id}.options.chat-format";
	private static String DEAD = "{id}.dead";
	private static String HELMET = "{id}.armor.helmet";
	private static String CHESTPLATE = "{id}.armor.chestplate";
	private static String LEGGINGS = "{id}.armor.leggings";
	private static String BOOTS = "{id}.armor.boots";
	private static String GUARDIAN_RADIUS = "{id}.typesettings.radius";
	private static String GUARDIAN_AGGRO = "{id}.typesettings.aggro";
	private static String GUARDIAN_FLAGS = "{id}.typesettings.flags";

	/**
	 * Incremented once for each entry loadFile builds and never reset here, so calling onEnable
	 * again adds to the earlier count.
	 */
	public static int totNPCs = 0;

	Logger log = Logger.getLogger("Minecraft");

	public NPCFile(NorteTro main) {
		plugin = main;
	}

	@Override
	public boolean isProtected() {
		return true;
	}

	@Override
	@Deprecated
	public void configCheck() {
	}

	/**
	 * Returns null when YMLUtils reports the file unusable, and otherwise the array from loadFile.
	 */
	public NPCData[] onEnable(boolean runConversions) {

		// Must come before the existence check, because the conversion's onSave creates npcs.yml;
		// the converted file is then loaded instead of being given the BLANK marker.
		checkForConversion();

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A new file gets only the BLANK key, which loadFile treats as "no NPCs".
			yml = new YMLUtils(file, this);
			if (!yml.isOK()) {
				return null;
			} else {
				addDefaults();
			}
		}

		// Built in both paths, so the instance used to write defaults to a new file is replaced
		// before loading.
		yml = new YMLUtils(file, this);

		if (!yml.isOK()) {
			log.info("null");
			return null;
		}

		return loadFile();

	}

	/**
	 * Deletes any old npcs-yml.bak before renaming, so only the most recent previous file is kept
	 * as a backup.
	 */
	public void onSave() {
		if (file.exists()) {
			if ((new File("plugins/NorteTro/npcs-yml.bak")).exists()) {
				(new File("plugins/NorteTro/npcs-yml.bak")).delete();
			}
			file.renameTo(new File("plugins/NorteTro/npcs-yml.bak"));
			// Same path as before; the following createNewFile makes an empty file where the
			// renamed one stood, and saveFile then fills it from plugin.npcs.
			file = new File(directory + File.separator + "npcs.yml");
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		yml = new YMLUtils(file, this);
		saveFile();

	}

	public void onDisable() {
		onSave();
	}

	/**
	 * Converts only when the old text file exists and no YAML file does yet; deleting the old file
	 * afterwards keeps this from running twice. The local file hides the field of the same name.
	 */
	private void checkForConversion() {
		File oldFile = new File("plugins/NorteTro/NpcData.txt");
		File file = new File("plugins/NorteTro/npcs.yml");
		if (oldFile.exists() && !file.exists()) {
			convert();
			Logger.getLogger("Minecraft").info("[NorteTro] [Converter] Deleting old file...");
			new File("plugins/NorteTro/NpcData.txt").delete();
		}
	}

	/**
	 * plugin.npcs is set before onSave because saveFile reads its NPCs from there; the NPCs the
	 * converter produced are then despawned through the manager.
	 */
	private void convert() {
		long ms = System.currentTimeMillis();

		log.info("[NorteTro] Old File Format Detected (v0.1 - v0.8) ... Now Converting");
		log.info("[NorteTro] [Converter] ==============================");
		log.info("[NorteTro] [Converter] Loading old data...");
		NPCData[] converted = new NPCFile_converter(plugin).getOldData();
		log.info("[NorteTro] [Converter] Saving data in new format...");
		plugin.npcs = converted;
		onSave();
		log.info("[NorteTro] [Converter] Despawning all old NPCs");
		plugin.manager.despawnAll();
		ms = System.currentTimeMillis() - ms;
		log.info("[NorteTro] [Converter] CONVERSION COMPLETE! (" + ms + " ms)");
		log.info("[NorteTro] [Converter] =============================");
	}

	@Override
	public void addDefaults() {
		// Marker key that makes loadFile return an empty array instead of reading entries.
		yml.write("BLANK", true);
	}

	/**
	 * Logs and writes nothing if the YAML helper was never created or failed to open the file.
	 */
	private void saveFile() {
		if (yml == null || !yml.isOK()) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "[NorteTro] Could not save file (npcs.yml)!");
			return;
		}

		NPCData[] npcs = plugin.npcs;

		// placeholder NPCs are written after all regular ones
		List<NPCData> placeholders = new ArrayList<NPCData>();

		for (int i = 0; i < npcs.length; i++) {
			// Empty slots in the id-indexed array are skipped.
			if (npcs[i] == null) {
				continue;
			} else {
				if (NPCTypeManager.isPlaceHolder(npcs[i])) {
					placeholders.add(npcs[i]);
					continue;
				}
				writeData(npcs[i]);
			}
		}

		while (!placeholders.isEmpty()) {
			int i = 0;
			while (NPCTypeManager.isPlaceHolder(placeholders.get(i))) {
				i++;
			}
			writeData(placeholders.get(i));
			placeholders.remove(i);
		}
	}

	/**
	 * Armor is stored by material name through getEquip, which yields "" for a missing piece.
	 * Guardians also get radius, aggro and flags; the flags are joined with "." from each flag's
	 * getName.
	 */
	private void writeData(NPCData data) {
		yml.write(NAME.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getName());
		yml.write(MESSAGE.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getMessageManager().getMessages());
		yml.write(WORLD.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getWorld().getName());
		yml.write(X.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getX());
		yml.write(Y.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getY());
		yml.write(Z.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getZ());
		yml.write(YAW.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getYaw());
		yml.write(PITCH.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLocation().getPitch());
		yml.write(ITEM.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.npc.getInventory().getItemInHand().getType().name());
		yml.write(LOOKAT.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getLookAt());
		yml.write(OWNER.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getOwner());
		yml.write(TYPE.replaceAll("\\{id\\}", String.valueOf(data.getId())), NPCTypeManager.getTypeString(data));
		yml.write(CHAT.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.getMessageManager().getFormat());
		// Recorded so loadFile can kill the NPC again after a restart unless
		// ConfigFile.npcDeadRespawn is set.
		yml.write(DEAD.replaceAll("\\{id\\}", String.valueOf(data.getId())), data.npc.getBukkitEntity().isDead());
		yml.write(HELMET.replaceAll("\\{id\\}", String.valueOf(data.getId())), getEquip(0, data.npc.getInventory()));
		yml.write(CHESTPLATE.replaceAll("\\{id\\}", String.valueOf(data.getId())), getEquip(1, data.npc.getInventory()));
		yml.write(LEGGINGS.replaceAll("\\{id\\}", String.valueOf(data.getId())), getEquip(2, data.npc.getInventory()));
		yml.write(BOOTS.replaceAll("\\{id\\}", String.valueOf(data.getId())), getEquip(3, data.npc.getInventory()));
		if (NPCTypeManager.isGuardian(data)) {
			yml.write(GUARDIAN_RADIUS.replaceAll("\\{id\\}", String.valueOf(data.getId())), ((GuardianNPCData) data).getRadius());
			yml.write(GUARDIAN_AGGRO.replaceAll("\\{id\\}", String.valueOf(data.getId())), ((GuardianNPCData) data).getAggro());
			yml.write(GUARDIAN_FLAGS.replaceAll("\\{id\\}", String.valueOf(data.getId())), Function.implode(((GuardianNPCData) data).getFlags(), "getName", ".", true));
		}

	}

	@Override
	@Deprecated
	public void loadkeys() {
	}

	/**
	 * Each top-level key is parsed as an int and used as the index into a 1000-slot array, so keys
	 * must be numbers from 0 to 999.
	 */
	private NPCData[] loadFile() {
		boolean hasBeenConverted = false;
		NPCData[] npcs = new NPCData[1000];
		// A missing or empty key set, or the BLANK marker, takes the empty branch and falls
		// through to return a fresh empty array.
		if ((yml.load().getKeys(false) == null) || (yml.load().getKeys(false).contains("BLANK")) || (yml.load().getKeys(false).size() <= 0))
			;
		else {
			for (String key : yml.load().getKeys(false)) {

				// Copies the stored message list into a String[] of the same length for the
				// NPCData constructors.
				String[] message = Arrays.copyOf(yml.readStringList(MESSAGE.replaceAll("\\{id\\}", key)).toArray(), yml.readStringList(MESSAGE.replaceAll("\\{id\\}", key)).toArray().length, String[].class);

				// Bukkit.getWorld returns null when no loaded world has that name.
				World w = Bukkit.getWorld(yml.readString(WORLD.replaceAll("\\{id\\}", key)));
				double x = yml.readDouble(X.replaceAll("\\{id\\}", key));
				double y = yml.readDouble(Y.replaceAll("\\{id\\}", key));
				double z = yml.readDouble(Z.replaceAll("\\{id\\}", key));
				double yaw = yml.readDouble(YAW.replaceAll("\\{id\\}", key));
				double pitch = yml.readDouble(PITCH.replaceAll("\\{id\\}", key));
				// Yaw and pitch are read as doubles and narrowed to the floats Location takes.
				Location location = new Location(w, x, y, z, (float) yaw, (float) pitch);

				String name = yml.readString(NAME.replaceAll("\\{id\\}", key));

				String owner = yml.readString(OWNER.replaceAll("\\{id\\}", key));

				String type = yml.readString(TYPE.replaceAll("\\{id\\}", key));

				String chatFormat = yml.readString(CHAT.replaceAll("\\{id\\}", key));

				String helmet = yml.readString(HELMET.replaceAll("\\{id\\}", key));
				String chestplate = yml.readString(CHESTPLATE.replaceAll("\\{id\\}", key));
				String leggings = yml.readString(LEGGINGS.replaceAll("\\{id\\}", key));
				String boots = yml.readString(BOOTS.replaceAll("\\{id\\}", key));

				boolean lookat = yml.readBoolean(LOOKAT.replaceAll("\\{id\\}", key));

				boolean isDead = yml.readBoolean(DEAD.replaceAll("\\{id\\}", key));

				Material item;

				String itemN = yml.readString(ITEM.replaceAll("\\{id\\}", key));

				// numeric item ids come from pre-1.6 save files
				boolean numericItem = false;
				// Decides the format by trying to parse: "276" parses and is treated as an old
				// numeric id, while "DIAMOND_SWORD" throws and is kept as a material name.
				try {
					Integer.parseInt(itemN);
					numericItem = true;
				} catch (NumberFormatException ignored) {
					numericItem = false;
				}
				// The numeric id is mapped to its material name, and the flag makes one warning
				// appear after all entries are loaded.
				if (numericItem) {
					itemN = Material.getMaterial(Integer.parseInt(itemN)).name();
					hasBeenConverted = true;

				}

				item = Material.getMaterial(itemN);

				int radius = 0;

				EntityType[] flags = null;
				boolean aggro = false;

				// Guardian settings are read before construction because the radius is also passed
				// to the GuardianNPCData constructor.
				if (type.equals("guardian")) {
					radius = yml.readInt(GUARDIAN_RADIUS.replaceAll("\\{id\\}", key));
					try {
						// Flags come from the "."-separated string; on a parse failure the trace
						// is printed and flags stay null.
						flags = Function.explode(yml.readString(GUARDIAN_FLAGS.replaceAll("\\{id\\}", key)), ".", Integer.parseInt(key));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (NorteTroException e1) {
						e1.printStackTrace();
					}
					aggro = yml.readBoolean(GUARDIAN_AGGRO.replaceAll("\\{id\\}", key));
				}
				// Every branch spawns an NPC with the key as its id and wraps it in the matching
				// data class; unknown type strings fall back to plain NPCData.
				if (type.equals("miner")) {
					npcs[Integer.parseInt(key)] = new MinerNPCData((HumanNPC) plugin.manager.spawnHumanNPC(name, location, String.valueOf(key)), message, Integer.parseInt(key), location, owner, chatFormat);
				} else if (type.equals("trader")) {
					npcs[Integer.parseInt(key)] = new TraderNPCData((HumanNPC) plugin.manager.spawnHumanNPC(name, location, String.valueOf(key)), message, Integer.parseInt(key), location, owner, chatFormat);
				} else if (type.equals("mailman")) {
					npcs[Integer.parseInt(key)] = new MailManNPCData((HumanNPC) plugin.manager.spawnHumanNPC(name, location, String.valueOf(key)), message, Integer.parseInt(key), location, owner, chatFormat);
				} else if (type.equals("guardian")) {
					npcs[Integer.parseInt(key)] = new GuardianNPCData((HumanNPC) plugin.manager.spawnHumanNPC(name, location, String.valueOf(key)), message, Integer.parseInt(key), location, owner, chatFormat, radius);
				} else {
					npcs[Integer.parseInt(key)] = new NPCData((HumanNPC) plugin.manager.spawnHumanNPC(name, location, String.valueOf(key)), message, Integer.parseInt(key), location, owner, chatFormat);
				}

				npcs[Integer.parseInt(key)].setLookat(lookat);

				// convert turns unknown or empty names into AIR, so a piece saved as "" loads as
				// AIR; updateEquipment is called after all four slots are set.
				npcs[Integer.parseInt(key)].npc.getInventory().setHelmet(new ItemStack(convert(helmet)));
				npcs[Integer.parseInt(key)].npc.getInventory().setChestplate(new ItemStack(convert(chestplate)));
				npcs[Integer.parseInt(key)].npc.getInventory().setLeggings(new ItemStack(convert(leggings)));
				npcs[Integer.parseInt(key)].npc.getInventory().setBoots(new ItemStack(convert(boots)));
				npcs[Integer.parseInt(key)].npc.updateEquipment();

				// A saved AIR item leaves the NPC's hand untouched.
				if (item.equals(Material.AIR))
					;
				else {
					npcs[Integer.parseInt(key)].npc.setItemInHand(item);
				}

				if (type.equals("guardian")) {
					// aggro() is called only when the newly built guardian's aggro state differs
					// from the saved value.
					if (((GuardianNPCData) npcs[Integer.parseInt(key)]).getAggro() != aggro) {
						((GuardianNPCData) npcs[Integer.parseInt(key)]).aggro();
					}
					GuardianNPCData guardian = (GuardianNPCData) npcs[Integer.parseInt(key)];
					guardian.setFlags(flags);
					guardian.setRadius(radius);
				}

				// A saved dead NPC is killed again by setting its health to 0, unless the respawn
				// option is on.
				if (!ConfigFile.npcDeadRespawn && isDead) {
					((LivingEntity) npcs[Integer.parseInt(key)].npc.getBukkitEntity()).setHealth(0);
				}

				totNPCs++;
			}
			if (hasBeenConverted) {
				log.warning("[NorteTro] Converted saved NPC items from pre-1.6 formats. Please check your npc items to ensure that the conversion was successful.");
			}
			return npcs;
		}
		// Reached only for the empty or BLANK case.
		return new NPCData[1000];
	}

	/**
	 * Indexes 0 to 3 are helmet, chestplate, leggings and boots, in the same order writeData uses;
	 * an empty slot or any other index gives "".
	 */
	private String getEquip(int index, PlayerInventory inventory) {

		switch (index) {
		case 0:
			return inventory.getHelmet() == null ? "" : inventory.getHelmet().getType().name();

		case 1:
			return inventory.getChestplate() == null ? "" : inventory.getChestplate().getType().name();

		case 2:
			return inventory.getLeggings() == null ? "" : inventory.getLeggings().getType().name();

		case 3:
			return inventory.getBoots() == null ? "" : inventory.getBoots().getType().name();

		default:
			return "";
		}
	}

	/**
	 * Material.getMaterial returns null for a name it does not know; falling back to AIR gives the
	 * ItemStack constructor a material in every case.
	 */
	private Material convert(String key) {
		return Material.getMaterial(key) == null ? Material.AIR : Material.getMaterial(key);
	}

}
