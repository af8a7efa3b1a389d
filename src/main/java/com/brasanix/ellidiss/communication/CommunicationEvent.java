/*
 * Turns one text line received on a communication channel into an event. The constructor takes an
 * optional "tick=nnn" second token out of the line and keeps it as a tick value. It then
 * classifies the command by its first token, or for "simulator" by its second, into one private
 * type that the is...Cmd queries report. Parsing errors are swallowed, which leaves the type
 * invalid.
 */
package com.brasanix.ellidiss.communication;

import java.util.EventObject;

public class CommunicationEvent extends EventObject
//							  ==================
{
	static final long serialVersionUID = 0;

	/**
	 * INVALID_CMD is the default and stays when no list matches the first token or no test matches
	 * a "simulator" subcommand.
	 */
	private enum Type {INVALID_CMD, COMMON_CMD, MODEL_CMD, BOOT_CMD, VERSION_CMD, PAUSE_CMD, RESUME_CMD, LOAD_CMD, EXIT_CMD};

	private String 	cSMessage = null;
	/**
	 * Set only when a tick token was parsed; isPlannedCmd reports whether it is non-null.
	 */
	private Long 	cLTick = null;

	private Type 	ceType = Type.INVALID_CMD;

	public String getMessage()
	{
		return cSMessage;
	}

	public Long getTick()
	{
		return cLTick;
	}

	public boolean isPlannedCmd()
	{
		if (cLTick != null)
			return true;
		else
			return false;
	}

	public boolean isValidCmd()
	{
		if (ceType != Type.INVALID_CMD)
			return true;
		else
			return false;
	}

	public boolean isBootCmd()
	{
		if (ceType == Type.BOOT_CMD)
			return true;
		else
			return false;
	}

	public boolean isLoadCmd()
	{
		if (ceType == Type.LOAD_CMD)
			return true;
		else
			return false;
	}

	public boolean isVersionCmd()
	{
		if (ceType == Type.VERSION_CMD)
			return true;
		else
			return false;
	}

	public boolean isPauseCmd()
	{
		if (ceType == Type.PAUSE_CMD)
			return true;
		else
			return false;
	}

	public boolean isResumeCmd()
	{
		if (ceType == Type.RESUME_CMD)
			return true;
		else
			return false;
	}

	public boolean isExitCmd()
	{
		if (ceType == Type.EXIT_CMD)
			return true;
		else
			return false;
	}

	public boolean isModelCmd()
	{
		if (ceType == Type.MODEL_CMD)
			return true;
		else
			return false;
	}

	public CommunicationEvent(ICommunicationChannel poCommunication, String pSMessage)
	{
		// The channel that received the line becomes the event source.
		super(poCommunication);

		cSMessage = pSMessage;

		// Determine special command like "simulator boot" or "websocket.Jade tick=42 ..."
		// or other commands like "dataport ..." or "device ..."
		try
		{
			String[] st = cSMessage.split(" ");

			// Determine if there is a "tick=nnn" part in the command, if yes remove this part from the command
			if ((st.length > 2) && st[1].contains("tick=")) {
				// Example: "dataport tick=42 p1 5" gives tick 42 and the message "dataport p1 5",
				// typed MODEL_CMD. A non-numeric tick throws here, before the message is rebuilt,
				// so the catch leaves the message as received and the type invalid. A line of only
				// two tokens is never scanned for a tick.
				cLTick = Long.parseLong(st[1].substring("tick=".length()));

				cSMessage = st[0];
				for ( int i = 2; i < st.length; i++) {
					cSMessage += (" " + st[i]);
				}

				// Re-split so the classification below sees the command without the tick token.
				st = cSMessage.split(" ");
			}

			if (st.length > 0) {
				// Only the first token is compared, so a line that starts with any other word
				// keeps INVALID_CMD even when a tick was parsed.
				if (("device".equals(st[0])) ||
					("send_error".equals(st[0])) ||
					("send_event".equals(st[0])) ||
					("send_state".equals(st[0])) ||
					("set_timetick".equals(st[0])) ||
					("get_timetick".equals(st[0])) ||
					("get_entity_all_properties".equals(st[0])) ||
					("get_entity_properties".equals(st[0])) ||
					("set_entity_property".equals(st[0])) ||
					("set_text_display_padding".equals(st[0])) ||
					("set_text_display_exec_unit".equals(st[0])) ||
					("get_ports".equals(st[0])) ||
					("get_devices".equals(st[0])) ||
					("set_current_tick".equals(st[0])) ||
					("get_current_tick".equals(st[0])) ||
					("set_optimization".equals(st[0])))	{
					ceType = Type.COMMON_CMD;
				} else if (	("dataport".equals(st[0])) ||
							("eventport".equals(st[0])) ||
							("eventdataport".equals(st[0]))) {
					ceType = Type.MODEL_CMD;
				} else if ((st.length > 1) && "simulator".equals(st[0])) {
					// These tests run in this order, and the first one that matches the second
					// token decides the type; "version", which holds an r and an e, is taken first.
					if ("version".equals(st[1])) {
						ceType = Type.VERSION_CMD;
					} else if ((st[1].contains("b")) || (st[1].contains("boot"))) {
						ceType = Type.BOOT_CMD;
					} else if ((st[1].contains("r")) || (st[1].contains("resume"))) {
						ceType = Type.RESUME_CMD;
					} else if ((st[1].contains("p")) || (st[1].contains("pause"))) {
						ceType = Type.PAUSE_CMD;
					} else if ((st.length > 2) && ((st[1].contains("l"))   || (st[1].contains("load")))) {
						ceType = Type.LOAD_CMD;
					} else if ((st[1].contains("e")) || (st[1].contains("exit"))) {
						ceType = Type.EXIT_CMD;
					} else if ((st[1].contains("v")) || (st[1].contains("version"))) {
						ceType = Type.VERSION_CMD;
					}
				}
			}
		} catch (Exception e) {
			//Not Important
		}
	}

}
