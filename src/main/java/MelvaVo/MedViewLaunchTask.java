/*
 * Runs MedView as a background external task. prepareFiles exports the selected series as DICOM,
 * and buildCommandLine then turns the configured command into an argument array that points
 * MedView at the launcher's temporary directory. The launcher's export, configuration and
 * directory are reached through static helpers on MedViewLauncher.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;
import StringUtilities.StringCheck;

import java.io.IOException;
import java.util.List;

public class MedViewLaunchTask
   extends MenuToolbarHandler.BackgroundTask
{

   public final MedViewLauncher launcher;

   public MedViewLaunchTask( MedViewLauncher launcher, Viewer viewer )
   {
      // BackgroundTask is an inner class, so the launcher is supplied as its enclosing instance.
      launcher.super( viewer );
      this.launcher = launcher;
   }

   @Override
   public void prepareFiles() throws IOException
   {
      // The returned list is discarded; the call is made for the export it performs.
      MedViewLauncher.getBaseArgs( launcher );
   }

   @Override
   public String[] buildCommandLine() throws IOException
   {
      SplitQuoted splitQuoted = new SplitQuoted( '\"' );
      MaxVisitsCriteria config =
         (MaxVisitsCriteria) MedViewLauncher.getConfig( launcher );
      // Double quotes group words. For example, a command of "med view" -q with max visits 5 ends
      // up as [med view, -q, import, path=, <canonical temp dir>, maxvisits=5].
      List args = splitQuoted.split( config.getCommand() );

      args.add( "import" );
      args.add( "path=" );
      args.add( MedViewLauncher.getMedViewFile( launcher ).getCanonicalPath() );

      // maxvisits is added only when the configured value is not blank.
      if( !StringCheck.isStringBlank( config.getMaxVisits() ) )
      {
         args.add( "maxvisits=" + config.getMaxVisits() );
      }
      logMessage( "Launching " + getTaskName() );
      return (String[]) args.toArray( new String[args.size()] );
   }

}
