/*
 * Turns a text field into a search box with a result dropdown. Every insertion or removal in the
 * document sends the whole current text to the SearchResultProducer, with this field as the
 * consumer. updateSearchResults then fills a combo box model that the SearchFieldPopup displays.
 * The selected entry of that model is the field's selection. Down and Up move that selection
 * through the popup, Enter passes the selected entry to setItem, and Escape hides the popup.
 */
package com.syrobex.lib.guiutilities.searchfield;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.filterheader.FilterTextField;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchTextField extends FilterTextField implements SearchResultConsumer
{
    /**
     * Holds the current results as SearchResult elements; its selected item is what
     * getSelectedIndex and getSelectedItem read.
     */
    private final DefaultComboBoxModel mComboBoxModel;
    private final SearchFieldPopup mTextFieldPopup;
    private final SearchResultProducer mSearchResultProducer;
    private final ListCellRenderer mCellRenderer;
    /**
     * Set to 5 in the constructor and changed only through setMaximumNumberOfDisplayedResults.
     */
    private int mMaximumNumberOfDisplayedResults;

    public SearchTextField(final SearchResultProducer searchResultProducer)
    {
        this(searchResultProducer, new DefaultListCellRenderer(), null);
    }

    public SearchTextField(final SearchResultProducer searchResultProducer, final ListCellRenderer cellRenderer, final String emptyText)
    {
        // The second flag is true exactly when emptyText is not blank, and FilterTextField
        // receives it together with that text.
        super(false, !StringCheck.isStringBlank(emptyText), emptyText);
        mSearchResultProducer = searchResultProducer;
        mCellRenderer = cellRenderer;
        mComboBoxModel = new DefaultComboBoxModel();
        mTextFieldPopup = new SearchFieldPopup(this, false);
        mMaximumNumberOfDisplayedResults = 5;

        // From here on, every insertion or removal in the text triggers checkDocument.
        getDocument().addDocumentListener(createDocumentListener());

        // Runs last because it reads the listeners of mTextFieldPopup, which must already exist.
        installListeners();
    }

    @Override
    public void updateSearchResults(final SearchResultList searchResults)
    {
        // The popup is closed and the model emptied before the new results go in. An empty result
        // list therefore leaves the popup closed, while three results reopen it with exactly those
        // three entries.
        mTextFieldPopup.hide();
        mComboBoxModel.removeAllElements();
        List<SearchResult> results = searchResults.getResults();
        if (results.isEmpty())
        {
            return;
        }
        for (SearchResult result : results)
        {
            mComboBoxModel.addElement(result);
        }
        mTextFieldPopup.show();
    }

    public void setPopupVisible(final boolean visible)
    {
        if (visible)
        {
            mTextFieldPopup.show();
        }
        else
        {
            mTextFieldPopup.hide();
        }
    }

    public boolean isPopupVisible()
    {
        return mTextFieldPopup.isShowing();
    }

    public void setMaximumNumberOfDisplayedResults(final int maximumNumberOfDisplayedResults)
    {
        mMaximumNumberOfDisplayedResults = maximumNumberOfDisplayedResults;
    }

    public int getMaximumNumberOfDisplayedResults()
    {
        return mMaximumNumberOfDisplayedResults;
    }

    /**
     * Returns null while the popup is hidden or nothing is selected. Otherwise it unwraps the
     * selected SearchResult into the object returned by its getResult.
     */
    public Object getSelectedItem()
    {
        if (!mTextFieldPopup.isVisible())
        {
            return null;
        }

        Object selectedItem = mComboBoxModel.getSelectedItem();
        if (selectedItem == null)
        {
            return null;
        }
        else
        {
            return ((SearchResult) selectedItem).getResult();
        }
    }

    /**
     * Finds the selected item by a linear scan with equals, skipping null elements. It returns -1
     * when nothing matches, including on an empty model or one with no selection.
     */
    public int getSelectedIndex()
    {
        Object selectedItem = mComboBoxModel.getSelectedItem();
        for (int i = 0; i < mComboBoxModel.getSize(); i++)
        {
            Object element = mComboBoxModel.getElementAt(i);
            if (element == null)
                continue;
            if (element.equals(selectedItem))
                return i;
        }

        return -1;
    }

    /**
     * Accepts -1 to clear the selection, or 0 to size minus one to select that element. Anything
     * else throws IllegalArgumentException, for example index 3 on a model holding three results.
     */
    public void setSelectedIndex(final int index)
    {
        int size = mComboBoxModel.getSize();

        if (index == -1)
        {
            setSelectedItem(null);
        }
        else if ((index < -1) || (index >= size))
        {
            throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
        }
        else
        {
            setSelectedItem(mComboBoxModel.getElementAt(index));
        }
    }

    /**
     * anObject must be a SearchResult or null because of the cast. The model selection changes in
     * every case. Only a result whose acceptSelection returns true is selected, and only then is
     * the popup closed and the text cleared.
     */
    public void setItem(final Object anObject)
    {
        mComboBoxModel.setSelectedItem(anObject);
        SearchResult result = (SearchResult) anObject;
        if (result == null)
        {
            return;
        }
        if (!result.acceptSelection())
        {
            return;
        }
        result.select();
        setPopupVisible(false);
        // When the field holds text, clearing it fires removeUpdate. checkDocument then sees an
        // empty document, empties the model and sends an empty match string to the producer.
        setText("");
    }

    /**
     * Changes only the model selection, without the acceptSelection check or the popup handling
     * that setItem performs.
     */
    private void setSelectedItem(final Object anObject)
    {
        mComboBoxModel.setSelectedItem(anObject);
    }

    public ListModel getModel()
    {
        return mComboBoxModel;
    }

    public int getItemCount()
    {
        return mComboBoxModel.getSize();
    }

    public ListCellRenderer getRenderer()
    {
        return mCellRenderer;
    }

    /**
     * The popup's mouse, motion and key listeners are attached only when the popup supplies them.
     * The four key bindings apply while this field has focus.
     */
    private void installListeners()
    {
        if (mTextFieldPopup.getMouseListener() != null)
        {
            addMouseListener(mTextFieldPopup.getMouseListener());
        }
        if (mTextFieldPopup.getMouseMotionListener() != null)
        {
            addMouseMotionListener(mTextFieldPopup.getMouseMotionListener());
        }
        if (mTextFieldPopup.getKeyListener() != null)
        {
            addKeyListener(mTextFieldPopup.getKeyListener());
        }

        registerAction(this, WHEN_FOCUSED, "SelectNext", createUpDownAction(false), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        registerAction(this, WHEN_FOCUSED, "SelectPrevious", createUpDownAction(true), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        registerAction(this, WHEN_FOCUSED, "SelectEntry", createEnterAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        registerAction(this, WHEN_FOCUSED, "HidePopup", createEscapeAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    private Action createEscapeAction()
    {
        return new AbstractAction()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                setPopupVisible(false);
            }
        };
    }

    private Action createEnterAction()
    {
        return new AbstractAction()
        {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e)
            {
                int selectedIndex = getSelectedIndex();
                if (selectedIndex < 0 || selectedIndex >= getModel().getSize())
                {
                    return;
                }

                Object selectedItem = mComboBoxModel.getElementAt(selectedIndex);
                final Object item = selectedItem;
                setItem(item);
            }
        };
    }

    /**
     * A true up selects the previous entry, otherwise the next one. With no entry selected the
     * action does nothing. With the popup hidden it only reopens the popup on the current
     * selection. A move past either end is ignored, so Down on the last of three entries (index 2
     * to 3) leaves the selection at 2.
     */
    private Action createUpDownAction(final boolean up)
    {
        return new AbstractAction()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                int selectedIndex = getSelectedIndex();
                if (selectedIndex < 0 || selectedIndex >= getModel().getSize())
                {
                    return;
                }
                if (!mTextFieldPopup.isShowing())
                {
                    if (mComboBoxModel.getSize() != 0)
                    {
                        setPopupVisible(true);
                        setSelectedIndex(selectedIndex);
                        // Keeps the popup list's highlight in step with the model selection, here
                        // and after each move.
                        mTextFieldPopup.setListSelection(selectedIndex);
                        repaint();
                    }
                    return;
                }
                int nextItem;
                if (up)
                {
                    nextItem = selectedIndex - 1;
                }
                else
                {
                    nextItem = selectedIndex + 1;
                }
                if ((nextItem < 0) || (nextItem >= getModel().getSize()))
                {
                    return;
                }
                setSelectedIndex(nextItem);
                mTextFieldPopup.setListSelection(nextItem);
                repaint();
            }
        };
    }

    /**
     * Maps the keystroke to an action name in the input map for the given condition, then maps
     * that name to the action in the action map. This is the two-step lookup Swing uses for key
     * bindings.
     */
    private static void registerAction(final JComponent component, final int condition, final String name, final Action action, final KeyStroke keyStroke)
    {
        component.getInputMap(condition).put(keyStroke, name);
        component.getActionMap().put(name, action);
    }

    /**
     * An empty document clears the results and hides the popup at once, then still sends the
     * producer an empty string. A non-empty document sends its whole text, but nothing is sent if
     * the text cannot be read or there is no producer.
     */
    private void checkDocument()
    {
        if (getDocument().getLength() <= 0)
        {
            mComboBoxModel.removeAllElements();
            setPopupVisible(false);
            mSearchResultProducer.sendMatchString("", this);
            return;
        }
        String text = getDocumentText();
        if (text == null)
        {
            return;
        }
        if (mSearchResultProducer == null)
        {
            return;
        }
        mSearchResultProducer.sendMatchString(text, this);
    }

    /**
     * Returns null instead of throwing when the text cannot be read; checkDocument treats null as
     * nothing to search.
     */
    private String getDocumentText()
    {
        try
        {
            Document document = getDocument();
            return document.getText(0, document.getLength());
        }
        catch (final BadLocationException e)
        {
            return null;
        }
    }

    private DocumentListener createDocumentListener()
    {
        return new DocumentListener()
        {
            @Override
            public void insertUpdate(final DocumentEvent e)
            {
                checkDocument();
            }

            @Override
            public void removeUpdate(final DocumentEvent e)
            {
                checkDocument();
            }

            // Attribute changes leave the text as it is, so they start no search.
            @Override
            public void changedUpdate(final DocumentEvent e)
            {
            }
        };
    }

    /**
     * Callback interface that receives the SearchResult a user has selected.
     */
    public interface SearchResultSelectionListener
    {
        void searchItemSelected(final SearchResult searchResult);
    }
}
