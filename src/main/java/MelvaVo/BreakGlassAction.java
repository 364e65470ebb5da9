/*
 * Swing action that, when fired, finds the JFrame holding the parent component and builds a
 * PatientIdentitySearchPanel from the session and case model. It shows that panel in a
 * BreakGlassDialog centred on the frame, then reads the chosen patient id. A non-blank id is
 * passed to the handler together with the stored SearchResultListener. The action does nothing
 * unless the parent sits inside a JFrame and the case model has a first value.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Action that opens the break-glass access dialog for restricted patient studies.
 */
public class BreakGlassAction extends AbstractAction
{
	private final static String BREAK_GLASS_NAME = "Break-Glass Access...";

	private final static String BREAK_GLASS_ICON = "key_16.png";

	private final static String BREAK_GLASS_DESCRIPTION = "Access restricted patient studies";

	private final ItemListListener session;

	private final ParameterListener handler;

	private final SearchResultListener caseEditor;

	private final TextPair caseModel;

	private final Component parent;

	private final String dialogTitle;

	private final boolean allowBreakGlass;

	private final boolean modal;

	public BreakGlassAction(final Component parent, final boolean allowBreakGlass, final boolean modal,
			final ParameterListener handler, final ItemListListener session, final String dialogTitle,
			final TextPair caseModel, final SearchResultListener notifyClient)
	{
		super(BREAK_GLASS_NAME);

		// The same icon is registered under both the small and large keys, so menus and toolbars
		// show one image.
		putValue(AbstractAction.SMALL_ICON, IconLoader.getIcon(BreakGlassAction.BREAK_GLASS_ICON));
		putValue(AbstractAction.LARGE_ICON_KEY, IconLoader.getIcon(BreakGlassAction.BREAK_GLASS_ICON));
		putValue(AbstractAction.SHORT_DESCRIPTION, BreakGlassAction.BREAK_GLASS_DESCRIPTION);

		this.parent = parent;
		this.allowBreakGlass = allowBreakGlass;
		this.modal = modal;
		this.handler = handler;
		this.session = session;
		this.dialogTitle = dialogTitle;
		this.caseModel = caseModel;
		caseEditor = notifyClient;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// getWindowAncestor gives null for a component not yet in a window. Only a JFrame owner is
		// accepted, so a parent inside a dialog makes the action a no-op.
		final Window w = SwingUtilities.getWindowAncestor(parent);
		if (w == null || !(w instanceof JFrame))
		{
			return;
		}
		// No dialog opens when the case model has no first value.
		if (caseModel.getFirst() == null)
		{
			return;
		}
		final JFrame parent = (JFrame) w;
		final PatientIdentitySearchPanel panel = new PatientIdentitySearchPanel(allowBreakGlass, session, caseModel);

		final BreakGlassDialog dialog = new BreakGlassDialog(parent, dialogTitle, modal, panel);
		GuiUtilities.centerWindowOnParent(parent, dialog);
		dialog.setVisible(true);
		// The id is read once setVisible returns; a null or blank id leaves the handler
		// unnotified.
		final String id = dialog.getSelectedPatientId();
		if (!StringCheck.isStringBlank(id))
		{
			handler.notify(id, caseEditor);
		}
	}
}
