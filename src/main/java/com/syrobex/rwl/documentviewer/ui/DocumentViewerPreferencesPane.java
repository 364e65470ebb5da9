/*
 * Presents the document viewer's preferences as one checkbox plus a nested scanned-document pane,
 * with both reading and writing under the same preference node. getComponent lays these out in a
 * single column with a filler row below them and loads the checkbox from the stored preference.
 * save writes the checkbox value and then lets the nested pane save. init and validatePreferences
 * are handed to the nested pane only.
 */
package com.syrobex.rwl.documentviewer.ui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.documentviewer.DocumentViewerPreferenceUtils;
import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocViewerPreferencePane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DocumentViewerPreferencesPane implements PreferencePane {

	private static final String PREFERENCE_NAME = "Document Viewer";
	private static final String AUTOMATICALLY_SHOW_DOCUMENT_VIEWER_WINDOW = "Automatically Show Scanned Documents";
	private final JCheckBox mShowDocumentViewerCheckBox;
	private final PreferenceNodeInterface mDocumentViewerRootNode;
	private ScannedDocViewerPreferencePane mScannedDocViewerPreferencePane;

	public DocumentViewerPreferencesPane(PreferenceNodeInterface documentViewerRootNode) {
		mDocumentViewerRootNode = documentViewerRootNode;
		mShowDocumentViewerCheckBox = new JCheckBox(AUTOMATICALLY_SHOW_DOCUMENT_VIEWER_WINDOW);
		// The nested pane receives the same root node, so its settings sit beside the checkbox's
		// setting.
		mScannedDocViewerPreferencePane = new ScannedDocViewerPreferencePane(mDocumentViewerRootNode);
	}

	@Override
	public String getName() {
		return PREFERENCE_NAME;
	}

	@Override
	public Component getComponent() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5);
		panel.add(
				mShowDocumentViewerCheckBox,
				builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setAnchor(
						GridBagConstraints.NORTHWEST).getConstraints());
		// The checkbox is reloaded from the stored value each time a panel is built, so a tick
		// that was never saved is replaced by the stored value. Adding the same checkbox instance
		// to a new panel also takes it out of any earlier panel.
		mShowDocumentViewerCheckBox.setSelected(DocumentViewerPreferenceUtils
				.shouldShowDocumentViewerWindow(mDocumentViewerRootNode));

		panel.add(
				mScannedDocViewerPreferencePane.getComponent(),
				builder.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(
						GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		// The empty panel at row 2 has weights 1,1 and fills any spare space, which keeps the two
		// rows above pinned to the top-left.
		panel.add(new JPanel(), builder
				.setAnchor(GridBagConstraints.NORTHWEST)
				.setFill(GridBagConstraints.BOTH, 1, 1)
				.setLocation(0, 2)
				.getConstraints());
		return panel;
	}

	@Override
	public void init() {
		mScannedDocViewerPreferencePane.init();
	}

	@Override
	public void save() {
		// The checkbox value is written first and the nested pane saves after it.
		DocumentViewerPreferenceUtils.setShowDocumentViewerWindow(
				mDocumentViewerRootNode,
				mShowDocumentViewerCheckBox.isSelected());
		mScannedDocViewerPreferencePane.save();
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences() {
		// Only the nested pane can report invalid settings, because a checkbox has no invalid
		// state.
		return mScannedDocViewerPreferencePane.validatePreferences();
	}
}
