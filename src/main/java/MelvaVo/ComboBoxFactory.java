package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * The protocol preview's tool bar: the protocol combo, the apply button and one combo per prior
 * of the current timeline. A choice made by the user goes to the preview's callbacks.
 */
public class ComboBoxFactory
{
	private final ProtocolPreviewCallbacks context;
	private final OrderStatusProvider colorPolicy;
	private final JPanel panel;
	private final JPanel priorPanel;
	private final JComboBox protocolCombo;
	private final JButton applyButton;
	/**
	 * Holds the prior combos that are now in priorPanel, so setEnabled reaches them too; it is
	 * cleared together with that panel.
	 */
	private final List priorCombos = new ArrayList();
	// Set while the combos are filled from code, so their selection events are not the user's.
	private boolean updating;

	public ComboBoxFactory(final ProtocolPreviewCallbacks context, final Action applyAction, final OrderStatusProvider colorPolicy, final ScaleFactor scaleFactor)
	{
		this.context = context;
		this.colorPolicy = colorPolicy;
		protocolCombo = new JComboBox();
		protocolCombo.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(value == null ? "" : ((ProtocolSearchRequest) value).getTitle());
				return this;
			}
		});
		protocolCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(!updating && protocolCombo.getSelectedItem() != null)
				{
					ComboBoxFactory.this.context.notifyImageChanged((ProtocolSearchRequest) protocolCombo.getSelectedItem());
				}
			}
		});
		applyButton = new JButton(applyAction);
		// The prior combos are spaced scale(6) apart like the outer components; the inner panel
		// has no vertical gap, since the outer panel already adds scale(2).
		priorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, scaleFactor.scale(6), 0));
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, scaleFactor.scale(6), scaleFactor.scale(2)));
		panel.add(protocolCombo);
		panel.add(applyButton);
		panel.add(priorPanel);
	}

	public JComponent getPanel()
	{
		return panel;
	}

	public void clear()
	{
		// Removing the items changes the selection and fires action events; the flag keeps those
		// events from reaching the callbacks.
		updating = true;
		protocolCombo.removeAllItems();
		updating = false;
		clearPriors();
	}

	public void setItems(final List items, final Object selected)
	{
		updating = true;
		protocolCombo.removeAllItems();
		for(Iterator iter = items.iterator(); iter.hasNext(); )
		{
			protocolCombo.addItem(iter.next());
		}
		// JComboBox ignores a selected item that is not among the items (it is not editable), so
		// the first added item stays selected.
		protocolCombo.setSelectedItem(selected);
		updating = false;
	}

	public Object getSelectedItem()
	{
		return protocolCombo.getSelectedItem();
	}

	public void setEnabled(final boolean enabled)
	{
		protocolCombo.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		for(Iterator iter = priorCombos.iterator(); iter.hasNext(); )
		{
			((JComboBox) iter.next()).setEnabled(enabled);
		}
	}

	/**
	 * One combo per prior of the original timeline, offering the candidate priors (and no prior);
	 * the study the applied timeline holds for it is selected. A protocol without prior support
	 * or the default protocol offers no prior choice.
	 */
	public void update(final boolean supported, final boolean useDefault, final StudyMatchResult applied, final StudyMatchResult original, final List priors)
	{
		// The old prior combos are dropped on every call, so each call rebuilds them from the
		// original timeline's priors.
		clearPriors();
		if(supported && !useDefault)
		{
			for(Iterator tags = original.getPriors().iterator(); tags.hasNext(); )
			{
				priorPanel.add(createPriorCombo((ChronologyTag) tags.next(), applied, original, priors));
			}
		}
		// The combos may be added to a panel that is already showing, so it must lay out and paint
		// again.
		panel.revalidate();
		panel.repaint();
	}

	private JComboBox createPriorCombo(final ChronologyTag tag, final StudyMatchResult applied, final StudyMatchResult original, final List priors)
	{
		final JComboBox combo = new JComboBox();
		final SessionStudy matched = original.getStudyFor(tag);
		// The no-prior entry is always first. The third argument is true only for the entry of the
		// study the original timeline matched, which is this entry when it matched none.
		combo.addItem(new PriorItem(tag, null, matched == null));
		for(Iterator iter = priors.iterator(); iter.hasNext(); )
		{
			final SessionStudy prior = (SessionStudy) iter.next();
			combo.addItem(new PriorItem(tag, prior, prior.equals(matched)));
		}
		// The selected item is a new object; JComboBox selects the added item equal to it, so this
		// depends on PriorItem equality, not identity.
		combo.setSelectedItem(new PriorItem(tag, applied.getStudyFor(tag), false));
		combo.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				final PriorItem item = (PriorItem) value;
				setText(item == null ? "" : item.getName());
				// Selected rows keep the list's selection colours. Other rows take their prior's
				// order status colour, and the no-prior row keeps the default colour.
				if(item != null && item.getPrior() != null && !isSelected)
				{
					setForeground(colorPolicy.getColor(new SimpleOrderId(item.getPrior())));
				}
				return this;
			}
		});
		// The listener is added after the items and the selection, so filling the combo sends
		// nothing to the callbacks even though updating is not set here.
		combo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				final PriorItem item = (PriorItem) combo.getSelectedItem();
				if(!updating && item != null)
				{
					context.notifySeriesChanged(item.getCurrent(), item.getPrior());
				}
			}
		});
		priorCombos.add(combo);
		return combo;
	}

	private void clearPriors()
	{
		priorCombos.clear();
		priorPanel.removeAll();
	}

	/**
	 * A combo over the given model, painted by the renderer at the scale factor; the callback sees
	 * each new combo once it is built.
	 */
	public static JComboBox createComboBox(final ActionListener actionListener, final ComboBoxCallback callback, final ComboBoxModel model,
			final ListCellRenderer renderer, final ScaleFactor scaleFactor)
	{
		final JComboBox combo = new JComboBox(model);
		combo.setRenderer(renderer);
		ResolutionManager.setFontAndIconSize(combo, scaleFactor);
		combo.addActionListener(actionListener);
		// The callback receives the combo with its renderer, sizes and listener already in place.
		callback.accept(combo);
		return combo;
	}

	/** Gives a cell the list's colours for its selection state. */
	public static void applySelectionColors(final JComponent cell, final JList list, final boolean isSelected)
	{
		cell.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		cell.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
	}
}
