/*
 * Matches a /proc/mounts line for /dev/<device> mounted under /media/, capturing mount path and
 * filesystem type; each getter returns "" without a match.
 */
package Viewer.Util;

import com.syrobex.tools.lib.cdburning.ValueExtractor;

public class MountPointExtractor extends ValueExtractor
{
	public MountPointExtractor(String deviceName)
	{
		super("/dev/"+deviceName+"\\s+(/media/\\w*)\\s+(\\w*)\\s");
	}

	public String getMountPath()
	{
		if (valueFound()==false)
		{
			return "";
		}

		return getValue(1);
	}

	public String getFileSystemType()
	{
		if (valueFound()==false)
		{
			return "";
		}

		return getValue(2);
	}
}
