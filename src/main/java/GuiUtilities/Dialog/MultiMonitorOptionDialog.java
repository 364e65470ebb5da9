package GuiUtilities.Dialog;

import GuiUtilities.Util.AlwaysOnTop;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Utility class that shows Option Panes and their associated dialog windows. The dialog windows in this class,
 * unlike the dialog windows created by methods in {@link javax.swing.JOptionPane}, will be always on top.
 * This is accomplished by using the frame returned by {@link GuiUtilities.Util.AlwaysOnTop} as the owner
 * of the dialog when there is one; the <code>parentComponent</code> is then only used for orientation and
 * centering.
 * <p>
 *
 *
 */
public class MultiMonitorOptionDialog {

	/**
	 * Brings up a question dialog where the number of choices is determined by the <code>optionType</code>
	 * parameter.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an int designating the options available on the dialog
	 * @return an int designating the option selected by the user
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog
	 *
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType)
			throws HeadlessException {
		return showConfirmDialog(parentComponent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the <code>optionType</code>
	 * parameter.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an int designating the options available on the dialog: YES_NO_OPTION, or
	 *            YES_NO_CANCEL_OPTION
	 * @param messageType
	 *            an int designating the message type (ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE)
	 * @return an int designating the option selected by the user
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog
	 *
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title,
			int optionType, int messageType) throws HeadlessException {

		return showConfirmDialog(parentComponent, message, title, optionType, messageType, null);
	}

	/**
	 * Brings up a dialog where the number of choices is determined by the <code>optionType</code>
	 * parameter, with the given icon.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an integer designating the options available on the dialog: YES_NO_OPTION, or
	 *            YES_NO_CANCEL_OPTION
	 * @param messageType
	 *            an integer designating the kind of message this is, primarily used to determine the icon
	 *            from the pluggable Look and Feel: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon
	 *            the icon to display in the dialog
	 * @return an int designating the option selected by the user
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog
	 *
	 */
	public static int showConfirmDialog(Component parentComponent, Object message, String title,
			int optionType, int messageType, Icon icon) throws HeadlessException {

		return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, null, null);
	}

	/**
	 * Brings up a dialog that displays a message using a default icon determined by the
	 * <code>messageType</code> parameter.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param messageType
	 *            the type of message to be displayed: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog(Component, Object, String, int, Icon)
	 *
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title,
			int messageType) throws HeadlessException {

		showMessageDialog(parentComponent, message, title, messageType, null);
	}

	/**
	 * Brings up a dialog that displays a message with the given icon.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param messageType
	 *            the type of message to be displayed: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon
	 *            the icon to display in the dialog
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showConfirmDialog
	 *
	 */
	public static void showMessageDialog(Component parentComponent, Object message, String title,
			int messageType, Icon icon) throws HeadlessException {

		showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon,
				null, null);
	}

	/**
	 * Brings up a dialog with a specified icon, where the initial choice is determined by the
	 * <code>initialValue</code> parameter and the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or <code>YES_NO_CANCEL_OPTION</code> and
	 * the <code>options</code> parameter is <code>null</code>, then the options are supplied by the
	 * look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default icon from the look and
	 * feel.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an integer designating the options available on the dialog: DEFAULT_OPTION,
	 *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION.
	 * @param messageType
	 *            an integer designating the kind of message this is; primarily used to determine the icon
	 *            from the pluggable Look and Feel: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon
	 *            the icon to display in the dialog
	 * @param options
	 *            an array of objects indicating the possible choices the user can make; if the objects are
	 *            components, they are rendered properly; non-<code>String</code> objects are rendered using
	 *            their <code>toString</code> methods.
	 *            <p>
	 *            If this parameter is <code>null</code>, then the options are determined by the Look and
	 *            Feel.
	 * @param initialValue
	 *            the object that represents the default selection for the dialog
	 * @return an integer indicating the option selected by the user
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog
	 * @see #showConfirmDialog
	 *
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title,
			int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {

		return showOptionDialog(parentComponent, message, title, optionType, messageType, icon, options,
				initialValue, false);
	}

	/**
	 * Brings up a dialog with a specified icon, where the initial choice is determined by the
	 * <code>initialValue</code> parameter and the number of choices is determined by the
	 * <code>optionType</code> parameter.
	 * <p>
	 * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or <code>YES_NO_CANCEL_OPTION</code> and
	 * the <code>options</code> parameter is <code>null</code>, then the options are supplied by the
	 * look and feel.
	 * <p>
	 * The <code>messageType</code> parameter is primarily used to supply a default icon from the look and
	 * feel.
	 *
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an integer designating the options available on the dialog: DEFAULT_OPTION,
	 *            YES_NO_OPTION, YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION.
	 * @param messageType
	 *            an integer designating the kind of message this is; primarily used to determine the icon
	 *            from the pluggable Look and Feel: ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *            QUESTION_MESSAGE, or PLAIN_MESSAGE
	 * @param icon
	 *            the icon to display in the dialog
	 * @param options
	 *            an array of objects indicating the possible choices the user can make; if the objects are
	 *            components, they are rendered properly; non-<code>String</code> objects are rendered using
	 *            their <code>toString</code> methods.
	 *            <p>
	 *            If this parameter is <code>null</code>, then the options are determined by the Look and
	 *            Feel.
	 * @param initialValue
	 *            the object that represents the default selection for the dialog
	 * @param disableClose
	 *            whether or the dialog should respond to a attempt to close the window by forcing the use
	 *            of a button option
	 * @return an integer indicating the option selected by the user
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless returns true
	 * @see #showMessageDialog
	 * @see #showConfirmDialog
	 *
	 */
	public static int showOptionDialog(Component parentComponent, Object message, String title,
			int optionType, int messageType, Icon icon, Object[] options, Object initialValue,
			boolean disableClose) throws HeadlessException {

		// The always-on-top frame owns the dialog when there is one, so the dialog stays on top;
		// otherwise the parent is the owner.
		Component centeredFrame = AlwaysOnTop.getAlwaysOnTopFrame();
		if (centeredFrame == null) {
			centeredFrame = parentComponent;
		}

		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
		// Set again after construction so selectInitialValue below has a value to focus.
		pane.setInitialValue(initialValue);

		// The parent is only used for orientation and centering when a separate always-on-top
		// frame owns the dialog.
		if (parentComponent != null) {
			pane.setComponentOrientation(parentComponent.getComponentOrientation());
		}

		// Centering by createDialog uses the owner; it is redone on the parent below when a parent
		// is given.
		JDialog dialog = pane.createDialog(centeredFrame, title);

		if (disableClose) {
			// With DO_NOTHING_ON_CLOSE the window's close button does nothing, so the user must
			// pick a button.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}

		// Must come after createDialog so focus goes to the initial option when the dialog opens.
		pane.selectInitialValue();
		if (parentComponent != null) {
			GuiUtilities.centerWindowOnParent(parentComponent, dialog);
		}

		DebugManager.getDefault().printTrace("Dialog displayed: " + message);

		// A JOptionPane dialog is modal, so this blocks until the user answers; dispose then frees
		// the native window.
		dialog.setVisible(true);
		dialog.dispose();

		Object selectedValue = pane.getValue();

		// Null means the window was closed without a choice.
		if (selectedValue == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		// Without custom options the pane holds one of the JOptionPane Integer constants, returned
		// as is.
		if (options == null) {
			if (selectedValue instanceof Integer) {
				return ((Integer) selectedValue).intValue();
			}

			return JOptionPane.CLOSED_OPTION;
		}
		// With custom options the result is the index of the chosen option, e.g. index 1 for the
		// second of two buttons; no match counts as closed.
		for (int counter = 0, numOptions = options.length; counter < numOptions; counter++) {
			// Assumes no null entries in options; a null entry throws here.
			if (options[counter].equals(selectedValue)) {
				return counter;
			}
		}

		return JOptionPane.CLOSED_OPTION;
	}

}
