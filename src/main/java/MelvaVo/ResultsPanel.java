/*
 * Documents are held in a sorted map from each list entry to the path of its HTML file; setItems
 * fills it and showDocument reads it. A load goes through createProgressMeter, which stores its
 * cancellable and shows the progress row, and ends with setItems or showMessage. The list's
 * selection listener shows each selected document, so filling or selecting the list is what drives
 * the document pane. clear resets every piece of state.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The window of the structured reports of a study's priors: the SR documents by title and date,
 * newest first, and the selected one shown as HTML. Its bounds are kept in the viewer settings.
 */
public class ResultsPanel extends JFrame
{
    private final StructuredReportViewer settings;
    private final DefaultListModel itemModel = new DefaultListModel();
    private final JList itemList = new JList(itemModel);
    private final JEditorPane documentPane = new JEditorPane();
    private final JLabel patientLabel = new JLabel(" ");
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JButton cancelButton = new JButton("Cancel");
    /**
     * A TreeMap orders the entries by their keys, so the keys must be mutually comparable.
     */
    private Map documents = new TreeMap();
    /**
     * The cancellable of the running load, or null when none; the cancel button acts only while it
     * is set.
     */
    private Cancellable pendingLoad;
    private String studyUid;

    public ResultsPanel(ProtocolRepository repository, StructuredReportViewer settings)
    {
        super(repository.formatTitle("Structured Reports"));
        this.settings = settings;
        documentPane.setEditable(false);
        documentPane.setContentType("text/html");
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                // Adjusting events are skipped so that each finished selection change loads its
                // document once.
                if (!event.getValueIsAdjusting())
                {
                    showDocument((DatedName) itemList.getSelectedValue());
                }
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (pendingLoad != null)
                {
                    pendingLoad.cancel();
                }
            }
        });
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.WEST);
        statusPanel.add(progressBar, BorderLayout.CENTER);
        statusPanel.add(cancelButton, BorderLayout.EAST);
        // The progress row stays hidden until a load begins.
        showProgress(false);
        getContentPane().add(patientLabel, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(itemList),
                new JScrollPane(documentPane)), BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        // Closing only hides the frame, so its contents are kept and the next setVisible shows it
        // again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setBounds(settings.getDefaultFrameBounds());
        addWindowListener(new WindowAdapter()
        {
            public void windowDeactivated(WindowEvent event)
            {
                // The bounds are saved each time the window loses focus, so the last position is
                // kept.
                ResultsPanel.this.settings.saveRelativeFrame(getBounds());
            }
        });
    }

    /**
     * Shows the window with a progress bar for a document load; the cancel button cancels it. A
     * load that replaces the documents empties the list first.
     */
    public MultiStepProgressMeter createProgressMeter(Cancellable load, boolean replace)
    {
        pendingLoad = load;
        if (replace)
        {
            setItems(new TreeMap());
        }
        statusLabel.setText("Loading SR documents...");
        // The bar starts indeterminate, showing activity rather than a fraction.
        progressBar.setIndeterminate(true);
        showProgress(true);
        setVisible(true);
        return new MultiStepProgressMeter(new ProgressBarMeter(this), 1.0);
    }

    public JProgressBar getProgressBar()
    {
        return progressBar;
    }

    public void showMessage(String message)
    {
        // A message takes the place of the progress row; the list and the shown document stay as
        // they are.
        showProgress(false);
        statusLabel.setText(message);
        setVisible(true);
    }

    public void selectStudy(String studyUid)
    {
        this.studyUid = studyUid;
    }

    public void setPatientName(String patientName)
    {
        // An empty name becomes a single space so the label keeps its height; a null name throws.
        patientLabel.setText(patientName.length() == 0 ? " " : patientName);
    }

    /**
     * The documents (title and date to HTML file) of the selected study; the newest is shown.
     */
    public void setItems(Map items)
    {
        // A finished load is no longer pending, so the cancel button stops reaching it.
        pendingLoad = null;
        showProgress(false);
        statusLabel.setText(" ");
        // Copying the map keeps later changes to the caller's map out of the window.
        documents = new TreeMap(items);
        itemModel.clear();
        for (Object item : documents.keySet())
        {
            itemModel.addElement(item);
        }
        if (!itemModel.isEmpty())
        {
            // Selecting the first entry fires the selection listener, which shows that document.
            itemList.setSelectedIndex(0);
        }
        else
        {
            // With no documents, the pane is blanked.
            showDocument(null);
        }
        setVisible(true);
    }

    public void selectItem(DatedName item)
    {
        // Passing true scrolls the list to the item, and the selection listener then shows the
        // document.
        itemList.setSelectedValue(item, true);
    }

    public void clear()
    {
        pendingLoad = null;
        studyUid = null;
        documents = new TreeMap();
        itemModel.clear();
        patientLabel.setText(" ");
        statusLabel.setText(" ");
        showProgress(false);
        showDocument(null);
    }

    private void showDocument(DatedName item)
    {
        // A null item, or one with no entry in the map, gives a null path and a blank pane.
        String path = item == null ? null : (String) documents.get(item);
        try
        {
            if (path == null)
            {
                documentPane.setText("");
            }
            else
            {
                documentPane.setPage(new File(path).toURI().toURL());
            }
        }
        catch (IOException e)
        {
            // The item is non-null here, since only a real path reaches setPage.
            documentPane.setText("");
            statusLabel.setText("Unable to show " + item.getTitle());
        }
    }

    private void showProgress(boolean show)
    {
        // The bar and the cancel button are always shown or hidden together.
        progressBar.setVisible(show);
        cancelButton.setVisible(show);
    }
}
