/*
 * Shows a combo box of RosterPresence entries at the top left of a panel. A filler panel takes up
 * the rest of the horizontal space. The combo's renderer wraps the default one. Rows in the open
 * list show each presence's label and icon. The closed box, rendered with index -1, shows the
 * fixed nullLabel text with the icon of the current selection.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class RosterPresenceComboPanel extends JPanel implements EnableListener
{
	private final ComboBoxBase combo;
	private final String nullLabel;
	private static final int MIN_WIDTH = 100;

	public RosterPresenceComboPanel(String nullLabel,
			DefaultComboBoxModel comboModel) {
		this.nullLabel = nullLabel;
		this.combo = new ComboBoxBase(comboModel) {
			private final String nullLabel;

			{
				setRenderer(wrapRenderer((super.getRenderer())));
				this.nullLabel = RosterPresenceComboPanel.this.nullLabel;
			}

			public RosterPresence getSelectedPresence() {
				return (RosterPresence) getSelectedItem();
			}

			private ListCellRenderer wrapRenderer(final ListCellRenderer renderer) {
				return new ListCellRenderer() {
					public final ListCellRenderer delegate;

					{
						this.delegate = renderer;
					}

					public Component getListCellRendererComponent(JList list,
							Object value, int index, boolean isSelected,
							boolean cellHasFocus) {
						// The wrapped renderer must return a JLabel, and each list value must be a
						// RosterPresence, or the casts fail.
						JLabel label = (JLabel) (delegate
								.getListCellRendererComponent(list, value,
										index, isSelected, cellHasFocus));
						label.setText(textFor(index, value));
						label.setIcon(iconFor(index, value));
						Insets margins = label.getInsets();
						// The delegate's top, left and bottom insets are kept, and the right
						// margin is set to 10 px.
						label.setBorder(new EmptyBorder(margins.top,
								margins.left, margins.bottom, 10));
						return label;
					}
				};
			}

			private Icon iconFor(int index, Object value) {
				RosterPresence selected = getSelectedPresence();
				RosterPresence presence = (RosterPresence) value;
				// Index -1 means the closed box, so the icon comes from the selected item rather
				// than from the value being rendered.
				return (index == -1 ? selected : presence)
						.getIcon();
			}

			private String textFor(int index, Object value) {
				RosterPresence presence = (RosterPresence) value;
				return index == -1 ? nullLabel : presence.getLabel();
			}
		};
		// init must run after combo is assigned, because normalizeWidth reads the combo's
		// preferred size.
		init();
	}

	public void setControlsEnabled(boolean enabled) {
		combo.setEnabled(enabled);
	}

	private void init() {
		normalizeWidth();
		setLayout(new GridBagLayout());

		GridBagBuilder builder = new GridBagBuilder().setAnchor(
				GridBagConstraints.NORTHWEST);
		add(combo, builder.getConstraints());
		add(new JPanel(), builder.setFill(GridBagConstraints.HORIZONTAL, 1d, 0d)
				.getConstraints());
	}

	private void normalizeWidth() {
		Double height = combo.getPreferredSize().getHeight();
		Double width = combo.getPreferredSize().getWidth();
		// A preferred width below MIN_WIDTH is raised to it, and the height is kept. Example:
		// 80x22 becomes 100x22, while 140x22 stays unchanged.
		width = width.doubleValue() > MIN_WIDTH ? width : MIN_WIDTH;
		combo.setPreferredSize(new Dimension(width.intValue(), height
				.intValue()));
	}
}
