/*
 * A titled info panel for the key image composer. It shows patient name, patient ID and series
 * number as labels and the series description as an editable field. setActive enables the captions
 * and field and fills the values from the owner's selected series header and KeyImageController,
 * or blanks them when inactive or when the series is empty. getSeriesDescription returns whatever
 * text the field holds.
 */
package MelvaVo;

import GuiUtilities.Layouts.ParagraphLayout;
import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.ConstrainedTextField;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class KeyImageSeriesPanel extends JPanel {

	private static final int MAX_TEXT_LENGTH = 64;
	// View items

	private final JLabel patientNameLabel;
	private final JLabel patientNameValue;
	private final JLabel patientIdLabel;
	private final JLabel patientIdValue;
	private final JLabel seriesNumberLabel;
	private final JLabel seriesNumberValue;
	private final JLabel seriesDescriptionLabel;
	private final JTextField seriesDescriptionField;

	private final KeyImageComposer owner;

	public KeyImageSeriesPanel(KeyImageComposer owner) {
		super(new ParagraphLayout(5, 5, 10, 5, 10, 5));
		this.owner = owner;

		// Caption labels use the theme's disable font colour and value labels its enable colour.
		// Each colour is looked up from the theme on every getColor call, not stored.
		LabelColorSource active = new LabelColorSource() {

			@Override
			public Color getColor() {
				return SyrobexTheme.getInfoEnableFontColor();
			}
		};
		LabelColorSource inactive = new LabelColorSource() {

			@Override
			public Color getColor() {
				return SyrobexTheme.getInfoDisableFontColor();
			}
		};

		patientNameLabel = createLabel("Patient Name :", inactive);
		patientNameValue = createLabel("", active);
		patientIdLabel = createLabel("Patient Id :", inactive);
		patientIdValue = createLabel("", active);
		seriesNumberLabel = createLabel("Series Number :", inactive);
		seriesNumberValue = createLabel("", active);
		seriesDescriptionLabel = createLabel("Series Description :", inactive);
		// The field starts with placeholder text, is given a pattern matching control characters
		// and backslashes, and is capped at MAX_TEXT_LENGTH, 64 characters.
		seriesDescriptionField = new ConstrainedTextField("Default text", "[\\p{Cntrl}\\\\]",
				MAX_TEXT_LENGTH);

		add(patientNameLabel);
		add(patientNameValue);

		add(patientIdLabel);
		add(patientIdValue);

		add(seriesNumberLabel);
		add(seriesNumberValue);

		// NEW_PARAGRAPH puts the description on a row of its own, and STRETCH_H lets the field
		// widen horizontally.
		add(seriesDescriptionLabel, ParagraphLayout.NEW_PARAGRAPH);
		add(seriesDescriptionField, ParagraphLayout.STRETCH_H);

		// Starts with blank values. setActive reads the owner's selected film box, so the owner
		// must already have one here.
		setActive(false);
	}

	/**
	 * JPanel's constructor calls updateUI before any field of this class is assigned, so this
	 * override uses only static theme values. It rebuilds the border on each call: a 3-pixel empty
	 * margin around an etched, titled border.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		TitledBorder titledBorder = new TitledBorder(new EtchedBorder(SyrobexTheme.getGroupBorderHighlightColor(),
				SyrobexTheme.getGroupBorderShadowColor()), " Key Image Series ");
		titledBorder.setTitleColor(SyrobexTheme.getGroupBorderFontColorColor());
		EmptyBorder emptyBorder = new EmptyBorder(3, 3, 3, 3);
		setBorder(new CompoundBorder(emptyBorder, titledBorder));
	}

	private JLabel createLabel(String name, LabelColorSource source) {
		return new ColorSourceLabel(this, name, source);
	}

	/**
	 * Value labels are never enabled or disabled; only their text changes. The description field
	 * is cleared too, so text typed before deactivation is lost.
	 */
	public void setActive(boolean isActive) {
		patientNameLabel.setEnabled(isActive);
		patientIdLabel.setEnabled(isActive);
		seriesDescriptionField.setEnabled(isActive);
		seriesDescriptionLabel.setEnabled(isActive);
		seriesNumberLabel.setEnabled(isActive);
		ImageSeries is = owner.getSelectedFilmBox().getSeries();
		if (isActive && !is.isEmpty()) {
			SeriesHeader header = is.getSeriesHeader();
			KeyImageController controller = (KeyImageController) owner.getModel();
			patientNameValue.setText(header.getPatientName());
			patientIdValue.setText(header.getPatientId());
			seriesNumberValue.setText(controller.getSeriesNumber());
			seriesDescriptionField.setText(controller.getSeriesDescription());
		} else {
			patientNameValue.setText("");
			patientIdValue.setText("");
			seriesNumberValue.setText("");
			seriesDescriptionField.setText("");
		}
	}

	public String getSeriesDescription() {
		return seriesDescriptionField.getText();
	}

}
