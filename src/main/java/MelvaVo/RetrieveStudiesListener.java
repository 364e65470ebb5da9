package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Loads every study of the event's search pane through SeriesLocatorUtilities and reports to a
 * StudySeriesLoadCallback. Events without a search pane are ignored.
 */
public final class RetrieveStudiesListener
    implements ActionListener
{
    public final ProtocolRepository bus;

    public RetrieveStudiesListener(final ProtocolRepository bus)
    {
        this.bus = bus;
    }

    @Override // ActionListener
    public void actionPerformed(final ActionEvent e)
    {
        final DetailPanelData src = SearchUtilities.findSearchPane(e);
        if (src == null)
            return;
        
        StudySeriesLoadCallback callback = new StudySeriesLoadCallback(this, src);
        SeriesLocatorUtilities.load(RetrieveMenus.getStudies(e), callback);
        src.repaint();
    }
}
