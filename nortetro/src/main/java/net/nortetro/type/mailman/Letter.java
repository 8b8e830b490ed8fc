/*
 * Holds one mail message as values fixed at construction: the text, the recipient and sender
 * names, the sender's server, a read status, a numeric ID and the mailman data it came through.
 * The command handler builds these with status "unread" and ID 0 when sending, and reads them back
 * for mailbox listings.
 */
package net.nortetro.type.mailman;

public class Letter {

	private String message;
	private String playerTo;
	private String playerFrom;
	private String serverFrom;
	private String status;
	private int id;

	private MailManNPCData mailman;

	public Letter(String message, String playerTo, String playerFrom, String serverFrom, String status, int id, MailManNPCData mailman) {
		this.message = message;
		this.playerTo = playerTo;
		this.playerFrom = playerFrom;
		this.serverFrom = serverFrom;
		this.status = status;
		this.id = id;
		this.mailman = mailman;
	}

	public String getMessage() {
		return message;
	}

	public String getPlayerTo() {
		return playerTo;
	}

	public String getPlayerFrom() {
		return playerFrom;
	}

	public String getServerFrom() {
		return serverFrom;
	}

	public String getStatus() {
		return status;
	}

	public int getID() {
		return id;
	}

	public MailManNPCData getMailManNPCData() {
		return mailman;
	}

}
