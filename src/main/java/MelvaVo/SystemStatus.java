/*
 * Immutable snapshot of server status. It holds the startup and current times as epoch
 * milliseconds, a database rebuild status string and a DICOM SCP server status. describe() renders
 * all four as labelled lines.
 */
package MelvaVo;

import com.syrobex.viewer.dicomscp.DicomScpServerStatus;

import java.text.DateFormat;
import java.util.Date;

public class SystemStatus
{
	private final Long startupTime;
	private final Long currentTime;
	private final String rebuildStatus;
	private final DicomScpServerStatus scpStatus;

	public SystemStatus(final Long startupTime, final Long currentTime,
			final String rebuildStatus, final DicomScpServerStatus scpStatus)
	{
		this.startupTime = startupTime;
		this.currentTime = currentTime;
		this.rebuildStatus = rebuildStatus;
		this.scpStatus = scpStatus;
	}

	public Long getCurrentTime()
	{
		return currentTime;
	}

	public String getRebuildStatus()
	{
		return rebuildStatus;
	}

	public DicomScpServerStatus getScpStatus()
	{
		return scpStatus;
	}

	public Long getStartupTime()
	{
		return startupTime;
	}

	public String describe()
	{
		final StringBuilder buffer = new StringBuilder();
		// getInstance returns a formatter for the default locale with short date and time styles.
		final DateFormat format = DateFormat.getInstance();

		// Unboxing the Long means a null startup or current time throws NullPointerException. The
		// SCP status goes through string concatenation and prints "null" if absent.
		final Date startTime = new Date(getStartupTime());
		buffer.append("Startup time: " + format.format(startTime) + "\n");

		final Date currentTime = new Date(getCurrentTime());
		buffer.append("Current time: " + format.format(currentTime) + "\n");
		buffer.append("Database rebuilding status: " + getRebuildStatus() + "\n");
		buffer.append("Dicom scp server status: " + getScpStatus() + "\n");
		return buffer.toString();
	}
}
