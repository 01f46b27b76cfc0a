/*
 * Message-only subtype of DBCommonException, so handlers that catch that base also catch it.
 */
package cn.com.quameren.ws.exception;

public class SQLErrorException extends DBCommonException{

    private static final long serialVersionUID = 288459975719767582L;

    public SQLErrorException(String message) {
        super(message);
    }
}
