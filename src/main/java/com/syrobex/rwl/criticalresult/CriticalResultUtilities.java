/*
 * Shared helpers for showing critical result communications in Swing. They cover display text for
 * status, priority level, finding and assignee, a flag icon per priority color, and label and
 * text-area factories using the label color scheme. They also provide a comparator on due-in time
 * and a lookup of a result finding by its English label. Colors, icons and the color scheme load
 * once at class initialization and are shared by all callers.
 */
package com.syrobex.rwl.criticalresult;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultCommunication.Status;
import com.syrobex.datamodels.reportworkflow.ResultFieldLabel.Language;
import com.syrobex.datamodels.reportworkflow.ResultFinding;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;
import com.syrobex.datamodels.reportworkflow.TimeUnit;
import com.syrobex.datamodels.user.BasicUser;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.rwl.util.ui.WorklistColorSchemeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

public class CriticalResultUtilities {

    public static long DUE_IN_WARNING_MINUTES = 30;
    public static final Color DUE_IN_OVERDUE_COLOR = ColoredMetalTheme.getDueInOverdueColumnColor();
    public static final Color DUE_IN_WARNING_COLOR = ColoredMetalTheme.getDueInWarningColumnColor();

    public static final Icon SIGNAL_FLAG_RED_IMAGE = GuiCache.loadImage("signal_flag_red.png");
    public static final Icon SIGNAL_FLAG_ORANGE_IMAGE = GuiCache.loadImage("signal_flag_orange.png");
    public static final Icon SIGNAL_FLAG_YELLOW_IMAGE = GuiCache.loadImage("signal_flag_yellow.png");

    public static final UiColorScheme LABELCOLORSCHEME = WorklistColorSchemeUtils.createLabelColorScheme(true);

    /**
     * formatPriorityLevel picks the singular form for counts of 1 or less and the plural above 1,
     * so 0 gives "0 min".
     */
    public static final String MINUTES_LABEL_SINGULAR = "min";
    public static final String MINUTES_LABEL_PLURAL = "mins";

    public static final String HOURS_LABEL_SINGULAR = "hr";
    public static final String HOURS_LABEL_PLURAL = "hrs";

    public static final String DAYS_LABEL_SINGULAR = "day";
    public static final String DAYS_LABEL_PLURAL = "days";

    /**
     * formatPriorityLevel treats a level's due-in time as minutes and divides by these to get
     * hours or days.
     */
    public static final int MINUTES_IN_AN_HOUR = 60;
    public static final int MINUTES_IN_A_DAY = 24 * MINUTES_IN_AN_HOUR;

    /**
     * Wraps each string in a plain JLabel and delegates, so the first string also gets the
     * scheme's foreground color.
     */
    public static JPanel buildHorizontalPanel(String... strings) {
        List<JLabel> labels = new ArrayList<>();
        for (String string : strings) {
            labels.add(new JLabel(string));
        }
        return buildHorizontalPanel(labels.toArray(new JLabel[0]));
    }

    public static JPanel buildHorizontalPanel(JLabel... components) {
        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setOpaque(false);

        // Only the first label is recolored and the rest keep their own color; with no labels an
        // empty panel is returned.
        if (components.length > 0) {
            components[0].setForeground(LABELCOLORSCHEME.getForegroundColor());
        }

        for (JLabel component : components) {
            panel.add(component);
        }
        return panel;
    }

    public static String formatStatus(ResultCommunication resultCommunication) {
        return formatStatus(resultCommunication.getStatus());
    }

    /**
     * Any status other than these five gives "Unknown", and a null status throws
     * NullPointerException at the switch.
     */
    public static String formatStatus(Status status) {
        switch (status) {
        case IN_PROGRESS:
            return "Pending";
        case DONE:
            return "Done";
        case VIEWED:
            return "Viewed";
        case ACKNOWLEDGED:
            return "Acknowledged";
        case TO_BE_CALLED:
            return "To Be Called";
        default:
            return "Unknown";
        }
    }

