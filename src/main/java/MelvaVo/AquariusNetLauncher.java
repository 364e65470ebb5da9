/*
 * Defines an external viewer action for AquariusNET. The constructor hands the product name,
 * viewer name, launch path and executable path to the superclass, and createLauncher returns a
 * launcher whose arguments come from the connection settings and the current image series.
 */
package MelvaVo;

public class AquariusNetLauncher extends ExternalViewerAction
{
   private static final String productName = "AquariusNET";
   private static final String viewerName = "AquariusNetViewer";
   private static final String launchPath = "/Launch3rdParty/AquariusNet";
   private static final String executablePath = "C:\\AqNetClient\\AquariusNetViewer.exe";
   private static final String iconFileName = "aquariusnet-16.png";

   public AquariusNetLauncher()
   {
      super(productName, viewerName, launchPath, executablePath);
   }

   @Override
   public ExternalViewerLauncher createLauncher(final Viewer viewer, final HostPortSettings hostPortSettings)
   {

      return new ExternalViewerLauncher(viewer, hostPortSettings)
      {
         @Override
         public String[] buildArguments(ImageSeries imageContext, HostPortSettings hostPortSettings)
         {
            String seriesUid = imageContext.getSeriesHeader().getSeriesInstanceUid();
            String studyUid = imageContext.getSeriesHeader().getStudyInstanceUid();
            // The order is -l username, -p password, -s1 study UID, -s2 series UID, and then the
            // hostname and port as trailing values without flags.
            return new String[]
                {"-l", hostPortSettings.getUsername(), "-p", hostPortSettings.getPassword(), "-s1", studyUid, "-s2", seriesUid, hostPortSettings.getHostname(), hostPortSettings.getPort()};
         }

         @Override
         public String getExecutablePath()
         {
            return iconFileName;
         }

         @Override
         public String getViewerLabel()
         {
            // The label is the product name rather than the viewer name.
            return productName;
         }
      };
   }
}
