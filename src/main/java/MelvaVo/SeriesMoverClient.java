package MelvaVo;

import StringUtilities.StringEncoder;
import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A client that finds out where series reside by consulting the
 * SeriesMoverServlet on the server.
 */
public class SeriesMoverClient extends SeriesLocationTask
{
  /**
   * With client id 42 the identifier is "IV_42", then URL-encoded.
   */
  private static final String identifierPrefix = "IV";
  private InteleBrowserSearchUrlBuilder serverConfig;

  /**
   * Creates a new SeriesMoverClient. This will connect to the SeriesMoverServlet
   * via URLs built from the given server configuration.
   */
  public SeriesMoverClient(InteleBrowserSearchUrlBuilder serverConfig)
  {
    this.serverConfig = serverConfig;
  }

  /**
   * Asks the servlet to move the series of the given StudySets here, so that
   * offline studies are retrieved.
   * <p/>
   * Sets the status when the servlet answers OK, and the error otherwise.
   *
   * @param locations StudySets whose series should be moved
   */
  @Override
  public void processLocations(List locations)
  {
    // An empty list sends no request and leaves the status unchanged.
    if(locations.isEmpty())
    {
      return;
    }
    DebugUtilities.printTrace("In SeriesMoverClient.getOfflineStudies");
    // These two vectors are parallel: entry i of studyUids is the study of series i. A study with
    // three series therefore appears three times.
    Vector studyUids = new Vector();
    Vector seriesUids = new Vector();
    // collect study and series UIDs from the StudySets
    for(Iterator si = locations.iterator(); si.hasNext();)
    {
      StudySet curStudy = (StudySet) si.next();
      String currentStudyUid = curStudy.getStudyUid();
      Map seriesMap = curStudy.getSeriesMap();
      Set keys = seriesMap.keySet();
      // populate the data structures that we'll use to send data to server
      for(Iterator curSeriesIt = keys.iterator(); curSeriesIt.hasNext();)
      {
        String currentSeriesUid = (String) curSeriesIt.next();
        studyUids.add(currentStudyUid);
        seriesUids.add(currentSeriesUid);
      }
    }

    //post request to server
    StringBuffer postData = new StringBuffer();
    postData.append("&studyUid=");
    postData.append(StringJoin.vectorJoin(studyUids, "|"));
    postData.append("&seriesUid=");
    postData.append(StringJoin.vectorJoin(seriesUids, "|"));
    postData.append("&identifier=" + buildIdentifier());
    try
    {
      BufferedReader b = postToServlet(serverConfig.getSubUrl("?action=moveStudyHere"), postData.toString());
      try
      {
      DebugUtilities.printTrace("Successfully opened connection.");
      // first line in servlet response starts with OK if everything went ok
      String firstResponse = b.readLine();
      if(firstResponse == null)
      {
        setError("No data received from server.", "No data received from server.");
      }
      else if(!firstResponse.startsWith("OK"))
      {
        StringBuffer errorText = new StringBuffer();
        errorText.append(firstResponse
            .substring(firstResponse.indexOf("|") + 1));
        String st = null;
        while((st = b.readLine()) != null)
        {
          errorText.append("\n");
          errorText.append(st);
        }
        setError("Retrieving offline studies returned an error.",
            "Retrieving offline studies returned an error. Data returned from server:\n"
                + errorText.toString());
      }
      else
      {
        DebugUtilities.printTrace("SeriesMoverServlet returned 'OK'.");
        setStatus(0);
      }
      }
      finally
      {
        b.close();
      }
    }
    catch(Exception e)
    {
      setException("Internal error: " + e.getMessage(),
          "Exception in SeriesMoverClient.getOfflineStudies", e);
    }
  }

  /**
   * Fetches locations from the SeriesMoverServlet.
   *
   * Posts the series UIDs to the servlet and uses the returned location
   * information to update the entries in seriesMap.
   *
   * @return false if the servlet reported an error or returned no data
   */
  @Override
  public boolean fetchLocations(Map seriesMap) throws IOException, ProtocolException
  {
    // Throws IOException on connection failure. Errors reported by the servlet return false
    // instead.
    URL servletURL = serverConfig.getSubUrl(
        "?action=getSeriesLocation&returnIpAddress=true");
    //post data is just a pipe-delimited list of the series uids we care about
    StringBuffer postData = new StringBuffer();
    postData.append("&seriesUid=");
    postData.append(joinSeriesUids(seriesMap));
    postData.append("&identifier=" + buildIdentifier());

    BufferedReader postReader = postToServlet(servletURL, postData.toString());

    try
    {
      DebugUtilities.printTrace(
        "Successully opened connection to seriesMoverServlet. Now parsing location info");
      return parseLocationResponse(seriesMap, postReader);
    }
    finally
    {
      postReader.close();
    }
  }

