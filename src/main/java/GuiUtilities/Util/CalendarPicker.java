/*
 * Shows a modal dialog with one month's days laid out under weekday headings in a seven-column
 * grid. The arrow buttons shift the shown month and rebuild the grid, and each day button writes
 * its date into the given formatted text field and disposes the dialog. The shown month lives in
 * one Calendar pinned to day 1 that both the arrows and the grid builder read.
 */
package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A modal month calendar: the arrows move between months, and a click on a day puts that date
 * into the text field and closes the calendar.
 */
public class CalendarPicker extends JDialog
{
    private final JFormattedTextField mTextField;
    private final Calendar mMonth = Calendar.getInstance();
    private final JLabel mMonthLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel mDays = new JPanel(new GridLayout(0, 7));

    public CalendarPicker(Frame owner, JFormattedTextField textField, Date initialDate)
    {
        super(owner, "Choose Date", true);
        mTextField = textField;
        mMonth.setTime(initialDate);
        // Pinning to day 1 keeps month steps exact: from the 31st of a month adding one month
        // would clamp to the end of a shorter month, but from the 1st it lands on the next 1st.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);

        JPanel header = new JPanel(new BorderLayout());
        header.add(monthButton("<", -1), BorderLayout.WEST);
        header.add(mMonthLabel, BorderLayout.CENTER);
        header.add(monthButton(">", 1), BorderLayout.EAST);
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(mDays, BorderLayout.CENTER);
        showMonth();
    }

    private JButton monthButton(String text, final int months)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mMonth.add(Calendar.MONTH, months);
                showMonth();
            }
        });
        return button;
    }

    private void showMonth()
    {
        mMonthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(mMonth.getTime()));
        mDays.removeAll();
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), so the
        // headings always start on Sunday.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
        {
            mDays.add(new JLabel(weekdays[day], SwingConstants.CENTER));
        }
        // One blank cell per weekday before the 1st: if the month begins on a Wednesday (4),
        // blanks fill Sunday to Tuesday, three cells.
        for (int blank = Calendar.SUNDAY; blank < mMonth.get(Calendar.DAY_OF_WEEK); blank++)
        {
            mDays.add(new JLabel());
        }
        for (int day = 1; day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
        {
            // Each button gets its own clone, which keeps the time of day from initialDate.
            final Calendar date = (Calendar) mMonth.clone();
            date.set(Calendar.DAY_OF_MONTH, day);
            JButton button = new JButton(Integer.toString(day));
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    mTextField.setValue(date.getTime());
                    dispose();
                }
            });
            mDays.add(button);
        }
        mDays.revalidate();
        // pack resizes the dialog, since months need different numbers of grid rows.
        pack();
    }
}
