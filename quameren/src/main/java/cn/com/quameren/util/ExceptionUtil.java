/*
 * Renders a throwable's full printStackTrace output, including its causes, into a String.
 */
package cn.com.quameren.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    /**
     * 异常的类名、信息及调用栈
     */
    public static String getLogMessage(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
