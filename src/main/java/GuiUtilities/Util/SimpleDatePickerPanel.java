package GuiUtilities.Util;

import GuiUtilities.Icon.IconCache;
import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

//-----------------------------------------------------------------------------
// Library: Gui Utilities
// Package: Util
// Purpose: A wrapper around the CalendarPicker widget.
//
/**
 * A component which allows you to manually type a date, as well as pick a date off a
 * calendar. If displayPatternLabel is true, then the pattern of the date displayed in the
 * dateTextField is displayed grayed out below the dateTextField.
 */
//-----------------------------------------------------------------------------
public class SimpleDatePickerPanel extends JPanel implements ActionListener
{
    //
    // Static members.
    //
    /**
     * Default date format for this component.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd");

    //
    // Members.
    //
    /**
     * Date format used in this component.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Field label.
     */
    private JLabel mLabel;

    /**
     * Label displaying the date pattern.
     */
    private JLabel mDatePatternLabel;

    /**
     * Field for typing in a date.
     */
    private JFormattedTextField mDateTextField;

    /**
     * Button used to bring up a date selector.
     */
    private JButton mCalendarPickerButton;

    /**
     * If true displays a label containing the date pattern allowed in the date field.
     */
    private boolean mShowDatePatternLabel;

    /**
     * The listener that is invoked which tells clients that this GUI needs to be marked modified.
     */
    private GuiModificationListener mListener;

    //
    // Constructors.
    //
    //-------------------------------------------------------------------------
    /**
     * Creates a date picker panel without a label and using the default date format
     * "yyyy-MM-dd". The date pattern is not shown.
     */
    //-------------------------------------------------------------------------
    public SimpleDatePickerPanel()
    {
        // All constructors share one static SimpleDateFormat unless a caller passes its own, so
        // panels using the default format use the same format object.
        this("", DEFAULT_DATE_FORMAT, false);
    }

    //-------------------------------------------------------------------------
    /**
     * Creates a date picker panel with the given label and using the default date format
     * "yyyy-MM-dd".
     * @param labelText Text to use to label the date field.
     * @param displayDatePattern  If true displays the date pattern below the date field.
     */
    //-------------------------------------------------------------------------
    public SimpleDatePickerPanel(String labelText, boolean displayDatePattern)
    {
        this(labelText, DEFAULT_DATE_FORMAT, displayDatePattern);
    }

    //-------------------------------------------------------------------------
    /**
     * Creates a date picker panel with the passed string as a label, and a date
     * format of the given pattern. The date pattern is not shown.
     * @param labelText Text to use to label the date field.
     * @param dateFormat The format to use to format the date.
     */
    //-------------------------------------------------------------------------
    public SimpleDatePickerPanel(String labelText, SimpleDateFormat dateFormat)
    {
        this(labelText, dateFormat, false);
    }


