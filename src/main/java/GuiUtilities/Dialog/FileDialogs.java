package GuiUtilities.Dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * This class contains utility methods related to dialogs that prompt the user to select files.
 *
 */
public class FileDialogs {

	/**
	 * Utility method called by file dialogs. The user is asked whether they wish to create the given
	 * file as a new directory; if they confirm, the directory is created, and an error dialog is shown
	 * if that fails.
	 *
	 * @param parent
	 *            the parent of the dialog that will be shown to the user
	 * @param file
	 *            the directory to create
	 * @return true if the directory was created, false otherwise
	 */
	public static boolean createDirectoryWithConfirmation(Component parent, File file) {
		String createFolder = "Create Folder";
		String cancel = "Cancel";
		String[] options = new String[] { createFolder, cancel };

		// Example of the text: "The folder you selected:", then the indented path on its own line,
		// "does not exist." and the question after a blank line.
		StringBuffer message = new StringBuffer("The folder you selected:");
		message.append("\n    ").append(file.getAbsolutePath());
		message.append("\ndoes not exist.");
		message.append("\n\nDo you want to create this folder?");

		String windowTitle = "Create Folder?";
		// Cancel is the initial choice, so pressing Enter at once does not create anything.
		int result = MultiMonitorOptionDialog.showOptionDialog(parent, message.toString(), windowTitle,
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, cancel);

		// With explicit options the result is the chosen index, so "Create Folder" at index 0
		// matches YES_OPTION (0).
		if (result == JOptionPane.YES_OPTION) { // create button was selected
			// mkdirs also creates missing parents; it returns false on failure and when the folder
			// already exists.
			if (!file.mkdirs()) {
				String errorMessage = "Could not create folder " + file.getAbsolutePath();
				String title = "Folder Creation Failed";
				MultiMonitorOptionDialog.showMessageDialog(parent, errorMessage, title,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}

		return false;
	}
}
