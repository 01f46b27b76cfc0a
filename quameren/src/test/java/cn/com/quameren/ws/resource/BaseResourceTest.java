/*
 * Checks BaseResource.getParameters against a request that is a dynamic proxy backed by a map. The
 * proxy answers getParameterMap with the map itself, and any other call with the first value
 * stored under its first argument.
 */
package cn.com.quameren.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.quameren.exception.BadRequestException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class BaseResourceTest {

    @Test
    public void parametersAreDecodedOnceMoreAndAMalformedValueIsABadRequest() throws Exception {
        final Map<String, String[]> values = new HashMap<String, String[]>();
        values.put("q", new String[] { "a%2Bb c" });
        values.put("_x", new String[] { "y" });
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Apart from getParameterMap, only lookups by a single parameter name are
                        // expected.
                        return "getParameterMap".equals(method.getName()) ? values : values.get(args[0])[0];
                    }
                });
        // The value a%2Bb c decodes once more to a+b c, and the _x parameter does not appear in
        // the result.
        assertEquals("{\"q\":\"a+b c\"}", BaseResource.getParameters(request, true).toString());

        // A lone % cannot be percent-decoded, so this must raise a bad request with code
        // param.encoding.notsupported.
        values.put("q", new String[] { "100%" });
        try {
            BaseResource.getParameters(request, true);
            fail("malformed");
        } catch (BadRequestException expected) {
            assertEquals("param.encoding.notsupported", expected.getError().getCode());
        }
    }
}
