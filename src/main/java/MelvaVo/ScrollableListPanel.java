/*
 * Shows one MonitorLayoutPanel per monitor layout in a pane that scrolls only horizontally. It
 * republishes the panels' layouts to registered ListConsumers whenever any panel changes or the
 * collapsed state flips. Collapsing hides every panel except the first.
 */
package MelvaVo;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;

public class ScrollableListPanel
{
	private final JScrollPane scrollPane;
	/**
	 * Registered ListConsumers, which are notified with the current selections.
	 */
	private final List entries = new ArrayList();
	/**
	 * One panel per group, in the order of the groups list.
	 */
	private final List items = new ArrayList();
	private boolean collapsed = false;
	private static final int gapSize = 25;
	
	public ScrollableListPanel( List groups, SelectionModel selectionModel, boolean isCollapsed ) {
		scrollPane = new JScrollPane();
		// Vertical scrolling is off, and the scrollable panel tracks the viewport height, which
		// leaves only horizontal scrolling.
		scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		scrollPane.setBorder( BorderFactory.createEmptyBorder( 15, 15, 15, 15 ) );
		
		ViewChangeListener viewChangeListener = createListener();
		
		ScrollablePanel2 scrollable = new ScrollablePanel2();
		JPanel parent = new JPanel();
		
		// Each panel gets its position index, and spacers go only between panels; for example,
		// three groups give two spacers, after the first and second panels.
		int i = 0;
		for( Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
			MonitorLayout group = (MonitorLayout)iterator.next();
			MonitorLayoutPanel panel = new MonitorLayoutPanel( group, selectionModel, i++ );
			items.add( panel );
			
			panel.addLayoutListener( viewChangeListener );
			parent.add( panel.getComponent() );
			if ( i < groups.size() ) { parent.add( ProportionalScrollLayout.createSpacer( gapSize ) ); }
		}

		parent.setLayout( new ProportionalScrollLayout( 1.25 ) );
		scrollable.add( parent );
		scrollPane.setViewportView( scrollable );
	}
	
	public JComponent getComponent() {
		return scrollPane;
	}
	
	public void applyState( StudyContext state ) {
		// Each panel replaces its own matching items from the given study context.
		for( Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			((MonitorLayoutPanel)iterator.next()).replaceMatchingItems( state );
		}
	}
	
	public List getSelections() {
		// Builds a fresh list of each panel's current layout, in panel order.
		List selections = new ArrayList();
		for( Iterator iterator = items.iterator(); iterator.hasNext(); ) {
			selections.add( ((MonitorLayoutPanel)iterator.next()).getLayout() );
		}
		return selections;
	}
	
	private ViewChangeListener createListener() {
		return new ViewChangeListener() {
			@Override
			public void changed() {
				ScrollableListPanel.notifyChanged( ScrollableListPanel.this );
			}
		};
	}
	
	public void addListener( ListConsumer listener ) {
		entries.add( listener );
	}
	
	private void notifyListeners() {
		for( Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
			((ListConsumer)iterator.next()).setItems( getSelections() );
		}
	}
	
	public void setCollapsed( boolean value ) {
		// An unchanged value returns early without notifying listeners.
		if( collapsed == value ) { return; }
		this.collapsed = value;
		// Starts at 1 so the first panel stays visible when collapsed.
		for( int i = 1; i < items.size(); ++i ) {
			((MonitorLayoutPanel)items.get( i )).setPanelVisible( !collapsed );
		}
		// Listeners receive all layouts, including those of hidden panels.
		notifyListeners();
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}
	
	public static void notifyChanged( ScrollableListPanel panel ) {
		panel.notifyListeners();
	}
	
	/**
	 * Single-cell grid that stretches to the viewport height but keeps its preferred width, so the
	 * pane scrolls horizontally.
	 */
	private static class ScrollablePanel2 extends JPanel implements Scrollable
	{
		public ScrollablePanel2() {
			super();
			setLayout( new GridLayout( 1, 1 ) );
		}
		
		@Override
		public boolean getScrollableTracksViewportHeight() {
			return true;
		}
		
		@Override
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}
		
		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}
		
		@Override
		public int getScrollableBlockIncrement( Rectangle rect, int orientation, int direction ) {
			// A block scroll moves by the visible width.
			return rect.width;
		}
		
		@Override
		public int getScrollableUnitIncrement( Rectangle rect, int orientation, int direction ) {
			return rect.height;
		}
	}
}
