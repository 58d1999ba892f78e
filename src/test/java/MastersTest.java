/*
 * Exercises the master-data servlets and MasterCopy against the embedded webapp and the database,
 * both reached through TestSupport. Before each test a new session is logged in. Each test then
 * clears the tables it inspects, posts forms, and reads the rows back with SQL. The checks cover
 * redirect targets, refusal of duplicate codes, a renamed area code reaching account rows, JSON
 * listing of stored lines, and MasterCopy copying a party only once and returning its connection
 * when a copy fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.MasterCopy;

import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MastersTest {

    /**
     * Runs before every test so the entry servlets find a user id in the session; the
     * anonymous-request test drops that session itself partway through.
     */
    @BeforeEach
    void logIn() throws Exception {
        TestSupport.logIn();
    }

    @Test
    void anAnonymousOrMalformedMasterRequestGoesToTheLoginPageAndSavesNothing() throws Exception {
        // All three tables start empty, so the final count proves that none of the five rejected
        // posts inserted a row.
        TestSupport.sql("delete from mnarea");
        TestSupport.sql("delete from mngp");
        TestSupport.sql("delete from mndtr");
        // An srno of "x" is not a number, and even a logged-in user is expected to be sent to the
        // login page instead of having the area saved.
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.AreaMaster", "Ccode", "BAD", "CName", "Bad", "srno", "x", "PrsType", "0")).endsWith("/MCSCA/index.jsp"));
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.MainGroup", "SrNo", "x", "GrpCode", "BAD", "GrpName", "Bad")).endsWith("/MCSCA/index.jsp"));
        // Clearing the cookie store drops the session, so the next well-formed posts arrive with
        // no user logged in.
        TestSupport.logOut();
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.AreaMaster", "Ccode", "ANO", "CName", "Anon", "srno", "0", "PrsType", "0")).endsWith("/MCSCA/index.jsp"));
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.MainGroup", "SrNo", "0", "GrpCode", "ANO", "GrpName", "Anon")).endsWith("/MCSCA/index.jsp"));
        assertTrue(TestSupport.location(TestSupport.post("INVINSMaster", "srno", "0", "flid", "INS", "accd", "LIC", "cocd", "MST", "vono", "ANO",
                "trdt", "01/04/2024", "mtdt", "01/04/2034", "roi", "6.5", "amnt1", "1", "amnt3", "1", "mode", "1", "info", "0", "qty", "1", "rate", "0")).endsWith("/MCSCA/index.jsp"));
        // A single concat query returns all three table counts as one string, "0 0 0" when nothing
        // was saved.
        assertEquals("0 0 0", TestSupport.one("select concat((select count(*) from mnarea), ' ', (select count(*) from mngp), ' ', (select count(*) from mndtr))"));
    }

    @Test
    void areaSavedThenItsCodeRefusedAndAChangedCodeCarriedIntoAccounts() throws Exception {
        TestSupport.sql("delete from mnarea");
        TestSupport.sql("delete from mnpim where comcd='MST'");
        // An account row in company MST carries area code NRT, so the test can see whether a later
        // rename of that area reaches this row.
        TestSupport.sql("insert into mnpim (srno, comcd, coyr, accd, acname, arcd) values (1, 'MST', 2025, 'P1', 'Party', 'NRT')");
        // srno 0 with PrsType 0 creates a new area, and success redirects to AreaMaster.jsp with
        // an empty msg.
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.AreaMaster", "Ccode", "NRT", "CName", "North", "srno", "0", "PrsType", "0"))
                .endsWith("/MCSCA/AreaMaster.jsp?msg=&sType=0&ACode="));
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.AreaMaster", "Ccode", "NRT", "CName", "Other", "srno", "0", "PrsType", "0"))
                .contains("msg=Code Already Exist"));
        String srno = TestSupport.one("select srno from mnarea where arcd='NRT'");
        TestSupport.post("PrileFen.AreaMaster", "Ccode", "STH", "CName", "South", "srno", "0", "PrsType", "0");
        // An update of area NRT (PrsType 1, Orgcode NRT) to STH, a code saved just above, is
        // refused, and the account row keeps NRT.
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.AreaMaster", "Ccode", "STH", "CName", "North", "srno", srno, "PrsType", "1", "Orgcode", "NRT"))
                .contains("msg=Code Already Exist"));
        assertEquals("NRT", TestSupport.one("select arcd from mnpim where comcd='MST' and accd='P1'"));
        // A change to the unused code NTH succeeds: the page lists the area as code:name and the
        // account row now carries NTH.
        HttpResponse<String> renamed = TestSupport.post("PrileFen.AreaMaster", "Ccode", "NTH", "CName", "North", "srno", srno, "PrsType", "1", "Orgcode", "NRT");
        assertTrue(renamed.body().contains("value='NTH:North'"));
        assertEquals("NTH", TestSupport.one("select arcd from mnpim where comcd='MST' and accd='P1'"));
    }

    @Test
    void mainGroupSavedThenUpdated() throws Exception {
        TestSupport.sql("delete from mngp");
        // The redirect's mFlag reports the outcome: 3 after an insert and 4 after an update of the
        // same srno.
        String saved = TestSupport.location(TestSupport.post("PrileFen.MainGroup", "SrNo", "0", "GrpID", "A", "GrpCode", "G1", "GrpName", "Assets", "GrpDisp", "1"));
        assertTrue(saved.contains("mFlag=3"), saved);
        String srno = TestSupport.one("select srno from mngp where grpcd='G1'");
        String updated = TestSupport.location(TestSupport.post("PrileFen.MainGroup", "SrNo", srno, "GrpID", "A", "GrpCode", "G1", "GrpName", "Fixed Assets", "GrpDisp", "2"));
        assertTrue(updated.contains("mFlag=4"), updated);
        assertEquals("Fixed Assets", TestSupport.one("select grpname from mngp where srno=?", srno));
        // A new group G2 that reuses the name "Fixed Assets" and sends no GrpID or GrpDisp gets
        // mFlag=2 instead of 3.
        assertTrue(TestSupport.location(TestSupport.post("PrileFen.MainGroup", "SrNo", "0", "GrpCode", "G2", "GrpName", "Fixed Assets")).contains("mFlag=2"));
    }

    @Test
    void externalLineStoredThenListedAsJson() throws Exception {
        TestSupport.sql("delete from mntrb where cocd='MST'");
        // The pairs make up one sales line for company MST, with a day-first trdt; they are posted
        // once to store the line and once to list it.
        String[] line = {"cocd", "MST", "coyr", "2025", "bkcd", "SALE", "accd", "P1", "trdt", "05/06/2024", "vono", "7", "qlcd", "IT1", "qty1", "2", "rate", "50", "amnt", "100", "crdr", "C"};
        // CID NATDR stores the line and answers "Success". NATDRBF answers with a JSON array of
        // the stored lines.
        assertEquals("Success", TestSupport.post("AppendtoMCS", concat(line, "CID", "NATDR")).body().trim());
        JSONArray listed = new JSONArray(TestSupport.post("AppendtoMCS", concat(line, "CID", "NATDRBF")).body());
        assertEquals(1, listed.length());
        assertEquals("IT1", listed.getJSONObject(0).getString("qlcd"));
        // amnt comes back as a string, so it is parsed before comparing; "100" and "100.0" both
        // pass.
        assertEquals(100.0, Double.parseDouble(listed.getJSONObject(0).getString("amnt")));
        // A trdt of 05/06/2024 is stored in dttr as 2024-06-05, so the posted date is read day
        // first.
        assertEquals("2024-06-05", TestSupport.one("select dttr from mntrb where cocd='MST'"));
        assertEquals("No Request Found...Please varify it...", TestSupport.post("AppendtoMCS", "CID", "OTHER").body().trim());
    }

    /**
     * copyOf pads a with nulls up to the combined length, and arraycopy then fills the tail with
     * b. For example, 22 pairs of entries plus "CID", "NATDR" gives 24 entries.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    void investmentRecordSavedWithItsSrnoInTheRedirect() throws Exception {
        TestSupport.sql("delete from mndtr");
        String to = TestSupport.location(TestSupport.post("INVINSMaster", "srno", "0", "flid", "INS", "accd", "LIC", "accd1", "", "accd2", "",
                "cocd", "MST", "refr", "", "vono", "P-9", "trdt", "01/04/2024", "mtdt", "01/04/2034", "roi", "6.5", "amnt1", "50000",
                "amnt2", "1", "amnt3", "900000", "rem1", "", "rem2", "", "mode", "1", "info", "0", "qty", "1", "rate", "0"));
        String srno = TestSupport.one("select srno from mndtr where vono='P-9'");
        // The redirect carries the srno of the newly inserted row, so the test looks that srno up
        // by vono before checking the redirect.
        assertTrue(to.endsWith("InvMaster.jsp?flid=INS&srno=" + srno + "&backflg=99"), to);
        // The 900000 posted as amnt3 is expected in the amnt2 column, while amnt2 itself was
        // posted as 1.
        assertEquals("900000", TestSupport.one("select amnt2 from mndtr where srno=?", srno));
    }

    @Test
    void bookColumnSavedAnswersMasterCallbackOne() throws Exception {
        TestSupport.sql("delete from mncnr where cocd='MST'");
        String[] row = {"srno", "0", "bkcd", "SALE", "colrowcd", "C1R1", "colname", "Freight", "colaccd", "FRT", "rowname", "", "rowaccd", "",
                "rate", "0", "rateon", "", "tempcolrowcd", "", "tempcolname", "", "temprowname", "", "coyr", "2025", "cocd", "MST",
                "bkac", "A", "ratea", "0", "rateaon", "", "callback", "0"};
        // The first post of the column answers a script that sets mastercallback to 1. Posting the
        // same row again answers 0.
        assertTrue(TestSupport.post("bkcdmaster", row).body().contains("mastercallback').value=1"));
        assertEquals("FRT", TestSupport.one("select colaccd from mncnr where cocd='MST' and colrowcd='C1R1'"));
        assertTrue(TestSupport.post("bkcdmaster", row).body().contains("mastercallback').value=0"));
    }

    @Test
    void partyMasterCopiedToTheNextYearWithZeroBalancesOnlyOnce() throws Exception {
        TestSupport.sql("delete from mnpim where comcd='MSC'");
        // The source party has nonzero balances and a date in xtradt1, so the copy can be checked
        // for zeroed fields.
        TestSupport.sql("insert into mnpim (srno, comcd, coyr, accd, acname, opbal, totdr, clbal, xtradt1) values (4, 'MSC', 2025, 'P2', 'Party Two', 500, 200, 700, '01/04/2024')");
        MasterCopy copy = new MasterCopy();
        // The same copy is run twice, but only one 2026 row may result.
        copy.copyPartyMaster("P2", "MSC", "2025", "MSC", "2026", "");
        copy.copyPartyMaster("P2", "MSC", "2025", "MSC", "2026", "");
        assertEquals(1, TestSupport.rows("select * from mnpim where comcd='MSC' and coyr=2026").size());
        // The copy gets srno 1 rather than the source's 4, with zero balances and an empty
        // xtradt1. rows keeps the column order of the select, so toString is stable.
        assertEquals("{srno=1, acname=Party Two, opbal=0, clbal=0, xtradt1=}",
                TestSupport.rows("select srno, acname, opbal, clbal, xtradt1 from mnpim where comcd='MSC' and coyr=2026").get(0).toString());
        // a copy that fails (a year that is not a number) gives its connection back to the pool
        String connections = "select count(*) from information_schema.processlist";
        // One failing copy runs before the baseline is taken, so the comparison covers only the
        // repeated calls.
        copy.copyPartyMaster("P2", "MSC", "2025", "MSC", "next", "");
        String before = TestSupport.one(connections);
        // Three rounds of two failing copies each; a connection kept by any of them would raise
        // the processlist count above the baseline.
        for (int i = 0; i < 3; i++) {
            copy.copyPartyMaster("P2", "MSC", "2025", "MSC", "next", "");
            copy.copyItemMaster("Q1", "MSC", "2025", "MSC", "next", "");
        }
        assertEquals(before, TestSupport.one(connections));
    }
}
