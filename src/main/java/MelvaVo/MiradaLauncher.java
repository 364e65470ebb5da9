/*
 * Exporter that offers a toolbar action to hand loaded series to the external viewer. It accepts
 * only series whose modality is in a fixed set. createTask returns a MiradaLaunchTask bound to
 * this launcher. That task uses the static accessors below to export the DICOM data, read the
 * configured command and list the exported directories.
 */
package MelvaVo;

import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.Modality;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class MiradaLauncher extends AbstractDicomExporter {
    private static final String LAUNCH_LABEL = "Launch Mirada XD";

    /**
     * supportsSeries accepts only CT, PT, NM, MR and OT series; any other modality is refused.
     */
    private static final Set supportedModalities = Sets.newHashSet(new Modality[] {
        Modality.CT, Modality.PT, Modality.NM, Modality.MR, Modality.OT
    });
    
    public MiradaLauncher(ApplicationPathConfiguration selection, Viewer parent) {
        super(selection, parent);
    }

    @Override
    public ExternalTask createTask(ImageSeries series) {
        return new MiradaLaunchTask(this, getViewer());
    }

    @Override
    public Action createAction() {
        Action action = ActionBuilder.createToolAction(
                "LAUNCH-EXTERNAL-VIEWER", LAUNCH_LABEL,
                getIcon(), this);
        // The action is created disabled, so clicking it does nothing until something enables it.
        action.setEnabled(false);
        return action;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public String getName() {
        return "Mirada XD";
    }

    @Override
    public ImageIcon getIcon() {
        return IconLoader.getIcon("miradaxd-48.png");
    }

    @Override
    public String getExportName() {
        return "MiradaXD";
    }

    @Override
    public Set getSeries() {
        return getLoadedSeries();
    }

    @Override
    public boolean supportsSeries(SessionSeries series) {
        return supportedModalities.contains(series.getModality());
    }

    /**
     * includeNested is passed straight to exportDicom; MiradaLaunchTask passes true.
     */
    public static List getFiles(MiradaLauncher launcher, boolean includeNested) throws IOException {
        return launcher.exportDicom(includeNested);
    }

    public static ApplicationPathConfiguration getSelection(MiradaLauncher launcher) {
        return launcher.getBdo();
    }

    public static List getInputFiles(MiradaLauncher launcher) throws IOException {
        return launcher.getExportedDirectories();
    }
    
}
