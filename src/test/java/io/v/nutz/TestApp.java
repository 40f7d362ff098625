/*
 * Shared test harness: the first call to any helper starts the app, and later calls reuse the
 * server address and the app's own Dao. Tests reset the job tables with cleanDao, drive actions
 * with get, result or rows, and create slots with slot, which goes through the same HTTP action as
 * any admin request.
 */
package io.v.nutz;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.Streams;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;

/**
 * Starts src/main/webapp once in embedded Jetty, on a free port and on the database that the
 * system property db.url names, and calls it over HTTP with basic authentication.
 */
public class TestApp {

    /**
     * login:password pairs sent as Basic credentials.
     */
    public static final String ADMIN = "admin:admin123", ZHANGSAN = "zhangsan:123456", LISI = "lisi:123456";
    /**
     * Id of the doctor role; cleanDao removes only user links to it.
     */
    public static final String DOCTOR_ROLE = "1063009510c747b8ad81c0441cd5713b";
    public static Dao dao;
    private static String base;

    /**
     * base stays null until the server is up, so the first caller starts it and later callers
     * return at once; synchronized keeps two callers from starting two servers.
     */
    private static synchronized void start() throws Exception {
        if (base == null) {
            // Port 0 lets the system pick a free port, read back after start.
            Server server = new Server(0);
            server.setHandler(new WebAppContext("src/main/webapp", "/"));
            server.start();
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // Taken from the running app's Ioc, so tests read and write exactly the database the
            // actions use.
            dao = Mvcs.ctx().getDefaultIoc().get(Dao.class);
        }
    }

    /** the app's Dao, with the rows of the jobs removed */
    public static Dao cleanDao() throws Exception {
        start();
        for (String table : new String[]{"psychology_appointment_info", "psychology_doctor", "psychology_online_posts", "psychology_online_posts_reply"}) {
            dao.clear(table);
        }
        // Links to other roles are kept, so the logins keep their roles across tests.
        dao.clear("sys_user_role", Cnd.where("roleid", "=", DOCTOR_ROLE));
        return dao;
    }

    public static int status(String credentials, String path) throws Exception {
        // Reads the code without asserting it, so 401 and 403 answers can be checked.
        return open(credentials, path).getResponseCode();
    }

    /** the body of path with the given name/value pairs as its query, answered with 200 */
    public static String get(String credentials, String path, String... nameValues) throws Exception {
        // Builds the query from name/value pairs: ("year","2031","stateId","2300") gives
        // "?year=2031&stateId=2300"; values are URL-encoded, names are not, and an odd count
        // throws.
        for (int i = 0; i < nameValues.length; i += 2) {
            path += (i == 0 ? "?" : "&") + nameValues[i] + "=" + URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8);
        }
        HttpURLConnection conn = open(credentials, path);
        // Any status other than 200 fails the calling test here.
        assertEquals(200, conn.getResponseCode());
        return Streams.readAndClose(Streams.utf8r(conn.getInputStream()));
    }

    public static NutMap result(String credentials, String path, String... nameValues) throws Exception {
        return Json.fromJson(NutMap.class, get(credentials, path, nameValues));
    }

    /** the rows of a Result's data, or of its data's page */
    public static List<NutMap> rows(String credentials, String path, String... nameValues) throws Exception {
        Object data = result(credentials, path, nameValues).get("data");
        // List data is returned as is; otherwise data is a page and its list is used.
        return (List<NutMap>) (data instanceof List ? data : ((NutMap) data).get("list"));
    }

    public static String slot(String startTime, String endTime, String doctorUser) throws Exception {
        result(ADMIN, "/platform/psychology/appointmentSet/doAdd", "startTime", startTime, "endTime", endTime, "doctorUser", doctorUser);
        // Finds the new slot by startTime, so start times must differ within one test.
        return dao.fetch("psychology_appointment_info", Cnd.where("startTime", "=", startTime)).getString("id");
    }

    private static HttpURLConnection open(String credentials, String path) throws Exception {
        start();
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (credentials != null) {
            // Null credentials send no header; otherwise the value is base64 of "login:password"
            // in the platform charset.
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        }
        return conn;
    }
}
