/*
 * JAX-RS reader that buffers the whole request body, decodes it as UTF-8 and uses json-lib to
 * build an instance of the declared parameter type. A static block registers a date morpher once,
 * when the class loads, so that strings in the yyyy-MM-dd HH:mm:ss pattern become Date fields.
 */
package cn.com.quameren.ws.util;

import cn.com.quameren.util.DateFormater;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

/**
 * 以json-lib将JSON请求体读为资源方法声明的实体类型，日期格式为yyyy-MM-dd HH:mm:ss。
 *
 */
@Provider
@Consumes("application/json")
public class JSONReader implements MessageBodyReader<Object> {

    static {
        // json-lib's morpher registry is global, so this registration affects every
        // JSONObject.toBean call in the JVM.
        JSONUtils.getMorpherRegistry().registerMorpher(
                new DateMorpher(new String[] { DateFormater.CHINESE_FORMAT }));
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // String parameters are declined so that the built-in string reader handles them.
        return !String.class.equals(type);
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4 KB chunks until read returns -1.
        for (int n; (n = entityStream.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        JsonConfig config = new JsonConfig();
        config.setRootClass(type);
        // The body must be a JSON object; setRootClass makes toBean create the declared type
        // instead of a dynamic bean.
        return JSONObject.toBean(JSONObject.fromObject(body.toString("UTF-8")), config);
    }
}
