/*
 * Checks that Converter flattens a parameter map of string arrays into one string per name,
 * joining several values with ';', and that its JSON form equals the JSON of that flattened map.
 */
package cn.com.quameren.ws.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void parameterMapBecomesSingleValues() {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("a", new String[] { "1", "2" });
        params.put("b", new String[] { "3" });

        Map<String, String> single = Converter.toSingleMap(params);
        assertEquals(2, single.size());
        // Values are joined in array order, so "1" then "2" gives "1;2".
        assertEquals("1;2", single.get("a"));
        assertEquals("3", single.get("b"));
        assertEquals(JSONObject.fromObject(single), Converter.toJSONObject(params));
    }
}
