/*
 * Captures the text after "drive name:"; getDriveName returns "" without a match.
 */
package Viewer.Util;

import com.syrobex.tools.lib.cdburning.ValueExtractor;

public class DriveNameExtractor extends ValueExtractor
{
	public DriveNameExtractor()
	{
		super("drive name:\\s*(.*)");
	}

	public String getDriveName()
	{
		if (valueFound()==false)
		{
			return "";
		}

		return getValue(1);
	}
}
