/*
 * Converts between privilege names and Privilege objects, looking names up in the PrivilegeSet
 * singleton.
 */
package XmlSchema.User;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.datamodels.user.PrivilegeSet;

public class UserConverter {

	public static Privilege parseStringToPrivilege(String privilege) {
		Privilege retVal = PrivilegeSet.getInstance().getPrivilege(privilege);
		if(retVal == null) {
			// An unrecognised name maps to PrivilegeSet.UNKNOWN instead of null.
			retVal = PrivilegeSet.UNKNOWN;
		}
		return retVal;
	}
	
	public static String printPrivilegeToString(Privilege privilege) {
		return privilege.getName();
	}

}
