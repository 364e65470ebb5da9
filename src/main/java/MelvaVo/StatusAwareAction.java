/*
 * Wizard step that reads its owner's validation property as a license status; when that status is
 * active it enables Complete and disables Next and Finish, and it shows an ok or warning icon to
 * match.
 */
package MelvaVo;

import javax.swing.Icon;

public abstract class StatusAwareAction extends WizardPanelModel {
	public final void updateControls() {
		boolean valid = isValid();
		getOwner().setNextEnabled(!valid);
		getOwner().setFinishEnabled(!valid);
		getOwner().setCompleteEnabled(valid);
	}

	private boolean isValid() {
		Object validation = getOwner().getProperties().getProperty(PreferenceModelProperties.VALIDATION);
		return LicenseManager.isActiveState((LicenseStatus) validation);
	}

	public final Icon getStatusIcon() {
		if (isValid()) {
			return IconLoader.getIcon("ok.png");
		} else {
			return IconLoader.getIcon("warning.png");
		}
	}
}
