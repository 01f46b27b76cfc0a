/*
 * Sends a GET request through one shared Jersey client, with optional query parameters, and parses
 * the response body as a JSON array.
 */
package cn.com.quameren.service;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 调用其他服务的REST接口
 *
 */
public class RestfulInvokeService {

    private static final Client CLIENT = Client.create();

    /**
     * GET请求url，应答为JSON数组
     *
     * @param params 追加的查询参数，可为null
     */
    public static JSONArray getArrayDatas(String url, Map<String, String> params) {
        WebResource resource = CLIENT.resource(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // queryParam returns a new WebResource, so the result must be reassigned or the
                // parameter is lost.
                resource = resource.queryParam(param.getKey(), param.getValue());
            }
        }
        // The whole body is read as a String before json-lib parses it.
        return JSONArray.fromObject(resource.accept("application/json").get(String.class));
    }
}
