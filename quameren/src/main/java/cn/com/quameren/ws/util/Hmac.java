/*
 * Signs and verifies a string parameter map with an MD5 digest keyed by a shared secret. MD5
 * builds a canonical string from the sorted "key=value" pairs followed by the secret and returns
 * its 32-digit lowercase hex digest. Check removes the "hmac" entry from a copy of the parameters,
 * recomputes the digest and compares it with the supplied value.
 */
package cn.com.quameren.ws.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class Hmac {
    /**
     * Name of the parameter that carries the signature; it is excluded from the digest input.
     */
    private static final String HMAC = "hmac";

    public static Boolean Check(Map<String, String> params, String secret) {
        if (!params.containsKey(HMAC)) {
            return false;
        }
        String hmac = params.get(HMAC);
        if (hmac == null || hmac.length() == 0) {
            return false;
        }
        // A copy is needed because MD5 rejects maps that still contain "hmac", and removing the
        // key here leaves the caller's map untouched.
        Map<String, String> items = new HashMap<String, String>(params);
        items.remove(HMAC);
        String calced = MD5(items, secret);
        Charset utf8 = Charset.forName("UTF-8");
        // Compares the UTF-8 bytes with MessageDigest.isEqual, so case matters and an uppercase
        // hex signature does not match.
        return MessageDigest.isEqual(calced.getBytes(utf8), hmac.getBytes(utf8));
    }

    public static String MD5(Map<String, String> params, String secret) {
        if (params.containsKey(HMAC)) {
            throw new IllegalArgumentException("params should not contain 'hmac'.");
        }
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            items.add(entry.getKey() + "=" + entry.getValue());
        }

        // Sorting makes the digest independent of map iteration order, so {b=2, a=1} with secret
        // "s" always digests "a=1b=2s".
        Collections.sort(items);

        // A null secret is simply omitted, so the digest then covers only the sorted pairs.
        if (secret != null) {
            items.add(secret);
        }

        String toDigest = StringUtils.join(items, "");

        byte[] inputs;

        try {
            inputs = toDigest.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform requires UTF-8 support, so this null branch is not expected to
            // run.
            return null;
        }

        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(inputs);

            BigInteger number = new BigInteger(1, md5);
            // %032x left-pads with zeros so that digests with leading zero bytes still give
            // exactly 32 hex characters.
            return String.format("%032x", number);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
