/*
 * HTTP 403 exception built from an error code and message, always without a cause.
 */
package cn.com.quameren.exception;

import cn.com.quameren.exception.protocol.ExceptionError;

public class ForbiddenException extends QuamerenException {

    private static final long serialVersionUID = -2719454838712155404L;

    public ForbiddenException(String code, String message) {
        super(new ExceptionError(code, message), 403, null);
    }
}
