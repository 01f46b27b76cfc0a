/*
 * Pairs each HTTP status number the web service uses with a prose reason, grouped into 2xx, 3xx,
 * 4xx and 5xx constants. Each constant stores its number and reason in fields set by the
 * constructor, which callers read through the getters.
 */
package cn.com.quameren.ws.resource.response;

public enum StatusCode {
    // ==== 2XX ====
    OK(200, "The request was accepted and the response entity-body contains the resource representation, if any is applicable"),
    Created(201, "The request was accepted and resulted in the creation of a new resource. The response Location header contains the created resource URI"),
    Accepted(202, "The client request has been accepted but is not handled in real time. The response Location header contains the URI of a resource which can be used to check for progress"),
    No_Content(204, "The client request was accepted but no resource representation is sent in response. A GET, POST, PUT or DELETE might typically warrant this response."),

    // ==== 3XX ====
    Moved_Permanently(301, "Sent when a client triggers an action that causes the URI of a resource change, or if an old URI was requested. An example could be an update to a resource that causes a version increment"),
    See_Other(303, "The request has been processed, and the client is recommended to see another resource, which is likely to be the resource they are seeking. This is used only for POST, PUT or DELETE when the result might be a resource of interest. For the PortalAPI a GET will always return a 307 instead of a 303."),
    Not_Modified(304, "Issued when the client provided the If-Modified-Since header and the representation has not changed. No response entity-body will be given."),
    Temporary_Redirect(307, "The request has not been processed, and the client is recommended to see another resource, which is likely to be the resource they are seeking. This is returned should a client request a resource in the canonical form (e.g. without a version number), which has a default representation as another resource (e.g. the latest version)."),

    // ==== 4XX ====
    Bad_Request(400, "There was a problem on the client side, and further information, if any, is available will be given in the response entity-body"),
    Unauthorized(401, "The proper authentication credentials were not supplied to operate on the protected resource. Note that 403 will be used when credentials are supplied and correct, but still disallowed"),
    Forbidden(403, "The authentication credentials supplied were correct, but do not allow operation on the protected resource"),
    Not_Found(404, "The server does not know the resource being requested"),
    Conflict(409, "Indicates that the operation was not accepted since it would leave one or more resources in an inconsistent state. An example could be the deletion of a user account, which is referenced by annotations made by the user."),

    // ==== 5XX ====
    Internal_Server_Error(500, "There was a problem on the server side, and diagnostic information, if any, is available in the response entity-body"),
    Service_Unavailable(503, "The server is responding, but the underlying systems are not operating correctly, such as through resource starvation while under heavy load. A Retry-After header will be provided to indicate the period at which the server suggest the client try again ");

    /**
     * Enum constants are single JVM-wide instances, so a call to setStatusCode or setReason on a
     * constant changes the value seen by every other user of that constant for the rest of the
     * process.
     */
    private int statusCode;
    private String reason;

    /**
     * Enum constructors are implicitly private, so the only instances are the constants listed
     * above, each built once when the enum class is initialised.
     */
    StatusCode(int statusCode, String reason) {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    /**
     * Returns the numeric HTTP status, for example 404 for Not_Found, unless a setter has since
     * replaced it.
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Overwrites the number on the shared constant itself, not on a copy, so Not_Found could
     * afterwards report a value other than 404.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns the descriptive text given in the constant list, or the text last passed to
     * setReason.
     */
    public String getReason() {
        return reason;
    }

    /**
     * Like setStatusCode, this replaces the reason globally for the constant.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }
}
