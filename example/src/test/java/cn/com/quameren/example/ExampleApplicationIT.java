/*
 * Runs the built example WAR once for the whole class and checks its HTTP behaviour end to end. It
 * covers item CRUD and datatables paging, the ping endpoints, the version servlet, endpoint
 * discovery and the JSON answers to container exceptions. Some tests point the configpath property
 * at the verify folder to see requests refused, and the @After hook restores the example folder
 * for the next test. Item names carry a nanoTime suffix, so lookups by name stay apart from other
 * rows in the shared database.
 */
package cn.com.quameren.example;

import static cn.com.quameren.example.ExampleServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.ClientResponse;

import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP jobs of the example application, on MariaDB. */
public class ExampleApplicationIT {

    private static ExampleServer server;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own name and its
     * filters match only the rows it created.
     */
    private final String name = "item-" + System.nanoTime();

    @BeforeClass
    public static void start() throws Exception {
        server = new ExampleServer(ExampleServer.CONFIG);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Only sets the system property; tests that switched to the verify folder would otherwise
     * leave it in force for the following tests.
     */
    @After
    public void backToTheExampleConfig() {
        ExampleServer.useConfig(ExampleServer.CONFIG);
    }

    /**
     * Expects 201, a JSON body carrying the new id, and a Location header whose path is /item/
     * followed by that id, e.g. /item/42.
     */
    private JSONObject create(String itemName) {
        ClientResponse response = server.send("POST", "/item", "{\"name\":\"" + itemName + "\"}");
        assertEquals(201, response.getStatus());
        JSONObject item = json(response);
        assertEquals("/item/" + item.getLong("id"), response.getLocation().getPath());
        return item;
    }

    /**
     * Error answers are JSON objects whose code field names the error kind, such as common or
     * request.deny.
     */
    private void assertError(int status, String code, ClientResponse response) {
        assertEquals(status, response.getStatus());
        assertEquals(code, json(response).getString("code"));
    }

    @Test
    public void itemsCrud() {
        long id = create(name).getLong("id");
        // A second POST with the same name must be refused with 409.
        assertEquals(409, server.send("POST", "/item", "{\"name\":\"" + name + "\"}").getStatus());

        // The name query parameter filters the list to exact matches, so exactly one row with the
        // created id comes back.
        JSONArray byName = JSONArray.fromObject(server.get("/item?name=" + name).getEntity(String.class));
        assertEquals(1, byName.size());
        assertEquals(id, byName.getJSONObject(0).getLong("id"));
        String created = json(server.get("/item/" + id)).getString("created");
        // Timestamps are rendered as yyyy-MM-dd HH:mm:ss text, e.g. 2020-01-31 08:05:09; the
        // string is passed as the failure message.
        assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(name, json(server.get("/item/plain/" + id)).getString("name"));

        // The full PUT sends id, name and created. The selective PUT below sends only id and name,
        // so created must survive and updated must be stamped.
        String full = "{\"id\":" + id + ",\"name\":\"" + name + "-full\",\"created\":\"" + created + "\"}";
        assertEquals(200, server.send("PUT", "/item", full).getStatus());
        assertEquals(name + "-full", json(server.get("/item/" + id)).getString("name"));
        assertEquals(200, server.send("PUT", "/item/selective", "{\"id\":" + id + ",\"name\":\"" + name + "-sel\"}")
                .getStatus());
        JSONObject updated = json(server.get("/item/" + id));
        assertEquals(name + "-sel", updated.getString("name"));
        assertEquals(created, updated.getString("created"));
        assertTrue(updated.getString("updated").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Once deleted, every read, delete or full update of that id answers 400 with code common.
        assertEquals(200, server.resource("/item/" + id).delete(ClientResponse.class).getStatus());
        assertError(400, "common", server.get("/item/" + id));
        assertError(400, "common", server.get("/item/plain/" + id));
        assertError(400, "common", server.resource("/item/" + id).delete(ClientResponse.class));
        assertError(400, "common", server.send("PUT", "/item", full));

        // POST /item/delete takes a JSON criteria body and removes matching rows, here the one
        // re-created item, leaving an empty list.
        create(name);
        assertEquals(200, server.send("POST", "/item/delete", "{\"name\":\"" + name + "\"}").getStatus());
        assertEquals("[]", server.get("/item?name=" + name).getEntity(String.class));
    }

    @Test
    public void datatablesSearchSortAndPage() {
        // Items are created in the order b, c, a, so last holds the a item and ids ascend in that
        // order.
        JSONObject last = null;
        for (String suffix : new String[] { "b", "c", "a" }) {
            last = create(name + suffix);
        }
        // The unfiltered count becomes iTotalRecords, while iTotalDisplayRecords counts only rows
        // that match sSearch.
        int total = JSONArray.fromObject(server.get("/item").getEntity(String.class)).size();
        JSONObject table = json(server.get("/item/datatables?sSearch=" + name
                + "&iSortCol_0=1&sSortDir_0=desc&iDisplayStart=0&iDisplayLength=10"));
        assertEquals(total, table.getInt("iTotalRecords"));
        assertEquals(3, table.getInt("iTotalDisplayRecords"));
        JSONArray rows = table.getJSONArray("aaData");
        // Sorted on column 1 descending, the name cells run c, b, a; row cells are checkbox, name
        // and created.
        assertEquals(name + "c", rows.getJSONArray(0).getString(1));
        assertEquals(name + "a", rows.getJSONArray(2).getString(1));
        // The checkbox cell is built from the id with an i prefix, e.g. id 7 gives id="i7".
        assertEquals("<input type=\"checkbox\" id=\"i" + last.getLong("id") + "\" ></input>",
                rows.getJSONArray(2).getString(0));
        assertEquals(last.getString("created"), rows.getJSONArray(2).getString(2));

        // Sort column 0 with no direction orders by creation (b, c, a), and a display start of 2
        // leaves only the third row, a.
        table = json(server.get("/item/datatables?sSearch=" + name + "&iSortCol_0=0&iDisplayStart=2"));
        assertEquals(3, table.getInt("iTotalDisplayRecords"));
        assertEquals(1, table.getJSONArray("aaData").size());
        assertEquals(name + "a", table.getJSONArray("aaData").getJSONArray(0).getString(1));
    }

    @Test
    public void pingOnlineVersionLogLevelAndHostInfo() throws Exception {
        assertEquals(200, server.get("/ping/online").getStatus());
        assertEquals(version(), json(server.get("/ping/version")).getString("version"));

        // The setting is visible here because the application's classes load from the test class
        // path and so share this log4j hierarchy.
        ClientResponse response = server.get("/ping/setloglevel?level=DEBUG&logername=cn.com.quameren.probe");
        assertEquals(200, response.getStatus());
        assertEquals(Level.DEBUG, Logger.getLogger("cn.com.quameren.probe").getLevel());
        // An empty level is refused with 400 request.deny.
        assertError(400, "request.deny", server.get("/ping/setloglevel?level=&logername=cn.com.quameren"));

        JSONObject host = json(server.get("/ping/hostinfo"));
        assertTrue(host.getJSONArray("cpuUsed").size() > 0);
        assertTrue(host.getLong("memory") > 0);
        assertTrue(host.getString("os").length() > 0);
        // The io list is expected to include an interface named lo.
        assertTrue(host.getJSONArray("io").toString().contains("\"name\":\"lo\""));

        // Under the verify configuration the same two endpoints answer 403 instead.
        ExampleServer.useConfig("src/test/config/verify");
        assertError(403, "request.deny", server.get("/ping/setloglevel?level=INFO&logername=cn.com.quameren"));
        assertError(403, "request.deny", server.get("/ping/hostinfo"));
    }

    /**
     * Rebuilds the expected version string from the WAR manifest as Implementation-Version,
     * Build-Date and SCM-Revision joined by hyphens. The revision must be ten lowercase hex
     * digits.
     */
    private String version() throws Exception {
        JarFile war = new JarFile("target/quameren-example.war");
        Manifest manifest = war.getManifest();
        // getManifest has already read the manifest, so closing the jar before reading its
        // attributes is fine.
        war.close();
        String build = manifest.getMainAttributes().getValue("Build-Date");
        String revision = manifest.getMainAttributes().getValue("SCM-Revision");
        assertTrue(revision, revision.matches("[0-9a-f]{10}"));
        return manifest.getMainAttributes().getValue("Implementation-Version") + "-" + build + "-" + revision;
    }

    @Test
    public void versionServletAnswersGetAndPost() throws Exception {
        // The version servlet answers the same JSON body to GET and to a POST without a body.
        assertEquals(version(), json(server.get("/version")).getString("version"));
        assertEquals(version(), json(server.resource("/version").post(ClientResponse.class)).getString("version"));
    }

    @Test
    public void discoveryListsEndpointsOutsideProduction() {
        // /di without a package lists the discovery resource's own endpoints, each as a method,
        // path, consume and produce object.
        JSONArray own = JSONArray.fromObject(server.get("/di").getEntity(String.class));
        assertTrue(own.toString().contains("{\"method\":\"GET\",\"path\":\"/di/html\",\"consume\":\"\","
                + "\"produce\":\"text/html;charset=utf-8 \""));
        // The package parameter lists the resources under ws.resource, including item/delete with
        // its two accepted media types.
        String resources = server.get("/di?package=ws.resource").getEntity(String.class);
        assertTrue(resources.contains("\"method\":\"POST\",\"path\":\"item/delete\",\"consume\":\"application/xml "
                + "application/json \""));
        assertTrue(server.get("/di/html?package=ws.resource").getEntity(String.class).contains("<td>item/datatables</td>"));

        // With the verify configuration both the JSON and the HTML listing answer 400 with code
        // common; the exact body is checked once.
        ExampleServer.useConfig("src/test/config/verify");
        ClientResponse refused = server.get("/di");
        assertEquals(400, refused.getStatus());
        assertEquals("{\"code\":\"common\",\"message\":\"无权限访问\"}", refused.getEntity(String.class));
        assertError(400, "common", server.get("/di/html"));
    }

    @Test
    public void containerExceptionsAnswerTheJsonError() {
        // The handler maps an extraction failure to 400 and any other container exception to 500,
        // each with its own JSON message.
        ClientResponse extraction = server.get("/container-exception/extraction");
        assertEquals(400, extraction.getStatus());
        assertEquals("参数抽取失败。请检查是否支持该参数类型。", json(extraction).getString("message"));
        ClientResponse other = server.get("/container-exception/other");
        assertEquals(500, other.getStatus());
        assertEquals("出现WEB容器异常", json(other).getString("message"));
    }
}
