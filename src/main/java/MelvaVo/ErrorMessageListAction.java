package MelvaVo;

import java.awt.event.ActionEvent;

/**
 * This class handles ERROR-MESSAGE-LIST actions by showing a message list dialog.
 */
public class ErrorMessageListAction extends OsxAwareAction
{
	private ToolContext window;       // The parent window of the dialog popup

	/**
	 * Construct an ErrorMessageListAction with a specified parent window.
	 * @param window The parent window of the dialog that will pop up
	 */
	public ErrorMessageListAction(ToolContext window)
	{
		this.window = window;
	}

	/**
	 * Execute the ERROR-MESSAGE-LIST command.
	 * @param event The triggering ActionEvent
	 */
	@Override
	public void executeAction(ActionEvent event)
	{
		// Only the exact ERROR-MESSAGE-LIST command opens the dialog; any other command is
		// ignored.
		if (event.getActionCommand().equals("ERROR-MESSAGE-LIST"))
			this.window.getContext().showErrorLog(true);
	}
}
