/*
 * Pools JDBC connections to a MariaDB server, keyed by database name, and keeps an in-memory
 * register of open session ids for each database. checkOut reuses the newest valid free connection
 * or opens a new one and records it in used. checkIn moves a connection back to its database's
 * free list. checkOut, checkIn, checkOutSession and finalizeT are synchronized on the class, since
 * the maps are shared by every thread.
 */
package dac;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * JDBC connection pool, one free list a database. Host, port, database, user and password come
 * from db.properties on the classpath; a system property of the same name overrides each.
 */
public class CacheConnection {

    private static boolean verbose = false;
    private static final Properties settings = new Properties();
    private static final Map<String, List<Connection>> free = new HashMap<String, List<Connection>>();
    /**
     * Maps each checked-out connection to its database, so checkIn knows which free list to return
     * it to.
     */
    private static final Map<Connection, String> used = new HashMap<Connection, String>();
    private static final Map<String, Set<String>> sessions = new HashMap<String, Set<String>>();

    static {
        try (InputStream in = CacheConnection.class.getResourceAsStream("/db.properties")) {
            if (in != null) settings.load(in);
        } catch (Exception e) {
            System.out.println("CacheConnection settings: " + e.getMessage());
        }
    }

    private static String setting(String name) {
        // Precedence is the system property first, then db.properties, then an empty string.
        return System.getProperty(name, settings.getProperty(name, ""));
    }

    public static void setVerbose(boolean flag) {
        verbose = flag;
    }

    public static Connection checkOut() throws SQLException {
        return checkOut(setting("db.name"), "", "", "");
    }

    public static synchronized Connection checkOut(String db, String x, String y, String z) throws SQLException {
        List<Connection> list = free.computeIfAbsent(db, k -> new ArrayList<Connection>());
        Connection con = null;
        // Connections are taken from the end of the list, newest first. One that fails a 2-second
        // isValid check is dropped from the pool, and the next is tried.
        while (con == null && !list.isEmpty()) {
            con = list.remove(list.size() - 1);
            if (!con.isValid(2)) con = null;
        }
        if (con == null) {
            con = DriverManager.getConnection("jdbc:mariadb://" + setting("db.host") + ":" + setting("db.port") + "/" + db,
                    setting("db.user"), setting("db.password"));
            if (verbose) System.out.println("CacheConnection: new connection to " + db);
        }
        used.put(con, db);
        return con;
    }

    public static synchronized void checkIn(Connection con) {
        String db = used.remove(con);
        // A null or unknown connection is ignored, so a checkIn after a failed checkOut does
        // nothing. The free list exists because checkOut created it.
        if (db != null) free.get(db).add(con);
    }

    /** "NEW" registers the session ("8" once validSes sessions are open); "CHECK" answers "0" for a registered one. */
    public static synchronized String checkOutSession(String db, String user, String sessionId, String mode, int validSes) {
        Set<String> open = sessions.computeIfAbsent(db == null ? setting("db.name") : db, k -> new HashSet<String>());
        if (mode.equals("NEW")) {
            // Registering a known id again succeeds without counting it twice. Only new ids are
            // refused once validSes sessions are open.
            if (open.contains(sessionId)) return "0";
            if (open.size() >= validSes) return "8";
            open.add(sessionId);
            return "0";
        }
        // Any mode other than NEW is a lookup, answering "1" for an id that was never registered.
        return open.contains(sessionId) ? "0" : "1";
    }

    /**
     * Only idle connections are closed. Checked-out ones stay in used.
     */
    public static synchronized void finalizeT() {
        for (List<Connection> list : free.values()) {
            for (Connection con : list) {
                try { con.close(); } catch (SQLException e) { }
            }
            list.clear();
        }
    }
}
