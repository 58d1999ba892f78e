/*
 * Exercises the voucher servlets TrnEntry and TrnEntryJVAC for company TRN. Before each test, TRN
 * rows are cleared from the transaction, adjustment and TDS tables, the company and party accounts
 * are reseeded, and the user logs in again. voucher posts a complete sales form with chosen fields
 * overridden, and journal posts a journal form. Both return the decoded redirect, and the tests
 * then compare rows read back as map strings.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionsTest {

    /**
     * Separators used when the form values are built: FIELD joins the fields of one entry, and
     * RECORD joins entries.
     */
    static final String FIELD = "XxXxXxYyYyYyZzZzZz", RECORD = "ZzZzZzYyYyYyXxXxXx";

    @BeforeEach
    void clean() throws Exception {
        for (String table : new String[] {"mntra", "mnadj", "mntds"}) TestSupport.sql("delete from " + table + " where cocd='TRN'");
        TestSupport.sql("delete from mnpim where comcd='TRN'");
        TestSupport.sql("insert into mnpim (srno, comcd, coyr, accd, acname) values (1, 'TRN', 2025, 'TRN', 'Trading Co')");
        // P1's mobile number is the one the SMS test expects, and its clbal of 100 is the base for
        // the TDS payable totals.
        TestSupport.sql("insert into mnpim (srno, comcd, coyr, accd, acname, mobno, clbal) values (2, 'TRN', 2025, 'P1', 'Party One', '5550100002', 100)");
        TestSupport.logIn();
    }

    /**
     * Fills count slots with "0", then sets the slots named by index/value pairs. For example,
     * fields(3, ",", "1", "x") gives "0,x,0"; an index at or past count throws.
     */
    private static String fields(int count, String separator, String... set) {
        String[] values = new String[count];
        Arrays.fill(values, "0");
        for (int i = 0; i < set.length; i += 2) values[Integer.parseInt(set[i])] = set[i + 1];
        return String.join(separator, values);
    }

    /** A voucher's form, with the given name/value pairs in place of the defaults. */
    private static String voucher(String... set) throws Exception {
        // The 120-field InvoiceArrayValue sets field 46 to B7, which later shows up in the bsrcd
        // column.
        List<String> form = new ArrayList<>(Arrays.asList("trncocd", "TRN", "CurYear", "2025", "bkcd", "SALE", "srno", "0", "UpdateFlg", "0",
                "InvoiceArrayValue", fields(120, FIELD, "46", "B7"), "MultiEntryValue", "", "vono", "101", "voex", "", "trdt", "10/06/2024",
                "enttype", "N", "trntype", "1", "crdr", "D", "accd", "P1", "Chlamnt", "1500", "amnto", "0", "chldt", "", "chlno", "",
                "DrCrAdjustmentDetail", "", "accdcolrowcd", "", "accdrefr", "", "TDSAdjustmentDetail", "", "TDSPYDetail", "",
                "DrCrAdjustmentbkcd", "", "SendSMS", "0", "backpageflg", "0", "callingpage", ""));
        // indexOf searches names and values alike. Every name passed must appear in the defaults;
        // an unknown one gives -1 and would overwrite the first entry.
        for (int i = 0; i < set.length; i += 2) form.set(form.indexOf(set[i]) + 1, set[i + 1]);
        return TestSupport.location(TestSupport.post("TrnEntry", form.toArray(new String[0])));
    }

    @Test
    void voucherSavedReadBackThenDeleted() throws Exception {
        // The defaults describe a new sales voucher 101 of 1500 debited to P1 on 10/06/2024.
        String to = voucher();
        assertEquals("{srno=1, vono=101, dttr=2024-06-10, crdr=D, accd=P1, amnt=1500, bsrcd=B7}",
                TestSupport.rows("select srno, vono, dttr, crdr, accd, amnt, bsrcd from mntra where cocd='TRN'").get(0).toString());
        // The redirect asks TrnDetail.jsp to print the voucher just saved, srno 1.
        assertTrue(to.contains("/TrnDetail.jsp?trntype=1&enttype=N&printflg=1&printsrno=1&"), to);
        // Saving also sets bkupflg on the company's own account row.
        assertEquals("1", TestSupport.one("select bkupflg from mnpim where comcd='TRN' and accd='TRN'"));
        // Posting srno 1 with UpdateFlg 1 removes the voucher, and no TRN row remains.
        voucher("srno", "1", "UpdateFlg", "1");
        assertEquals("0", TestSupport.one("select count(*) from mntra where cocd='TRN'"));
        // With backpageflg 2, the redirect goes to the page named in callingpage.
        assertTrue(voucher("backpageflg", "2", "callingpage", "Home.jsp").endsWith("/MCSCA/Home.jsp"));
    }

    @Test
    void multiEntryVoucherSavesOneRowAnEntry() throws Exception {
        // Two 8-field entries: field 3 holds the date, 4 the amount, 5 the vono and 7 the account.
        // Joined by RECORD, they become rows 1 and 2.
        String entries = fields(8, FIELD, "3", "11/06/2024", "4", "250", "5", "201", "7", "P1") + RECORD
                + fields(8, FIELD, "3", "11/06/2024", "4", "750", "5", "202", "7", "P2");
        voucher("MultiEntryValue", entries);
        assertEquals("[{srno=1, vono=201, accd=P1, amnt=250}, {srno=2, vono=202, accd=P2, amnt=750}]",
                TestSupport.rows("select srno, vono, accd, amnt from mntra where cocd='TRN' order by srno").toString());
    }

    @Test
    void adjustmentsMarkTheBillOrAreSavedWithThePartyCopiedToTheBillsYear() throws Exception {
        // Saves voucher 90 first so the next voucher has a bill to adjust against.
        voucher("vono", "90", "trdt", "01/05/2024");
        // Fields 23 to 27 name the bill by year, book, party, date and vono, and field 28 is a
        // single space.
        String bill = fields(29, ",", "23", "2025", "24", "SALE", "25", "P1", "26", "01/05/2024", "27", "90", "28", " ");
        voucher("vono", "91", "DrCrAdjustmentDetail", bill, "accdcolrowcd", "C1**", "accdrefr", "ADJ91");
        // The adjusting voucher's accdrefr is written into the bill's refr.
        assertEquals("ADJ91", TestSupport.one("select refr from mntra where cocd='TRN' and vono='90'"));

        // This 41-field detail points at bill 55 in year 2024, which no voucher matches. It is
        // stored in mnadj instead, and party P1 gets a 2024 row.
        String adjustment = fields(41, ",", "4", "300", "6", "X", "23", "2024", "24", "SALE", "25", "P1", "26", "01/03/2024", "27", "55");
        voucher("vono", "92", "DrCrAdjustmentDetail", adjustment);
        assertEquals("{srno=3, amnt=300, bcoyr=2024, bvono=55}", TestSupport.rows("select srno, amnt, bcoyr, bvono from mnadj where cocd='TRN'").get(0).toString());
        assertEquals("Party One", TestSupport.one("select acname from mnpim where comcd='TRN' and coyr=2024 and accd='P1'"));
    }

    @Test
    void tdsEntrySavedForTheVoucher() throws Exception {
        // TDS fields: 1 holds the account, 6 the colrowcd, 7 the rate, 8 the amount and 12 the
        // tax; 2% of 1500 is 30.
        String to = voucher("TDSAdjustmentDetail", fields(14, FIELD, "1", "P1", "6", "T1", "7", "2", "8", "1500", "12", "30"));
        assertEquals("{srno=1, bkcd=SALE, accd=P1, colrowcd=T1, rate=2, amnt=1500, tdsamnt=30}",
                TestSupport.rows("select srno, bkcd, accd, colrowcd, rate, amnt, tdsamnt from mntds where cocd='TRN'").get(0).toString());
        // The redirect carries the rate formatted as a double, 2.0.
        assertTrue(to.contains("&TDSRate=2.0&TDSColRowCd=T1&"), to);
        // A TDS detail saved with a CASH voucher is stored under book TCSENT.
        voucher("bkcd", "CASH", "vono", "5", "TDSAdjustmentDetail", fields(14, FIELD, "6", "T1"));
        assertEquals("TCSENT", TestSupport.one("select bkcd from mntds where cocd='TRN' and srno=2"));
    }

    @Test
    void tdsPayableRowsUpdateTheAccountTotals() throws Exception {
        // Six parts joined by "@:@", ending with the amount 40. The credit row goes to book
        // DBNTTD, P1's totcr becomes 40 and its clbal 100 - 40 = 60.
        voucher("TDSPYDetail", "C2@:@TDSP@:@R1@:@0@:@0@:@40");
        assertEquals("{srno=2, bkcd=DBNTTD, crdr=C, colrowcd=C2, pscd=TDSP, amnt=40, nosr=1, bsrcd=B7}",
                TestSupport.rows("select srno, bkcd, crdr, colrowcd, pscd, amnt, nosr, bsrcd from mntra where cocd='TRN' and bkcd='DBNTTD'").get(0).toString());
        assertEquals("{totdr=0, totcr=40, clbal=60}", TestSupport.rows("select totdr, totcr, clbal from mnpim where comcd='TRN' and accd='P1'").get(0).toString());
        // Saving voucher 1 again with 25 replaces the 40 rather than adding to it: totcr 25 and
        // clbal 100 - 25 = 75.
        voucher("srno", "1", "TDSPYDetail", "C2@:@TDSP@:@R1@:@2@:@40@:@25");
        assertEquals("25", TestSupport.one("select amnt from mntra where cocd='TRN' and bkcd='DBNTTD' and srno=2"));
        assertEquals("{totdr=0, totcr=25, clbal=75}", TestSupport.rows("select totdr, totcr, clbal from mnpim where comcd='TRN' and accd='P1'").get(0).toString());
    }

    @Test
    void voucherSmsGoesToThePartysNumber() throws Exception {
        // The SMS text is written to COM1.txt in the temp directory. The file is deleted first so
        // the read sees only this voucher's output.
        Path record = Path.of(System.getProperty("java.io.tmpdir"), "COM1.txt");
        Files.deleteIfExists(record);
        voucher("SendSMS", "1");
        assertEquals("at+cmgs=\"5550100002\"\rDear Party One, SALE No. 101 dated 10/06/2024 Rs. 1500 Dr\u001a", Files.readString(record));
    }

    /**
     * The extra pairs are appended after the defaults, not substituted for them.
     */
    private static String journal(String lines, String... more) throws Exception {
        List<String> form = new ArrayList<>(Arrays.asList("trncocd", "TRN", "CurYear", "2025", "bkcd", "JRNL", "trdt", "12/06/2024",
                "vono", "J1", "voex", "", "InvoiceArrayValue", lines, "backpageflg", "0"));
        form.addAll(Arrays.asList(more));
        return TestSupport.location(TestSupport.post("TrnEntryJVAC", form.toArray(new String[0])));
    }

    @Test
    void journalVoucherSavesEachLine() throws Exception {
        // Journal fields are joined by "ZzQqLl": field 1 holds the account, 3 the side and 4 the
        // amount. The two lines balance at 80 debit and 80 credit.
        String lines = fields(22, "ZzQqLl", "1", "P1", "3", "D", "4", "80") + RECORD + fields(22, "ZzQqLl", "1", "P3", "3", "C", "4", "80");
        String to = journal(lines);
        assertTrue(to.endsWith("/MCSCA/TrnDetailJVAC.jsp"), to);
        assertEquals("[{srno=1, accd=P1, crdr=D, amnt=80, dttr=2024-06-12}, {srno=2, accd=P3, crdr=C, amnt=80, dttr=2024-06-12}]",
                TestSupport.rows("select srno, accd, crdr, amnt, dttr from mntra where cocd='TRN' order by srno").toString());
    }

    @Test
    void aFailedSaveKeepsNoJournalLineAndTellsTheUser() throws Exception {
        // A non-numeric amount on the second line leaves no row at all, not even the valid first
        // line, and the exception text comes back in msg.
        String lines = fields(22, "ZzQqLl", "1", "P1", "3", "D", "4", "80") + RECORD + fields(22, "ZzQqLl", "1", "P3", "3", "C", "4", "eighty");
        String to = journal(lines);
        assertTrue(to.endsWith("/MCSCA/TrnDetailJVAC.jsp?msg=java.lang.NumberFormatException: For input string: \"eighty\""), to);
        assertEquals("0", TestSupport.one("select count(*) from mntra where cocd='TRN'"));
        // A non-numeric field 40 in a sales voucher also returns the exception in the redirect's
        // msg.
        String failed = voucher("InvoiceArrayValue", fields(120, FIELD, "40", "x"));
        assertTrue(failed.contains("&msg=java.lang.NumberFormatException"), failed);
    }

    @Test
    void anAnonymousOrMalformedEntryGoesToTheLoginPageAndSavesNothing() throws Exception {
        String lines = fields(22, "ZzQqLl", "1", "P1", "3", "D", "4", "80");
        // A logged-in user posting an srno of "x" is still sent to the login page.
        assertTrue(journal(lines, "srno", "x").endsWith("/MCSCA/index.jsp"));
        TestSupport.logOut();
        // Without a session, both servlets redirect to the login page and save nothing.
        assertTrue(voucher().endsWith("/MCSCA/index.jsp"));
        assertTrue(journal(lines).endsWith("/MCSCA/index.jsp"));
        assertEquals("0", TestSupport.one("select count(*) from mntra where cocd='TRN'"));
    }
}
