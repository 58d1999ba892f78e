/*
 * Unit checks of core helpers: the session register in CacheConnection, the Crypt round trip, XIRR
 * by Newton's method and by RptUtility, and assessment-year tax. It also covers account totals,
 * next numbers and field lookups in PrileFen_2, and an SMS through the modem, whose written bytes
 * are read back from COM1.txt in the temp folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.Crypt;
import PrileFen.PrileFen_2;
import PrileFen.XirrDate;

import dac.CacheConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;

import sms.SMSClient;

class CoreTest {

    @Test
    void sessionsAreRegisteredUpToTheNodeCount() {
        // The session register is static, so this test uses its own database name, SESSDB. With a
        // limit of 2, the third new id gets "8".
        assertEquals("0", CacheConnection.checkOutSession("SESSDB", "u", "s1", "NEW", 2));
        assertEquals("0", CacheConnection.checkOutSession("SESSDB", "u", "s2", "NEW", 2));
        assertEquals("8", CacheConnection.checkOutSession("SESSDB", "u", "s3", "NEW", 2));
        // validSes plays no part in a CHECK, hence the 0.
        assertEquals("0", CacheConnection.checkOutSession("SESSDB", "u", "s1", "CHECK", 0));
        assertNotEquals("0", CacheConnection.checkOutSession("SESSDB", "u", "s3", "CHECK", 0));
    }

    @Test
    void cryptRoundTripsInItsSignedHexForm() {
        Crypt crypt = new Crypt("DES");
        String hidden = crypt.encryptHexString("4711-node");
        // A 9-byte input pads to 16 bytes under PKCS5, giving exactly 16 signed hex pairs.
        assertTrue(hidden.matches("(-?[0-9A-F]{2}){16}"), hidden);
        assertEquals("4711-node", crypt.decryptHexString(hidden));
        // Non-hex text fails inside decryptHexString and comes back as an empty string.
        assertEquals("", crypt.decryptHexString("not hex"));
    }

    @Test
    void xirrOfBothFormulasAgrees() {
        Date start = RptUtility.strToDate("01/01/2023"), end = RptUtility.strToDate("01/01/2024");
        // 2023 has 365 days, so the second payment is exactly one year out. Then -1000 +
        // 1100/(1+r) = 0 gives r = 0.10.
        assertEquals(0.10, new XirrDate().Newtons_method(0.1, new double[] {-1000, 1100}, new Date[] {start, end}), 1e-9);
        assertEquals(0.10, RptUtility.getXIRR("01/01/2023@-1000:01/01/2024@1100", "0"), 1e-9);
        assertEquals(0.10, RptUtility.getXIRR("01/01/2023@-1000:01/01/2024@1100", "1"), 1e-9);
        // Text that cannot be read as date@amount pairs is expected to give 0.0.
        assertEquals(0.0, RptUtility.getXIRR("no flows", "0"));
    }

    @Test
    void taxOfAnAssessmentYear() {
        // The same income is expected to give 179400 as tax and 6900 when "CESS" is asked for. A
        // lower income and the year 1999 give 0.
        assertEquals(179400, RptUtility.CalcTaxAY(0, 2020, "M", 0, 1200000, 0, 0, 40, ""));
        assertEquals(6900, RptUtility.CalcTaxAY(0, 2020, "M", 0, 1200000, 0, 0, 40, "CESS"));
        assertEquals(0, RptUtility.CalcTaxAY(0, 2020, "M", 0, 500000, 0, 0, 40, ""));
        assertEquals(0, RptUtility.CalcTaxAY(0, 1999, "M", 0, 1200000, 0, 0, 40, ""));
    }

    @Test
    void accountTotalsNumbersAndFields() throws Exception {
        TestSupport.sql("delete from mnpim where comcd='COR'");
        TestSupport.sql("delete from mnqly where cocd='COR'");
        TestSupport.sql("delete from mntra where cocd='COR'");
        TestSupport.sql("insert into mnpim (srno, comcd, coyr, accd, acname, clbal) values (1, 'COR', 2025, 'A1', 'Cash', 10)");
        TestSupport.sql("insert into mnqly (srno, cocd, coyr, qlcd, qlname, ctgr) values (1, 'COR', 2025, 'Q1', 'Rice', 'FOOD')");
        TestSupport.sql("insert into mntra (srno, cocd, coyr, bkcd) values (7, 'COR', 2025, 'SALE')");
        PrileFen_2 util = new PrileFen_2();
        util.offLineUpdateAcc("N", "COR", 2025, "DBNTTD", "A1", "01/06/2024", "", "", "D", 40, 1);
        util.offLineUpdateAcc("U", "COR", 2025, "DBNTTD", "A1", "01/06/2024", "", "", "C", 15, 1);
        // N/D/40 adds 40 to totdr. U/C/15 adds -15 to totcr and, as debit minus credit, +15 to
        // clbal: 10 + 40 + 15 = 65.
        assertEquals("{totdr=40, totcr=-15, clbal=65}", TestSupport.rows("select totdr, totcr, clbal from mnpim where comcd='COR'").get(0).toString());
        // srno 7 in mntra and srno 1 in mnqly give the next numbers 8 and 2.
        assertEquals(8, util.getLastNo("COR", 2025, "MNTRA"));
        assertEquals(2, util.getLastNo("COR", 2025, "MNQLY"));
        assertEquals("Cash", util.getAccFldName("A1", "COR", "2025", "acname"));
        assertEquals("FOOD", util.getQlyFldName("Q1", "COR", "2025", "ctgr", ""));
        // An unknown account yields an empty string, not null.
        assertEquals("", util.getAccFldName("NONE", "COR", "2025", "acname"));
    }

    @Test
    void smsSentThroughTheModemWithAtCommands() throws Exception {
        Path record = Path.of(System.getProperty("java.io.tmpdir"), "COM1.txt");
        Files.deleteIfExists(record);
        assertEquals("Message sent to 5550100003", new SMSClient(1).sendMessage("5550100003", "Hello"));
        // The AT command ends in a carriage return, and the text ends in control-Z (char 26).
        assertEquals("at+cmgs=\"5550100003\"\rHello\u001a", Files.readString(record));
    }
}
