/*
 * Lists study step items in two title-sorted sections, checked items under the public-steps label
 * and unchecked items under the private-steps label, inside a scrollable accordion with an
 * optional header. Each StudyContext becomes a SelectableItem recorded in an ItemRegistry and a
 * SelectablePanel placed in the section that matches its checked state. Adding or replacing a
 * single item selects its panel, and clicking a panel selects its item through the shared
 * SelectionModel. Items are found again by the uuid of their StudyContext.
 */
package MelvaVo;

import GuiUtilities.Panel.AccordionPane;
import GuiUtilities.Panel.ScrollableFlowPanel;

import StringUtilities.StringCheck;

import com.syrobex.viewer.layout.protocol.manager.protocollibrary.NonMammographyStepCatalogCategory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class StepCatalogPanel
{
	// Keeps its children sorted by key; children must go through the item methods.
	private static class ItemPanel extends ScrollableFlowPanel
	{





		/**
		 * Removes the key and the child at the same index, which relies on the two lists staying
		 * aligned.
		 */
		public void removeItem(int i)
		{
			keys.remove(i);
			super.remove(i);
		}




		public void removeAllItems()
		{
			keys.clear();
			super.removeAll();
		}




		/**
		 * The new key goes after every existing key that is not greater, so equal titles keep
		 * insertion order; e.g. with keys A, C, adding B stops at C and inserts at index 1.
		 * String.compareTo orders by character code, so uppercase titles sort before lowercase
		 * ones.
		 */
		public Component addItem(Component component, String s)
		{
			int i = 0;
			for (Iterator iterator = keys.iterator(); iterator.hasNext();)
			{
				String key = (String)iterator.next();
				if (key.compareTo(s) > 0)
					break;
				i++;
			}

			keys.add(i, s);
			// super.add goes past the throwing override, keeping keys and children at the same
			// indexes.
			return super.add(component, i);
		}




		public List getItems()
		{
			// Returns a copy, so callers cannot change the stored key order.
			return new ArrayList(keys);
		}




		public Component add(String s, Component component)
		{
			throw new IllegalArgumentException("use addItem");
		}




		public Component add(Component component)
		{
			throw new IllegalArgumentException("use addItem");
		}




		public Component add(Component component, int i)
		{
			throw new IllegalArgumentException("use addItem");
		}




		public void remove(int i)
		{
			throw new IllegalArgumentException("use removeItem");
		}




		public void removeAll()
		{
			throw new IllegalArgumentException("use removeAllItems");
		}

		private final List keys = new ArrayList();




		ItemPanel()
		{
		}
	}





	public StepCatalogPanel(SelectionModel selectionmodel, String title, String header)
	{
		selectionModel = selectionmodel;
		uncheckedPanel = createStepPanel();
		checkedPanel = createStepPanel();
		panel = buildSections(checkedPanel, uncheckedPanel);
		view = wrapInAccordion(panel, title, header);
		items = new ItemRegistry();
		DragUtils.enableDrag(view);
	}




	public JComponent getView()
	{
		return view;
	}




	public SelectableItem getSelected()
	{
		return items.findFirstActive();
	}




	public void addItem(StudyContext input)
	{
		addNode(input, false);
	}




	/**
	 * input must match an existing item by uuid, or findNode returns null and this throws. The
	 * item stays checked if it was already checked or if checked is true. It is re-added so it
	 * re-sorts under its possibly new title, and it is selected again.
	 */
	public void replaceItem(StudyContext input, boolean checked)
	{
		SelectableItem selectableitem = findNode(input);
		boolean stayChecked = selectableitem.isChecked() || checked;
		removeNode(selectableitem);
		addNode(input, stayChecked);
	}




	public void removeItem(StudyContext input)
	{
		removeNode(findNode(input));
	}




	/**
	 * The section follows the item's current checked state, so an item is found in the same
	 * section it was added to only while that state is unchanged.
	 */
	private ItemPanel panelFor(SelectableItem selectableitem)
	{
		return selectableitem.isChecked() ? checkedPanel : uncheckedPanel;
	}




	private void removeNode(SelectableItem selectableitem)
	{
		// The index is found in the item's section before the registry drops it; an item not found
		// there (-1) leaves the panels untouched, but it is still unregistered and unselected.
		int i = indexOfNode(selectableitem);
		items.removeItem(selectableitem);
		// Clears the selection only when it held this exact item.
		if (selectionModel.getSelected() == selectableitem)
			selectionModel.clearSelection();
		if (i != -1)
		{
			panelFor(selectableitem).removeItem(i);
			refreshLayout();
		}
	}




	public SelectableItem findNode(StudyContext input)
	{
		// Linear scan of the registry comparing uuids with equals; the first match wins and null
		// means none.
		Iterator iterator = items.getItems().iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			SelectableItem selectableitem = (SelectableItem)iterator.next();
			if (((StudyContext)selectableitem.getPayload()).getUuid().equals(input.getUuid()))
				return selectableitem;
		} while (true);
		return null;
	}




	private void addNode(StudyContext input, boolean flag)
	{
		// Each single add ends by selecting the new panel, which addItemsFrom does not do.
		createNode(input, flag).select();
		refreshLayout();
	}




	private SelectablePanel createNode(StudyContext input, boolean flag)
	{
		// The item is registered before its panel is built, and the panel is inserted into its
		// section sorted by the input's title.
		SelectableItem selectableitem = newNode(input, flag);
		SelectablePanel selectablepanel = new SelectablePanel(selectableitem);
		selectablepanel.addListener(clickListener(selectablepanel));
		DragUtils.enableDrag(selectablepanel, null);
		panelFor(selectableitem).addItem(selectablepanel, input.getTitle());
		return selectablepanel;
	}




	public void addItemsFrom(Collection unchecked, Collection checked)
	{
		// Clears the registry and both sections, then rebuilds every item with no selection made;
		// the selection model itself is not cleared here.
		items.clearItems();
		checkedPanel.removeAllItems();
		uncheckedPanel.removeAllItems();
		Iterator iterator = unchecked.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			StudyContext input = (StudyContext)iterator.next();
			createNode(input, false);
		} while (true);
		iterator = checked.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			StudyContext input = (StudyContext)iterator.next();
			createNode(input, true);
		} while (true);
		refreshLayout();
	}




	private void refreshLayout()
	{
		panel.revalidate();
		panel.repaint();
	}




	private SelectableItem newNode(StudyContext input, boolean flag)
	{
		// Items created by this panel always pass true as the required argument.
		SelectableItem selectableitem = createRecord(input, flag, true);
		items.addItem(selectableitem);
		return selectableitem;
	}




	public static SelectableItem createRecord(StudyContext input, boolean selected, boolean required)
	{
		boolean isDefault = input.isDefault();
		// The third argument is true only for default inputs that are not active; e.g. a default,
		// inactive input gives true for both the third and fourth arguments, and a non-default
		// input gives false for both.
		return SelectableItem.create(input, selected, isDefault && !input.isActive(), isDefault, required);
	}




	private int indexOfNode(SelectableItem selectableitem)
	{
		Component components[] = panelFor(selectableitem).getComponents();
		// Searches from the last component back and matches the item by identity; the index found
		// is also the key index, since ItemPanel keeps both lists aligned.
		for (int i = components.length - 1; i >= 0; i--)
		{
			Component component = components[i];
			if ((component instanceof SelectablePanel) && ((SelectablePanel)component).getModel() == selectableitem)
				return i;
		}

		return -1;
	}




	private ActionListener clickListener(final SelectablePanel panel)
	{
		return new ActionListener()
		{

			
			public void actionPerformed(ActionEvent actionevent)
			{
				// The model is read from the panel at click time and selected through the shared
				// SelectionModel.
				SelectionModel owner = getOwner(StepCatalogPanel.this);
				SelectableItem model = panel.getModel();
				owner.select(model);
			}
			

			
		}
;
	}




	/**
	 * The first panel is shown under the public-steps label and the second under the private-steps
	 * label; the constructor passes the checked section first.
	 */
	private static JPanel buildSections(JPanel publicPanel, JPanel privatePanel)
	{
		JPanel jPanel = StepLibraryPanel.createFlowPanel();
		jPanel.add(StepLibraryPanel.createLabel(NonMammographyStepCatalogCategory.PUBLIC_STEPS.getLabel()));
		jPanel.add(publicPanel);
		jPanel.add(StepLibraryPanel.createLabel(NonMammographyStepCatalogCategory.PRIVATE_STEPS.getLabel()));
		jPanel.add(privatePanel);
		return jPanel;
	}




	private static JComponent wrapInAccordion(JPanel jpanel, String title, String header)
	{
		JScrollPane jscrollpane = new JScrollPane(jpanel);
		jscrollpane.setVerticalScrollBarPolicy(20);
		jscrollpane.setHorizontalScrollBarPolicy(31);
		jscrollpane.getViewport().setBackground(StepViewFactory.blackColor);
		AccordionPane accordionpane = new AccordionPane();
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(accordionpane, "Center");
		accordionpane.addBar(title, jscrollpane);
		// The header label is added only when header is not blank.
		if (!StringCheck.isStringBlank(header))
		{
			JLabel jlabel = new JLabel(header);
			jlabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			wrapper.add(jlabel, "North");
		}
		return wrapper;
	}




	public static ItemPanel createStepPanel()
	{
		ItemPanel itempanel = new ItemPanel();
		// Left transparent so the background shows through, with a one-pixel top line in the look
		// and feel's primary control colour and 20 pixels of right padding.
		itempanel.setOpaque(false);
		itempanel.setLayout(new FlowLayout(0, 20, 20));
		itempanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, MetalLookAndFeel.getPrimaryControl()), BorderFactory
				.createEmptyBorder(0, 0, 0, 20)));
		return itempanel;
	}




	
	public static SelectionModel getOwner(StepCatalogPanel stepcatalogpanel)
	{
		// Static accessor used by the click listener to reach the shared selection model.
		return stepcatalogpanel.selectionModel;
	}

	private final JComponent view;
	private final ItemRegistry items;
	private final JPanel panel;
	private final SelectionModel selectionModel;
	private final ItemPanel uncheckedPanel;
	private final ItemPanel checkedPanel;
}
