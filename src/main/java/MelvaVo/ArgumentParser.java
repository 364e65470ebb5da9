/*
 * Turns a command-line argument array into a ServerSettings object, after dropping empty strings
 * and logging the list with password values masked. The first argument picks the mode: three
 * special first arguments end parsing at once with one setting, a frame name builds a SessionInfo
 * from later user and base-URL values, and any other first argument sends every argument through
 * applyOption, or through extractSeriesUid when it has no leading dash. The settings object and an
 * ignored-option counter are instance fields, so a second parse on the same instance adds to the
 * same settings and counter. Some option pairs are checked against each other right after either
 * one is set, and main runs the parser directly, printing version or usage or dumping the
 * settings.
 */
package MelvaVo;

import StringUtilities.StringSplit;
import StringUtilities.ToString;

import com.syrobex.lib.logging.Debug;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ArgumentParser {

   private static final String versionFlag             = "-version";
   private static final String helpFlag                = "-help";
   /**
    * Its value is stored with setDomainName in applyOption, and maskPasswords hides it in the
    * trace log.
    */
   private static final String passwordOption          = "-password:";
   private static final String directOption            = "-direct";
   private static final String noDirectOption          = "-nodirect";
   private static final String splitMonitorOption      = "-splitMonitor:";
   private static final String proxyOption             = "-proxy:";
   private static final String debugFlag               = "-debug";
   private static final String loginFlag               = "-login";
   private static final String viewOnlyFlag            = "-viewOnly";
   private static final String cdViewerFlag            = "-cdviewer";
   private static final String dicomDirOption          = "-dicomdir:";
   private static final String threadDumpFlag          = "-threadDump";
   private static final String enableDirectDrawFlag    = "-enableDirectDraw";
   private static final String disableDirectDrawFlag   = "-disableDirectDraw";
   private static final String noWorklistFlag          = "-noWorklist";
   /**
    * The text after this prefix must parse as a decimal int, see parseAuthenticationKey.
    */
   public static final String authenticationKeyOption  = "-authenticationKey:";
   private static final String userOption              = "-user:";
   private static final String sessionIdOption         = "-sid:";
   private static final String baseUrlOption           = "-baseURL:";
   private static final String patientIdOption         = "-patientId:";
   private static final String accessionNumOption      = "-accessionNum:";
   private static final String showFlag                = "-show";
   private static final String hideFlag                = "-hide";
   private static final String shutdownFlag            = "-shutdown";
   private static final String usePrimaryWindowFlag    = "-usePrimaryWindow";
   private static final String useSecondaryWindowFlag  = "-useSecondaryWindow";
   private static final String prefetchOrderFlag       = "-prefetchOrder";
   private static final String queryActiveUsersOption  = "-queryActiveUsers:";
   private static final String standaloneFlag          = "-standalone";
   private static final String studyUidOption          = "-studyUid:";
   /**
    * These two have no dash and are recognised only as the first argument, where they select the
    * frame-name mode in parse.
    */
   private static final String primaryFrameName        = "primaryFrame";
   private static final String currentFrameName        = "currentFrame";
   private static final String allowedSeriesOption     = "-allowedSeries:";
   private static final String closeAllFlag            = "-closeAll";
   private static final String closeFlag               = "-close";
   private static final String closeOptionArg          = "-closeOption:";
   /**
    * These two are matched case-insensitively, and the constant itself, not the typed spelling,
    * becomes the system property key.
    */
   private static final String enableIvFrenchFlag      = "-enableIVFrench";
   private static final String enableUnifiedTemplatesFlag      = "-enableUnifiedTemplates";
   private static final String upgradeUrlOption        = "-upgradeURL:";
   private static final String siteCodesOption         = "-siteCodes:";
   private static final String keepSessionFlag         = "-keepSession";
   private static final String sslFlag                 = "-ssl";

   /**
    * Search field keys for the search tool. These arguments are accepted but
    * ignored.
    */
   private static final String searchField1Option      = "-searchField1:";
   private static final String searchField2Option      = "-searchField2:";

   /**
    * A positional argument whose extracted UID equals this value is logged and skipped instead of
    * added.
    */
   private static final String noSeriesValue           = "NoSeries";

   /**
    * Built up across parse and returned by every path, including the early returns.
    */
   private final ServerSettings arguments = new ServerSettings();
   /**
    * Counts the -keepSession, -ssl and search-field arguments in the general mode; it is never
    * reset, and parse stores it with setArgIndex.
    */
   private int ignoredOptionCount = 0;

   public ServerSettings parse(final String[] args) throws CommandLineArgumentException {
      /* remove empty elements */
      final ArrayList<String> tmpStore = new ArrayList<String>(args.length);
      for (final String arg : args) {
         if (!"".equals(arg)) {
            tmpStore.add(arg);
         }
      }
      // From here on only non-empty arguments are seen, so an all-empty input is handled like no
      // input.
      final String[] preparedArguments = tmpStore.toArray(new String[tmpStore.size()]);
      // The log gets a masked copy; preparedArguments still holds the real password value.
      Log.trace("ArgumentParser: parsing command line args array: " + ToString.array(maskPasswords(preparedArguments)));
      // Stored before any mode check, so every early return also carries the full prepared list.
      arguments.setArgs(preparedArguments);
      // No usable arguments: the settings hold only the empty args array and initialise is not
      // called.
      if (preparedArguments.length <= 0) {
         return arguments;
      }
      final String firstArg = preparedArguments[0];
      // -help counts only as the first argument and every later argument is ignored; main reads
      // the legacy-login setting it sets as the request to print usage.
      if (firstArg.equals(helpFlag)) {
         arguments.setLegacyLogin(true);
         return arguments;
      } else if (firstArg.equals(versionFlag)) {
         arguments.setAutoLogin(true);
         return arguments;
      } else if (firstArg.startsWith(queryActiveUsersOption)) {
         arguments.setAutoLoad(true);
         if (firstArg.substring(queryActiveUsersOption.length()).length() > 0) {
            arguments.setLanguage(firstArg.substring(queryActiveUsersOption.length()));
         }
         return arguments;
      } else if (firstArg.equals(primaryFrameName) || firstArg.equals(currentFrameName)) {
         arguments.setFullscreen(true);
         final SessionInfo currentOrderQueryObj = new SessionInfo();
         currentOrderQueryObj.setFlag(firstArg);

         // Starts at 1 because index 0 is the frame name already stored with setFlag.
         for (int argIndex = 1; argIndex < preparedArguments.length; ++argIndex) {
            final String argument = preparedArguments[argIndex];

            // The two checks are independent, so if an option repeats, its last occurrence wins.
            if (hasValue(userOption, argument)) {
               currentOrderQueryObj.setUsername(argValue(userOption, argument));
            }

            // The base URL is kept here as a raw string, while the general mode parses it into a
            // URL in parseBaseUrl.
            if (hasValue(baseUrlOption, argument)) {
               currentOrderQueryObj.setHostname(argValue(baseUrlOption, argument));
            }
         }
         arguments.setAuthContext(currentOrderQueryObj);
         Log.trace("ArgumentParser(): Created CurrentOrderQueryObj: " + currentOrderQueryObj);
         return arguments;
      } else {
         // Arguments are applied in order, so a later option that calls the same setter overrides
         // an earlier one.
         for (int i = 0; i < preparedArguments.length; ++i) {
            final String arg = preparedArguments[i];
            if (arg.startsWith("-")) {
               applyOption(arg, arguments);
            } else {
               // Any argument without a leading dash is a series reference; a malformed one makes
               // extractSeriesUid throw and aborts the whole parse.
               final String seriesUid = extractSeriesUid(preparedArguments[i]);
               if (seriesUid.equals(noSeriesValue)) {
                  /* The dummy series placeholder is logged and not added. */
                  Log.trace("Dropping dummy series UID " + seriesUid);
               } else {
                  arguments.addStudyUid(seriesUid);
               }
            }
         }
         // initialise runs only on this path; none of the early returns above reach it.
         arguments.initialise();
         arguments.setArgIndex(ignoredOptionCount);
         return arguments;
      }
   }

   /**
    * Splits on colons: one part is the UID itself and three parts give the third as UID, so
    * "host1:0001:abc" yields "abc". Two or four parts throw. String.split drops trailing empty
    * parts, so "h:1:" gives two parts and throws, while "::x" gives three and yields "x".
    */
   private static String extractSeriesUid(final String fullLine) throws CommandLineArgumentException {
      final String[] parts = fullLine.split(":");
      if (parts.length == 1) {
         return parts[0];
      } else if (parts.length == 3) {
         return parts[2];
      } else {
         throw new CommandLineArgumentException("Expected <seriesUid> or <hostname>:<portnumber>:<seriesUid>, got " + fullLine);
      }
   }

   /**
    * Tries the tests in this order and applies only the first that matches, so the order matters
    * where a prefix test could also catch a longer option. Options tested with hasValue fall
    * through to the unknown-argument exception when their value is empty, e.g. a bare "-user:".
    */
   private void applyOption(final String option, final ServerSettings arguments) throws CommandLineArgumentException {
      if (hasValue(userOption, option)) {
         arguments.setUserName(argValue(userOption, option));
      } else if (hasValue(sessionIdOption, option)) {
    	 arguments.setSessionId(argValue(sessionIdOption, option));
      } else if (hasValue(passwordOption, option)) {
         arguments.setDomainName(argValue(passwordOption, option));
      } else if (hasPrefix(directOption, option)) {
         arguments.setForceProxy(false);
      } else if (hasPrefix(noDirectOption, option)) {
         arguments.setForceProxy(true);
      } else if (hasPrefix(splitMonitorOption, option)) {
         parseSplitMonitor(option);
      } else if (hasPrefix(proxyOption, option)) {
         parseProxy(option);
      } else if (hasPrefix(baseUrlOption, option)) {
         parseBaseUrl(option, baseUrlOption);
      } else if (hasPrefix(upgradeUrlOption, option)) {
         parseUpgradeUrl(option, upgradeUrlOption);
      } else if (hasPrefix(siteCodesOption, option)) {
         parseSiteCodes(option);
      } else if (matchesExactly(debugFlag, option)) {
         arguments.setUseDebug(true);
      } else if (hasPrefix(patientIdOption, option)) {
         arguments.setPatientId(argValue(patientIdOption, option));
      } else if (hasPrefix(accessionNumOption, option)) {
         arguments.setAccessionNumber(argValue(accessionNumOption, option));
      } else if (matchesExactly(showFlag, option)) {
         arguments.setShowViewer(true);
      } else if (matchesExactly(hideFlag, option)) {
         arguments.setHideViewer(true);
      } else if (matchesExactly(closeAllFlag, option)) {
         arguments.setSkipAuthentication(true);
         validateCloseOptions();
      } else if (matchesExactly(closeFlag, option)) {
         arguments.setReadOnly(true);
         validateCloseOptions();
      } else if (hasValue(closeOptionArg, option)) {
         arguments.setAuthMode(argValue(closeOptionArg, option));
      } else if (matchesExactly(shutdownFlag, option)) {
         arguments.setForceFullScreen(true);
      } else if (matchesExactly(loginFlag, option)) {
         arguments.setShowLoginWindow(true);
      } else if (matchesExactly(viewOnlyFlag, option)) {
         arguments.setWorklistLaunched(true);
      } else if (matchesExactly(cdViewerFlag, option)) {
         arguments.setCdViewer(true);
      } else if (hasValue(dicomDirOption, option)) {
         // The file is only wrapped here; whether it exists is not checked.
         final String dicomdirName = argValue(dicomDirOption, option);
         arguments.setCacheDirectory(new File(dicomdirName));
      } else if (matchesExactly(prefetchOrderFlag, option)) {
         arguments.setAllowDownload(true);
      } else if (hasPrefix(studyUidOption, option)) {
         // The study UID value is stored unchanged through setWorklistUrl.
         arguments.setWorklistUrl(argValue(studyUidOption, option));
      } else if (matchesExactly(standaloneFlag, option)) {
         arguments.setPrefetch(true);
      } else if (matchesExactly(noWorklistFlag, option)) {
         arguments.setEnableWorklist(false);
      } else if (matchesExactly(threadDumpFlag, option)) {
         arguments.setSingleViewer(true);
      } else if (hasPrefix(authenticationKeyOption, option)) {
         parseAuthenticationKey(arguments, option);
      } else if (matchesExactly(enableDirectDrawFlag, option)) {
         arguments.setCompactMode(true);
         validateDirectDrawOptions();
      } else if (matchesExactly(disableDirectDrawFlag, option)) {
         arguments.setKioskMode(true);
         validateDirectDrawOptions();
      } else if (matchesExactly(usePrimaryWindowFlag, option)) {
         arguments.setShowToolbar(true);
         validateWindowOptions();
      } else if (matchesExactly(useSecondaryWindowFlag, option)) {
         arguments.setShowMenu(true);
         validateWindowOptions();
      } else if (matchesExactly(keepSessionFlag, option)
            || hasPrefix(sslFlag, option)
            || hasPrefix(searchField1Option, option)
            || hasPrefix(searchField2Option, option)) {
         ++ignoredOptionCount;
      } else if (hasValue(allowedSeriesOption, option)) {
         // The value is split at colons by StringSplit and every resulting entry is passed to
         // addExtraParameters.
         final List<String> allowedSeries = StringSplit.split(argValue(allowedSeriesOption, option), ":");
         arguments.addExtraParameters(allowedSeries);
      } else if (matchesIgnoreCase(enableIvFrenchFlag, option)) {
         // For example "-ENABLEIVFRENCH" matches and sets the property named "-enableIVFrench" to
         // "true".
         System.setProperty(enableIvFrenchFlag, "true");
      } else if (matchesIgnoreCase(enableUnifiedTemplatesFlag, option)) {
         System.setProperty(enableUnifiedTemplatesFlag, "true");      
      } else {
         // Any dash argument that matched no test ends the whole parse with this exception.
         throw new CommandLineArgumentException("Unknown commandline argument: " + option);
      }
   }

   private static boolean hasPrefix(final String prefix, final String string) {
      return string.startsWith(prefix);
   }

   private static boolean matchesExactly(final String option, final String argument) {
      return argument.equals(option);
   }

   private static boolean matchesIgnoreCase(final String option, final String argument) {
      return argument.equalsIgnoreCase(option);
   }

   /**
    * Returns the text after the prefix, possibly empty, e.g. "-user:ann" gives "ann". It throws an
    * unchecked exception when the prefix is absent; each call in this class comes after a prefix
    * test.
    */
   private static String argValue(final String prefix, final String string) {
      if (!hasPrefix(prefix, string)) {
         throw new IllegalArgumentException();
      }
      return string.substring(prefix.length(), string.length());
   }

   /**
    * True only when the prefix is present and at least one character follows, so "-user:" is false
    * and "-user:a" is true.
    */
   private static boolean hasValue(final String prefix, final String string) {
      if (!hasPrefix(prefix, string)) {
         return false;
      }
      return (argValue(prefix, string).length() > 0);
   }

   private void parseAuthenticationKey(final ServerSettings arguments, final String argument) throws CommandLineArgumentException {
      try {
         // For example "-authenticationKey:42" stores 42; an empty, non-numeric or
         // out-of-int-range value makes parseInt throw, which is rethrown below with the argument
         // text.
         final int key = Integer.parseInt(argValue(authenticationKeyOption, argument));
         arguments.setAuthenticationKey(key);
      } catch (final NumberFormatException e) {
         throw new CommandLineArgumentException("Could not parse Authentication Key [" + argument + "]: " + e.getMessage());
      }
   }

   private void parseSplitMonitor(final String splitProxyCommand) throws CommandLineArgumentException {
      final int preceedAt = splitMonitorOption.length();
      final int end = splitProxyCommand.length();
      // An empty monitor number is rejected before parsing.
      if (end <= preceedAt) {
         throw new CommandLineArgumentException("Could not parse argument \"" + splitProxyCommand + "\", expected monitor number.");
      }
      try {
         // The typed number is one-based and stored minus one, so "-splitMonitor:1" adds 0; no
         // range check follows, so "-splitMonitor:0" adds -1.
         final int monitorNumber = Integer.parseInt(splitProxyCommand.substring(preceedAt, end)) - 1;
         arguments.addSeriesNumber(monitorNumber);
      } catch (final NumberFormatException e) {
         throw new CommandLineArgumentException("Non-integer argument in \"" + splitProxyCommand + "\", expected monitor number.");
      }
   }

   private void parseProxy(final String splitProxyCommand) throws CommandLineArgumentException {
      final int preceedAt = proxyOption.length();
      // The search starts after the prefix, so the prefix's own colon is never taken as the
      // divider.
      final int dividerAt = splitProxyCommand.indexOf(':', preceedAt);

      /* extract proxy host name */
      if (dividerAt <= preceedAt) {
         throw new CommandLineArgumentException("Could not parse proxy name \"" + splitProxyCommand + "\", expected host:port");
      }
      arguments.setProxyHost(splitProxyCommand.substring(preceedAt, dividerAt));

      /* extract port number */
      final int portAt = dividerAt + 1, end = splitProxyCommand.length();
      // "-proxy:ph:" has no port text and fails here, while "-proxy:ph:5022" sets host "ph" and
      // port 5022.
      if (end <= portAt) {
         throw new CommandLineArgumentException("Could not parse proxy name \"" + splitProxyCommand + "\", expected host:port");
      }
      try {
         // All text after the divider must be one int, so "ph:80:x" fails; the port's range is not
         // checked.
         arguments.setProxyPort(Integer.parseInt(splitProxyCommand.substring(portAt, end)));
      } catch (final NumberFormatException e) {
         throw new CommandLineArgumentException("Non-integer proxy port number in \"" + splitProxyCommand + "\", expected host:port");
      }
   }

   private void parseUpgradeUrl(final String option, final String prefix) throws CommandLineArgumentException {
      try {
         // Everything after the prefix goes to java.net.URL; a malformed value becomes a
         // CommandLineArgumentException carrying the MalformedURLException's stack trace.
         final URL serverUrl = new URL(option.substring(prefix.length()));
         arguments.setServerUrl(serverUrl);
      } catch (final MalformedURLException e) {
         final CommandLineArgumentException integrationException = new CommandLineArgumentException("Error parsing " + prefix + "  URL: " + e.toString());
         integrationException.setStackTrace(e.getStackTrace());
         throw integrationException;
      }
   }

   private void parseBaseUrl(final String option, final String prefix) throws CommandLineArgumentException {
      try {
         // Same conversion as parseUpgradeUrl, but the result is stored as the base URL.
         final URL baseUrl = new URL(option.substring(prefix.length()));
         arguments.setBaseUrl(baseUrl);
      } catch (final MalformedURLException e) {
         final CommandLineArgumentException integrationException = new CommandLineArgumentException("Error parsing " + prefix + "  URL: " + e.toString());
         integrationException.setStackTrace(e.getStackTrace());
         throw integrationException;
      }
   }

   private void parseSiteCodes(final String option) {
      final int from = siteCodesOption.length();
      final int end = option.length();
      final String raw = option.substring(from, end);
      final List<String> siteCodes = StringSplit.split(raw, ":", false);
      // An empty split result leaves any site codes set by an earlier -siteCodes argument in
      // place.
      if (!siteCodes.isEmpty()) {
         arguments.setSiteCodes(siteCodes);
      }
   }

   private void validateWindowOptions() {
      // Runs after each window flag, so a conflict is resolved as soon as the second flag is seen;
      // the primary-window setting wins.
      if (arguments.isShowToolbar() && arguments.isShowMenu()) {
         Log.warning("Invalid invocation parameters: cannot specify to use both primary window and secondary window.  Will use primary window.");
         arguments.setShowMenu(false);
      }
   }

   private void validateCloseOptions() {
      // When both close flags are present, -closeAll wins and the read-only setting from -close is
      // cleared.
      if (arguments.isReadOnly() && arguments.isSkipAuthentication()) {
         Log.warning("Invalid invocation parameters: cannot handle both -close and -closeAll. Will use -closeAll.");
         arguments.setReadOnly(false);
      }
   }

   private void validateDirectDrawOptions() {
      // Unlike the other conflict checks, neither option wins here; both settings are cleared.
      if (arguments.isCompactMode() && arguments.isKioskMode()) {
         Log.warning("Invalid invocation parameters: cannot specify to use both -enableDirectDraw and -disableDirectDraw arguments. Will use default behavior");
         arguments.setCompactMode(false);
         arguments.setKioskMode(false);
      }
   }

   /**
    * Builds a new array, so the caller's arguments keep the real value; each argument with the
    * password prefix becomes "-password:********" and the rest are copied as they are.
    */
   private static String[] maskPasswords(final String[] args) {
      final String[] maskedArray = new String[args.length];
      for (int i = 0; i < args.length; ++i) {
         String argument = args[i];
         if (argument.startsWith(passwordOption)) {
            argument = passwordOption + "********";
         }
         maskedArray[i] = argument;
      }
      return maskedArray;
   }

   /**
    * Writes the help text to standard output; main calls it after a first argument of -help.
    */
   public static void printUsage() {
      System.out.println("------------------------------------------");
      System.out.println("Example Vendor Inc.");
      System.out.println(ProductInfo.getProductName() + " Version: " + ProductInfo.getDisplayVersion());
      System.out.println("http://www.vendor.example");
      System.out.println("------------------------------------------");
      System.out.println();
      System.out.println();
      System.out.println("Usage: MelvaVo -user:<username> <host name>:<port number>:<Series UID>...");
      System.out.println();
      System.out.println("where -user:<username> is the user preferences profile to be loaded on startup.");
      System.out.println("      <host name> is the host of the WaveletServer.");
      System.out.println("      <port number> is the port number of the WaveletServer.");
      System.out.println("      <Series UID> is the DICOM series unique id.");
      System.out.println();
      System.out.println("Usage: MelvaVo [OPTION]...");
      System.out.println();
      System.out.println("where options include:");
      System.out.println("      -sid:sessionID                 InteleBrowser session ID.");
      System.out.println("      -keepSession                   keep existing session parameters, proxy settings, etc.");
      System.out.println("      -ssl                           use SSL to encrypt wavelet connections.");
      System.out.println("      -proxy:host:port               use host:port as proxy server for firewall connections.");
      System.out.println("      -direct                        try direct connection first (default).");
      System.out.println("      -nodirect                      always use proxy server.");
      System.out.println("      -version                       output version information and exit.");
      System.out.println("      -help,                         print this usage/help infomation.");
      System.out.println("      -baseURL:<URL>                 base URL for PACS web server.");
      System.out.println("      -upgradeURL:<URL>              location of upgrade file (deprecated).");
      System.out.println("      -searchField1:<key>            default search field 1 key for search tool.");
      System.out.println("      -searchField2:<key>            default search field 2 key for search tool.");
      System.out.println("      -patientId:<id>                search for studies by patient ID <id>");
      System.out.println("      -accessionNum:<accnum>         load studies from order <accnum>");
      System.out.println("      -closeAll                      close all main viewing frames from the session associated to: baseURL, sid, user");
      System.out.println("      -close                         close a main viewing frame from the session associated to: baseURL, sid, user, patientId, accessionNum");
      System.out.println("      -closeOption:<closeOption>     option to be applied on the close request:");
      System.out.println("                                        prompt  : If applicable, the user will be prompted to save or discard unsaved data(Default option if not specified or invalid).");
      System.out.println("                                        save    : All unsaved data will be automatically saved.");
      System.out.println("                                        discard : All unsaved data will be automatically discarded.");
      System.out.println("");
      System.out.println("      -shutdown                      shutdown the running MelvaVo (if any)");
      System.out.println("      -login                         show the login window");
      System.out.println("      -cdviewer                      enable cd viewer mode");
      System.out.println("      -dicomdir:indexfile            specify index file for DICOMDIR");
      System.out.println("      -usePrimaryWindow              always use primary window");
      System.out.println("      -prefetchOrder                 prefetch the specified order (accessionNum, patientId)");
      System.out.println("      -standalone                    force the initialized session to be a standalone session");
      System.out.println("      -studyUid:<id>                 load series associated with study instance uid <id> (must be used with -standalone flag)");
      System.out.println("      -allowedSeries:<Series UID>... do not show any information about series other than the given ones");
      System.out.println("      -noWorklist                    disable the worklist feature if available");
      System.out.println();
      System.out.println();
   }

   public static void printVersion() {
      System.out.println("Example Vendor Inc.");
      System.out.println(ProductInfo.getProductName());
      System.out.println("Version " + ProductInfo.getDisplayVersion());
   }

   /**
    * Command-line entry point for running the parser alone. With no arguments it splits a built-in
    * sample line at spaces; that line adds four series UIDs, clears force proxy, sets proxy host
    * and port and, through its one -ssl, makes the ignored count 1.
    */
   public static void main(final String[] args) {
      String[] stuff = args;
      if (stuff == null || stuff.length == 0) {
         final String target = "-user:sampleuser host1:0001:xxx1.xxx1 -direct -proxy:proxyhost:5022 host2:0002:xxx2.xxx2 -ssl host3:0003:xxx3.xxx3 host4:0004:xxx4.xxx4";
         stuff = target.split(" ");
      }
      try {
         final ArgumentParser parser = new ArgumentParser();
         final ServerSettings arguments = parser.parse(stuff);
         // Only one of these two can be set, because parse returns right after the first argument
         // that sets either; both branches exit the JVM with status 0.
         if (arguments.isAutoLogin()) {
            printVersion();
            System.exit(0);
         } else if (arguments.isLegacyLogin()) {
            printUsage();
            System.exit(0);
         }

         // The same level string is used for the Debug writer and for the dump, so the dumped
         // settings reach standard output.
         final String DEBUG_LEVEL = "DEBUG";
         arguments.dumpSettings(new Debug("ArgumentParser", "stdout", DEBUG_LEVEL), DEBUG_LEVEL);
      } catch (final CommandLineArgumentException e) {
         // A parse error is only printed; main then returns normally, without a nonzero exit
         // status.
         e.printStackTrace();
      }

   }
}
