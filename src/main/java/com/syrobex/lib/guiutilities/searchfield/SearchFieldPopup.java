package com.syrobex.lib.guiutilities.searchfield;

import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of a search field's results, shown under the field; a click on an entry chooses it.
 * The keys stay with the field, which moves the selection through setListSelection.
 */
public class SearchFieldPopup
{
    private final JPopupMenu mPopupMenu = new JPopupMenu();
    private final SearchTextField mSearchTextField;
    private final JList mList;

    /**
     * @param focusable whether the list may take the focus from the field
     */
    public SearchFieldPopup(final SearchTextField searchTextField, final boolean focusable)
    {
        mSearchTextField = searchTextField;
        // Shares the field's model, so the list shows whatever results the field holds.
        mList = new JList(searchTextField.getModel());
        mList.setCellRenderer(searchTextField.getRenderer());
        mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // When not focusable, typing stays in the field while the list is open.
        mList.setFocusable(focusable);
        mList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                int index = mList.locationToIndex(e.getPoint());
                // locationToIndex gives -1 only when the list is empty; a click below the last row
                // maps to the nearest row.
                if (index >= 0)
                {
                    mSearchTextField.setItem(mList.getModel().getElementAt(index));
                }
            }
        });
        mPopupMenu.setFocusable(focusable);
        mPopupMenu.add(new JScrollPane(mList));
    }

    /** Shows the list under the field, as many rows high as the field allows */
    public void show()
    {
        // With 3 results and a maximum of 8, the list is 3 rows high; with 20 results it is 8 rows
        // and scrolls.
        mList.setVisibleRowCount(Math.min(mSearchTextField.getItemCount(), mSearchTextField.getMaximumNumberOfDisplayedResults()));
        // The width follows the field. The height is read after the row count is set, so it
        // matches the rows shown.
        mPopupMenu.setPopupSize(mSearchTextField.getWidth(), mPopupMenu.getPreferredSize().height);
        // y is the field's height, so the list opens just under the field.
        mPopupMenu.show(mSearchTextField, 0, mSearchTextField.getHeight());
    }

    public void hide()
    {
        mPopupMenu.setVisible(false);
    }

    public boolean isShowing()
    {
        return mPopupMenu.isShowing();
    }

    public boolean isVisible()
    {
        return mPopupMenu.isVisible();
    }

    public void setListSelection(final int index)
    {
        mList.setSelectedIndex(index);
        // Scrolls so a row chosen from the keyboard stays in view.
        mList.ensureIndexIsVisible(index);
    }

    /** The field needs no listeners of the list: it handles its keys itself */
    public MouseListener getMouseListener()
    {
        return null;
    }

    public MouseMotionListener getMouseMotionListener()
    {
        return null;
    }

    public KeyListener getKeyListener()
    {
        return null;
    }
}
