/*
 * Menu action, labelled with the target server's display name, that exports the entries selected
 * in the triggering menu to that server.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class LaunchAction extends AbstractAction
{

    public LaunchAction(DestinationMenu owner, DicomServerInfo target)
    {
        super(target.getDisplayName());
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        List selectedEntries = StudyExportMenu.getSelectedEntries(e);
        ExportProgressDialog progressDialog = DestinationMenu.getProgressDialog(owner);
        OutgoingSeriesSender exporter = new OutgoingSeriesSender(target, DestinationMenu.getUser(owner));
        ExportJob job = new ExportJob(DestinationMenu.getUser(owner), selectedEntries, progressDialog, progressDialog, exporter, DestinationMenu.createStatusListener(owner, progressDialog));
        // The job is registered as the dialog's cancel target before the dialog is shown and
        // before export starts.
        progressDialog.setCancellable(job);
        progressDialog.show();
        job.export();
    }

    private final DicomServerInfo target;
    public final DestinationMenu owner;
}
