/*
 * Stand-in for the sign-in service's client: it holds the tenant context of the current thread,
 * which whoever plays the sign-in service sets.
 */
package cn.com.quameren.sae;

import cn.com.quameren.sae.context.SAEContext;

public class SaeUtils {

    private static final ThreadLocal<SAEContext> CONTEXT = new ThreadLocal<SAEContext>();

    public static SAEContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(SAEContext context) {
        CONTEXT.set(context);
    }
}
