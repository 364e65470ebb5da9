/*
 * Renders a roster table cell as a panel with the entry's presence icon and display name on the
 * leading side and its specialty in italics beside it.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class RosterCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent( JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column ) {
		// The superclass call sets the renderer's selection-dependent colors, which the specialty
		// label later darkens.
		super.getTableCellRendererComponent( table, object, isSelected, hasFocus, row, column );
		
		// A null cell shows the plain default label.
		if( null == object ) { return this; }

		// A new panel is built on every call; its background follows the table's selection or
		// normal background.
		JPanel root = new JPanel( new BorderLayout( 8, 0 ) );
		root.setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
		root.setOpaque( true );

		JLabel icon = new JLabel();
		icon.setHorizontalAlignment( SwingConstants.LEADING );
		icon.setIconTextGap( 9 );
		
		SortableRosterEntry entry = (SortableRosterEntry)object;
		icon.setIcon( PresenceStatus.forPresence( entry.getEntry().getComputedRosterPresence() ).getIcon() );
		icon.setText( ContactInfoPanels.getDisplayName( entry.getEntry() ) );
		root.add( icon, BorderLayout.BEFORE_LINE_BEGINS );
		
		JLabel specialty = new JLabel();
		String specialtyText = (String)RosterTableStructure.getSpecialtyExtractor().extractComparable( entry.getEntry() );
		specialty.setFont( specialty.getFont().deriveFont( Font.ITALIC ) );
		specialty.setForeground( getForeground().darker() );
		specialty.setText( specialtyText );
		root.add( specialty, BorderLayout.CENTER );

		return root;
	}
}
