package MelvaVo;

import javax.swing.plaf.metal.MetalLookAndFeel;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.VerticalLabelUI;

import com.google.common.base.Supplier;
import com.syrobex.lib.guiutilities.RollOverUtilities;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

/**
 * A panel that displays a collapsible header bar at the side of the panel.
 * <br>
 * The header bar displays a label with a caption. Clicking on the bar will also bring up a menu. There's also
 * a drop-down arrow image that is displayed if there's an associated menu on this bar.
 * <br>
 * Theres also an optional toggle button that allows the associated panel to be collapsed.
 * This toggle button is displayed at the top of the panel.
 */
public class CollapsibleHeaderPanel extends JPanel
{
	private static final String DROPDOWN_ICON_FILE = "header_dropdown.png";
	private static final String COLLAPSE_ICON_FILE = "header_collapse_sideways.png";
	private static final String EXPAND_ICON_FILE = "header_expand_sideways.png";

	/**
	 * Null when no listener was given; every use checks for null.
	 */
	private JToggleButton expandCollapseButton;
	private final String itemName;
	private final String headerText;
	private final Supplier settingsMenuSupplier;
	private JLabel headerLabel;


	/**
	 * @param headerText the text to be displayed on the header bar
	 * @param itemName the name of the panel to be used for the tooltip like "Image panel" or "Report panel".
	 * @param expanded the initial selection state of the toggle button.
	 * @param listener to be notified when the panel is being toggled. If null, then the toggle button isn't displayed.
	 * @param settingsMenuSupplier supplies the context menu for the header bar
	 */
	public CollapsibleHeaderPanel(String headerText, String itemName, boolean expanded, BooleanChangeListener listener, final Supplier settingsMenuSupplier)
	{
		this.headerText = headerText;
		this.itemName = itemName;
		this.settingsMenuSupplier = settingsMenuSupplier;
		// Vertical stack: the toggle button at the top, glue, then the header label pushed to the
		// bottom.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The button must exist before rebuildLayout, which adds it.
		expandCollapseButton = createToggleButton(expanded, listener);
		// The first build uses scale one; the resolution manager rebuilds with the actual scale
		// later.
		rebuildLayout(ScaleFactor.ONE);
		registerResolutionManager();
	}

	/**
	 * Displays a thin, black border to distinguish the panel from the rest of the layout
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		// Set after super.updateUI so installing the look and feel does not replace this border.
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createEmptyBorder(5, 3, 5, 3)));
	}

	/**
	 * Sets the selection state of the toggle button, if there is one.
	 */
	public void setExpanded(boolean expanded)
	{
		if (expandCollapseButton == null) {
			return;
		}
		expandCollapseButton.setSelected(expanded);
	}

	private void rebuildLayout(ScaleFactor scaleFactor)
	{
		// Rebuilt from scratch on each scale change; the header label is recreated so its font and
		// icon use the new scale factor.
		removeAll();
		if (expandCollapseButton != null) {
			add(expandCollapseButton);
		}
		add(Box.createVerticalGlue());
		headerLabel = createHeaderLabel(headerText, settingsMenuSupplier, scaleFactor);
		add(headerLabel);

		//Need to set the minimum size since the CollapseHeaderPanel may be resized to zero when the collapse
		//button is clicked.
		setMinimumSize(new Dimension(getPreferredSize().width, 0));

		revalidate();
		repaint();
	}

	private void registerResolutionManager()
	{
		ResolutionManager.manage(this, new ResolutionManagerComponentUpdater() {
			@Override
			public void updateComponent(JComponent component, ScaleFactor scaleFactor)
			{
				// Rebuilds the whole layout rather than only rescaling fonts.
				applyScale(CollapsibleHeaderPanel.this, scaleFactor);
			}

			@Override
			public Object getUpdaterId()
			{
				// The class itself is the updater ID, so every panel of this type shares it.
				return CollapsibleHeaderPanel.class;
			}
		});
	}

	private void applyScaleFactor(ScaleFactor scaleFactor)
	{
		if (expandCollapseButton != null) {
			ResolutionManager.setFontAndIconSize(expandCollapseButton, scaleFactor);
		}
		rebuildLayout(scaleFactor);
	}

