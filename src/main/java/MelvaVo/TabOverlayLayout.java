/*
 * Lays out a container holding one JTabbedPane and an optional overlay component drawn on top of
 * the pane's tab row. The pane fills the container's inset area. The overlay is kept at child
 * index 0 so it paints above the pane. It is placed at its preferred size either against the right
 * edge or just after the last tab. The first tab component is then grown to at least the overlay's
 * height so the tab row can hold it. Tab positions come from BasicTabbedPaneUI, so the pane must
 * use that UI or a subclass.
 */
package MelvaVo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * LayoutManager to draw a separate non-layout-managed component over a JTabbedPane, in the tab area. The constraint object when passing the overlay
 *  components through {@link java.awt.Container#add(Component, Object)} should be {@code TabOverlayLayout.OVERLAY_CONSTRAINT}.
 * The alignment of the component can be one of {@link SwingConstants#LEFT} or {@link SwingConstants#RIGHT},
 *  with the alignment constant provided to the constructor argument.  
 *  
 */
public class TabOverlayLayout implements LayoutManager2 
{
	/**
	 * Any JTabbedPane added replaces the previous one; removal clears it.
	 */
	private JTabbedPane tabbedPane;
	/**
	 * Identified by the OVERLAY_CONSTRAINT object, not by type; it must be a JComponent.
	 */
	private JComponent overlayComponent;
	/**
	 * Only LEFT or RIGHT, checked by the constructor.
	 */
	private final int alignment;
	/**
	 * Pixels between the last tab and the overlay when it is placed after the tabs.
	 */
	private static final int GAP = 10;

	public TabOverlayLayout()
	{
		// Right alignment is the default.
		this(SwingConstants.RIGHT);
	}
	
	public TabOverlayLayout(int alignment)
	{
		if( alignment != SwingConstants.LEFT && alignment != SwingConstants.RIGHT )
		{
			throw new IllegalArgumentException(getClass().getSimpleName() + " only supports LEFT or RIGHT alignment for the overlay component.");
		}
		this.alignment = alignment;
	}
	
	public void addLayoutComponent(Component comp, Object constraints)
	{
		// Tabbed panes are recognised by type whatever the constraint. The overlay is recognised
		// by identity with OVERLAY_CONSTRAINT, and anything else is rejected.
		if( comp instanceof JTabbedPane )
		{
			tabbedPane = (JTabbedPane) comp;
		}
		else if( constraints == OVERLAY_CONSTRAINT )
		{
			overlayComponent = (JComponent) comp;
		}
		else
		{
			throw new IllegalArgumentException(getClass().getSimpleName() + " only supports one tabbed pane and one overlay. "
					+ "Offending component: " + comp.getClass() + ". Unknown constraint: " + constraints);		
		}
	}

	/**
	 * This layout manager uses this constraint object to identify a component for overlaying
	 * on top of a JTabbedPane
	 */
	public static final Object OVERLAY_CONSTRAINT = new Object();
	
	
	
	public void layoutContainer(Container parent)
	{
		// Holds the AWT tree lock because the method may reorder the container's children below.
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int top = insets.top;
			int bottom = parent.getHeight() - insets.bottom;
			int left = insets.left;
			int right = parent.getWidth() - insets.right;
			
			if( tabbedPane == null )
			{
				throw new IllegalStateException("JTabbedPane missing: Cannot do layout");
			}

			/* Tabbed pane is positioned to the top-left */
			tabbedPane.setBounds(left, top, right - left, bottom - top);

			// Tab bounds are read from the last tab below, so at least one tab is required.
			if( tabbedPane.getTabCount() == 0 )
			{
				throw new IllegalStateException("Limitation: Tabbed pane must have tabs");
			}
			// Without a visible overlay only the tabbed pane is laid out.
			if( overlayComponent == null || ! overlayComponent.isVisible() )
			{
				return;
			}
			
			
			
			// Swing paints the child at index 0 on top, so the overlay is re-added at the front if
			// it has moved. The re-add goes through addLayoutComponent again with the same
			// constraint.
			if( parent.getComponent(0) != overlayComponent )
			{
				parent.add(overlayComponent, OVERLAY_CONSTRAINT, 0);
			}

			
			Dimension overlayPrefSize = overlayComponent.getPreferredSize();
			Rectangle lastTab = getLastTabBounds();

			int targetX;
			// Example with zero insets and a 600-pixel width: the last tab ends at 150 and the
			// overlay is 300 wide. Since 450 ≤ 600 it goes to x = 300. A 500-wide overlay does not
			// fit and goes to 150 + 10 = 160. Left alignment always takes the second branch.
			if(	alignment != SwingConstants.LEFT && lastTab.x + lastTab.width + overlayPrefSize.width <= right - left )
			{
				//Right-aligned and it fits: push the overlay to the right side of the tab-area.
				targetX = right - overlayPrefSize.width;
			}
			else
			{
				//Position the overlay right after the last tab
				targetX = lastTab.x + lastTab.width + GAP;
			}
			// The vertical position follows the last tab's y offset within the pane.
			overlayComponent.setBounds(targetX, top + lastTab.y, overlayPrefSize.width, overlayPrefSize.height);

			//Make sure the first tab has a tab component at least as tall as the overlay.
			Component firstTabComponent = tabbedPane.getTabComponentAt(0);
			if( firstTabComponent == null)
			{
				// A tab without a custom component gets a JLabel with its title, so there is a
				// component whose preferred height can be raised.
				tabbedPane.setTabComponentAt(0, new JLabel(tabbedPane.getTitleAt(0)));
				firstTabComponent = tabbedPane.getTabComponentAt(0);
			}
			Dimension tabPrefSize = firstTabComponent.getPreferredSize();
			Dimension overlayPrefSize2 = overlayComponent.getPreferredSize();
			// Raising the first tab component's height makes the tab row at least as tall as the
			// overlay. The revalidate then schedules another layout pass, which finds the height
			// already sufficient.
			if( tabPrefSize.height < overlayPrefSize2.height)
			{
				firstTabComponent.setPreferredSize(new Dimension(firstTabComponent.getPreferredSize().width, overlayComponent.getPreferredSize().height));
				tabbedPane.revalidate();
			}
		}
	}
	
	public Dimension preferredLayoutSize(Container parent)
	{
		// Only the tabbed pane's preferred size counts; the overlay adds nothing, since it sits
		// inside the tab row.
		return tabbedPane.getPreferredSize();
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	public void invalidateLayout(Container target)
	{
		// Do nothing
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void addLayoutComponent(String name, Component comp)
	{
		// Adding with a string name is not supported; components must be added with no constraint
		// or with OVERLAY_CONSTRAINT.
		throw new IllegalAccessError();
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// With no tabs a fixed 10 by 10 is returned instead of reading tab bounds.
		if( tabbedPane.getTabCount() == 0 )
		{
			return new Dimension(10, 10);
		}
		
		Rectangle lastTab = getLastTabBounds();
		// Width is the right edge of the last tab plus the overlay's preferred width, with no GAP.
		// Height is the overlay's preferred height when present, otherwise the last tab's height.
		int width = lastTab.x + lastTab.width + (overlayComponent == null ? 0 : overlayComponent.getPreferredSize().width);
		int height = overlayComponent == null ? lastTab.height : overlayComponent.getPreferredSize().height;
		return new Dimension(width, height);
	}

	private Rectangle getLastTabBounds()
	{
		BasicTabbedPaneUI tabUi = (BasicTabbedPaneUI)tabbedPane.getUI();
		// The cast fails for a tabbed pane whose UI is not a BasicTabbedPaneUI.
		return tabUi.getTabBounds(tabbedPane, tabbedPane.getTabCount() - 1);
	}
	
	public void removeLayoutComponent(Component c)
	{
		if( c == overlayComponent)
		{
			overlayComponent = null;
		}
		else if( c == tabbedPane )
		{
			tabbedPane = null;
		}
	}

	
	/**
	 * Demo: two tabs with label tab components and a three-button overlay, using the default right
	 * alignment.
	 */
	public static void main(String args[])
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				JTabbedPane tabbedPane = new JTabbedPane();
				tabbedPane.setBorder(BorderFactory.createLineBorder(Color.yellow));
				tabbedPane.addTab("", new JPanel());
				tabbedPane.addTab("", new JPanel());
				tabbedPane.setTabComponentAt(0, new JLabel("Tab 1"));
				tabbedPane.setTabComponentAt(1, new JLabel("Tab 2"));
				
				JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
				p.add(new JButton("CAD"));
				p.add(new JButton("Quadrant"));
				p.add(new JButton("Move Left"));
				
				JPanel panelWithLm = new JPanel(new TabOverlayLayout());
				panelWithLm.add(tabbedPane);
				panelWithLm.add(p, TabOverlayLayout.OVERLAY_CONSTRAINT);

				frame.setContentPane(panelWithLm);
				frame.setSize(600,300);
				frame.setVisible(true);
			}
		});
	}
}
