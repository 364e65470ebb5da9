/*
 * Asks the user to confirm an access level change through a warning dialog. Subclasses supply the
 * current levels, and confirm builds the message from them. The levels outside the current set are
 * named as the associations that would be removed. When asked, the current levels are also named
 * as the levels that newly created linked items will get. Only the first button counts as consent.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.teachingfile.AccessLevel;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

abstract public class AccessLevelChangeConfirmer {

	abstract public boolean isAllowedChange(AccessLevel currentAccessLevel, AccessLevel newAccessLevel);
	abstract public Set getDefaultLevels();
	abstract public Set getCurrentLevels();
	abstract public boolean hasAssociations();
	abstract public AccessLevel getLevel();
	
	public boolean confirm(Component owner, AccessLevel newAccessLevel, String name, String linkedName, boolean confirmVisibilityChanges) { 
		String [] options = {"Confirm change", "Cancel change"};
		Set levels = getCurrentLevels();
		Collection collection = AccessLevel.getAllAccessLevels();
		// Leaves in collection only the levels not in the current set; with all levels {A, B, C}
		// and current levels {A}, the removal text reads "B or C" and the replacement text "A".
		collection.removeAll(levels);
		final String conjunction = " or ";
		List stringList = AccessLevel.getLabels(collection);
		List newstringList = AccessLevel.getLabels(levels);
		String changeToAccessLevelText = StringJoin.listJoin(stringList, conjunction);
		String replacementText = StringJoin.listJoin(newstringList, conjunction);

		StringBuffer buf = new StringBuffer();
		buf.append("Changing the Access Level of this "+name+" to "+newAccessLevel.getLabel()+"\n");
		buf.append("will remove any associations with existing\n"+changeToAccessLevelText+" "+linkedName+".");
		
		if (confirmVisibilityChanges) {
			buf.append("\n");
			buf.append("\n");
			buf.append("If you have created new "+linkedName+"\n");
			buf.append("to be associated with this "+name+",\n");
			buf.append("their Access Level will also be changed to\n");
			buf.append(replacementText+".");
		}
		
		// The cancel label is passed as the initial value; the returned index is 0 for confirm and
		// 1 for cancel.
		int choice = MultiMonitorOptionDialog.showOptionDialog(owner, buf.toString(), "Access Level Change", 
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[1]);
		// If the frame is closing (choice == -1) we'll pretend the user 
		// clicked cancel
		if (choice == -1) {
			choice = 1;
		}
		return choice == 0;

	}
	
	
}
