/*
 * Stores key=value parameters in a map whose values are either a single String or, once a key
 * repeats, a List of all its values in arrival order. addParameter splits the text with
 * splitParameter and hands the parts to putParameter. getParameterValues and countParameters read
 * both shapes back.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapUtil {
    
    public static final String PARAM_SEPARATOR = "=";
    
    /**
     * The key is everything before the first '=' and the value is the rest, so "a = b=c" gives key
     * "a " and value " b=c", which are trimmed later to "a" and "b=c".
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("^([^=]+)=(.+)");
    
    public static void addParameter(Map map, final String parameter) throws ProtocolException {
        String[] param = splitParameter(parameter);
        // Blank input is skipped without error.
        if (param == null) {
            return;
        }
        putParameter(map, param[0], param[1]);
        
    }
    
    public static void putParameter(final Map map, final String key, final String value) {
        Object existing = map.get(key);
        if (existing == null) {
            map.put(key, value);
            return;
            
        }
        
        if (existing instanceof List) {
            ((List)existing).add(value);
            return;
            
        }
        
        // On the second value for a key, the single stored value is replaced by a list holding it
        // and the new one; later values append to that list.
        List list = new ArrayList();
        list.add(existing);
        list.add(value);
        map.put(key, list);
    }
    
    public static List getParameterValues(final Map params, final String key) {
        Object values = params.get(key);
        
        if (values == null) {
            return Collections.EMPTY_LIST;
            
        }
        
        if (values instanceof List) {
            // Returns the stored list itself, so changes made through it show in the map.
            return (List)values;
            
        } else {
            return Collections.singletonList(values);
            
        }
    }
    
    public static int countParameters(final Map params) {
        int total = 0;
        Object values;
        // Counts every value, not every key: {a="1", b=["2","3"]} gives 3.
        for (Iterator itr = params.values().iterator(); itr.hasNext();) {
            values = itr.next();
            if (values instanceof List) {
                total += ((List)values).size();
                continue;
                
            }
            
            ++total;
        }
        
        return total;
    }
    
    public static String[] splitParameter(final String parameter) throws ProtocolException {
        if (StringCheck.isStringBlank(parameter)) {
            return null;
            
        }
        
        Matcher matcher = PARAM_PATTERN.matcher(parameter);
        
        if (!matcher.matches()) {
            throw new ProtocolException(parameter + "is not formatted as: <key>" + PARAM_SEPARATOR + "<value>");
            
        }
        
        return new String[] { matcher.group(1).trim(), matcher.group(2).trim() };
    }
    
    public static String joinParameter(final String key, final String value) {
        return key + PARAM_SEPARATOR + value;
    }
}
