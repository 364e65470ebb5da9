package MelvaVo;

/**
 * Starts the viewer. The command line is turned into ServerSettings; -version and -help print and
 * end, as in ArgumentParser.main.
 */
public class Main
{
   public static void main(final String[] args)
   {
      final ServerSettings settings;
      try {
         settings = new ArgumentParser().parse(args);
      } catch (final CommandLineArgumentException e) {
         System.err.println(e.getMessage());
         System.exit(1);
         // Never reached after exit, but it lets the compiler treat settings as definitely
         // assigned below.
         return;
      }
      // -version sets the auto-login flag and -help the legacy-login flag.
      if (settings.isAutoLogin()) {
         ArgumentParser.printVersion();
         System.exit(0);
      } else if (settings.isLegacyLogin()) {
         ArgumentParser.printUsage();
         System.exit(0);
      }
      // This is set before any login work starts, so that work logs according to the debug
      // setting.
      Log.setVerbose(settings.isUseDebug());
      // One viewer per user: in multi-user mode a second start hands its arguments to the first.
      if (!MultiInstanceManager.isMultiUserMode() || MultiInstanceManager.forwardToExisting(settings))
         new LoginFlow(new ApplicationInitialisationPerformer(settings)).startLogin();
   }
}
