/*
 * Guards changes of access level on an AccessPanel. When the selected button changes, it maps the
 * old and new buttons to access levels; if the panel is restricted and the validator rejects that
 * pair, it puts the old selection back.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;

import javax.swing.ButtonModel;

public class SessionLockAccessListener extends AccessPanel.SelectionHandler
{
    public final AccessPanel accessPanel;

    public SessionLockAccessListener(final AccessPanel settings)
    {
        // Qualified superclass constructor call: SelectionHandler is an inner class, so the given
        // panel becomes its enclosing instance.
        settings.super(null);
        accessPanel = settings;
    }

    @Override
    public void selectionChanged(final ButtonModel oldModel, final ButtonModel newModel)
    {
        AccessLevel oldLevel = null;
        if (null != oldModel) {
            oldLevel = AccessPanel.getAccessLevel(accessPanel, oldModel);
        }

        final AccessLevel newLevel = AccessPanel.getAccessLevel(accessPanel, newModel);

        // without restrictions or without a previous level, the change is always accepted
        if (AccessPanel.isUnrestricted(accessPanel) || (null == oldLevel)) { return; }

        final boolean reject = !AccessPanel.getAccessChangeValidator(accessPanel).isAllowedChange(oldLevel, newLevel);
        if (reject) {
            // Restoring the old model undoes the user's choice; oldModel is non-null here because
            // oldLevel was derived from it.
            AccessPanel.restoreSelection(accessPanel, oldModel);
        }
    }
}
