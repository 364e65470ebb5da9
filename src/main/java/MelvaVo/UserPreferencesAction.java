/*
 * Routes two action command strings to two preference dialogs. Any other command is ignored.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.event.ActionEvent;

public class UserPreferencesAction extends OsxAwareAction { private ToolContext owner;

	public UserPreferencesAction(ToolContext owner) {
		this.owner = owner;
	}

	@Override
	public void executeAction(ActionEvent evt) {
		if (evt.getActionCommand().equals("USER-PREFERENCES-XML")) {
			this.showXmlPreferences();
		} else if (evt.getActionCommand().equals("USER-PREFERENCES-EDITOR")) {
			this.showPreferencesEditor();
		}

	}

	public void showXmlPreferences() {
		UserPreferencesXmlDialog dialog = new UserPreferencesXmlDialog(this.owner);
		dialog.show();
	}

	public void showPreferencesEditor() {
		PreferenceXmlEditorDialog dialog = new PreferenceXmlEditorDialog(this.owner, "User Preference XML Editor");
		// Only the editor dialog is centered on the owner before it is shown. The XML dialog is
		// shown without centering.
		GuiUtilities.centerWindowOnParent(this.owner, dialog);
		dialog.show();
	}
}
