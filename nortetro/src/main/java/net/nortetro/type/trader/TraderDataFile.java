/*
 * Persists trader prices in plugins/NorteTro/trader/prices.yml under keys Prices.<npc
 * id>.<material name>.buyprice and .sellprice. configCheck has to run first: it creates the file
 * if needed and builds the YMLUtils handle that loadkeys and saveData use. It then calls loadkeys,
 * either directly or through addDefaults. loadkeys rebuilds each trader's stock from the file, and
 * saveData writes each trader's current stock back.
 */
package net.nortetro.type.trader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;
import net.nortetro.util.Configuration;
import net.nortetro.util.YMLUtils;

import org.bukkit.Material;

public class TraderDataFile implements Configuration{

	NorteTro plugin;
	public String directory = "plugins"+File.separator+"NorteTro"+File.separator+"trader";
	public File file = new File(directory+File.separator+"prices.yml");
	private YMLUtils yml;
	
	public TraderDataFile(NorteTro plugin){
		this.plugin = plugin;
	}
	
	@Override
	public boolean isProtected() {
		return true;
	}

	@Override
	public void configCheck() {
		(new File(directory)).mkdir();
		// A new file is given defaults; an existing one is loaded as is.
		if(!file.exists()){
			try{
				file.createNewFile();
				yml = new YMLUtils(file, this);
				addDefaults();
			} catch(Exception e){
				e.printStackTrace();
			}
		} else{
			yml = new YMLUtils(file, this);
			loadkeys();
		}
	}

	@Override
	public void addDefaults() {
		plugin.log.info("[NorteTro] Generating Trader Prices File...");
		yml.write("BLANK", true);
		plugin.log.info("[NorteTro] Trader Prices File Generated Successfully!");
		loadkeys();
	}

	@Override
	public void loadkeys() {
		plugin.log.info("[NorteTro] Loading Trader Prices File...");
		NPCData[] npcs = plugin.npcs;
		for(int i = 0; i < npcs.length; i++){
			if(NPCTypeManager.isTrader(npcs[i])){
				ArrayList<Stockable> stock = new ArrayList<Stockable>();
				TraderNPCData tnpc = (TraderNPCData)npcs[i];
				// For each trader, every Material is tested for a key, for example Prices.3.STONE
				// for NPC id 3.
				Material[] items = Material.values();
				for(int j = 0; j < items.length; j++){
					if(yml.load().contains("Prices."+tnpc.getId()+"."+items[j].name())){
						double buyPrice = yml.readDouble("Prices."+tnpc.getId()+"."+items[j].name()+".buyprice");
						double sellPrice = yml.readDouble("Prices."+tnpc.getId()+"."+items[j].name()+".sellprice");
						// a price of -1 marks the item as not bought/sold
						stock.add(new Stockable(items[j], buyPrice, buyPrice != -1, sellPrice, sellPrice != -1));
					}
				}
				// Stock is replaced wholesale, so a trader with no entries ends up with an empty
				// list.
				tnpc.setStock(stock);
			}
		}
		plugin.log.info("[NorteTro] Trader Prices File Loaded Successfully!");
	}
	
	public void saveData(){
		plugin.log.info("[NorteTro] Saving Trader Prices...");
		NPCData[] npcs = plugin.npcs;
		for(int i = 0; i < npcs.length; i++){
			if(NPCTypeManager.isTrader(npcs[i])){
				TraderNPCData tnpc = (TraderNPCData)npcs[i];
				// The stock list is copied into a typed Stockable array before each entry's two
				// prices are written.
				Stockable[] array = Arrays.copyOf(tnpc.getStock().toArray(), tnpc.getStock().toArray().length, Stockable[].class);
				for(int j = 0; j < array.length; j++){
					Stockable s = array[j];
					// loadkeys reads these two keys back, treating -1 as not traded.
					yml.write("Prices."+tnpc.getId()+"."+s.getItem().name()+".buyprice", s.getBuyPrice());
					yml.write("Prices."+tnpc.getId()+"."+s.getItem().name()+".sellprice", s.getSellPrice());
				}
			}
		}
		plugin.log.info("[NorteTro] Trader Prices Saved!");
	}

}