	private JToggleButton createToggleButton(boolean expanded, BooleanChangeListener listener)
	{
		// No listener means no toggle button; the null is kept in the field.
		if (listener == null) {
			return null;
		}
		JToggleButton button = new JToggleButton() {
			@Override
			public void updateUI()
			{
				super.updateUI();
				// Re-applied on every UI update so a look-and-feel change does not bring back a
				// filled, bordered button.
				setContentAreaFilled(false);
				setBorder(null);
			}
		};
		// Icons are tinted once, with the button's foreground at creation; unselected shows the
		// collapse icon, selected shows the expand icon.
		button.setIcon(GuiUtilities.getColoredImageIcon(IconLoader.getIcon(COLLAPSE_ICON_FILE), button.getForeground()));
		button.setSelectedIcon(GuiUtilities.getColoredImageIcon(IconLoader.getIcon(EXPAND_ICON_FILE), button.getForeground()));
		button.setSelected(expanded);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(createToggleListener(listener));
		updateToolTip(button);
		return button;
	}

	private void updateToolTip(AbstractButton button)
	{
		if (button.isSelected()) {
			button.setToolTipText("Expand the " + itemName);
		}
		else {
			button.setToolTipText("Collapse the " + itemName);
		}
	}

	private ActionListener createToggleListener(BooleanChangeListener listener)
	{
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (listener == null) {
					return;
				}
				JToggleButton toggleButton = (JToggleButton)e.getSource();
				// The listener gets the new selection state before the tooltip is refreshed to
				// match it.
				listener.valueChanged(toggleButton.getModel().isSelected());
				updateToolTipFor(CollapsibleHeaderPanel.this, toggleButton);
			}
		};
	}

	private JLabel createHeaderLabel(String caption, final Supplier settingsMenuSupplier, final ScaleFactor scaleFactor)
	{
		final JLabel label = new JLabel(caption) {

			@Override
			public void updateUI()
			{
				// Set inside updateUI, or a look-and-feel change would put back a horizontal
				// label; the font uses the scale captured at creation.
				setUI(new VerticalLabelUI(false));
				setFont(getHeaderFont(scaleFactor));
				setBorder(null);

				if (settingsMenuSupplier == null) {
					return;
				}
				Icon icon = GuiUtilities.getColoredImageIcon(IconLoader.getIcon(DROPDOWN_ICON_FILE), getForeground());
				// The dropdown icon is resized to its own height under the current scale factor.
				setIcon(GuiUtilities.scaleIcon(icon, scaleFactor.scale(icon.getIconHeight())));
			}
		};

		// Without a menu the label stays plain: no click handler, icon, tooltip or rollover.
		if (settingsMenuSupplier == null) {
			return label;
		}

		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// A menu is fetched from the supplier on every click.
				JPopupMenu menu = (JPopupMenu)settingsMenuSupplier.get();
				// The position uses this panel's width and y, taken relative to the clicked label.
				menu.show((Component)event.getSource(), getWidth(), getY());
			}
		});
		// Opaque so the background copied from the panel is actually painted.
		label.setOpaque(true);
		label.setToolTipText(itemName + " settings");
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		label.setBackground(getBackground());

		RollOverUtilities.enableRollOverEffect(label);

		return label;
	}

	/**
	 * overriden to toggle the label's roll over effect as well. The label doesn't automatically work with setting and
	 * maintaining the correct roll over visuals when setting the background programmatically. disabling and then
	 * re-enabling the roll over makes it work.
	 */
	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// Null during construction: JPanel's constructor can set the background before the label
		// exists.
		if (headerLabel == null) {
			return;
		}
		headerLabel.setBackground(color);

		//must disable and re-enable so the roll over effect picks up the new background
		RollOverUtilities.disableRollOverEffect(headerLabel);
		RollOverUtilities.enableRollOverEffect(headerLabel);
	}

	private static Font createHeaderFont(ScaleFactor scaleFactor)
	{
		FontUIResource baseFont = MetalLookAndFeel.getControlTextFont();
		// Bold, two points above the look and feel's control font, then scaled; a 12-point base
		// becomes 14 before scaling.
		return baseFont.deriveFont(Font.BOLD, scaleFactor.scaleFontSize(baseFont.getSize() + 2));
	}

	public static void applyScale(CollapsibleHeaderPanel headerPanel, ScaleFactor scaleFactor)
	{
		headerPanel.applyScaleFactor(scaleFactor);
	}

	public static void updateToolTipFor(CollapsibleHeaderPanel headerPanel, AbstractButton button)
	{
		headerPanel.updateToolTip(button);
	}

	public static Font getHeaderFont(ScaleFactor scaleFactor)
	{
		return createHeaderFont(scaleFactor);
	}
}
