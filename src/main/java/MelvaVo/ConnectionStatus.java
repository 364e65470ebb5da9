/*
 * Defines a fixed set of connection states, each wrapping a StatusMessage that supplies the label
 * and, for all but UNKNOWN, a scaled icon. getIcon, getStatus and toString all delegate to that
 * message.
 */
package MelvaVo;

import GuiUtilities.Util.StatusMessage;

import javax.swing.ImageIcon;

public class ConnectionStatus
{
	public static ConnectionStatus UNKNOWN = new ConnectionStatus( new StatusMessage( "Unknown" ) );
	/**
	 * ONLINE's icon is scaled to 16x16; OFFLINE and UNAVAILABLE use 14x14.
	 */
	public static ConnectionStatus ONLINE = new ConnectionStatus( new StatusMessage( "Online",
			PatientSearchIconLoader.loadScaledIcon( "online.gif", 16, 16 ) ) );
	public static ConnectionStatus OFFLINE = new ConnectionStatus( new StatusMessage( "Offline",
			PatientSearchIconLoader.loadScaledIcon( "offline.gif", 14, 14 ) ) );
	public static ConnectionStatus UNAVAILABLE = new ConnectionStatus( new StatusMessage( "Unavailable",
			PatientSearchIconLoader.loadScaledIcon( "unavailable.gif", 14, 14 ) ) );

	private StatusMessage statusMessage;

	/**
	 * Private, so the four static fields are the only instances, and callers can compare them by
	 * reference.
	 */
	private ConnectionStatus( StatusMessage statusMessage )
	{
		this.statusMessage = statusMessage;
	}

	public ImageIcon getIcon()
	{
		return statusMessage.getIcon();
	}

	public String getStatus()
	{
		return statusMessage.getStatus();
	}

	@Override
	public String toString()
	{
		return statusMessage.getStatus();
	}
}
