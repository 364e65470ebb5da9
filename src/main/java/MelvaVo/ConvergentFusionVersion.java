/*
 * Builds version objects for the Convergent Fusion plugin in one of two ways, leaving the parsing
 * to the ProjectVersion superclass. One way reads the first line of version.txt in the plugin's
 * fusion directory; the other uses a fixed built-in string. readInstalledVersion yields null when
 * the directory is absent and wraps I/O failures in VersionInfoException. main prints the
 * installed version's parts for a quick check.
 */
package MelvaVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class ConvergentFusionVersion extends ProjectVersion
{
  private static final String currentVersionString =
      "CONVERGENT_FUSION-VER-3-1-1-P14";
  private static final String versionFileName = "version.txt";

  private ConvergentFusionVersion(String version)
    throws VersionInfoException
  {
    super(version);
  }

  public static ConvergentFusionVersion readInstalledVersion()
    throws VersionInfoException
  {
    BufferedReader fin = null;

    try
    {
      File fusionDirectory = ImageFusionPlugin.getFusionDirectory();
      // A missing directory means the plugin is not installed and gives null, while a missing
      // version.txt inside an existing directory surfaces as an I/O error instead.
      if (!fusionDirectory.exists())
      {
        return null;
      }

      File versionFile = new File(fusionDirectory, versionFileName);
      fin = new BufferedReader(new FileReader(versionFile));
      // Only the first line is read; an empty file makes readLine return null, which is passed
      // unchanged to the constructor.
      String version = fin.readLine();

      return new ConvergentFusionVersion(version);
    }
    catch (IOException e)
    {
      VersionInfoException ex = new VersionInfoException(
        "I/O error getting Convergent Fusion version info: " + e.toString());
      // initCause keeps the original IOException attached, so its stack trace survives the
      // rethrow.
      ex.initCause(e);
      throw ex;
    }
    finally
    {
      if (fin != null)
      {
        // A close failure is swallowed so it cannot replace the returned version or an exception
        // already being thrown.
        try { fin.close(); } catch (IOException e) { }
      }
    }
  }

  public static ConvergentFusionVersion currentVersion()
    throws VersionInfoException
  {
    return new ConvergentFusionVersion(currentVersionString);
  }

  public static void main(String[] args)
  {
    try
    {
      ConvergentFusionVersion version = ConvergentFusionVersion.readInstalledVersion();
      if (version == null)
      {
        System.out.println("Convergent Fusion application is not installed.");
      }
      else
      {
        System.out.println(version.toString());
        System.out.println("Major    = " + version.getMajor());
        System.out.println("Minor    = " + version.getMinor());
        System.out.println("Revision = " + version.getRevision());
        System.out.println("Patch    = " + version.getPatch());
      }
    }
    catch (VersionInfoException e)
    {
      e.printStackTrace();
    }
  }
}
