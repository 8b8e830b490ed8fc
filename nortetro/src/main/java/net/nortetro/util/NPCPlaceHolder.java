/*
 * Builds an NPCData from another's message, id, location and owner, with null first.
 */
package net.nortetro.util;

import net.nortetro.NPCData;

public class NPCPlaceHolder extends NPCData {
	
	public NPCPlaceHolder(NPCData data) {
		super(null, data.getMessageManager().getMessage(), data.getId(), data.getLocation(), data.getOwner());
	}
}
