/*
 * Launches the syngo.via viewer as an external process for one image series. A task built per
 * series turns the configured command string and values from the series header into an argument
 * array when the task runs. The tool counts as applicable only when the film box holds series and
 * the path configuration is available.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.apache.commons.collections.CollectionUtils;

public class SyngoViaLaunchTool extends AbstractBdoItem {

 private static final String ICON_PATH = "syngovia.png";
 private static final String FLAG_ACCESSION_NUMBER = "-a";
 private static final String FLAG_PATIENT_ID = "-pid";
 private static final String FLAG_STUDY_UID = "-s1";
 private static final String FLAG_NSERIES = "-nseries";
 private static final String FLAG_SERIES_UID = "-s2";
 /**
  * FLAG_NSERIES is left out on purpose: it is consumed only right after -s1, and anywhere else it
  * passes through as a plain token.
  */
 public static final List VALID_FLAGS = Collections.unmodifiableList(Arrays.asList(new String[]{
  FLAG_ACCESSION_NUMBER, FLAG_PATIENT_ID, FLAG_STUDY_UID, FLAG_SERIES_UID
 }));

 public SyngoViaLaunchTool(Viewer viewer, ApplicationPathConfiguration bdo) {
  super(viewer, bdo);
 }

 @Override
 public ImageIcon getIcon() {
  return IconLoader.getIcon(ICON_PATH);
 }

 @Override
 public Action createAction() {
  return ActionBuilder.createToolAction("LAUNCH-EXTERNAL-VIEWER", "Launch syngo.via Viewer", getIcon(), this);
 }

 @Override
 public boolean isAvailable() {
  return true;
 }

 @Override
 public String getName() {
  return "syngo.via";
 }

 @Override
 public QualityRequirementTask createTask(final ImageSeries series) {
  return new BackgroundTask(getViewer()) {
   @Override
   public String[] buildCommandLine() throws IOException {
    // The configured command is read when the task runs, not when it is created.
    final List list = buildArguments(getOwnerContext(SyngoViaLaunchTool.this).getCommand(),
            series.getSeriesHeader());
    logMessage("Launching " + getTaskName());
    return (String[])list.toArray(new String[list.size()]);
   }
  };
 }

 @Override
 public boolean isApplicable(final FilmBox filmBox) {
  return !filmBox.getSeries().isEmpty() && isConfigured();
 }

 @Override
 public boolean isConfigured() {
  return getBdo().isAvailable();
 }

 /**
  * Builds the command line from the configured parameter string. The first token is the
  * executable; at most one of the valid flags may be given and is followed by its value
  * taken from the series header.
  */
 public static List buildArguments(final String parameterString,
  final SeriesHeader seriesHeader) throws IOException {
  // Tokens are split with double quotes as the quote character, and a LinkedList lets the loop
  // consume and peek from the front.
  final LinkedList parameters = new LinkedList(
   new SplitQuoted('\"').split(parameterString));
  final String errorMessage = "Invalid parameter list configured. " + parameters.toString();
  // At least the executable plus one more token is required; a string holding only "viewer" fails
  // here.
  if (parameters.size() <= 1) {
   throw new IOException(errorMessage);
  }
  // The first token is the executable and is copied unchanged.
  final List commandLine = new ArrayList(Arrays.asList(new String[]{
   (String)parameters.pollFirst()
  }));
  while (parameters.size() > 0) {
   final String parameter = (String)parameters.pollFirst();
   if (VALID_FLAGS.contains(parameter)) {
    // Only one valid flag may appear. For "viewer -pid -a", -a finds -pid already present and the
    // call fails.
    if (CollectionUtils.containsAny(commandLine, VALID_FLAGS)) {
     throw new IOException(errorMessage);
    }
    commandLine.add(parameter);
    // Each flag is followed by its header value. For example, "viewer -s1 -nseries" becomes
    // [viewer, -s1, studyUid, -nseries, seriesNumber].
    if (FLAG_ACCESSION_NUMBER.equals(parameter)) {
     commandLine.add(seriesHeader.getStudyAccessionNumber());
    } else if (FLAG_PATIENT_ID.equals(parameter)) {
     commandLine.add(seriesHeader.getPatientId());
    } else if (FLAG_STUDY_UID.equals(parameter)) {
     commandLine.add(seriesHeader.getStudyInstanceUid());
     // peekFirst gives null when -s1 is the last token, so the check simply fails and no series
     // number is added.
     if (FLAG_NSERIES.equals(parameters.peekFirst())) {
      commandLine.add(parameters.pollFirst());
      commandLine.add(seriesHeader.getSeriesNumber());
     }
    } else if (FLAG_SERIES_UID.equals(parameter)) {
     commandLine.add(seriesHeader.getSeriesInstanceUid());
    }
   } else {
    // Tokens that are not flags keep their position in the output.
    commandLine.add(parameter);
   }
  }
  return commandLine;
 }

 /**
  * Static accessor so the anonymous task can reach the tool's configuration.
  */
 public static ApplicationPathConfiguration getOwnerContext(SyngoViaLaunchTool tool) {
  return tool.getBdo();
 }
}
