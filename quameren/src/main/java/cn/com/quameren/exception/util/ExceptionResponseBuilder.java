/*
 * Turns a QuamerenException into a JAX-RS Response, using its status, its ExceptionError as the
 * entity and a UTF-8 JSON content type.
 */
package cn.com.quameren.exception.util;

import cn.com.quameren.exception.QuamerenException;

import javax.ws.rs.core.Response;

public class ExceptionResponseBuilder {

    /**
     * 以异常的HTTP状态及其错误内容(JSON)构造响应
     */
    public static Response build(QuamerenException e) {
        return Response.status(e.getStatus()).entity(e.getError()).type("application/json;charset=utf-8").build();
    }
}
