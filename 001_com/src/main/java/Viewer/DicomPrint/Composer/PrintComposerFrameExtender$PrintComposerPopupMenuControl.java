package Viewer.DicomPrint.Composer;

import MelvaVo.ActionMenuItem;
import MelvaVo.BaseMenuProvider;
import MelvaVo.PopupMenuControl;

import java.awt.Component;

/**
 * Popup menu titled "DICOM Print Composer Tools". It groups print and settings items, then layout
 * and orientation items, then remove items, with a separator after each group.
 */
public class PrintComposerFrameExtender$PrintComposerPopupMenuControl extends PopupMenuControl
{
	public final PrintComposerFrameExtender extender;

	public PrintComposerFrameExtender$PrintComposerPopupMenuControl(PrintComposerFrameExtender extender)
	{
		super(PrintComposerFrameExtender.getFrame(extender), "DICOM Print Composer Tools");
		this.extender = extender;
	}

	@Override
	public void populate()
	{
		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getBaseAction(extender)));
		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getPrinterSettingsAction(extender)));
		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getProtocolSettingsAction(extender)));

		this.addSeparator();

		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getImageLayoutAction(extender)));

		ActionMenuItem portrait = BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getPortraitAction(extender));
		ActionMenuItem landscape = BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getLandscapeAction(extender));

		// The menu items are bound to the same FilmOrientation attribute as the toolbar buttons,
		// so a choice made in either place shows in both.
		PrintComposerFrameExtender.bindOrientationButtons(extender, portrait, landscape);

		this.add((Component) portrait);
		this.add((Component) landscape);

		this.addSeparator();

		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getRemoveAllAction(extender)));
		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getRemoveSelectedAction(extender)));
		// The item added here is the remove-image action, because that is what
		// getSendToPrinterAction returns.
		this.add(BaseMenuProvider.createMenuItem(PrintComposerFrameExtender.getSendToPrinterAction(extender)));

		this.addSeparator();
	}
}
