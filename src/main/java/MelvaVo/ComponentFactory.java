package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.AutoFillWidget.AlphabeticMatchListProducer;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Builds the components of the login and unlock windows, coloured by the current theme.
 */
public class ComponentFactory
{
    /**
     * Colour key of the login panel labels; Label.foreground is passed as the default colour.
     */
    private static final String FOREGROUND_KEY = "Login.Panel.foreground"; //$NON-NLS-1$

    /** A read-only, transparent text in the theme colour of the given key. */
    public static JTextComponent createTextComponent(String colorKey)
    {
        JTextPane text = new JTextPane();
        styleText(text, colorKey);
        return text;
    }

    /** Like createTextComponent, wrapping its lines at word ends. */
    public static JTextArea createTextArea(String colorKey)
    {
        JTextArea text = new JTextArea();
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        styleText(text, colorKey);
        return text;
    }

    private static void styleText(JTextComponent text, String colorKey)
    {
        text.setEditable(false);
        // Not focusable, so tabbing skips these texts and moves only between the fields and
        // buttons.
        text.setFocusable(false);
        // Transparent, so the window's background shows through.
        text.setOpaque(false);
        text.setForeground(ThemeUtils.getThemeColor(colorKey, UIManager.getColor("Label.foreground")));
    }

    public static JLabel createLabel(String label)
    {
        JLabel result = new JLabel(label);
        result.setForeground(ThemeUtils.getThemeColor(FOREGROUND_KEY, UIManager.getColor("Label.foreground")));
        return result;
    }

    /** A user name field that completes the user names of the saved server bookmarks. */
    public static AutoFillBox createUsernameBox()
    {
        List usernames = new ArrayList();
        for (Iterator it = ApplicationHub.getInstance().getLauncherPreferences().loadBookmarks().iterator(); it.hasNext();)
        {
            String username = ((ServerLocation) it.next()).getUsername();
            // Bookmarks without a user name are skipped, and repeated names are kept once, in the
            // order first seen.
            if (username != null && !usernames.contains(username))
            {
                usernames.add(username);
            }
        }
        return new AutoFillBox(new AlphabeticMatchListProducer(usernames));
    }

    public static JPasswordField createPasswordField()
    {
        return new JPasswordField();
    }

    public static JButton createButton(Action action)
    {
        return new JButton(action);
    }

    /** The button that starts the login; it is the dialog's default button. */
    public static JButton createLoginButton(Action loginAction)
    {
        return createButton(loginAction);
    }

    public static JProgressBar createProgressBar()
    {
        JProgressBar progressBar = new JProgressBar();
        // Paints the percentage, or a string set on the bar, inside it.
        progressBar.setStringPainted(true);
        return progressBar;
    }
}
