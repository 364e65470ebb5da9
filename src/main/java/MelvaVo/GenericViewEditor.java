package MelvaVo;

import DataModels.SearchFramework.Match;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableList;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Generic view editor for a fixed set of modalities.
 */
public class GenericViewEditor extends ImageManipulationEditor
{
	/**
	 * Every modality listed here needs a matching branch in buildDatasetType; the constructor
	 * rejects any other modality.
	 */
	private final ImmutableList<NameFormatter> SUPPORTED_MODALITIES = ImmutableList.of(
		NameFormatter.ES,
		NameFormatter.NM,
		NameFormatter.OT,
		NameFormatter.PT,
		NameFormatter.RF,
		NameFormatter.XA
	);

	private final NameFormatter modality;

	/**
	 * Class constructor
	 * @param modality Modality that will be supported
	 * @param criteria Input matching criteria
	 * @param listener Refresh listener
	 */
	public GenericViewEditor(NameFormatter modality, StudyContext criteria, ValueChangeCallback listener)
	{
		super(criteria, listener);
		// The superclass constructor has already run by the time an unsupported modality is
		// rejected, and the exception carries no message.
		if (!SUPPORTED_MODALITIES.contains(modality))
		{
			throw new UnsupportedOperationException();
		}

		this.modality = modality;
	}

	@Override
	public void applyConfiguration(StudyContext criteria)
	{
		// no configuration options to apply
	}

	/**
	 * @return New image display dataset type of the correct modality type
	 */
	@Override
	public DatasetType buildDatasetType(Match match)
	{
		if (modality == NameFormatter.NM)
		{
			return new NMDatasetType(match);
		}
		else if (modality == NameFormatter.XA)
		{
			return new XADatasetType(match);
		}
		else if (modality == NameFormatter.RF)
		{
			return new RFDatasetType(match);
		}
		else if (modality == NameFormatter.PT)
		{
			return new MatchFeature(match);
		}
		else if (modality == NameFormatter.ES)
		{
			return new ESDatasetType(match);
		}
		else if (modality == NameFormatter.OT)
		{
			return new OTDatasetType(match);
		}
		else
		{
			// Reached only if a modality is in SUPPORTED_MODALITIES but has no branch above.
			throw new UnsupportedOperationException("Modality not supported: " + modality);
		}
	}

	/**
	 * Builds the input matching criteria panel
	 * @return Newly created panel
	 */
	@Override
	public JComponent createInputPanel()
	{
		JLabel title = new JLabel("Matching Criteria (Input)");
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		title.setOpaque(false);

		JPanel inputPanel = new JPanel(new GridBagLayout());
		inputPanel.setOpaque(false);

		GridBagBuilder panelBuilder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

		// add the label
		int row = 0;
		// Row 0 holds the title; row is advanced after use, so a row added later goes below it.
		inputPanel.add(title, panelBuilder
				.setLocation(0, row++)
				.setFill(GridBagConstraints.HORIZONTAL, 1, 0)
				.setInsets(10, 10, 10, 0)
				.getConstraints());

		return inputPanel;
	}
}
