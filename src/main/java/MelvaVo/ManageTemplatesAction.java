/*
 * An action under the MANAGE-TEMPLATES key that opens the repository's template manager. It treats
 * an already open manager as the matching viewer and uses the localized already-open error message
 * as the title.
 */
package MelvaVo;

public class ManageTemplatesAction extends SingleViewerActionHandler {

	public ManageTemplatesAction(final ToolContext toolContext_) {
		super(toolContext_, "MANAGE-TEMPLATES");
	}

	@Override
	public void openViewer(final ProtocolRepository protocolRepository_) {
		protocolRepository_.openTemplateManager();
	}

	@Override
	public boolean isMatchingViewer(final ProtocolRepository protocolRepository_) {
		return protocolRepository_.isTemplateManagerOpen();
	}

	@Override
	public String getViewerTitle(final ProtocolRepository protocolRepository_) {
		return Messages.localize("TemplateManagerHandler.DialogAlreadyOpen.Error.Message");
	}
}
