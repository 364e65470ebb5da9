/*
 * Converts a VolumeLoadingParameters plus a connection UUID into ten newline-terminated key=value
 * lines, and rebuilds a VolumeLoadingParameters from such text. serialize writes each field
 * through appendProperty. deserialize first turns the text into an immutable key map with
 * getPropertyMap, then feeds each key into a VolumeLoadingParameters.Builder. Because the line
 * count is checked against NUMBER_OF_ITEMS, the number of appendProperty calls in serialize and
 * that constant have to stay equal. Key order in the text does not matter when reading.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.ImmutableMap;
import com.syrobex.volumerendering.lib.client.DicomVolumeBounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serializes volume loading parameters to a line-based key=value string,
 * and restores them from such a string.
 */
public class FoviaProtocolSerializer {
    
    private final static String LAST_SOP_INSTANCE_UID_KEY = "LastSOPInstanceUID";
    private final static String FIRST_SOP_INSTANCE_UID_KEY = "FirstSOPInstanceUID";
    private final static String SORTING_ALGORITHM_KEY = "SortingAlgorithm";
    private final static String SERIES_LOCATION_KEY = "SeriesLocation";
    private final static String SERIES_INSTANCE_UID_KEY = "SeriesInstanceUID";
    private final static String PIXEL_VALUE_SHIFT = "PixelValueShift";
    private final static String COMPRESSION_FRACTION = "CompressionFraction";
    private final static String USER_NAME_KEY = "USER_NAME";
    private final static String SESSION_ID_KEY = "SESSION_ID";
    private final static String CONNECTION_ID_KEY = "CONNECTION_ID";

    private final static String KEY_VALUE_SEPARATOR = "=";
    private final static String LINE_SEPARATOR = "\n";
    /**
     * Matches the ten appendProperty calls in serialize; adding or removing a field without
     * changing this makes every deserialize call reject the text.
     */
    private final static int NUMBER_OF_ITEMS = 10;
    
    public static int getNumberOfLines() {
        return NUMBER_OF_ITEMS;
    }
    
    public static String serialize(VolumeLoadingParameters volumeInfo, UUID connectionId) {
        StringBuffer buffer = new StringBuffer();
        appendProperty(buffer,SERIES_INSTANCE_UID_KEY, volumeInfo.getSeriesInstanceUid());
        appendProperty(buffer,SERIES_LOCATION_KEY, volumeInfo.getSeriesLocation());
        appendProperty(buffer,SORTING_ALGORITHM_KEY, volumeInfo.getSortingAlgorithm());
        appendProperty(buffer,FIRST_SOP_INSTANCE_UID_KEY, volumeInfo.getFirstSliceSopInstanceUid());
        appendProperty(buffer,LAST_SOP_INSTANCE_UID_KEY, volumeInfo.getLastSliceSopInstanceUid());
        appendProperty(buffer,PIXEL_VALUE_SHIFT, Integer.toString(volumeInfo.getVolumeDataPixelValueShift()));
        
        // Double.toString output parses back to the same double with Double.parseDouble in
        // deserialize; for example, 0.25 is written as "0.25".
        appendProperty(buffer,COMPRESSION_FRACTION, Double.toString(volumeInfo.getCompressionFraction()));
        appendProperty(buffer,USER_NAME_KEY, volumeInfo.getUsername());
        appendProperty(buffer,SESSION_ID_KEY, volumeInfo.getSessionId());
        
        // connectionId must not be null; toString gives the hyphenated 36-character UUID form that
        // UUID.fromString accepts on reading.
        appendProperty(buffer,CONNECTION_ID_KEY, connectionId.toString());
        return buffer.toString();
    }
   
    
    public static VolumeLoadingParameters deserialize(String protocolString) {
        Map properties = getPropertyMap(protocolString);
        VolumeLoadingParameters.Builder builder = new VolumeLoadingParameters.Builder();
        builder.setSeriesInstanceUid((String)properties.get(SERIES_INSTANCE_UID_KEY));
        builder.setSeriesLocation((String)properties.get(SERIES_LOCATION_KEY));
        builder.setSortingAlgorithm((String)properties.get(SORTING_ALGORITHM_KEY));
        builder.setFirstSliceSopInstanceUid((String)properties.get(FIRST_SOP_INSTANCE_UID_KEY));
        builder.setLastSliceSopInstanceUid((String)properties.get(LAST_SOP_INSTANCE_UID_KEY));
        // Both numeric keys are required: a missing key gives null, and Integer.parseInt(null)
        // throws NumberFormatException while Double.parseDouble(null) throws NullPointerException,
        // so there is no default.
        builder.setVolumeDataPixelValueShift(Integer.parseInt((String)properties.get(PIXEL_VALUE_SHIFT)));
        builder.setCompressionFraction(Double.parseDouble((String)properties.get(COMPRESSION_FRACTION)));
        builder.setUsername((String)properties.get(USER_NAME_KEY));
        builder.setSessionId((String)properties.get(SESSION_ID_KEY));
        String connectionIdStr = (String)properties.get(CONNECTION_ID_KEY);
        // The connection id is the one optional key; without it the setter is simply not called.
        if(connectionIdStr != null) {
            builder.setConnectionId(UUID.fromString(connectionIdStr));
        }
        return builder.build();
    }
    
    /**
     * Splits the protocol string into lines and collects the key=value pairs.
     * Lines that are not a single key=value pair are skipped.
     */
    private static Map getPropertyMap(String protocolString) {
        String [] lines = protocolString.split(LINE_SEPARATOR);
        // String.split drops trailing empty strings, so the final newline from appendProperty adds
        // no eleventh element; any other count, for example nine lines, throws
        // IllegalArgumentException with the full text.
        if(lines.length!=NUMBER_OF_ITEMS) {
            throw new IllegalArgumentException("Required number of items in protocol are: "+ NUMBER_OF_ITEMS +", but got: "+lines.length+", protocol string: "+protocolString);
        }
        
        Map properties = new HashMap();
        for(String line: lines) {
            String [] propertyValue = line.split(KEY_VALUE_SEPARATOR);
            // A value containing "=" such as "a=b=c" splits into three parts, and "USER_NAME="
            // splits into one, so either line is left out and its key reads back as null; for a
            // repeated key the later line wins.
            if(propertyValue.length==2) {
                properties.put(propertyValue[0], propertyValue[1]);
            }
        }
        return ImmutableMap.copyOf(properties);
    }
    

    private static void appendProperty(StringBuffer buffer, String name, String value) {
        buffer.append(name);
        buffer.append(KEY_VALUE_SEPARATOR);
        buffer.append(value);
        buffer.append(LINE_SEPARATOR);
    }
}
