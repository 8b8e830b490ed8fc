package net.nortetro.type.mailman;

/**
 * One mail message with sender, recipient, origin server, read status and id, plus its owning
 * mailman; fields are set only in the constructor.
 */
public class Letter {

	private String message;
	private String playerTo;
	private String player;
	private String server;
	private String status;
	private int id;

	private MailManNPCData mailman;

	public Letter(String message, String playerTo, String player, String server, String status, int id, MailManNPCData mailman) {
		this.message = message;
		this.playerTo = playerTo;
		this.player = player;
		this.server = server;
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
		return player;
	}

	public String getServerFrom() {
		return server;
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