    //-------------------------------------------------------------------------
    /**
     * Creates a date picker panel with the passed string as a label, and a date
     * format of the given pattern.
     * @param labelText Text to use to label the date field.
     * @param dateFormat The format to use to format the date.
     * @param displayDatePattern  If true displays the date pattern below the date field.
     */
    //-------------------------------------------------------------------------
    public SimpleDatePickerPanel(String labelText, SimpleDateFormat dateFormat,
                                 boolean displayDatePattern)
    {
        // Create components.
        mLabel = new JLabel(labelText);

        mDateFormat = dateFormat;
        createDateTextField();

        // Create gray date pattern label.
        mShowDatePatternLabel = displayDatePattern;
        // The pattern label is always created, but it is only added to the layout when
        // displayDatePattern is true.
        mDatePatternLabel = new JLabel(mDateFormat.toPattern());
        mDatePatternLabel.setForeground(Color.GRAY);
        mDatePatternLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        // Create date picker button and add listener.
        IconCache iconCache = new IconCache();
        mCalendarPickerButton = new JButton(iconCache.getImageIcon("/GuiUtilities/Icons/date_small.png"));
        // The empty border adds no space; the etched border gives the icon-only button a visible
        // edge.
        mCalendarPickerButton.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 0), new EtchedBorder()));
        mCalendarPickerButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        mCalendarPickerButton.addActionListener(this);

        // Set the panel layout.
        setLayout(new GridBagLayout());

        // Add components to the panel.
        GridBagBuilder builder = new GridBagBuilder().setSize(1, 1)
            .setAnchor(GridBagConstraints.WEST).setInsets(0, 0, 0, 2);
        add(mLabel, builder.getConstraints());

        // Add date field
        add(mDateTextField, builder.setLocation(1, 0)
            .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
            .setSize(1, 1).getConstraints());

        // Add date picker button.
        add(mCalendarPickerButton, builder.setLocation(2, 0).setInsets(0, 0, 0, 2)
            .getConstraints());

        // Add date pattern label (if needed).
        if (mShowDatePatternLabel)
        {
            // Column 1, row 1 places the pattern directly under the text field, which is the only
            // component that stretches horizontally.
            add(mDatePatternLabel, builder.setLocation(1, 1).getConstraints());
        }
    }

    //
    // Sets up the date text field component of this panel.
    //
    private void createDateTextField()
    {
        // The field parses and formats values with the panel's format, so typed text must match
        // that pattern to commit.
        mDateTextField = new JFormattedTextField(mDateFormat);
        // The width is sized to the pattern length; for example "yyyy-MM-dd" gives 10 columns.
        mDateTextField.setColumns(mDateFormat.toPattern().length());

        // Keep the typed text on focus loss; the focus listener below commits it
        // if it is a valid date and clears the field otherwise.
        mDateTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
        mDateTextField.addFocusListener(new FocusListener()
        {
            //
            // FocusListener implementation.
            //
            public void focusGained(FocusEvent event)
            {
            }

            /**
             * Handler for when the Text Field loses focus. We make sure that it has
             * a valid value and commit that value, or clear the display.
             */
            public void focusLost(FocusEvent event)
            {
                // A blank field is reset to empty.
                if (StringCheck.isStringBlank(mDateTextField.getText()))
                {
                    // Whitespace-only text is cleared as well, so getDate and getDateString then
                    // see an empty field.
                    mDateTextField.setText(null);
                    return;
                }

                // Commit a valid edit, otherwise clear the field.
                if (mDateTextField.isEditValid())
                {
                    try
                    {
                        mDateTextField.commitEdit();
                    }
                    catch (ParseException e)
                    {
                        // isEditValid passed but commitEdit still failed; the text is cleared so
                        // an unparseable value never stays on screen.
                        DebugManager.getDefault().printException("Parse error on valid value!", e);
                        mDateTextField.setText(null);
                    }
                }
                else
                {
                    mDateTextField.setText(null);
                }
            }
        });

        // Add a KeyListener so we can notify the implementor when the GUI is modified.
        mDateTextField.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
            }

            public void keyReleased(KeyEvent e)
            {
            }

            public void keyTyped(KeyEvent event)
            {
                // The listener is told on every typed key, before focus loss validates the text,
                // so it may receive partial or invalid dates. The key's character is inserted
                // after this listener returns, so the listener is told once it is in the text.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fireGuiModified();
                    }
                });
            }
        });
    }

    //
    // Accessors
    //
    //-------------------------------------------------------------------------
    /**
     * Returns the date defined in the date picker component. If the component
     * was not filled in with any values, a null is returned.
     * @return  The date defined in the date picker component, or null if the
     * component is blank or its text cannot be parsed.
     */
    //-------------------------------------------------------------------------
    public Date getDate()
    {
        // The raw text is parsed again here instead of using the field's committed value, so text
        // not yet committed on focus loss is still read.
        String dateString = mDateTextField.getText();
        if (StringCheck.isStringBlank(dateString))
        {
            return null;
        }

        try
        {
            // SimpleDateFormat.parse accepts a valid leading part and ignores trailing text, and a
            // lenient format rolls over out-of-range fields.
            return mDateFormat.parse(dateString);
        }
        catch (ParseException e)
        {
            // Shouldn't get here.
            DebugManager.getDefault().printException("unexpected exception", e);
            return null;
        }
    }

    //
    // Methods.
    //
    //---------------------------------------------------------------------
    /**
     *  This method is invoked when the calendar picker button is pressed.
     */
    //---------------------------------------------------------------------
    public void actionPerformed(ActionEvent event)
    {
        // If the date picker button was clicked.
        if (event.getSource() == mCalendarPickerButton)
        {
            // The picker writes straight into the text field; the modification event is fired
            // after the dialog returns.
            updateDateField(mCalendarPickerButton,
                mDateTextField);
            fireGuiModified();
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Given the pressed button and the text field to be updated, fires a calendar
     * picker dialog, gets string value of calendar selected and presents it in the
     * text field which is to be updated.
     * @param button              Button pressed to fire off a calendar picker dialog.
     * @param textFieldToUpdate   Text field we're intending to update.
     */
    //-------------------------------------------------------------------------
    private void updateDateField(JButton button, JFormattedTextField textFieldToUpdate)
    {
        // Get the existing date from the field.
        Date initialDate = getDate();

        // If there is no date contained in the date text field, then set the initial
        // date to the current date.
        if (initialDate == null)
        {
            // If the field is blank or unparseable, the calendar opens on today's date.
            initialDate = new Date();
        }

        // Fire calendar picker dialog.
        CalendarPicker pickerDialog = new CalendarPicker((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this),
            textFieldToUpdate, initialDate);

        // Place the calendar picker at 100 pixels backwards and 125 pixels upwards
        // from the respective location of the calendar button which pops up the
        // calendar picker dialog.
        Point p = button.getLocation();
        SwingUtilities.convertPointToScreen(p, button.getParent());
        // The offset is measured from the button's screen position; for example a button at (500,
        // 400) puts the dialog at (400, 275).
        pickerDialog.setLocation(new Point((int)(p.getX() - 100), (int)(p.getY() - 125)));

        // Display the calendar picker.
        pickerDialog.setVisible(true);
    }

    /**
     * Gets the raw text contained in the date field. This allows the client to determine
     * whether or not a date is defined in the control. In particular, if a client redisplays a
     * control with null value, he can set the field text to the empty string, or blank. If the
     * unbound property returned null, you could not tell whether it returned null because the
     * control was blank or if the date in the field couldn't be converted to a Date format.
     *
     * @return Raw date value in the text field.
     */
    public String getDateString()
    {
        // Returns the text as typed, which can be non-blank even when getDate returns null.
        return mDateTextField.getText();
    }

    /**
     * Sets the date that will be displayed in this control. This allows the client to
     * place a text in this control. Note that this only changes the content of the text
     * field inside this component and does not do anything to the database or storage where
     * this date is kept.
     *
     * @param dateToSet New date to be displayed in this control.
     */
    public void setDate(Date dateToSet)
    {
        if (dateToSet == null)
        {
            // Only the text changes here; setText does not fire the key listener, so no
            // modification event is sent.
            mDateTextField.setText(null);
        }
        else
        {
            // Date is not null, so format it into a string in this format and set it.
            mDateTextField.setText(mDateFormat.format(dateToSet));
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Driver.
     * @param   args Arguments.
     */
    //-------------------------------------------------------------------------
    public static void main(String[] args)
    {
        // Create frame.
        JFrame frame = new JFrame("Simple Date Picker Panel Test");

        // Add components to frame.
        SimpleDatePickerPanel panel = new SimpleDatePickerPanel("Date", false);
        frame.getContentPane().add(panel);

        // Pack frame.
        frame.pack();

        // Center on screen.
        GuiUtilities.centerWindow(frame);

        // Display frame.
        frame.show();
    }

    /**
     * Sets a GUI modification listener that can be used by clients to determine if the user
     * has modified the date in a GUI element.
     * @param listenerToSet   Listener to inform when GUI is modified.
     */
    public void setGuiModificationListener(GuiModificationListener listenerToSet)
    {
        // Only one listener is kept; a later call replaces the previous one, and null stops
        // notifications.
        mListener = listenerToSet;
    }

    /**
     * Invokes the guiModified() method in the GuiModificationListener listener (if any).
     */
    private void fireGuiModified()
    {
        if (mListener != null)
        {
            mListener.guiModified(mDateTextField.getText());
        }
    }

    /**
     * Gui Modification listener interface. Allows clients to determine when the user
     * has modified the value in a GUI element.
     */
    public interface GuiModificationListener
    {
        /**
         * Notifies the listener that the control has been modified.
         * @param modifiedText   New GUI text.
         */
        public void guiModified(String modifiedText);
    }
}
