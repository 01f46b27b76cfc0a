/*
 * Test-only resource with two GET endpoints that throw Jersey container exceptions.
 * ExampleApplicationIT checks the status and JSON message the application returns for each.
 */
package cn.com.quameren.ws.resource;

import com.sun.jersey.api.container.ContainerException;
import com.sun.jersey.server.impl.model.parameter.multivalued.ExtractorContainerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

/** Raises Jersey's container exceptions inside a request of the running example. */
@Path("container-exception")
public class ContainerExceptionResource {

    @GET
    @Path("extraction")
    public String extraction() {
        // Expected to produce a 400 answer.
        throw new ExtractorContainerException("cannot extract");
    }

    @GET
    @Path("other")
    public String other() {
        // Expected to produce a 500 answer.
        throw new ContainerException("broken");
    }
}