  /**
   * Creates an identifier for labelling the next servlet request.
   */
  private String buildIdentifier()
  {
    return StringEncoder.urlEncode(identifierPrefix + "_" +
      serverConfig.getClientId(), DebugManager.getDefault());
  }

  /**
   * Parses the servlet response after a getLocations request.
   */
  public boolean parseLocationResponse(Map uidToSeriesMap, BufferedReader response)
      throws IOException
  {
    // process results
    DebugUtilities.printTrace("Best locations returned by SeriesMoverServlet:");
    DebugUtilities.printTrace("STATUS|SERIESUID|HOST|ISOFFLINE");
    // Stays true until the first line is read, so only the first line is treated as a possible
    // server error report.
    boolean dataReceived = true;
    String currentLine;
    while((currentLine = response.readLine()) != null)
    {
      // there should be one entry per line; a first line that is neither an
      // OK| nor an NA| entry carries the error reported by the server
      if(dataReceived && (!currentLine.startsWith("OK|"))
          && (!currentLine.startsWith("NA|")))
      {
        // Same pipe handling as above: a line with no "|" is reported whole.
        String details = currentLine.substring(currentLine.indexOf('|') + 1);
        setError("Getting series locations returned an error: " + details,
            "SeriesMover servlet returned an error getting series locations: " +
                details + ". Aborting parsing.");
        return false;
      }
      dataReceived = false;
      // Later lines must also start with OK| or NA|. Any other line stops parsing and returns
      // false, but lines already applied stay applied.
      if(!(currentLine.startsWith("OK|") || currentLine.startsWith("NA|")))
      {
        setError("Error parsing series location information.",
            "Unable to parse data '" + currentLine + "'. Aborting parsing.");
        return false;
      }
      applyLocationLine(uidToSeriesMap, currentLine);
    }
    // An empty response counts as an error.
    if(dataReceived)
    {
      setError("No data received from server.",
          "No data received from server. Aborting parsing.");
      return false;
    }
    return true;
  }

  /**
   * Parses a single location entry from a location-data result list and applies
   * the parsed location data to the entry for the appropriate series in
   * uidToSeriesMap. The "status|series_uid|host|is_offline" response string
   * format is assumed.
   *
   * If the series uid specified in the location return data is not found in
   * uidToSeriesMap, the error string is set.
   *
   * @param uidToSeriesMap Map of series uid Strings to List's of Series instances
   * @param entry     a single location-data entry
   */
  private void applyLocationLine(Map uidToSeriesMap, String entry)
  {
      // OK lines need four fields; NA lines need at least the series UID. An unknown UID sets the
      // error but does not stop parsing.
      List textData = StringSplit.split(entry, "|");
      String seriesInstanceUid = (String) textData.get(1);
      List seriesInstances = (List) uidToSeriesMap.get(seriesInstanceUid);
      if(seriesInstances == null)
      {
        setError("Data consistency error",
            "SeriesMover servlet returned result for series UID ["
                + seriesInstanceUid + "] but "
                + "SeriesMoverClient does not know about this "
                + "series. Skipping this series.");
        return;
      }
      DebugUtilities.printTrace(entry);
      boolean entryIsOk = entry.startsWith("OK|");
      if(entryIsOk)
      {
        String hostname = (String) textData.get(2);
        // Boolean.valueOf is true only for "true" in any case; any other text gives false.
        boolean offline = Boolean.valueOf((String) textData.get(3)).booleanValue();
        ConnectionStatus status = offline ? ConnectionStatus.OFFLINE : ConnectionStatus.ONLINE;
        updateSeriesLocations(seriesInstances, hostname, offline, status);
      }
      else
      {
        // NA entries clear the host and mark the series UNAVAILABLE.
        updateSeriesLocations(seriesInstances, null, false, ConnectionStatus.UNAVAILABLE);
      }
  }

