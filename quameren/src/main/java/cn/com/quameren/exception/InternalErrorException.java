/*
 * HTTP 500 exception that can be built from a code and message, from an ExceptionError with a
 * cause, or from a bare cause.
 */
package cn.com.quameren.exception;

import cn.com.quameren.exception.protocol.ExceptionError;

public class InternalErrorException extends QuamerenException {

    private static final long serialVersionUID = 4658101953213455740L;

    public InternalErrorException(String code, String message) {
        this(new ExceptionError(code, message), null);
    }

    public InternalErrorException(ExceptionError error, Throwable cause) {
        super(error, 500, cause);
    }

    public InternalErrorException(Throwable cause) {
        // The cause must be non-null; its message, which may be null, becomes the error message
        // under code common.
        this(new ExceptionError("common", cause.getMessage()), cause);
    }
}
