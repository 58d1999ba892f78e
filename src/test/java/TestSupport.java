/*
 * Starts the webapp once in an embedded Jetty server and posts forms to its servlets through one
 * cookie-keeping HttpClient, so a login persists across posts until logOut. It also runs SQL
 * through the CacheConnection pool and returns rows as ordered maps of strings, which the tests
 * compare by toString.
 */
import dac.CacheConnection;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/** Serves the webapp (web.xml and target/classes) on a free port, and reads and writes the database. */
final class TestSupport {

    /**
     * Created on the first call to servlets and kept for the whole JVM.
     */
    private static Server server;
    /**
     * Holds the JSESSIONID cookie; logOut empties it.
     */
    private static final CookieManager cookies = new CookieManager();
    /**
     * A client built without followRedirects uses the NEVER policy, so 302 answers and their
     * Location headers reach the tests.
     */
    private static final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

    /**
     * Synchronized so concurrent callers start only one server. Port 0 binds a free port, which is
     * then read back from getURI.
     */
    static synchronized String servlets() throws Exception {
        if (server == null) {
            server = new Server(0);
            WebAppContext app = new WebAppContext("src/main/webapp", "/MCSCA");
            // Classes on the test classpath are loaded by the parent loader first, not from the
            // webapp.
            app.setParentLoaderPriority(true);
            server.setHandler(app);
            server.start();
        }
        return "http://localhost:" + server.getURI().getPort() + "/MCSCA/servlet/";
    }

    /** Posts the name/value pairs as a form to the servlet; redirects are not followed. */
    static HttpResponse<String> post(String servlet, String... pairs) throws Exception {
        // Pairs are name, value, name, value; an odd count throws ArrayIndexOutOfBoundsException.
        // Only values are URL-encoded, so ("a", "1 2") becomes "a=1+2".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(servlets() + servlet))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Logs a user in through userLogin, in a new session: it then holds the user id that the entry servlets ask for. */
    static void logIn() throws Exception {
        // Logging out first makes the login open a new session. The tester row is deleted before
        // the insert so repeated runs do not duplicate it.
        logOut();
        sql("delete from mnusr where user='tester'");
        sql("insert into mnusr (srno, user, pwd, device) values (90, 'tester', 'pw', 'B')");
        post("userLogin", "username", "tester", "password", "pw", "changeflg", "0", "regWiseMode", "");
    }

    static void logOut() {
        cookies.getCookieStore().removeAll();
    }

    /**
     * A missing Location becomes "", so endsWith and contains checks simply fail. Decoding turns
     * "msg=Code+Already+Exist" back into plain text.
     */
    static String location(HttpResponse<String> response) {
        return java.net.URLDecoder.decode(response.headers().firstValue("Location").orElse(""), StandardCharsets.UTF_8);
    }

    /**
     * Parameters are bound in order from index 1. The connection goes back to the pool in finally,
     * even when the statement fails.
     */
    static void sql(String sql, Object... params) throws Exception {
        Connection con = CacheConnection.checkOut();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.execute();
        } finally {
            CacheConnection.checkIn(con);
        }
    }

    /**
     * Each row is a LinkedHashMap keyed by column label in select order. Values come from
     * getString, so numbers become text and SQL NULL prints as "null", as in {a=1, b=null}.
     */
    static List<Map<String, String>> rows(String sql, Object... params) throws Exception {
        Connection con = CacheConnection.checkOut();
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.put(rs.getMetaData().getColumnLabel(c), rs.getString(c));
                rows.add(row);
            }
        } finally {
            CacheConnection.checkIn(con);
        }
        return rows;
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    static String one(String sql, Object... params) throws Exception {
        List<Map<String, String>> rows = rows(sql, params);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }
}
