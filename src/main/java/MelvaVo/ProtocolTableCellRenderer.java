package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;

/** 
 * Cell Renderer for the JTable used in the Protocol dialog. It deals with showing
 * the appropriate tool tip, italic font and textual values for the the name and description fields
 * along with graphical representations (images) of other fields in the table.   
 */

public class ProtocolTableCellRenderer extends DefaultTableCellRenderer {

	private static final int ICON_WIDTH = 16;
	private static final int ICON_HEIGHT = 16;

	private static final ImageIcon CAD_ICON = IconLoader.getScaledIcon(
		"showHideCAD24.png",ICON_WIDTH,ICON_HEIGHT);
	private static final ImageIcon MAGNIFICATION_ICON = IconLoader.getScaledIcon(
		"quadrant20.png",ICON_WIDTH,ICON_HEIGHT);
	private static final ImageIcon USERS_ICON = IconLoader.getScaledIcon("users2.png", ICON_WIDTH, ICON_HEIGHT);

	private final UnsupportedStepChecker unsupportedChecker;

	public ProtocolTableCellRenderer(UnsupportedStepChecker unsupportedChecker) {
		this.unsupportedChecker = unsupportedChecker;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean 
		hasFocus, int row, int column) {
		
		// Sets the default text, colours and table font first. The branches below override them
		// for their columns.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Column identifiers must be GenericTableColumn, or the cast throws ClassCastException.
		GenericTableColumn col = (GenericTableColumn)table.getColumnModel().getColumn(column).getIdentifier();

		// Icon columns hold Boolean values. True shows the icon and false leaves the cell blank.
		if(col.equals(StudyMatchColumns.cadColumn)){
			setIconValue(CAD_ICON, ((Boolean)value).booleanValue());
		}else if(col.equals(StudyMatchColumns.quadrantColumn)){
			setIconValue(MAGNIFICATION_ICON, ((Boolean)value).booleanValue());
		}else if(col.equals(StudyMatchColumns.scopeColumn)){
			setIconValue(USERS_ICON, ((Boolean)value).booleanValue());
		}else if(col.equals(StudyMatchColumns.nameColumn)||col.equals(StudyMatchColumns.descriptionColumn)){
			setTextValue(value, row);	
		}

		return this;
	}

	// set the cell tool tip with the string value and set to italic if the cell should
	// represent an unsupported protocol
	private void setTextValue(Object value, int row) {
		// This single component paints every cell, so icon, text, tooltip and alignment are all
		// reset here.
		setHorizontalAlignment(LEFT);
		setIcon(null);
		setValue(value);

		boolean unsupported = unsupportedChecker.isUnsupported(row);
		String tip = (String) value;
		tip = GuiUtilities.getStringWithBr(tip, 5);

		if (unsupported) {
			tip += "<br><font color=\"rgb( 238, 221, 130 )\"> Warning: This protocol contains unsupported steps </font>";
			// The italic font does not carry over to other cells, because super resets the font to
			// the table's font on each call.
			setFont(new FontUIResource(getFont()).deriveFont(Font.ITALIC));
		}

		// Wrapped in html so that br tags and the warning colour render.
		setToolTipText("<html>" + tip + "</html>");
	}

	// set to the appropriate image depending on field value (which is a boolean in
	// this case.)
	private void setIconValue(ImageIcon img, boolean status) {
		// Clears the text and tooltip left over from a previous text cell.
		setValue(null);
		setToolTipText(null);
		setHorizontalAlignment(SwingConstants.CENTER);
		if (status) {
			setIcon(img);
		} else {
			setIcon(null);
		}
	}
}
