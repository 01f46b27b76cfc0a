/*
 * Checks Hmac's signing and checking of a parameter map. MD5 hashes the items sorted by key as
 * key=value, followed by the secret, and refuses a map that already holds an hmac item. Check
 * accepts a map only when its hmac item equals that hash of the other items under the same secret.
 */
package cn.com.quameren.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HmacTest {

    @Test
    public void signedParametersCheckAndTamperedOnesDoNot() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        String hmac = Hmac.MD5(params, "s");
        // md5 of the sorted "key=value" items followed by the secret: "a=1b=2s"
        assertEquals("7a6643dba2345e0f26b44b068e967357", hmac);

        // With no hmac item there is nothing to compare against, so Check fails.
        assertFalse(Hmac.Check(params, "s"));
        params.put("hmac", hmac);
        assertTrue(Hmac.Check(params, "s"));
        // The same signed map fails under another secret, and fails again once a signed value is
        // changed.
        assertFalse(Hmac.Check(params, "other"));
        params.put("a", "3");
        assertFalse(Hmac.Check(params, "s"));
        params.put("hmac", "");
        assertFalse(Hmac.Check(params, "s"));

        Map<String, String> leadingZero = new HashMap<String, String>();
        leadingZero.put("a", "10");
        // md5 of "a=10s" begins with a zero, which stays in the 32 hex digits
        assertEquals("054fcfec086cf1b9585707c5aab72006", Hmac.MD5(leadingZero, "s"));
    }

    /**
     * MD5 must not fold an hmac item into the signature it makes.
     */
    @Test(expected = IllegalArgumentException.class)
    public void md5RefusesAnHmacItem() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hmac", "x");
        Hmac.MD5(params, "s");
    }
}
