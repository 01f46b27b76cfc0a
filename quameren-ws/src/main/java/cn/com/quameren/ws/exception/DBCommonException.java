/*
 * Unchecked exception holding only a message; SQLErrorException specializes it, so callers need
 * not declare it.
 */
package cn.com.quameren.ws.exception;

public class DBCommonException extends RuntimeException {
    private static final long serialVersionUID = 3460056871279378053L;

    public DBCommonException(String message){
        super(message);
    }
}
