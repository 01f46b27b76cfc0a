/*
 * Flattens maps whose values are String arrays, such as servlet request parameter maps, into maps
 * of one string per key, joining multiple values with ";", and can wrap the result in a
 * JSONObject. toSingleMap goes through the list-valued form and then the joined form, and
 * toJSONObject builds on toSingleMap.
 */
package cn.com.quameren.ws.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class Converter {
    public static HashMap<String, String> toSingleMap(Map params) {
        HashMap<String, List<String>> value = Converter.toHashMap(params);
        return Converter.toHashMap(value);
    }

    public static HashMap<String, String> toHashMap(HashMap<String, List<String>> params) {
        HashMap<String, String> ret = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> item : params.entrySet()) {
            // Joins every value for a key, so ["a","b"] becomes "a;b" and a single value stays as
            // it is.
            ret.put(item.getKey(), StringUtils.join(item.getValue(), ";"));
        }
        return ret;
    }

    /**
     * Each entry value is cast to String[], so a map holding any other value type fails here with
     * a ClassCastException; keys are turned into strings with toString.
     */
    public static HashMap<String, List<String>> toHashMap(Map params) {
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = entry.getKey().toString();
            String[] values = (String[]) entry.getValue();
            ret.put(key, Arrays.asList(values));
        }
        return ret;
    }

    /**
     * Keys with several values end up as one ";"-joined string in the JSON object, not as a JSON
     * array.
     */
    public static JSONObject toJSONObject(Map params) {
        HashMap<String, String> map = Converter.toSingleMap(params);

        JSONObject obj = new JSONObject();
        for (String key : map.keySet()) {
            obj.put(key, map.get(key));
        }
        return obj;
    }
}
