package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The path of the application that opens one kind of exported file, in a titled panel with a
 * field to edit it and a button to browse for it.
 */
public class ExportApplicationPanel {

	public static final String MOVIE_EXPORT = "Movie Export Application";

	private final JPanel panel = new JPanel(new GridBagLayout());
	/**
	 * Thirty columns set the field's preferred width.
	 */
	private final JTextField pathField = new JTextField(30);

	public ExportApplicationPanel(String title, String applicationPath) {
		this.pathField.setText(applicationPath);
		JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser starts at the current path; a cancelled chooser changes nothing.
				JFileChooser chooser = new JFileChooser(getApplicationPath());
				if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
					pathField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		this.panel.setBorder(BorderFactory.createTitledBorder(title));
		GridBagBuilder builder = new GridBagBuilder();
		// The field takes all spare width (weight 1.0). The button keeps its preferred size
		// (weight 0).
		this.panel.add(this.pathField, builder.setLocation(0, 0).setInsets(2, 2, 2, 2).setFill(GridBagConstraints.HORIZONTAL, 1.0d, 0.0d)
			.getConstraints());
		this.panel.add(browseButton, builder.setLocation(1, 0).setFill(GridBagConstraints.NONE, 0.0d, 0.0d).getConstraints());
	}

	public Component getComponent() {
		return this.panel;
	}

	public String getApplicationPath() {
		// The path is returned as typed, without any check that the file exists.
		return this.pathField.getText();
	}

	public void setApplicationPath(String applicationPath) {
		this.pathField.setText(applicationPath);
	}
}
