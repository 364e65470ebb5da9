/*
 * Base for modal dialogs that create or edit a teaching collection. Subclasses supply the content
 * panel, the OK button text and ok. layoutDialog must be called before showing, since it builds
 * the buttons and makes OK the default button. showAndGetCollection blocks in show until the
 * dialog closes, then returns whatever collection the subclass left in the field.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class TeachingCollectionDialog extends EnhancedDialog implements ActionListener {
	public JButton okButton;
	public JButton cancelButton;
	public TeachingCollection collection;
	public CaseModel owner;

	public TeachingCollectionDialog(Frame frame, String title, CaseModel owner) {
		super(frame, title, true /* Modal, use show() */);
		this.owner = owner;
	}

	public TeachingCollectionDialog(Frame frame, TeachingCollection o, CaseModel owner) {
		super(frame, "", true);
		this.owner = owner;
		// initialize runs inside this constructor, before any subclass field initializers have
		// run, so an override must not rely on them.
		initialize(o);
	}

	public abstract String getOkButtonText();

	public abstract JPanel createContentPanel();

	public void initialize(TeachingCollection o) {
	}

	public void layoutDialog(Frame frame) {
		// Set up the main panel
		this.getContentPane().setLayout(new BorderLayout());

		JPanel main = createContentPanel();
		// The button box must be built before setDefaultButton, because building it is what
		// creates okButton.
		Box button = createButtonBox();

		this.getRootPane().setDefaultButton(okButton);

		this.getContentPane().add("Center", main);
		this.getContentPane().add("South", button);
		pack();
		GuiUtilities.centerWindowOnParent(frame, this);
	}

	@Override
	public void cancel() {
		this.dispose();
	}

	public TeachingCollection showAndGetCollection() {
		this.show();
		return collection;
	}

	@Override
	public abstract void ok();

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Any source other than okButton, including the cancel button, is treated as cancel.
		if (evt.getSource() == okButton)
			ok();
		else
			cancel();
	}

	public Box createButtonBox() {

		Box buttonBox = null;
		okButton = new JButton(getOkButtonText());
		okButton.addActionListener(this);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);

		buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonBox.add(Box.createGlue());
		buttonBox.add(okButton);
		buttonBox.add(Box.createGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createGlue());

		return buttonBox;
	}
}
