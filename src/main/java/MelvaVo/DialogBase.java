package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

/**
 * Base of the branded login dialogs: the header and footer of the login branding around the
 * content a subclass sets, a login action and a close action. The login action hands what the user
 * entered to the result handler; the close action hands it null. While the server is contacted,
 * the dialog serves as the progress window (getLockToken).
 */
public abstract class DialogBase implements LoginView
{
	/**
	 * Action property key under which setButtonIcons stores the rollover icon and from which
	 * createButton reads it back.
	 */
	private static final String ROLLOVER_ICON_KEY = "RolloverIcon"; //$NON-NLS-1$

	private final String title;
	private final boolean modal;
	private final LoginBranding branding = LoginBranding.create();
	private final JProgressBar progressBar = new JProgressBar();
	private final JPanel contentPanel = new JPanel(new BorderLayout());
	/**
	 * Null until setResultHandler is called. While it is null, deliver drops both an entered
	 * connection and a cancellation.
	 */
	private Callback resultHandler;

	/**
	 * Null until initialize runs, and show, hide, dismiss, dispose and getLockToken all use it, so
	 * initialize must come first.
	 */
	public JDialog dialog;

	/** Passes what the user entered to the result handler, once it validates. */
	public final Action loginButton = new AbstractAction(Messages.localize("DialogBase.Login.Button.Label")) //$NON-NLS-1$
	{
		public void actionPerformed(final ActionEvent e)
		{
			submit();
		}
	};

	/** Cancels the dialog: the result handler gets null. */
	public final Action closeAction = new AbstractAction(Messages.localize("DialogBase.Close.Button.Label")) //$NON-NLS-1$
	{
		public void actionPerformed(final ActionEvent e)
		{
			close();
		}
	};

	public DialogBase(final String title, final boolean modal)
	{
		this.title = title;
		this.modal = modal;
	}

