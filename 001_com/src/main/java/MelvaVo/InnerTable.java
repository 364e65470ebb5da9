package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericTable;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * One contact table of a nested roster view. Its row listeners hear of the contact of a row that
 * is selected (imageSelected), opened by a double click (imageClosed) or changed in the model
 * (imageUpdated).
 */
public class InnerTable extends GenericTable
{
    private final List filterListeners = new ArrayList();
    private final List sortListeners = new ArrayList();
    private final FeatureLookup tableStyle;

    public InnerTable(ItemTableModel model, RosterTableStructure structure, PreferenceNodeInterface preferences, String title, FeatureLookup tableStyle, Class columnContext)
    {
        super(model, structure, preferences, title, columnContext);
        this.tableStyle = tableStyle;
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                Object item = getItemAt(getSelectedRow());
                if (!e.getValueIsAdjusting() && item instanceof RosterContact)
                {
                    fireRowEvent((RosterContact)item, ImageEventKind.SELECTED);
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                Object item = getItemAt(rowAtPoint(e.getPoint()));
                if (e.getClickCount() == 2 && item instanceof RosterContact)
                {
                    fireRowEvent((RosterContact)item, ImageEventKind.CLOSED);
                }
            }
        });
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
        // Only a change of single rows names the contacts; a whole new row set does not.
        if (filterListeners == null || e.getType() != TableModelEvent.UPDATE || e.getLastRow() >= getModel().getRowCount())
        {
            return;
        }
        for (int row = Math.max(0, e.getFirstRow()); row <= e.getLastRow(); row++)
        {
            Object item = getModel().getRow(row);
            if (item instanceof RosterContact)
            {
                fireRowEvent((RosterContact)item, ImageEventKind.UPDATED);
            }
        }
    }

    public FeatureLookup getTableStyle()
    {
        return tableStyle;
    }

    public void addFilterListener(ImageEventListener2 listener)
    {
        filterListeners.add(listener);
    }

    public void removeFilterListener(ImageEventListener2 listener)
    {
        filterListeners.remove(listener);
    }

    public void clearFilterListeners()
    {
        filterListeners.clear();
    }

    public void addSortListener(SortCriteria listener)
    {
        sortListeners.add(listener);
    }

    public void removeSortListener(SortCriteria listener)
    {
        sortListeners.remove(listener);
    }

    private enum ImageEventKind { SELECTED, CLOSED, UPDATED }

    private void fireRowEvent(RosterContact contact, ImageEventKind kind)
    {
        for (Iterator i = new ArrayList(filterListeners).iterator(); i.hasNext();)
        {
            ImageEventListener2 listener = (ImageEventListener2)i.next();
            if (kind == ImageEventKind.SELECTED)
                listener.imageSelected(contact);
            else if (kind == ImageEventKind.CLOSED)
                listener.imageClosed(contact);
            else
                listener.imageUpdated(contact);
        }
    }
}
