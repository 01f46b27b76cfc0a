/*
 * Checks each exception subclass against its HTTP status and error body, both through
 * ExceptionResponseBuilder directly and through the exception's own getResponse. It also checks
 * that a wrapped cause is kept, and that wrapping an IOException takes its message under code
 * common.
 */
package cn.com.quameren.exception.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.com.quameren.exception.BadRequestException;
import cn.com.quameren.exception.ForbiddenException;
import cn.com.quameren.exception.InternalErrorException;
import cn.com.quameren.exception.QuamerenException;
import cn.com.quameren.exception.protocol.ExceptionError;

import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class ExceptionResponseBuilderTest {

    private void assertResponse(QuamerenException e, int status, String code, String message) {
        // Both paths must give the same result, since getResponse delegates to the builder.
        for (Response response : new Response[] { ExceptionResponseBuilder.build(e), e.getResponse() }) {
            assertEquals(status, response.getStatus());
            // The header is compared as a MediaType, not as a string.
            assertEquals(MediaType.valueOf("application/json;charset=utf-8"), response.getMetadata().getFirst("Content-Type"));
            ExceptionError error = (ExceptionError) response.getEntity();
            assertEquals(code, error.getCode());
            assertEquals(message, error.getMessage());
        }
        // getMessage comes from the ExceptionError, not from the cause.
        assertEquals(message, e.getMessage());
    }

    @Test
    public void statusAndBodyFollowTheException() {
        assertResponse(new BadRequestException("common", "bad"), 400, "common", "bad");
        assertResponse(new ForbiddenException("request.deny", "no"), 403, "request.deny", "no");
        assertResponse(new InternalErrorException("common", "oops"), 500, "common", "oops");

        IOException cause = new IOException("disk");
        InternalErrorException wrapped = new InternalErrorException(cause);
        // The message "disk" is taken from the IOException.
        assertResponse(wrapped, 500, "common", "disk");
        assertSame(cause, wrapped.getCause());
        // The two-argument constructor keeps its own code and message but still records the cause.
        BadRequestException withCause = new BadRequestException(new ExceptionError("c", "m"), cause);
        assertResponse(withCause, 400, "c", "m");
        assertSame(cause, withCause.getCause());
    }
}
