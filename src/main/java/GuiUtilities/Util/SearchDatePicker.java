/*
 * Lets a user pick a search date range from a combo box of presets, whose indexes match the int
 * constants, with From and To pickers below it. Every change of the choice runs updateRangeFields.
 * That method enables the pickers only for Date Range; otherwise it fills them with the dates
 * getDates computes, so they show the preset's range. getDates reads the current day on each call,
 * so the presets follow the clock.
 */
package GuiUtilities.Util;

import DateUtilities.DateUtilities;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Picks the date range of a search: a choice of common ranges, or a range typed or picked in the
 * From and To fields when the choice is "Date Range".
 */
public class SearchDatePicker extends JPanel
{
    public static final int ALL_DATES = 0;
    private static final int TODAY = 1;
    private static final int YESTERDAY = 2;
    private static final int LAST_7_DAYS = 3;
    private static final int LAST_30_DAYS = 4;
    private static final int DATE_RANGE = 5;
    /**
     * The order of the labels must match the index constants above, since the choice is set and
     * read by index.
     */
    private static final String[] CHOICES = { "All Dates", "Today", "Yesterday", "Last 7 Days", "Last 30 Days", "Date Range" };

    private final JComboBox mChoiceComboBox = new JComboBox(CHOICES);
    private final SimpleDatePickerPanel mFromPicker = new SimpleDatePickerPanel("From:", false);
    private final SimpleDatePickerPanel mToPicker = new SimpleDatePickerPanel("To:", false);

    public SearchDatePicker()
    {
        setLayout(new GridBagLayout());
        GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setInsets(0, 0, 2, 0);
        add(mChoiceComboBox, builder.setLocation(0, 0).getConstraints());
        add(mFromPicker, builder.setLocation(0, 1).getConstraints());
        add(mToPicker, builder.setLocation(0, 2).getConstraints());
        mChoiceComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateRangeFields();
            }
        });
        // The combo box chose its first entry before the listener was added, so this first call
        // disables the pickers and fills them with All Dates' null ends.
        updateRangeFields();
    }

    private void updateRangeFields()
    {
        boolean range = mChoiceComboBox.getSelectedIndex() == DATE_RANGE;
        mFromPicker.setEnabled(range);
        mToPicker.setEnabled(range);
        if (!range)
        {
            Date[] dates = getDates();
            mFromPicker.setDate(dates[0]);
            mToPicker.setDate(dates[1]);
        }
    }

    /**
     * @param choice One of the choices, such as {@link #ALL_DATES}
     */
    public void setDate(int choice)
    {
        // Setting the index fires the action listener, which refreshes the pickers; JComboBox
        // throws IllegalArgumentException for an index below -1 or past the last choice.
        mChoiceComboBox.setSelectedIndex(choice);
    }

    /**
     * @return The first and the last day of the range, each at midnight; null for an open end.
     */
    public Date[] getDates()
    {
        // Every preset is built from this one value at midnight, so both ends of a range are day
        // starts.
        Date today = DateUtilities.getTodayAt(new Date(), 0, 0, 0, 0);
        switch (mChoiceComboBox.getSelectedIndex())
        {
            case TODAY:
                return new Date[] { today, today };
            case YESTERDAY:
                Date yesterday = addDays(today, -1);
                return new Date[] { yesterday, yesterday };
            case LAST_7_DAYS:
                // Both ends count as whole days, so on the 10th Last 7 Days runs from the 3rd
                // through the 10th, eight calendar days.
                return new Date[] { addDays(today, -7), today };
            case LAST_30_DAYS:
                return new Date[] { addDays(today, -30), today };
            case DATE_RANGE:
                return new Date[] { mFromPicker.getDate(), mToPicker.getDate() };
            default:
                // All Dates, and a cleared selection at index -1, give two nulls for open ends.
                return new Date[] { null, null };
        }
    }

    /**
     * Adds calendar days rather than 24-hour periods, so midnight stays midnight across
     * daylight-saving shifts; add carries into month and year, so January 3 minus 7 days is
     * December 27 of the year before.
     */
    private static Date addDays(Date date, int days)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }
}
