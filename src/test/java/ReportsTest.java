/*
 * Compiles each listed JasperReports template from the classpath, fills it over a pooled
 * connection against rows seeded for company RPT, and collects the text of every printed element.
 * It then checks that the group header shows the opening balance as of FromDate and that the one
 * in-range entry is printed.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import dac.CacheConnection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ReportsTest {

    /**
     * Seeds once for all parameterized runs: two accounts with openings of 100 and 50, a debit of
     * 30 in April before FromDate, and a credit of 20 inside the May range.
     */
    @BeforeAll
    static void rows() throws Exception {
        TestSupport.sql("delete from mntra where cocd='RPT'");
        TestSupport.sql("delete from mnpim where comcd='RPT'");
        TestSupport.sql("insert into mnpim (comcd, coyr, accd, acname, opbal) values ('RPT', 2025, 'A1', 'Party', 100), ('RPT', 2025, 'CASH', 'Cash Book', 50)");
        // Each date string is bound twice, as trdt and through StrToDate into dttr, so both
        // columns describe the same day.
        String entry = "insert into mntra (srno, cocd, coyr, bkcd, kbcd, trdt, dttr, vono, crdr, accd, refr, amnt) values (?, 'RPT', 2025, 'CASH', 'CASH', ?, StrToDate(?), ?, ?, 'A1', '', ?)";
        TestSupport.sql(entry, 1, "01/04/2024", "01/04/2024", "1", "D", 30);
        TestSupport.sql(entry, 2, "10/05/2024", "10/05/2024", "2", "C", 20);
    }

    /** Each report runs its scriptlet: the group header shows the opening balance at FromDate. */
    @ParameterizedTest
    @ValueSource(strings = {"VerLedger", "BkWiseVerLedger", "RLATGNRL", "RLAVGNRL", "RLBKGNRL", "TLedger",
            "CB", "CASHBANK", "Flow", "MCNBGNRL", "RCNBGNRL", "RGFLGNRL"})
    void openingBalanceShownAtTheGroupStart(String name) throws Exception {
        // Each run compiles its template from source, so a broken jrxml fails its own case only.
        JasperReport report = JasperCompileManager.compileReport(getClass().getResourceAsStream("/reports/" + name + ".jrxml"));
        Map<String, Object> params = new HashMap<>();
        params.put("CoCode", "RPT");
        params.put("CoYear", 2025);
        params.put("FromDate", "01/05/2024");
        params.put("ToDate", "31/05/2024");
        Connection con = CacheConnection.checkOut();
        JasperPrint print = JasperFillManager.fillReport(report, params, con);
        CacheConnection.checkIn(con);
        List<String> texts = new ArrayList<>();
        for (JRPrintPage page : print.getPages()) {
            // Every element on every page is cast to JRPrintText, so each report may print only
            // text elements; any other kind would throw ClassCastException.
            for (JRPrintElement element : page.getElements()) texts.add(((JRPrintText) element).getFullText());
        }
        // an account: 100 opening + 30 debited before FromDate; the cash book: 50 opening - 30 paid out
        String header = report.getQuery().getText().contains("mntra.accd") ? "A1 Opening Balance 130.0" : "CASH Opening Balance 20.0";
        assertTrue(texts.contains(header), texts.toString());
        // Only the 10/05 entry falls inside FromDate to ToDate; the April entry shows up only
        // inside the opening balance.
        assertTrue(texts.contains("10/05/2024 2 C 20.0"), texts.toString());
    }
}
