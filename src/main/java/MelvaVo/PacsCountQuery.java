package MelvaVo;

import com.syrobex.viewer.dicomscp.DicomScpServerStatus;
import com.syrobex.viewer.dicomscp.DicomServiceMessageType;
import com.syrobex.viewer.dicomscp.DicomServiceResponseKey;
import com.syrobex.viewer.dicomscp.DicomServiceStatusCode;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MultiMap;

/**
 * Class in charge of retrieving image count via the DICOM service.
 */
public class PacsCountQuery extends DicomScpClient
{
	// Regex to parse the key-value pairs
	private static final Pattern keyValuePattern = Pattern.compile("^([^=]+)=(.+)");

	/**
	 * Pattern checking if a key is made of two parts separated by a caret.
	 */
	private static final Pattern caretNamePattern = Pattern.compile("^[^\\^]+\\^[^\\^]+");


	public PacsCountQuery(ConnectionStreams streams)
	{
		super(streams);
	}


	public PacsCountQuery()
	{
		super();
	}


	/**
	 * Counts the number of images associated with all the <code>pacsKeys</code>.
	 * @param pacsKeys A non-empty set of Pacs keys. Can't be <code>null</code>.
	 * @return A mapping between the pacsKeys and the associated image count. If the server is off we return
	 * the mapping <Key, -1>. 
	 * @throws IOException If there is a problem communicating with the server.
	 * @throws ProtocolException If the response doesn't contain all the pacsKeys.
	 * @throws IllegalArgumentException For incorrectly formed keys.
	 */
	public Map countByPacsKey(Set pacsKeys) throws IOException, ProtocolException, IllegalArgumentException
	{
		return countInstances(pacsKeys, DicomServiceMessageType.INSTANCE_COUNT_QUERY_BY_PACSKEY);

	}


	/**
	 * Counts the number of images associated with all the <code>studyUids</code>.
	 * @param studyUids A non-empty set of study UID . Can't be <code>null</code>.
	 * @return A mapping between the studyUids and the associated image count. If the server is off we return
	 * the mapping <Key, -1>. 
	 * @throws IOException If there is a problem communicating with the server.
	 * @throws ProtocolException If the response doesn't contain all the studyUids.
	 * @throws IllegalArgumentException For incorrectly formed keys.
	 */
	public Map countByStudyUid(Set studyUids) throws IOException, ProtocolException, IllegalArgumentException
	{
		return countInstances(studyUids, DicomServiceMessageType.INSTANCE_COUNT_QUERY_BY_STUDYUID);
	}


	/**
	 * Counts the number of images associated with all the <code>keys</code>.
	 * @param keys A non-empty set of keys. Can't be <code>null</code>.
	 * @param msgType Type of message to send.
	 * @return A mapping between the keys and the associated image count. If the server is off we return
	 * the mapping <Key, -1>. 
	 * @throws IOException If there is a problem communicating with the server.
	 * @throws ProtocolException If the response doesn't contain all the keys.
	 * @throws IllegalArgumentException For incorrectly formed keys.
	 */
	private Map countInstances(Set keys, DicomServiceMessageType msgType) throws IOException, ProtocolException,
		IllegalArgumentException
	{
		// When the server is down or unreachable, every key maps to -1 instead of throwing.
		if(!isServerRunning())
		{
			return mapKeysToValue(keys, -1);
		}

		MultiMap response = sendCommandWithResponse(msgType, buildQueryList(keys, msgType), true);

		Map pacsKeyToCountMap = parseCountResponse(response);

		// The key sets must match exactly. A missing or an extra key in the response fails the
		// whole query.
		if(!pacsKeyToCountMap.keySet().equals(keys))
		{
			throw new ProtocolException("Response: " + pacsKeyToCountMap + " doesn't contains all the keys contained in the query set " +
				keys);
		}

		return pacsKeyToCountMap;
	}


	private boolean isServerRunning()
	{
		boolean serverIsRunning = false;

		try
		{
			// An IOException while asking for the status counts as the server not running.
			serverIsRunning = getServerStatus(getConnection()).getScpStatus() == DicomScpServerStatus.RUNNING;
		}
		catch(IOException ex)
		{
			// Can't contact server
		}

		return serverIsRunning;
	}


