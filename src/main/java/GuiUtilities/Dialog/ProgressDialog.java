/*
 * Shows a frameless window with an image and a progress bar, and disables its owner window while
 * it is up. The constructor builds the layout, centers the window on the owner and registers
 * listeners that re-enable the owner when the window is closed or hidden. Subclasses supply
 * cancel(); the Cancel button calls it and then disposes the window. Because the constructor calls
 * createProgressBar, an override runs before the subclass's own constructor body and field
 * initializers.
 */
package GuiUtilities.Dialog;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A frameless dialog that blocks all interaction with the owner window until disposed.
 *
 *
 */
public abstract class ProgressDialog extends JWindow implements ActionListener {

	/**
	 * Set in the constructor; dispose uses it to stop the indeterminate animation.
	 */
	private JProgressBar mProgressBar;

	private JButton mCancelButton;

	/**
	 * Basic ctor
	 * @param owner
	 * @param image
	 * @param message
	 */
	public ProgressDialog(Window owner, ImageIcon image, String message) {
		this(owner, image, message, true);
	}

	private ProgressDialog(Window owner, ImageIcon image, String message, boolean cancellable) {
		super(owner);

		if (owner != null) {
			// The owner stays disabled until this window is closed or hidden; the two listeners
			// added below re-enable it.
			owner.setEnabled(false); //Prevents user interaction with origin window quite nicely
		}

		setBackground(Color.ORANGE);

		JPanel content = new JPanel(new BorderLayout());
		content.setBackground(Color.ORANGE);
		content.setBorder(new LineBorder(Color.BLACK, 5, true));

		JLabel iconLabel = new JLabel(image);
		content.add(BorderLayout.CENTER, iconLabel);

		JPanel progressPanel = new JPanel(new BorderLayout());

		mProgressBar = createProgressBar(message);
		progressPanel.add(BorderLayout.NORTH, mProgressBar);

		if (cancellable) {
			progressPanel.add(BorderLayout.SOUTH, createCancelButton());
		}

		content.add(BorderLayout.SOUTH, progressPanel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, content);
		// pack sizes the window from getPreferredSize, which is fixed at 300x125 unless a subclass
		// overrides it.
		pack();

		// not using the multi-montior-aware method since we can center it on the parent
		if (owner != null) {
			GuiUtilities.centerWindowOnParent(owner, this);
		}

		// Re-enable the owner once this window is closed or hidden
		addWindowListener(new WindowAdapter() {

			public void windowClosed(WindowEvent evt) {
				// windowClosed only fires after dispose, so this covers the disposed case.
				getOwner().setEnabled(true);
			}
		});
		addComponentListener(new ComponentAdapter() {

			public void componentHidden(ComponentEvent e) {
				// This covers hiding without dispose, for example hide() or setVisible(false).
				getOwner().setEnabled(true);
			}
		});
	}

	public JProgressBar createProgressBar(String message) {
		JProgressBar progress = new JProgressBar();
		progress.setEnabled(true);
		progress.setStringPainted(true);
		// Indeterminate, because this base bar is never given progress values.
		progress.setIndeterminate(true);
		progress.setBorderPainted(true);
		progress.setString(message);

		return progress;
	}

	private Component createCancelButton() {
		mCancelButton = new JButton("Cancel");
		mCancelButton.addActionListener(this);

		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.setBorder(new EmptyBorder(8, 8, 8, 8));

		buttonBox.add(Box.createGlue());
		buttonBox.add(mCancelButton);
		buttonBox.add(Box.createGlue());

		return buttonBox;
	}

	public void dispose() {
		// Stops the animation before the window's resources are released.
		mProgressBar.setIndeterminate(false);

		// hiding only set the visibility to false without disposing
		super.dispose();
	}

	public Dimension getPreferredSize() {
		// Fixed size that is used no matter what the content asks for; subclasses may override it.
		return new Dimension(300, 125);
	}

	public abstract void cancel();

	/**
	 * Passes false, so no Cancel button is built and this empty cancel is never called from a
	 * button.
	 */
	public static ProgressDialog createUncancellableProgressDialog(Window owner, ImageIcon image, String message) {
		return new ProgressDialog(owner, image, message, false) {

			public void cancel() {
				//NULL OP
			}
		};
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reacts only to its own Cancel button; cancel runs before dispose, so the subclass can
		// stop its work while the window still exists.
		if (e.getSource() == mCancelButton) {
			cancel();
			dispose();
		}
	}
}
