/*
 * HTTP 400 exception; the two-string constructor wraps the code and message in an ExceptionError
 * with no cause and delegates to the other constructor.
 */
package cn.com.quameren.exception;

import cn.com.quameren.exception.protocol.ExceptionError;

public class BadRequestException extends QuamerenException {

    private static final long serialVersionUID = 5105960470307284617L;

    public BadRequestException(String code, String message) {
        this(new ExceptionError(code, message), null);
    }

    public BadRequestException(ExceptionError error, Throwable cause) {
        super(error, 400, cause);
    }
}