	/**
	 * Takes a set and returns a mapping in which we associate all the elements in the set to the same value.
	 * @param keyset A set of Key.
	 * @param value The integer that will be mapped to the entire set.
	 * @return A mapping between the keys and <code>value</code>
	 */
	public static Map mapKeysToValue(Set keyset, int value)
	{
		Map map = new HashMap();

		// Elements are cast to String, so a non-String element throws ClassCastException.
		for(String key : (Set<String>)keyset)
		{
			map.put(key, value);
		}
		return map;
	}


	private static List buildQueryList(Set keys, DicomServiceMessageType msgType) throws IllegalArgumentException
	{
		// The value is either by study UID or pacs key.
		DicomServiceResponseKey identifier = DicomServiceResponseKey.STUDY_INSTANCE_UID_KEY;

		boolean isQueryByPacsKey = msgType == DicomServiceMessageType.INSTANCE_COUNT_QUERY_BY_PACSKEY;

		if(isQueryByPacsKey)
		{
			identifier = DicomServiceResponseKey.PACS_KEY;
		}

		List query = new ArrayList();

		for(String queryIdentifier : (Set<String>)keys)
		{
			// The whole identifier must be exactly two non-empty parts around one caret: "A^B"
			// matches, while "A^B^C" and "^B" do not.
			boolean containCaret = caretNamePattern.matcher(queryIdentifier).matches();

			// PACS keys must have the caret form and study UIDs must not. One wrong key rejects
			// the whole set before anything is sent.
			if(containCaret != isQueryByPacsKey)
			{
				throw new IllegalArgumentException("The keys have to be in the right format for a " +
					(isQueryByPacsKey ? "PACS key" : "study instance UID") +
					". Got: " + queryIdentifier);
			}
			query.add(formatLine(identifier.toString(), queryIdentifier));
		}
		return query;
	}


	private static Map parseCountResponse(MultiMap response) throws ProtocolException
	{
		// The status code is checked before any counts are parsed, so a failed response never
		// yields partial counts.
		checkResponseCode(response);

		if(!response.containsKey(DicomServiceResponseKey.COUNT_KEY.toString()))
		{
			throw new ProtocolException("Expected key \"" + DicomServiceResponseKey.COUNT_KEY + "\" not found in response map: " +
			                            response);
		}

		//COUNT is an array, meaning that we also get an array from the response
		List countResponses = (List)response.get(DicomServiceResponseKey.COUNT_KEY.toString());
		
		//Build the map and return
		HashMap pacsKeyToCountMap = new HashMap();
		
		// Each entry is "<key>=<count>", e.g. "1.2.3=42" yields key "1.2.3" with count 42. The key
		// ends at the first '='.
		for (String countResponse : (List<String>) countResponses)
		{
			// If a key appears twice, the later count wins.
			parseCountEntry(pacsKeyToCountMap, countResponse);
		}

		return pacsKeyToCountMap;
	}


	private static void parseCountEntry(Map pacsKeyToCountMap, String value) throws ProtocolException
	{
		Matcher matcher = keyValuePattern.matcher(value);
		if(!matcher.matches())
		{
			throw new ProtocolException("Sub key for image count should be in format <KEY>=<IMAGE_COUNT>. Got: " + value);
		}

		try
		{
			// Insert the <key>, <imageCount> pair.
			pacsKeyToCountMap.put(matcher.group(1), new Integer(matcher.group(2)));
		}
		catch(NumberFormatException e)
		{
			// A non-numeric count, or one beyond int range, is reported as a protocol error.
			throw new ProtocolException("Unexpected format for image count. Got: " + matcher.group(2));
		}
	}


	private static void checkResponseCode(MultiMap response) throws ProtocolException
	{
		if(!response.containsKey(DicomServiceResponseKey.CODE_KEY.toString()))
		{
			throw new ProtocolException("Expected key \"" + DicomServiceResponseKey.CODE_KEY + "\" not found in response map: " +
			                            response);
		}

		String code = getFirstValue(DicomServiceResponseKey.CODE_KEY.toString(), response);
		if(!code.equals(DicomServiceStatusCode.OK.toString()))
		{
			throw new ProtocolException("Returned " + DicomServiceResponseKey.CODE_KEY +
			                            " is not " + DicomServiceStatusCode.OK +
			                            ". Got " + code);
		}
	}
}
