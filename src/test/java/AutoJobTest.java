/*
 * Runs AutoJob jobs against a local HTTP server on port 8090 and compares the calls it records.
 * Job settings come from a properties file at a fixed path, which the tests rewrite before each
 * run. Scheduled jobs read rows of the scheduler table. The cases cover the e-mail pages, one call
 * per scheduler row, connection reuse when the page cannot be reached, and backups per year or per
 * client.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.AutoJob;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AutoJob's calls to the app's own pages, received on the default host's port. */
class AutoJobTest {

    static HttpServer receiver;
    /**
     * Static and shared by all tests, so it is cleared before each one.
     */
    static final List<String> received = new ArrayList<>();
    static final File settings = new File("C:/MCSCANode/MCSCAAutoBackupPrt.properties");
    static final String HOST = "http://127.0.0.1:8090/MCSCA/";

    @BeforeAll
    static void start() throws Exception {
        // Port 8090 on loopback matches HOST, the address the tests expect AutoJob to call when no
        // MCS.Host is set.
        receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8090), 0);
        receiver.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each entry reads like "POST /MCSCA/LoadMastersUtil.jsp?… {json} key". The body and
            // the key marker are appended only when present.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body)
                    + (exchange.getRequestHeaders().containsKey("MCSCAKey") ? " key" : ""));
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        settings.getParentFile().mkdirs();
    }

    @AfterAll
    static void stop() {
        receiver.stop(0);
        settings.delete();
        settings.getParentFile().delete();
        settings.getParentFile().getParentFile().delete();
    }

    @BeforeEach
    void clear() {
        received.clear();
    }

    private static void settings(String... pairs) throws Exception {
        Properties prt = new Properties();
        // pairs holds names and values in turn, so an odd count throws.
        for (int i = 0; i < pairs.length; i += 2) prt.setProperty(pairs[i], pairs[i + 1]);
        try (FileWriter out = new FileWriter(settings)) {
            prt.store(out, "");
        }
    }

    @Test
    void emailJobPostsItsParamToTheMastersPage() {
        String param = "{\"jobname\":\"EMAILOS\",\"Host\":\"" + HOST + "\",\"cocd\":\"C1\",\"coyr\":\"2025\",\"ClientDB\":\"MCSCA\",\"InstallRegCode\":\"R1\"}";
        new AutoJob("EMAILOS", param).run();
        new AutoJob("EMAILDAY", param.replace("EMAILOS", "EMAILDAY")).run();
        // EMAILOS posts its whole JSON param as the body, with the MCSCAKey header. The param
        // fields become the query string, and SMSType is set to the job name.
        assertEquals("POST /MCSCA/LoadMastersUtil.jsp?Field=GeneralEMAILAccService&cocd=C1&coyr=2025&bkcd=EMAILOS&MsgStr=AUTOSCHEDULE"
                + "&SMSType=EMAILOS&ClientDB=MCSCA&InstallRegCode=R1 " + new JSONObject(param) + " key", received.get(0));
        assertTrue(received.get(1).startsWith("POST /MCSCA/LoadMastersUtil.jsp?Field=GeneralEMAILService&"), received.get(1));
    }

    @Test
    void scheduledEmailAndWhatsAppFilesCallThePageOnceARow() throws Exception {
        TestSupport.sql("delete from scheduler");
        // Two EMAIL rows and one WAFILE row. Each job kind calls the page once for each row of its
        // own kind, in row order.
        TestSupport.sql("insert into scheduler values ('EMAIL', 'C1', 2025, 'SALE'), ('EMAIL', 'C2', 2025, 'PRCH'), ('WAFILE', 'C1', 2024, 'SALE')");
        // MCS.CAuth lists client databases. The expected calls carry ClientDB=MCSCA.
        settings("MCS.CAuth", "mcsca,other", "MCS.Host", HOST);
        new AutoJob("EMAIL").run();
        new AutoJob("WAFILE").run();
        // EMAIL rows go out with SMSType=0 and the WAFILE row with SMSType=2, all to the same
        // GeneralEMAILService page.
        assertEquals(List.of(
                "GET /MCSCA/LoadMastersUtil.jsp?Field=GeneralEMAILService&cocd=C1&coyr=2025&bkcd=SALE&MsgStr=AUTOSCHEDULE&SMSType=0&ClientDB=MCSCA",
                "GET /MCSCA/LoadMastersUtil.jsp?Field=GeneralEMAILService&cocd=C2&coyr=2025&bkcd=PRCH&MsgStr=AUTOSCHEDULE&SMSType=0&ClientDB=MCSCA",
                "GET /MCSCA/LoadMastersUtil.jsp?Field=GeneralEMAILService&cocd=C1&coyr=2024&bkcd=SALE&MsgStr=AUTOSCHEDULE&SMSType=2&ClientDB=MCSCA"),
                received);
    }

    @Test
    void aPageThatCannotBeReachedGivesTheDatabaseConnectionBack() throws Exception {
        TestSupport.sql("delete from scheduler");
        TestSupport.sql("insert into scheduler values ('EMAIL', 'C1', 2025, 'SALE')");
        int closed;
        // Opening and then closing a ServerSocket on port 0 yields a port that nothing listens on
        // afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        settings("MCS.CAuth", "mcsca", "MCS.Host", "http://127.0.0.1:" + closed + "/MCSCA/");
        // Server-side connections are counted through the process list.
        String connections = "select count(*) from information_schema.processlist";
        // The first run fills the pool, so the count taken after it is the baseline.
        new AutoJob("EMAIL").run();
        String before = TestSupport.one(connections);
        for (int i = 0; i < 3; i++) new AutoJob("EMAIL").run();
        // Three more failing runs must leave the count unchanged. That holds only if each run
        // checks its connection back in even when the request fails.
        assertEquals(before, TestSupport.one(connections));
    }

    @Test
    void backupCallsTheBackupPageOnceAYearOrOnceAClientAndLogsIt() throws Exception {
        // Without MCS.Host or MCS.CAuth, the calls go to the default host and carry no ClientDB.
        // MCS.EMail ON gives mailflg=1, and the years 2023 to 2024 give one call each.
        settings("MCS.CoCode", "C1", "MCS.StartYr", "2023", "MCS.EndYr", "2024", "MCS.Active", "1", "MCS.EMail", "ON");
        new AutoJob("BACKUP").run();
        assertEquals(List.of("GET /MCSCA/BackUp.jsp?path=MCSCASCHAUTOBACKUP&incflg=3&cocd=C1&coyr=2023&mailflg=1&DataChangeOnly=0",
                "GET /MCSCA/BackUp.jsp?path=MCSCASCHAUTOBACKUP&incflg=3&cocd=C1&coyr=2024&mailflg=1&DataChangeOnly=0"), received);
        Properties prt = new Properties();
        try (FileReader in = new FileReader(settings)) {
            prt.load(in);
        }
        // The job writes MCS.LastBackup back to the same file, in the form dd/MM/yyyy HH:mm.
        assertTrue(prt.getProperty("MCS.LastBackup").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"), prt.toString());

        received.clear();
        // Blank start and end years give one call for the client with an empty coyr. Without
        // MCS.EMail, mailflg is OFF.
        settings("MCS.CAuth", "mcsca", "MCS.Host", HOST, "MCS.CoCode", "C1", "MCS.StartYr", "", "MCS.EndYr", "", "MCS.DataChangeOnly", "1");
        new AutoJob("BACKUP").run();
        assertEquals(List.of("GET /MCSCA/BackUp.jsp?path=MCSCASCHAUTOBACKUP&incflg=3&cocd=C1&coyr=&mailflg=OFF&ClientDB=MCSCA&DataChangeOnly=1"), received);
    }
}
