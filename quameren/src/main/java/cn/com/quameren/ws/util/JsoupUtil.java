/*
 * Sanitises HTML with jsoup, keeping either the basic whitelist of tags or no tags at all. Null or
 * empty input returns null instead of an empty string.
 */
package cn.com.quameren.ws.util;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class JsoupUtil {
    public static String basicLevelClean(String htmlBody) {
        String ret = null;

        if (!StringUtils.isEmpty(htmlBody)) {
            ret = Jsoup.clean(htmlBody, Whitelist.basic());
        }

        return ret;
    }

    public static String noneLevelClean(String htmlBody) {
        String ret = null;

        if (!StringUtils.isEmpty(htmlBody)) {
            ret = Jsoup.clean(htmlBody, Whitelist.none());
        }

        return ret;
    }
}