  private void updateSeriesLocations(List seriesInstances,
                                     String hostname,
                                     boolean offline,
                                     ConnectionStatus status)
  {
    for(Iterator iterator = seriesInstances.iterator(); iterator.hasNext();)
    {
      SeriesEntry series = (SeriesEntry) iterator.next();
      // UNAVAILABLE maps to SeriesLocationOptions.UNKNOWN.
      SeriesLocationOptions seriesLocation = SeriesLocationOptions.UNKNOWN;
      if(status == ConnectionStatus.ONLINE)
      {
        seriesLocation = SeriesLocationOptions.ONLINE;
      }
      else if(status == ConnectionStatus.OFFLINE)
      {
        seriesLocation = SeriesLocationOptions.OFFLINE;
      }
      // With no host the series location is set to null.
      PacsSeriesLocation pacsSeriesLocation = hostname != null ?
          new PacsSeriesLocation(series.getSeriesInstanceUid(), hostname, seriesLocation)
          : null;
      series.setOffline(offline);
      series.setSeriesLocation(pacsSeriesLocation);
      series.setStatus(status);
    }
  }

  /**
   * Builds a String version of the keyset of <code>seriesMap</code> with
   * the keys separated by a '|' character.
   *
   * @param seriesMap Map of series UID keys to List's of Series instances
   * @return String of series UID keys
   */
  private String joinSeriesUids(Map seriesMap)
  {
    StringBuffer seriesUids = new StringBuffer();
    for(Iterator iterator = seriesMap.keySet().iterator(); iterator.hasNext();)
    {
      String currentSeriesUid = (String) iterator.next();
      seriesUids.append(currentSeriesUid);
      // The separator goes only between keys: "a" and "b" give "a|b".
      if(iterator.hasNext())
      {
        seriesUids.append("|");
      }
    }
    return seriesUids.toString();
  }

  /**
   * Looks up the locations of the given series UIDs through placeholder
   * series entries.
   * <p/>
   * Data returned from SeriesMoverServlet looks like this:<br>
   * STATUS|SERIESUID|HOST|ISOFFLINE<br>
   * OK|1.2.3.4|HOST|true<br>
   * Returns null if the lookup ended with an error status.
   */
  @Override
  public List filterLocations(List seriesUIDs)
  {
    Map seriesMap = new HashMap();
    // The placeholder StudySet and SeriesEntry objects exist only to carry each UID through
    // loadLocations.
    StudySet study = StudySet.fromString("one|two|three|four|five|six|seven|eight|nine|ten|");
    Iterator iterator = (seriesUIDs).iterator();
    for(; iterator.hasNext();)
    {
      String seriesUID = (String)iterator.next();
      SeriesEntry series = SeriesEntry.fromString(seriesUID +
          "|two|three|1918/11/11 11:11|five|six|7|8|", study);
      List seriesInstances = new ArrayList();
      seriesInstances.add(series);
      seriesMap.put(series.getSeriesInstanceUid(), seriesInstances);
    }

    loadLocations(seriesMap);
    // Status 1 makes the whole lookup return null.
    if(getStatus() == 1)
    {
      return null;
    }
    List locations = new ArrayList();
    // Results follow the input order. A duplicated UID maps to one entry, so both positions read
    // the same location, and NA entries give null.
    for(iterator = seriesUIDs.iterator(); iterator.hasNext();)
    {
      String seriesUID = (String)iterator.next();
      List seriesInstances = (List)seriesMap.get(seriesUID);
      SeriesEntry series = (SeriesEntry) seriesInstances.get(0);
      locations.add(series.getSeriesLocation());
    }
    return locations;
  }

  /**
   * Prepares a post request to the given subURL, using the data given.
   */
  private BufferedReader postToServlet(URL servletURL, String postData)
      throws IOException, ProtocolException
  {
    DebugUtilities.printTrace("Posting to seriesMoverServlet the " +
                              "following URL: " + servletURL +
                              ", with Post data: " + postData);
    // The body is written and the response read with the platform default charset. getInputStream
    // throws IOException on HTTP error statuses.
    HttpURLConnection connection = (HttpURLConnection) servletURL.openConnection();
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setUseCaches(false);
    connection.setRequestMethod("POST");

    OutputStream outStream = null;
    outStream = connection.getOutputStream();
    outStream.write(postData.getBytes());

    InputStream inputStream = connection.getInputStream();
    InputStreamReader isr = new InputStreamReader(inputStream);
    BufferedReader postReader = new BufferedReader(isr);
    return postReader;
  }

}
