package GuiUtilities.Panel;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalButtonUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A simple accordion GUI component. Bars are added in a specified order and can
 * be selected to be visible by name or index.
 */
public class AccordionPane extends JPanel {

	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////
	
	/** Panel to host button bars above the visible bar. */
	private final JPanel mTopPanel = new JPanel(new GridLayout(1, 1, 1, 1));
	
	/** Panel to host button bars below the visible bar. */
	private final JPanel mBottomPanel = new JPanel(new GridLayout(1, 1, 1, 1));
	
	/** Bars (button panels) contained within the accordion menu. */
	private final Map mBars = new LinkedHashMap();
	
	/** Index of the bar that is currently visible. */
	private int mVisibleBarIndex = 0;
	
	/** Component of the bar that is currently visible. */
	private JComponent mVisibleComponent = null;
	
	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////
	
	public AccordionPane() {
		// The top and bottom panels hold the header buttons. The center slot is reserved for the
		// visible bar's component.
		setLayout(new BorderLayout());
		add(mTopPanel, BorderLayout.NORTH);
		add(mBottomPanel, BorderLayout.SOUTH);
	}

	//////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a menu bar below the currently added bars.
	 */
	public void addBar(final String title, final JComponent component) {
		final Bar bar = new Bar(title, component);
		// The listener looks up its position at click time, so the index stays right as bars are
		// added.
		bar.getButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = 0;
				// Bars are matched by button identity. The index counts keys in insertion order.
				for (final Iterator itr = mBars.keySet().iterator(); itr.hasNext(); i++)
					if (((Bar)mBars.get(itr.next())).getButton() == e.getSource()) {
						setVisibleBarIndex(i);
						return;
					}
			}
		});
		// Adding a bar whose title already exists replaces the old bar but keeps its original
		// position. The old button is dropped from the layout.
		mBars.put(title, bar);
		// Rebuilds on every add, so this must run on the event dispatch thread.
		rebuild();
	}
	
	/**
	 * Gets the visible bar index.
	 */
	public int getVisibleBarIndex() {
		return mVisibleBarIndex;
	}
	
	/**
	 * Sets the index of the bar that should be visible. 0 is at the top and
	 * additional entries are added downward.
	 */
	public void setVisibleBarIndex(int visibleIndex) {
		// Out-of-range indexes are ignored silently, and so is any index when no bars exist.
		if (visibleIndex >= 0 && visibleIndex <= mBars.size() - 1) {
			mVisibleBarIndex = visibleIndex;
			rebuild();
		}
	}
	
	/**
	 * Makes the specified bar visible. If the bar does not exist, nothing is
	 * done.
	 */
	public void setVisibleBar(String barName) {
		if (!mBars.containsKey(barName))
			return;
		// The containsKey check above guarantees this index is never -1.
		setVisibleBarIndex(getBarIndex(barName));
	}
	
	/**
	 * Gets a List of all bars added to this accordion.
	 */
	public List getBars() {
		// Bars are returned in insertion order, which is also their display order.
		return CollectionUtilities.finalList(mBars.values());
	}
	
	/**
	 * Get the index of the named bar. If the bar does not exist, -1 is returned.
	 */
	private int getBarIndex(String barName) {
		// Uses a linear scan because LinkedHashMap has no index lookup.
		final List keyList = CollectionUtilities.finalList(mBars.keySet());
		for (int i = 0; i < keyList.size(); i ++)
			if (((String)keyList.get(i)).equals(barName))
				return i;
		return -1;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Rebuilds the GUI layout.
	 */
	private void rebuild() {
		// Swing components may only be changed on the event dispatch thread.
		EventQueueUtilities.ensureEventDispatcherThread();
	
		// Get number of bars
		final int count = mBars.size();
		// The top panel includes the visible bar's own button. With 3 bars and index 1, buttons 0
		// and 1 go on top and button 2 goes below.
		final int topCount = mVisibleBarIndex + 1;
		final int bottomCount = count - topCount;
		
		// One iterator serves both loops, so the bottom loop continues right after the visible
		// bar.
		final Iterator itr = mBars.keySet().iterator();
		
		// Top panel
		mTopPanel.removeAll();
		((GridLayout)mTopPanel.getLayout()).setRows(topCount);
		// Add top buttons; the last one is the visible bar
		Bar currentBar = null;
		for (int i = 0; i < topCount; i ++) {
			currentBar = (Bar)mBars.get(itr.next());
			currentBar.getButton().setEnabled(true);
			mTopPanel.add(currentBar.getButton());
		}
		// Center
		if (mVisibleComponent != null)
			remove(mVisibleComponent);
		// currentBar is the visible bar at this point. With no bars it is null, so rebuild needs
		// at least one bar.
		mVisibleComponent = currentBar.getComponent();
		add(mVisibleComponent, BorderLayout.CENTER);
		// The visible bar's button is disabled, so clicking it again does nothing and it shows as
		// selected.
		currentBar.getButton().setEnabled(false);
		// Bottom panel
		mBottomPanel.removeAll();
		((GridLayout)mBottomPanel.getLayout()).setRows(bottomCount);
		// Add bottom buttons
		for (int i = 0; i < bottomCount; i ++) {
			currentBar = (Bar)mBars.get(itr.next());
			currentBar.getButton().setEnabled(true);
			mBottomPanel.add(currentBar.getButton());
		}
		
		validate();
		// Repainting the tabbed pane or parent clears traces of the removed component outside this
		// panel's bounds.
		Component comp = GuiUtilities.getAncestorOfClass(this, JTabbedPane.class);
		if (comp == null)
			comp = getParent();
		if (comp != null)
			comp.repaint();
	}
	
	//////////////////////////////////////////////////////////////////////////
	// BAR CLASS
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * A named bar consisting of a header button and the component shown when
	 * the bar is visible.
	 */
	public static class Bar {
		
		/** Name of the bar. */
		private final String mName;
		
		/** Header button of the bar. */
		private final JButton mButton;
		
		/** Component shown when the bar is visible. */
		private final JComponent mComponent;
		
		public Bar(String name, JComponent component) {
			mName = name;
			mComponent = component;
			mButton = createButton(name);
		}
		
		/**
		 * Creates the bold, left-aligned header button of the bar.
		 */
		private JButton createButton(String name) {
			final JButton button = new JButton(name) {
				public void updateUI() {
					// A fresh UI delegate is installed on every updateUI call, so the custom
					// colors survive look and feel changes.
					setUI(new MetalButtonUI() {
						private Color mSelectColor;
						private Color mDisabledTextColor;
						
						{
							// Translucent version of the default button foreground
							Color foreground = new JButton().getForeground();
							// 50 out of 255 alpha gives a faint pressed highlight in the default
							// foreground color.
							mSelectColor = new Color(foreground.getRed(), foreground.getGreen(),
									foreground.getBlue(), 50);
							// Disabled text keeps the normal foreground, so the selected bar's
							// title stays readable.
							mDisabledTextColor = new JButton().getForeground();
						}
						
						public Color getSelectColor() {
							return mSelectColor;
						}
						
						public Color getDisabledTextColor() {
							return mDisabledTextColor;
						}
					});
				}
			};
			final Insets insets = button.getInsets();
			// Halves the left inset to pull the title toward the edge, while keeping the other
			// insets.
			button.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left / 2, insets.bottom,
					insets.right));
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.setFont(button.getFont().deriveFont(Font.BOLD));
			// The primary control color is read once here, so existing buttons keep it after a
			// theme switch.
			button.setBackground(MetalLookAndFeel.getPrimaryControl());
			button.setFocusPainted(false);
			// Highlight the text while the mouse is over the button
			button.addMouseListener(new MouseAdapter() {
				// Both colors are captured once when the listener is created. A later theme change
				// does not update them.
				public final Color mouseOverColor = MetalLookAndFeel.getControl().darker();
				public final Color normalColor = button.getForeground();
				
				public void mouseEntered(MouseEvent e) {
					button.setForeground(mouseOverColor);
				}
				
				public void mouseExited(MouseEvent e) {
					button.setForeground(normalColor);
				}
			});
			return button;
		}
		
		public String getName() {
			return mName;
		}
		
		public JButton getButton() {
			return mButton;
		}
		
		public JComponent getComponent() {
			return mComponent;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// STATIC UTILITIES
	//////////////////////////////////////////////////////////////////////////
	
	//	For code to show accordion layout
	public static void main(String[] args) {
		// Installs the theme before any component is built, so the components pick up its colors.
		ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
		
		final JFrame frame = new JFrame("Accordion Test");
		final AccordionPane accordion = new AccordionPane();
		accordion.addBar("Standard Views", new JLabel("Standard Views"));
		accordion.addBar("Additional Views", new JLabel("Additional Views"));
		accordion.addBar("Implant Displaced", new JLabel("Implant Displaced"));
		// Index 0 is already the default, so this call only triggers another rebuild.
		accordion.setVisibleBarIndex(0);
		frame.getContentPane().add(accordion);
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
	}
	
	
}
