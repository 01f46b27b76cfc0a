/*
 * JAX-RS writer that serializes any non-String entity with json-lib and writes the result as UTF-8
 * bytes. One JsonConfig, built in the constructor, carries a value processor that turns Date
 * fields and Date array elements into yyyy-MM-dd HH:mm:ss text.
 */
package cn.com.quameren.ws.util;

import cn.com.quameren.util.DateFormater;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * 以json-lib将返回的实体写为JSON，日期格式为yyyy-MM-dd HH:mm:ss。字符串原样交给Jersey写出。
 *
 */
@Provider
@Produces("application/json")
public class JSONWriter implements MessageBodyWriter<Object> {

    /**
     * Shared by every writeTo call on this instance; it is configured only in the constructor.
     */
    private final JsonConfig config = new JsonConfig();

    public JSONWriter() {
        config.registerJsonValueProcessor(Date.class, new JsonValueProcessor() {
            @Override
            public Object processArrayValue(Object value, JsonConfig jsonConfig) {
                return format(value);
            }

            @Override
            public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
                return format(value);
            }
        });
    }

    private static Object format(Object value) {
        // Null dates pass through as null instead of being formatted.
        return value == null ? null : DateFormater.toChineseString((Date) value);
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return !String.class.equals(type);
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells JAX-RS the length is not known in advance.
        return -1;
    }

    @Override
    public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        // JSONSerializer.toJSON gives a JSONArray for collections and arrays and a JSONObject for
        // beans and maps; the whole text is built in memory before it is written.
        entityStream.write(JSONSerializer.toJSON(t, config).toString().getBytes("UTF-8"));
    }
}
