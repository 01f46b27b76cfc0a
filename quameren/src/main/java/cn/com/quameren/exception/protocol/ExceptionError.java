/*
 * Immutable pair of code and message that ExceptionResponseBuilder sets as the response entity;
 * either value may be null.
 */
package cn.com.quameren.exception.protocol;

/**
 * 返回给客户端的错误内容：{"code":..,"message":..}
 *
 */
public class ExceptionError {

    private final String code;

    private final String message;

    public ExceptionError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