    /**
     * Appends the due-in time in the level's display unit to its English label. For label L with
     * due-in 90 and unit HOURS, 90 / 60 = 1 gives "L (1 hr)", because integer division drops the
     * rest; 120 gives "L (2 hrs)". Any other unit adds nothing, and a null unit or due-in time
     * throws NullPointerException.
     */
    public static String formatPriorityLevel(ResultPriorityLevel level) {
        if (level == null) {
            return "?";
        }

        String toReturn = level.getLabel(Language.ENGLISH).getText();
        final Integer dueInTime = level.getDueInTime();
        switch (level.getDisplayTimeUnit()) {
        case MINUTES:
            // label is declared in this case and reassigned by the later cases, which share the
            // switch's scope.
            String label = dueInTime > 1 ? MINUTES_LABEL_PLURAL : MINUTES_LABEL_SINGULAR;
            toReturn += " (" + dueInTime + " " + label + ")";
            break;
        case HOURS:
            int numberOfHours = dueInTime / MINUTES_IN_AN_HOUR;
            label = numberOfHours > 1 ? HOURS_LABEL_PLURAL : HOURS_LABEL_SINGULAR;
            toReturn += " (" + numberOfHours + " " + label + ")";
            break;
        case DAYS:
            int numberOfDays = dueInTime / MINUTES_IN_A_DAY;
            label = numberOfDays > 1 ? DAYS_LABEL_PLURAL : DAYS_LABEL_SINGULAR;
            toReturn += " (" + numberOfDays + " " + label + ")";
            break;
        default:
            break;
        }
        return toReturn;
    }

    /**
     * A null level leaves the label's earlier text, tooltip and icon as they were.
     */
    public static JLabel setPriorityLevelUIComponent(JLabel label, ResultPriorityLevel level) {
        if (level == null) {
            return label;
        }
        label.setText(formatPriorityLevel(level));
        label.setToolTipText(level.getLabel(Language.ENGLISH).getText());
        label.setIcon(getPriorityLevelIcon(level));
        return label;
    }

    /**
     * Only red and orange have their own flags; every other color falls back to yellow. A null
     * level or color throws NullPointerException.
     */
    public static Icon getPriorityLevelIcon(ResultPriorityLevel level) {
        switch (level.getColor()) {
        case RED:
            return SIGNAL_FLAG_RED_IMAGE;
        case ORANGE:
            return SIGNAL_FLAG_ORANGE_IMAGE;
        default:
            return SIGNAL_FLAG_YELLOW_IMAGE;
        }
    }

    public static String formatFinding(ResultCommunication resultCommunication) {
        return resultCommunication.getFinding().trim();
    }

    public static String formatAssignedTo(ResultCommunication resultCommunication) {
        if (resultCommunication.getAssignedTo() == null) {
            return "";
        } else {
            // The assignee must be a BasicUser; any other type throws ClassCastException.
            return ((BasicUser) resultCommunication.getAssignedTo()).getUiString();
        }
    }

    public static long getMillisUntilDue(ResultCommunication resultCommunication) {
        return resultCommunication.getMillisUntilDue();
    }

    /**
     * Sorts by the level's configured due-in time, ascending, not by the remaining time from
     * getMillisUntilDue. A null level or due-in time throws NullPointerException.
     */
    public static Comparator<ResultCommunication> getDueInComparator() {

        Comparator<ResultCommunication> timeToDueComaparator = new Comparator<ResultCommunication>() {
            @Override
            public int compare(ResultCommunication cr1, ResultCommunication cr2) {
                return cr1.getLevel().getDueInTime().compareTo(cr2.getLevel().getDueInTime());
            }
        };
        return timeToDueComaparator;
    }

    public static JLabel createSummaryLabel(String labelText) {
        JLabel label = new JLabel(labelText);
        label.setAlignmentY(Component.TOP_ALIGNMENT);
        // Label.LEFT is the int 0, which as an X alignment equals Component.LEFT_ALIGNMENT.
        label.setAlignmentX(Label.LEFT);
        label.setForeground(LABELCOLORSCHEME.getForegroundColor());
        return label;
    }

    public static JTextArea createSummaryTextArea(String textAreaText) {
        JTextArea textArea = new JTextArea(textAreaText);
        textArea.setEditable(false);
        // A null cursor makes the area use its parent's cursor instead of the text cursor, which
        // together with the settings around it makes it behave like read-only wrapped label text.
        textArea.setCursor(null);
        textArea.setOpaque(false);
        textArea.setFocusable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setAlignmentY(Component.TOP_ALIGNMENT);
        textArea.setAlignmentX(Label.LEFT);
        return textArea;
    }

    /**
     * Returns the first finding whose English label equals the text exactly, case-sensitive. Null,
     * empty or whitespace-only text, a null list, or no match returns null, and any element that
     * is not a ResultFinding throws ClassCastException.
     */
    public static ResultFinding getResultFinding(String uiString, ImmutableList findings) {
        if (StringUtils.isBlank(uiString)) {
            return null;
        }

        if (findings == null) {
            return null;
        }

        for (Object finding : findings) {
            ResultFinding test = (ResultFinding) finding;
            String findingLabel = test.getLabel(Language.ENGLISH).getText();
            if (uiString.equals(findingLabel)) {
                return test;
            }
        }

        return null;
    }

    public static boolean containsResultFinding(String uiString, ImmutableList findings) {
        return getResultFinding(uiString, findings) != null;
    }
}
