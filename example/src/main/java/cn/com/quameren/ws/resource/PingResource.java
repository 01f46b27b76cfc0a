/*
 * Serves the inherited ping endpoints (online, version, setloglevel, hostinfo) under /ping.
 */
package cn.com.quameren.ws.resource;

import javax.ws.rs.Path;

@Path("ping")
public class PingResource extends BasePingResource {
}
