/*
 * Plugs MedView into the DICOM export framework as a toolbar tool limited to PET and
 * nuclear-medicine series. createTask returns a MedViewLaunchTask bound to this launcher. The
 * static getBaseArgs, getConfig and getMedViewFile helpers give that task the exported file list,
 * the configuration and the temporary directory.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class MedViewLauncher
   extends AbstractDicomExporter
{
   public MedViewLauncher( ApplicationPathConfiguration config, Viewer viewer )
   {
      super( config, viewer );
   }

   @Override
   public ExternalTask createTask( ImageSeries series )
   {
      // The series argument is not passed on to the task.
      return new MedViewLaunchTask( this, getViewer() );
   }

   @Override
   public Action createAction()
   {
      final Action action =
         ActionBuilder.createToolAction( "LAUNCH-EXTERNAL-VIEWER", "Launch MedView", getIcon(), this );
      // The action is returned disabled.
      action.setEnabled( false );
      return action;
   }

   @Override
   public String getName()
   {
      return "MedView";
   }

   @Override
   public ImageIcon getIcon()
   {
      return IconLoader.getIcon( "medview-48.png" );
   }

   @Override
   public String getExportName()
   {
      return "MedView";
   }

   @Override
   public Set getSeries()
   {
      return getSelectedSeries();
   }

   @Override
   public boolean supportsSeries( SessionSeries s )
   {
      // Only the PT and NM DICOM modality codes are accepted.
      return s.getModality() == Modality.PT
             || s.getModality() == Modality.NM;
   }

   public static List getBaseArgs( MedViewLauncher launcher ) throws IOException
   {
      return launcher.exportDicom();
   }

   public static ApplicationPathConfiguration getConfig( MedViewLauncher launcher )
   {
      return launcher.getBdo();
   }

   public static File getMedViewFile( MedViewLauncher launcher ) throws IOException
   {
      return launcher.getTempDirectory();
   }

}
