/*
 * Shows the bookmarks from the launcher's PreferencesStore in a list and keeps the two in step.
 * Each add, edit or remove writes through the store and then reloads the list from it. One window
 * is shared through getInstance. URL_VALIDATOR checks a bookmark URL by requesting the data
 * servlet beneath it over HTTP.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The bookmark editor: the launcher preferences' server bookmarks, with buttons to add, edit and
 * remove them. Changes are saved at once, and the login window's server list hears of them.
 */
public class BookmarkWindow extends JFrame
{
    private static final String SERVLET_PATH = "XmlDataServlet/XmlDataServlet.Execute";

    /** Probes the image server's data servlet under a bookmark URL. */
    public static final BookmarkUrlValidator URL_VALIDATOR = new BookmarkUrlValidator()
    {
        @Override
        public UrlValidationResult validate(URL url)
        {
            try {
                URLConnection connection = new URL(url, SERVLET_PATH).openConnection();
                // Schemes such as file or ftp yield other connection types. https connections pass
                // this check, as HttpsURLConnection extends HttpURLConnection.
                if (!(connection instanceof HttpURLConnection)) {
                    return UrlValidationResult.NOT_HTTP;
                }
                HttpURLConnection http = (HttpURLConnection) connection;
                try {
                    // getResponseCode sends the request and only status 200 counts, so a 404 or
                    // 500 reports HTTP_NOT_OK. disconnect runs in either case.
                    return http.getResponseCode() == HttpURLConnection.HTTP_OK ? UrlValidationResult.HTTP_OK
                        : UrlValidationResult.HTTP_NOT_OK;
                } finally {
                    http.disconnect();
                }
            } catch (UnknownHostException e) {
                return UrlValidationResult.UNKNOWN_HOST;
            } catch (SocketException e) {
                // String.valueOf turns a null message into "null", so the contains check cannot
                // throw. Other socket errors, such as a refused connection, count as HTTP_NOT_OK.
                return String.valueOf(e.getMessage()).contains("Permission denied") ? UrlValidationResult.PERMISSION_DENIED
                    : UrlValidationResult.HTTP_NOT_OK;
            } catch (IOException e) {
                return UrlValidationResult.HTTP_NOT_OK;
            }
        }
    };

    /** The validator a new bookmark is checked with. */
    public static final BookmarkUrlValidator NEW_BOOKMARK = URL_VALIDATOR;

    private static BookmarkWindow instance;

    private final DefaultListModel bookmarks = new DefaultListModel();
    private final JList list = new JList(bookmarks);

    public static synchronized BookmarkWindow getInstance()
    {
        // A disposed window is no longer displayable, so after it is closed a new one is built,
        // while a live window is reused. Either way it is reloaded from the store on each call.
        if (instance == null || !instance.isDisplayable()) {
            instance = new BookmarkWindow();
        }
        instance.reload();
        return instance;
    }

    private BookmarkWindow()
    {
        super(Localizer.getLocalizedString("MainLoginWindow.EditBookmarks.Button.Label"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(new AbstractAction(Localizer.getLocalizedString("BookmarkDialog.NewBookmark.Title"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Nothing is stored when the dialog returns null.
                ServerLocation location = BookmarkDialog.showNewBookmarkDialog(BookmarkWindow.this, URL_VALIDATOR);
                if (location != null) {
                    getStore().addBookmark(location);
                    reload();
                }
            }
        }));
        buttons.add(new JButton(new AbstractAction(Localizer.getLocalizedString("BookmarkDialog.EditBookmark.Title"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ServerLocation selected = (ServerLocation) list.getSelectedValue();
                // The location the dialog returns is not used. save() stores the list model's
                // entries, which include the selected object itself.
                if (selected != null && BookmarkDialog.showEditBookmarkDialog(BookmarkWindow.this, selected, URL_VALIDATOR) != null) {
                    save();
                }
            }
        }));
        buttons.add(new JButton(new AbstractAction("Remove")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedIndex is -1 when nothing is selected.
                if (list.getSelectedIndex() >= 0) {
                    bookmarks.remove(list.getSelectedIndex());
                    save();
                }
            }
        }));
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(480, 320);
    }

    /**
     * Looked up from ApplicationHub on each use.
     */
    private static PreferencesStore getStore()
    {
        return ApplicationHub.getInstance().getLauncherPreferences();
    }

    private void reload()
    {
        bookmarks.clear();
        for (Object location : getStore().loadBookmarks()) {
            bookmarks.addElement(location);
        }
    }

    private void save()
    {
        // Collections.list copies the model's enumeration into a new list in display order, and
        // that list is what the store receives.
        List saved = Collections.list(bookmarks.elements());
        getStore().saveBookmarks(saved, true);
        // Reloading after the save replaces the entries with those the store now returns.
        reload();
    }
}
