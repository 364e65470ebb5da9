/*
 * Dialog that builds a new teaching collection. createContentPanel makes a NewCollectionPanel for
 * the parent's current user and the given source. ok() asks that panel for the collection, stores
 * it and closes the dialog.
 */
package MelvaVo;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class CreateCollectionDialog extends TeachingCollectionDialog implements ActionListener
{
	private NewCollectionPanel dialogPanel;
	private UserContext collectionSource;

	public CreateCollectionDialog(final HelpSource helpManager, final CaseModel caseModel, final UserContext collectionSource)
	{
		super(helpManager, "Create New Collection", caseModel);
		// createContentPanel reads this field, so it is assigned before layoutDialog runs.
		this.collectionSource = collectionSource;
		layoutDialog(helpManager);
	}

	@Override
	public JPanel createContentPanel()
	{
		// The parent window must be a HelpSource, or the cast fails.
		final String userName = ((HelpSource) getParent()).getContext().getUsername();
		dialogPanel = new NewCollectionPanel(userName, collectionSource);
		return dialogPanel;
	}

	@Override
	public String getOkButtonText()
	{
		return "Create";
	}

	@Override
	public void ok()
	{
		// dialogPanel is set only in createContentPanel, so that method must have run first.
		collection = dialogPanel.createCollection();
		dispose();
	}
}
