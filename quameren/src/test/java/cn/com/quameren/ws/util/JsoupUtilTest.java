/*
 * Checks the two cleaning levels: basic keeps simple tags such as p and b but drops attributes,
 * scripts and images, none keeps only the text, and empty or null input gives null.
 */
package cn.com.quameren.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsoupUtilTest {

    @Test
    public void basicKeepsSimpleMarkupAndNoneKeepsText() {
        String html = "<p onclick=\"x()\"><b>hi</b><script>alert(1)</script><img src=\"a.png\"></p>";
        assertEquals("<p><b>hi</b></p>", JsoupUtil.basicLevelClean(html));
        assertEquals("hi", JsoupUtil.noneLevelClean(html));
        assertNull(JsoupUtil.basicLevelClean(""));
        assertNull(JsoupUtil.noneLevelClean(null));
    }
}
