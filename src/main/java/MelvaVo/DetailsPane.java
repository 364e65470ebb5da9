/*
 * Shows the details of one selected step item in a titled, fixed-width scrollable panel. The
 * StepListener from createListener routes clear and step events here, and the pane then shows
 * either an empty panel or a grid with an option panel chosen from the NameFormatter group and,
 * for default inputs that are not required, a Required box and chronology options. Changes made in
 * those controls don't alter the item; each builds a new StudyContext and fires a
 * ViewDescriptionOverrideEvent through the shared ExceptionDispatcher.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DetailsPane
{
	private static final int WIDTH = 350;
	private static final String TITLE = "View Details";

	private final JPanel panel;
	private final JScrollPane scrollPane;
	/**
	 * Chosen once in the constructor from the group and reused for every item shown.
	 */
	private final SearchPanelFactory criteriaComponent;
	/**
	 * Set by showItem; the Required box acts on whichever item is held here at the moment it is
	 * clicked.
	 */
	private SelectableItem selectedItem;





	
	public DetailsPane(NameFormatter group)
	{
		criteriaComponent = createPanel(group);
		scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(31);
		panel = ViewEditorPanels.createTitledPanel("View Details");
		panel.setPreferredSize(new Dimension(350, 0));
		panel.add(scrollPane);
	}



	
	public JComponent getComponent()
	{
		return panel;
	}



	
	private void showEmpty()
	{
		setContent(new JPanel());
	}


	
	public StepListener createListener()
	{
		return new StepListener()
		{

			public void onClear()
			{
				clearDetails(DetailsPane.this);
			}

		
			public void onStep(SelectableItem selectableitem)
			{
				showItemFor(DetailsPane.this, selectableitem);
			}


		}
;
	}


	
	private void showItem(SelectableItem selectableitem)
	{
		// The item is remembered before either branch, so it is held even when only the blank
		// panel is shown.
		selectedItem = selectableitem;
		StudyContext input = (StudyContext)selectableitem.getPayload();
		// A default input with the empty dataset type gets a blank panel; every other input gets
		// built content.
		if (input.isDefault() && input.getDatasetType() == EmptyDatasetType.INSTANCE)
			showEmpty();
		else
			setContent(buildContent(input, selectableitem.isRequired()));
	}


	
	/**
	 * The old vertical scroll value is restored after the swap. The maximum is first set to the
	 * new preferred height so the restore is not limited by the old content; e.g. at value 200,
	 * content 800 high gets maximum 800 and returns to 200, while shorter content lets the scroll
	 * model clamp the value.
	 */
	private void setContent(Component component)
	{
		int i = scrollPane.getVerticalScrollBar().getValue();
		scrollPane.setViewportView(component);
		panel.validate();
		component.setSize(component.getPreferredSize());
		scrollPane.getVerticalScrollBar().setMaximum((int)component.getPreferredSize().getHeight());
		scrollPane.getVerticalScrollBar().setValue(i);
	}


	
	/**
	 * Rows are added top to bottom with i as the grid row; the final glue row takes all spare
	 * height so the earlier rows stay at the top.
	 */
	private Component buildContent(StudyContext input, boolean required)
	{
		boolean linked = false;
		ChronologyTag option = null;
		boolean isDefault = input.isDefault();
		if (isDefault)
		{
			linked = input.isLinked();
			option = input.getSource();
		} else
		{
			option = PriorKeys.CURRENT;
		}
		JPanel jpanel = new JPanel(new GridBagLayout())
		{


			public void scrollRectToVisible(Rectangle rectangle) {
				// ignore scroll requests from child components
			}



		}
;
		GridBagBuilder gridbagbuilder = new GridBagBuilder();
		int i = 0;
		jpanel.add(criteriaComponent.createOptionPanel(input), gridbagbuilder.setLocation(0, i++).setAnchor(17).setFill(2, 1.0D, 0.0D).getConstraints());
		// The options list appears only for default inputs that are not required.
		if (isDefault && !required)
		{
			jpanel.add(SearchPanelFactory.createTitledListPanel("View Options", CollectionUtilities.finalList(new JComponent[] {
				createRequiredBox(linked), createOptionsControl(option, selectedItem)
			})), gridbagbuilder.setLocation(0, i++).setAnchor(17).setFill(2, 1.0D, 0.0D).getConstraints());
		}
		jpanel.add(Box.createVerticalGlue(), gridbagbuilder.setLocation(0, i++).setFill(3, 0.0D, 1.0D).getConstraints());
		return jpanel;
	}


	
	/**
	 * The action's selected key starts at flag; the check box keeps that key in step with its
	 * state, so actionPerformed reads the new checked value.
	 */
	private JComponent createRequiredBox(final boolean flag)
	{
		AbstractAction abstractaction = new AbstractAction("Required")
		{

			{
				putValue("SwingSelectedKey", flag);
			}

			public void actionPerformed(ActionEvent actionevent)
			{
				setRequiredFor(DetailsPane.this, ((Boolean)getValue("SwingSelectedKey")).booleanValue());
			}

	
		}
;
		return new JCheckBox(abstractaction);
	}


	
	/**
	 * The item is captured when the content is built and passed along with each tag change.
	 */
	private JComponent createOptionsControl(ChronologyTag option, final SelectableItem item)
	{
		ChronologyListener chronologylistener = new ChronologyListener()
		{

			public void onTagChanged(ChronologyTag option)
			{
				setOptionFor(DetailsPane.this, item, option);
			}


		}
;
		return (new ChronologyOptionsPanel(option, chronologylistener)).getComponent();
	}


	
	/**
	 * The item is never changed here. A ViewDescriptionOverrideEvent carrying the rebuilt input is fired for the
	 * current item instead.
	 */
	private void setRequired(boolean flag)
	{
		StudyContext input = OverrideViewDescription.withMirrored((StudyContext)selectedItem.getPayload(), flag);
		ExceptionDispatcher.getInstance().fireEvent(new ViewDescriptionOverrideEvent(selectedItem, input));
	}


	
	private void setOption(SelectableItem selectableitem, ChronologyTag option)
	{
		// Rebuilds the item's input with the chosen data source and fires an override event; the
		// item itself is not changed here.
		StudyContext input = OverrideViewDescription.withDataSource((StudyContext)selectableitem.getPayload(), option);
		ExceptionDispatcher.getInstance().fireEvent(new ViewDescriptionOverrideEvent(selectableitem, input));
	}


	
	/**
	 * Picks the panel by identity with the group constants; MG and any unmatched value, including
	 * null, both get a plain SearchPanelFactory.
	 */
	private SearchPanelFactory createPanel(NameFormatter group)
	{
		if (NameFormatter.XRAY == group)
			return new MatchingCriteriaPanel();
		if (NameFormatter.CT == group)
			return new ImageManipulationSummary();
		if (NameFormatter.MR == group)
			return new ManipulationSummaryPanels();
		if (NameFormatter.US == group)
			return new UltrasoundTypeCriteria();
		if (NameFormatter.MG == group)
			return new SearchPanelFactory();
		else
			return new SearchPanelFactory();
	}




	/**
	 * These static entry points let the anonymous listeners above reach the private methods.
	 */
	public static void clearDetails(DetailsPane detailspane)
	{
		detailspane.showEmpty();
	}




	public static void showItemFor(DetailsPane detailspane, SelectableItem selectableitem)
	{
		detailspane.showItem(selectableitem);
	}




	public static void setRequiredFor(DetailsPane detailspane, boolean flag)
	{
		detailspane.setRequired(flag);
	}




	public static void setOptionFor(DetailsPane detailspane, SelectableItem selectableitem, ChronologyTag option)
	{
		detailspane.setOption(selectableitem, option);
	}


}