	/**
	 * Builds the dialog: branding header on top, the content in the middle, the progress bar and
	 * the footer at the bottom. Closing the window runs the close action.
	 */
	public void initialize()
	{
		// Modeless even for a modal view: the caller of showLoginDialog is what waits for the answer,
		// so the event thread stays free for the prompts the window opens over itself (LoginWindow.show
		// asks to set up a server when none is).
		dialog = new JDialog((java.awt.Frame) null, title, false);
		// The window's close box must not just hide the window. It goes through close(), so
		// onClose runs and the result handler receives null.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				close();
			}
		});

		progressBar.setStringPainted(true);
		progressBar.setVisible(false);

		final JPanel south = new JPanel(new BorderLayout());
		south.add(progressBar, BorderLayout.NORTH);
		south.add(new JLabel(branding.getFooter()), BorderLayout.SOUTH);

		final JPanel root = new JPanel(new BorderLayout());
		root.add(new JLabel(branding.getHeader()), BorderLayout.NORTH);
		root.add(contentPanel, BorderLayout.CENTER);
		root.add(south, BorderLayout.SOUTH);
		dialog.setContentPane(root);
	}

	public void setContent(final Component content)
	{
		contentPanel.removeAll();
		contentPanel.add(content, BorderLayout.CENTER);
	}

	public Component getLogo()
	{
		return new JLabel(branding.getLogo());
	}

	/**
	 * A button for the action, labelled with the given text, with the rollover icon that
	 * setButtonIcons stored on the action.
	 */
	public JButton createButton(final Action action, final String label)
	{
		final JButton button = new JButton(action);
		button.setText(label);
		button.setRolloverIcon((Icon) action.getValue(ROLLOVER_ICON_KEY));
		return button;
	}

	public static void setButtonIcons(final Action action, final String normalIcon, final String rolloverIcon)
	{
		action.putValue(Action.SMALL_ICON, IconLoader.getIcon(normalIcon));
		action.putValue(ROLLOVER_ICON_KEY, IconLoader.getIcon(rolloverIcon));
	}

	/** What the user entered. */
	public abstract ConnectionInfo getConnection();

	/** Enables or disables the controls while the server is contacted. */
	public abstract void setLoginEnabled(boolean enabled);

	/** The validation message for what the user entered, empty when it is valid. */
	public abstract String getServerAddress();

	/** The area that shows messages to the user. */
	public abstract Session getEventHandler();

	/**
	 * Shows the validation message, or hands the entered connection to the result handler with
	 * the controls disabled until the progress is hidden again.
	 */
	private void submit()
	{
		final String message = getServerAddress();
		// A null message and an empty message both mean the input is valid.
		if (message != null && message.length() > 0) {
			getEventHandler().setMessage(message);
			return;
		}
		getEventHandler().clearMessage();
		// Both the subclass's controls and the login action stay disabled until hideProgress turns
		// them back on, so a second click cannot submit again meanwhile.
		setLoginEnabled(false);
		loginButton.setEnabled(false);
		deliver(getConnection());
	}

	private void deliver(final ConnectionInfo connectionInfo)
	{
		if (resultHandler != null) {
			resultHandler.handle(connectionInfo);
		}
	}

	/** Runs when the dialog is closed, before the result handler hears of it. */
	public void onClose()
	{
	}

	public void close()
	{
		onClose();
		dismiss();
	}

	/** Hides the dialog and hands null to the result handler. */
	public void dismiss()
	{
		// The window is hidden before null is delivered, so a caller waiting in showLoginDialog
		// resumes after the dialog is gone.
		dialog.setVisible(false);
		deliver(null);
	}

	public void show()
	{
		// Packing and centring happen only when the dialog is not already showing, so a call while
		// it is visible does not move or resize it.
		if (!dialog.isVisible()) {
			dialog.pack();
			dialog.setLocationRelativeTo(null);
		}
		dialog.setVisible(true);
	}

	public void hide()
	{
		dialog.setVisible(false);
	}

	public void dispose()
	{
		dialog.dispose();
	}

	public Component getComponent()
	{
		return dialog;
	}

	public void setResultHandler(final Callback callback)
	{
		resultHandler = callback;
	}

	/**
	 * The dialog itself shows the progress of a login: steps in its progress bar, messages in a
	 * message box; hiding the progress gives the controls back to the user.
	 */
	public ProgressWindow getLockToken()
	{
		return new ProgressWindow()
		{
			public void showProgress(final int max)
			{
				// Each showProgress restarts the count at 0, and each stepProgress adds one. With
				// max 3, three steps fill the bar, and JProgressBar clamps any further steps at 3.
				progressBar.setMaximum(max);
				progressBar.setValue(0);
				progressBar.setString(""); //$NON-NLS-1$
				progressBar.setVisible(true);
				// Re-lays out the dialog so the bar that has just become visible gets its space.
				dialog.validate();
			}

			public void stepProgress(final String message)
			{
				progressBar.setValue(progressBar.getValue() + 1);
				progressBar.setString(message);
			}

			public void dispose()
			{
				// This disposes the whole login dialog, not only the progress display.
				DialogBase.this.dispose();
			}

			public void showMessage(final String messageTitle, final String message)
			{
				MultiMonitorOptionDialog.showMessageDialog(dialog, message, messageTitle, JOptionPane.ERROR_MESSAGE);
			}

			public void hideProgress()
			{
				progressBar.setVisible(false);
				setLoginEnabled(true);
				loginButton.setEnabled(true);
				dialog.validate();
			}

			public Component getComponent()
			{
				return dialog;
			}
		};
	}

	/**
	 * Shows the view and waits for what the user enters: the connection, or null when the dialog
	 * was closed. Must not be called on the event dispatch thread, which shows the view.
	 *
	 * @param loginEnabled whether the view's controls are enabled for this prompt
	 */
	public static ConnectionInfo showLoginDialog(final LoginView view, final boolean loginEnabled)
	{
		// A queue cannot hold null, so a cancelled dialog is carried as an empty array.
		final BlockingQueue<ConnectionInfo[]> result = new ArrayBlockingQueue<ConnectionInfo[]>(1);
		view.setResultHandler(new Callback()
		{
			public void handle(final ConnectionInfo connectionInfo)
			{
				// The queue holds one answer. If an answer is already waiting, offer returns false
				// and a later one is dropped.
				result.offer(connectionInfo == null ? new ConnectionInfo[0] : new ConnectionInfo[] { connectionInfo });
			}
		});
		// The view is shown on the event thread while this thread blocks in take below.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// Only disabling is forced: the view enables its controls once a server is selected.
				if (view instanceof DialogBase && !loginEnabled) {
					((DialogBase) view).setLoginEnabled(loginEnabled);
				}
				view.show();
			}
		});
		try {
			// Blocks until the handler delivers either a connection or a cancellation.
			final ConnectionInfo[] entered = result.take();
			return entered.length == 0 ? null : entered[0];
		}
		catch (final InterruptedException e) {
			// An interrupt counts as a cancel, and the interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
