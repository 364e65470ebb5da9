package com.syrobex.lib.desktoputilities.workflow;

import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorPanel;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditableReportPart;
import com.syrobex.lib.desktoputilities.editor.htmleditor.ReportSplitter;
import com.syrobex.lib.desktoputilities.editor.htmleditor.ReportSplitter.SplitReportException;
import com.syrobex.lib.desktoputilities.previewpanel.StyledHtmlPreviewPanel;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.CardLayout;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

/**
 * There are two use cases for this panel:
 * 1) The report is just being dictated and the user would like to see what has previously been dictated. In this
 *    mode, there is a tabbed panel with a read only preview tab and an editor tab.
 *   
 * 2) The report has already been fully dictated and signed. The user would like to addend to it. In this case,
 *   the whole report is shown read only and the editor receives the addendum.
 *   
 *  To use it, you must call the right loadAndDetectReadOnlyReport or loadWholeReportInEditor. Once that returns, you 
 *  can get the data from the EditorPanel.
 */
public class ReportHistoryEditorPanel
{
    private final StyledHtmlPreviewPanel mPreviousReportPanel;
    private final Action mSendAction;
    private final EditorPanel mEditorPanel;
    
    // Used for marking the editor content as an addendum
    private boolean mIsAddendum;
    private String mReadOnlyReportData;
    
    private final JPanel mPanel;
    
    public ReportHistoryEditorPanel(EditorPanel editorPanel, Action sendAction)
    {
        mEditorPanel = editorPanel;
        mSendAction = sendAction;
        
        mPreviousReportPanel = new StyledHtmlPreviewPanel();
        
        // This will hold the content, making it easy to swap between the two modes
        mPanel = new JPanel(new CardLayout());
    }
    
    public JComponent getComponent()
    {
        return mPanel;
    }
   
    /**
     * Run detection for sent reports and set the report accordingly. 
     * @param report the report data
     * @param addendum whether the report is being addended to
     */
    public void loadAndDetectReadOnlyReport(String report, boolean addendum)
    {
        try
        {
            // When the split fails, the catch below shows the whole report as read-only.
            EditableReportPart reportPart = ReportSplitter.detectEditableReport(report);
            
            // We have a detectable section... load it.
            if (StringUtils.isNotBlank(reportPart.getReadOnlyReportData()))
            {
                DebugUtilities.printDebug("Loading split report:\n" + reportPart);
                
                setReadOnlyContent(reportPart.getReadOnlyReportData());
                setEditableContent(reportPart.getEditableReportData());
                
                displayTabbedPanels();
            }
            else 
            // We are addending to an existing report. Dump the entire content and prepare to receive an addendum. 
            if (addendum)
            {
                // No read-only part was found, so the editable part holds the whole report.
                setReadOnlyContent(reportPart.getEditableReportData()); // we want ALL of the content, but we cheated and used the EditableReportData
                setEditableContent(null);
                
                displayTabbedPanels();
               
            }
            else
            // Not addendum, an unsent report follows this path
            {
                // Clears data left by an earlier load, so getMergedReportContent does not prepend
                // it.
                setReadOnlyContent(null);
                setEditableContent(reportPart.getEditableReportData());
                
                displayEditor();
            }
        }
        catch (SplitReportException ex)
        {
            DebugUtilities.printException("Failed to detect editable portion of the report. The whole " +
            		"existing report will be loaded as read-only." +
            		"Report data was:\n" + report, ex);
            
            setReadOnlyContent(report);
            // Editor content is cleared so nothing from an earlier load is sent as the addendum.
            setEditableContent(null);
            displayTabbedPanels();
        }
    }
    
    /**
     * If we are dictating a new report, the entire text gets put into the editor. It is all considered reviewable
     * and editable.
     * @param reportData the report data to edit
     */
    public void loadWholeReportInEditor(String reportData)
    {
        setReadOnlyContent(null);
        setEditableContent(reportData);
        
        displayEditor();
    }
    
    /**
     * Makes the EditorPanel visible (instead of the tabbed panels). Only the editor is visible
     */
    public void displayEditor()
    {
        mPanel.removeAll();
        // Set after removeAll and before layout, because getMergedReportContent reads it to mark
        // the content.
        mIsAddendum = false;
        
        mPanel.add(mEditorPanel.getComponent());
        mEditorPanel.getComponent().setEnabled(true);
        mSendAction.setEnabled(true);
        
        mPanel.revalidate();
    }
    
    public void requestFocusInEditor()
    {
        mEditorPanel.requestFocusInEditor();
    }
    
    /**
     * Get the entire text for the report, both read only and editable. 
     */
    public String getMergedReportContent() throws EditorException
    {
        String reportContent = mEditorPanel.getEditor().getContent().getContent();
        
        String markedContent = ReportSplitter.markStartOfReport(reportContent, mIsAddendum);
        
        // A null read-only part adds nothing, so the result is just the marked editor content.
        return StringUtils.defaultString(mReadOnlyReportData) + markedContent;
    }
    
    public String getAddendumContent() throws EditorException
    {
        String reportContent = mEditorPanel.getEditor().getContent().getContent();
        
        return ReportSplitter.markStartOfReport(reportContent, mIsAddendum);
    }
    
    private void displayTabbedPanels()
    {
        mPanel.removeAll();
        // The tabbed mode always marks editor content as an addendum, including the split-report
        // path.
        mIsAddendum = true;
        
        mPanel.add(buildTabbedPanel(mSendAction, mPreviousReportPanel.getComponent(), mEditorPanel.getComponent()));
        mEditorPanel.getComponent().setEnabled(true);
        
        mPanel.revalidate();
    }
    
    /**
     * Sets the read only portion of the content into the read only panel
     * @param previousReport the read only report data
     */
    private void setReadOnlyContent(String previousReport)
    {
        mReadOnlyReportData = previousReport;
        
        DebugUtilities.printDebug("Setting read only panel content:\n" + previousReport);
        mPreviousReportPanel.showPreview(null, previousReport);
    }
    
    /**
     * Sets the editable content into the editor panel
     */
    private void setEditableContent(String reportText)
    {
        // Account for null reports - this prevents an exception in editor
        String editorText = reportText;
        if (reportText == null)
        {
            editorText = "";
        }
        
        DebugUtilities.printDebug("Setting editorContent:\n" + editorText);
        
        // Load the editable data portion into the editor
        try
        {
            mEditorPanel.getEditor().setContent(new EditorContent(editorText));
        }
        catch (EditorException ex)
        {
            DebugUtilities.printException("Failed to load report data into editor:\n" + reportText, ex);
        }
    }
    
    private static JComponent buildTabbedPanel(final Action sendAction, JComponent previewComponent, JComponent editorComponent)
    {
        final JTabbedPane tabs = new JTabbedPane();
        tabs.addChangeListener(new ChangeListener(){public void stateChanged(ChangeEvent e){
            // Send is enabled only on the Addendum tab, index 1, which depends on the tab order
            // below.
            sendAction.setEnabled(tabs.getSelectedIndex() == 1);
        }});
        tabs.addTab("Signed Report", previewComponent);
        tabs.addTab("Addendum", editorComponent);
        // Selecting index 1 fires the listener, which enables send at start.
        tabs.setSelectedIndex(1);
        return tabs;
    }
}
