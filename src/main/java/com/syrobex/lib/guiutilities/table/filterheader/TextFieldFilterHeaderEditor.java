package com.syrobex.lib.guiutilities.table.filterheader;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This is an editor for table headers that filter by way of a text field.
 * This editor fires filter changes while the user types.
 */
public class TextFieldFilterHeaderEditor extends DefaultCellEditor implements FilterHeaderEditor
{

    /**
     * The length of time that the timer will wait before calling fireFilterChanged() after a single key is
     * pressed.
     */
    private static final int DELAY_MS_BEFORE_FIRING_FILTER_CHANGE_EVENT = 500;

    private final GenericTableColumn mColumnEnum;
    private final FilterValueConverter mFilterValueConverter;
    private final JTextField mTextField;
    private FilterHeaderListener mListener;

    private final List mFilterChangeFiringKeys;
    private Timer mFilterChangeTimer;
    private List mInitialFilterValues;
    private List mPreviousFilterValues = Collections.EMPTY_LIST;

    /**
     * We'll use a default text field editor which uses the GenericFilterValueConverter.
     * @param columnEnum
     */
    public TextFieldFilterHeaderEditor(GenericTableColumn columnEnum)
    {
        // With no firing keys, only Enter, Escape and the typing timer trigger filter changes.
        this(columnEnum, Collections.emptyList());
    }

    public TextFieldFilterHeaderEditor(GenericTableColumn columnEnum, List filterChangeFiringKeys)
    {
        this(columnEnum, new GenericFilterValueConverter(), filterChangeFiringKeys);
    }

    public TextFieldFilterHeaderEditor(GenericTableColumn columnEnum, FilterValueConverter filterValueConverter, List filterChangeFiringKeys)
    {
        // The stock delegate is removed and replaced, so the converter governs both the text shown
        // for a list of values and the value read back.
        super(new FilterTextField(true, false));
        mColumnEnum = columnEnum;
        mFilterValueConverter = filterValueConverter;
        mFilterChangeFiringKeys = filterChangeFiringKeys;
        mTextField = (JTextField) editorComponent;
        // One click on the header starts editing.
        setClickCountToStart(1);
        mTextField.removeActionListener(delegate);
        delegate = new EditorDelegate()
        {
            @Override
            public void setValue(Object value)
            {
                List filterValues = (List) value;

                String text = mFilterValueConverter.convertToString(filterValues);
                // A null result from the converter shows an empty field rather than failing.
                mTextField.setText((text != null) ? text : "");
            }

            @Override
            public Object getCellEditorValue()
            {
                // The raw text is returned here; getFilterValues converts it to a list.
                return mTextField.getText();
            }
        };
        mTextField.addActionListener(delegate);
        mTextField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event)
            {
                // Focus loss commits the edit, which also stops any pending timer.
                stopCellEditing();
            }
        });
        mTextField.addKeyListener(createKeyPressedListener());

        mFilterChangeTimer = createFilterChangedTimer();
    }

    private Timer createFilterChangedTimer()
    {
        Timer timer = new Timer(DELAY_MS_BEFORE_FIRING_FILTER_CHANGE_EVENT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The timer fires only when the parsed values differ from the last fired values,
                // and never for text ending in a space.
                if (!getFilterValues().equals(mPreviousFilterValues) && !mTextField.getText().endsWith(" ")) {
                    // Text ending with a space is not fired by the timer.
                    fireFilterChanged(TextFieldFilterHeaderEvent.TIMER_CAUSE);
                }
            }
        });
        // One-shot timer: each keystroke restarts it, so a filter fires 500 ms after the last key,
        // not every 500 ms.
        timer.setRepeats(false);
        timer.setCoalesce(true);
        timer.setInitialDelay(DELAY_MS_BEFORE_FIRING_FILTER_CHANGE_EVENT);
        return timer;
    }

    private KeyAdapter createKeyPressedListener()
    {
        return new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {
                // Enter and the configured keys stop the timer first so the same change is not
                // fired again by it.
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    mFilterChangeTimer.stop();
                    fireFilterChanged(event);
                }
                else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelCellEditing();
                }
                else if (mFilterChangeFiringKeys.contains(event.getKeyCode())) {
                    mFilterChangeTimer.stop();
                    fireFilterChanged(event);
                }
                else if (!(event.isActionKey())) {
                    mFilterChangeTimer.restart();
                }
            }
        };
    }

    /**
     * The last fired values are recorded even with no listener, so the timer's duplicate check
     * still works.
     */
    private void fireFilterChanged(Object cause)
    {
        if (mListener != null) {
            mListener.filterValueChanged(new TextFieldFilterHeaderEvent(mColumnEnum, getFilterValues(), cause));
        }

        mPreviousFilterValues = getFilterValues();
    }

    /**
     * Must run on the event dispatch thread. Text is replaced only when it differs ignoring case
     * and surrounding spaces, which keeps the caret and the user's casing while typing.
     */
    public void setFilterValues(List filterValues)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        String newText = mFilterValueConverter.convertToString(filterValues);
        String existingText = mTextField.getText();

        if (newText == null) {
            newText = "";
        }

        if (!existingText.trim().equalsIgnoreCase(newText.trim())) {
            mTextField.setText(newText);
        }

    }

    public void resetFilterValues()
    {
        setFilterValues(Collections.EMPTY_LIST);
    }

    public List getFilterValues()
    {
        String filterBoxContents = getCellEditorValue().toString();
        return mFilterValueConverter.convertFromString(filterBoxContents);
    }

    /**
     * Initial values are the cancel target; previous values are the timer's duplicate baseline.
     */
    public void prepareHeaderEditor(MouseEvent event)
    {
        // Save the filter value before the editing process started.
        // Will need this later to determine if something changed.
        mInitialFilterValues = getFilterValues();
        mPreviousFilterValues = getFilterValues();
    }

    public boolean stopCellEditing()
    {
        // Let's put in a guard that prevents it from trying to fire the filter change after it isn't needed anymore.
        mFilterChangeTimer.stop();
        return super.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        // Let's put in a guard that prevents it from trying to fire the filter change after it isn't needed anymore.
        mFilterChangeTimer.stop();
        // Cancelling restores the text and fires a change only when the shown values or the last
        // fired values differ from the values before editing started.
        if (!getFilterValues().equals(mInitialFilterValues) || !mPreviousFilterValues.equals(mInitialFilterValues)) {
            // Filter values changed, so let's change them back to what they were before the editing process started.
            setFilterValues(mInitialFilterValues);
            fireFilterChanged(TextFieldFilterHeaderEvent.CANCEL_CAUSE);
        }
        super.cancelCellEditing();
    }

    public void setFilterListener(FilterHeaderListener l)
    {
        mListener = l;
    }

    public GenericTableColumn getColumnId()
    {
        return mColumnEnum;
    }
}
