/*
 * Builds the DICOM print composer's tool panel from the print composer's actions. The panel
 * belongs to the extender's frame. Each refreshState call empties the panel and adds its items in
 * three groups, each followed by a separator: the settings actions, then image layout with the
 * portrait and landscape items, then the remove and send-to-printer actions.
 */
package Viewer.DicomPrint.Composer;

import MelvaVo.ActionMenuItem;
import MelvaVo.HelpView;
import MelvaVo.ToolbarPanel;

import java.awt.Component;

public class PrintComposerFrameExtenderPrintComposerPopupMenuControl extends ToolbarPanel
{
	/**
	 * The composer whose frame and actions the panel uses; its actions are fetched again on each
	 * refresh.
	 */
	public final PrintComposerFrameExtender extender;

	public PrintComposerFrameExtenderPrintComposerPopupMenuControl(PrintComposerFrameExtender extender)
	{
		super(PrintComposerFrameExtender.getFrame(extender), "DICOM Print Composer Tools");
		this.extender = extender;
	}

	@Override
	public void refreshState()
	{
		// Clearing first lets refreshState run again without doubling the items.
		this.removeAll();
		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getBaseAction(extender)));
		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getPrinterSettingsAction(extender)));
		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getProtocolSettingsAction(extender)));

		this.addSeparator();

		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getImageLayoutAction(extender)));

		ActionMenuItem portrait = HelpView.createMenuItem(PrintComposerFrameExtender.getPortraitAction(extender));
		ActionMenuItem landscape = HelpView.createMenuItem(PrintComposerFrameExtender.getLandscapeAction(extender));

		// Both orientation items go to the extender as a pair before they are added to the panel.
		PrintComposerFrameExtender.bindOrientationButtons(extender, portrait, landscape);

		this.add((Component) portrait);
		this.add((Component) landscape);

		this.addSeparator();

		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getRemoveAllAction(extender)));
		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getRemoveSelectedAction(extender)));
		this.add(HelpView.createMenuItem(PrintComposerFrameExtender.getSendToPrinterAction(extender)));

		this.addSeparator();
	}

	/**
	 * The composer's popup has no tool set: refreshState builds all of its items.
	 */
	@Override
	public void buildEssentialMenu(boolean addToViewer)
	{
	}

	/**
	 * Left empty like buildEssentialMenu, since refreshState builds every item.
	 */
	@Override
	public void buildCompleteMenu(boolean addToViewer)
	{
	}
}
