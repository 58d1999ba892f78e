/*
 * Checks utility classes one area per test. The areas are the Quartz cron scheduler set up by
 * CronScheluder, the AppCacheManager cache and its metrics, and date conversion in DateFuctions
 * and RptUtility. They also include amounts in Indian words and grouping, GST set-off results,
 * item rates under several valuation methods, opening balances and labels from the masters, and
 * the SessionCounter count. Database tests first delete and insert their own company's rows.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.CronScheluder;
import PrileFen.DateFuctions;
import PrileFen.SessionCounter;

import dac.CacheConnection;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import utils.AppCacheManager;

class HelpersTest {

    @Test
    void cronSchedulesMyJobThenSwapsItsTriggerThenStops() throws Exception {
        // Stops Quartz from checking for updates when the scheduler starts.
        System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        CronScheluder cron = new CronScheluder();
        cron.run();
        // StdSchedulerFactory with default settings hands back the default scheduler, the one
        // CronScheluder started, so its triggers and jobs can be inspected here.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        assertArrayEquals(new String[] {"cronTrigger"}, scheduler.getTriggerNames("NJob"));
        // Quartz fields run seconds, minutes, hours, day, month, weekday, so this fires at second
        // 0 of every third minute.
        assertEquals("0 0/3 * * * ?", ((org.quartz.CronTrigger) scheduler.getTrigger("cronTrigger", "NJob")).getCronExpression());
        // Rescheduling must remove the trigger from NJob and add the job NewReScheduleJob in group
        // NReScheduleJob.
        cron.cronReSchedule();
        assertArrayEquals(new String[0], scheduler.getTriggerNames("NJob"));
        assertArrayEquals(new String[] {"NewReScheduleJob"}, scheduler.getJobNames("NReScheduleJob"));
        cron.cronDestroy();
        assertTrue(scheduler.isShutdown());
    }

    @Test
    void cacheKeepsCompressedJsonAndCountsHits() {
        AppCacheManager.put("rates", "{\"gold\":6100}");
        // A null value must not replace the stored one.
        AppCacheManager.put("rates", null);
        assertEquals("{\"gold\":6100}", AppCacheManager.get("rates"));
        assertNull(AppCacheManager.get("missing"));
        assertEquals(1, new JSONObject(AppCacheManager.getActiveKeysListJson()).getLong("totalUniqueKeysCount"));
        JSONObject metrics = new JSONObject(AppCacheManager.getMetricsAsJson());
        // One hit (rates) and one miss (missing) give a rate of 50.00%. The get after invalidate
        // comes after the metrics are read.
        assertEquals("1 1 50.00%", metrics.getLong("hitCount") + " " + metrics.getLong("missCount") + " " + metrics.getString("hitRate"));
        AppCacheManager.invalidate("rates");
        assertNull(AppCacheManager.get("rates"));
    }

    @Test
    void datesConvertAndDurationsFormat() {
        DateFuctions dates = new DateFuctions();
        // The pattern uses lower-case mm for the month yet must match dd/MM/yyyy. A pattern such
        // as yyyy gives "".
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), dates.GetCurrentDate("dd/mm/yyyy"));
        assertEquals("", dates.GetCurrentDate("yyyy"));
        assertEquals("2024-03-05", dates.ConvertDateFormat("05/03/2024", "dd/mm/yyyy", "/", "yyyy-mm-dd"));
        // The separator must match the one in the source pattern, or the answer is "".
        assertEquals("", dates.ConvertDateFormat("05/03/2024", "dd.mm.yyyy", "/", "yyyy-mm-dd"));
        assertEquals("05/03/2024 2024-03-05", dates.ConvertDateFormat("2024-03-05", "yyyy-mm-dd", "-", "dd/mm/yyyy") + " "
                + dates.ConvertDateFormat("03/05/2024", "mm/dd/yyyy", "/", "yyyy-mm-dd"));
        // A 90-second gap is expected as the text 90000.
        assertEquals("90000", dates.GetTimeDifferenceInSeconds("2024-01-01 10:00:00", "2024-01-01 10:01:30"));
        // 3723000 ms is 1 h 2 min 3 s, which gives 01:02:03 and 62 whole minutes.
        assertEquals("01:02:03 62", dates.ConvertMillisecToTime(3723000) + " " + dates.ConvertMillisecToMinutes(3723000));
        // An empty date converts to 1900-01-01. June 2024 is expected in year 2025, and February
        // 2024 in 2024.
        assertEquals("2024-06-10 1900-01-01 2025 2024", RptUtility.jymd("10/06/2024") + " " + RptUtility.jymd("") + " "
                + RptUtility.getFinYr("10/06/2024", "") + " " + RptUtility.getFinYr("10/02/2024", ""));
        // 2024 is a leap year, so 28/02 plus 2 days is 01/03. 1 March to 1 April is 31 days. Years
        // come back quoted and comma-joined.
        assertEquals("01/03/2024 31 '2022','2023','2024'", RptUtility.getDateAdd("28/02/2024", 2) + " "
                + RptUtility.DateDiff("01/03/2024", "01/04/2024", "", "") + " " + RptUtility.getYears(2022, 2024, ""));
    }

    @Test
    void amountsInIndianWordsAndGrouping() {
        // 120045678 is 12 crore, 0 lakh, 45 thousand, 678. The zero lakh group is left out of the
        // words.
        assertEquals("TWELVE  CRORE FORTY FIVE  THOUSAND SIX  HUNDRED SEVENTY EIGHT  ONLY ", AmountInWordFunction.AmountInWord("120045678"));
        assertEquals("TWELVE  LAKHS THIRTY FOUR  THOUSAND FIVE  HUNDRED SIXTY SEVEN  AND  PAISE FIFTY  ONLY ", AmountInWordFunction.AmountInWord("1234567.5"));
        // Double.toString(12345678.5) is "1.23456785E7", so the exponent form must be read as the
        // same amount.
        assertEquals("ONE  CRORE TWENTY THREE  LAKHS FORTY FIVE  THOUSAND SIX  HUNDRED SEVENTY EIGHT  AND  PAISE FIFTY  ONLY ",
                AmountInWordFunction.AmountInWord(Double.toString(12345678.5)));
        assertEquals("ONE  AND  PAISE TWENTY THREE  ONLY ", AmountInWordFunction.AmountInWordWithDec("1.23", 3));
        // The part after the point reads as minutes, so 2.30 is two hours thirty minutes.
        assertEquals("TWO  HOURS THIRTY  MINUTES ", AmountInWordFunction.TimeInWord("2.30"));
        // Indian grouping puts the first comma after three digits and the rest after every two.
        // .456 rounds to .46 at 2 places.
        assertEquals("1,23,45,678.46", AmountInWordFunction.CommaSep("12345678.456", 2));
        // The minus sign stays in front of the grouped digits.
        assertEquals("-1,234.50", AmountInWordFunction.CommaSep("-1234.5", 2));
    }

    @Test
    void gstInputCreditIsSetOffInItsOrder() {
        // GSTCalc reports through static fields, so each call's results must be read before the
        // next call.
        RptUtility.GSTCalc(100, 50, 50, 10, 120, 30, 80, 5);
        assertArrayEquals(new double[] {30, 50, 100, 5, 20, 0, 0, 0}, new double[] {RptUtility.CGCG, RptUtility.SGSG, RptUtility.IGIG,
                RptUtility.CECE, RptUtility.CGIG, RptUtility.SGIG, RptUtility.IGCG, RptUtility.IGSG});
        // Only the first of the first four amounts is nonzero here. The expected IGCG and IGSG
        // equal the sixth and seventh amounts, 30 and 40.
        RptUtility.GSTCalc(100, 0, 0, 0, 0, 30, 40, 0);
        assertArrayEquals(new double[] {30, 40}, new double[] {RptUtility.IGCG, RptUtility.IGSG});
    }

    @Test
    void itemRatesFifoAverageAndLast() throws Exception {
        TestSupport.sql("delete from mntrb where cocd='HLP'");
        TestSupport.sql("delete from mnqly where cocd='HLP'");
        // Q1 opens with 10 units at 5 and has master rate 4.5. R1 has no opening stock and master
        // rate 3.5.
        TestSupport.sql("insert into mnqly (cocd, coyr, qlcd, opbal1, oprt1, acrt1) values ('HLP', 2025, 'Q1', 10, 5, 4.5), ('HLP', 2025, 'R1', 0, 0, 3.5)");
        String row = "insert into mntrb (srno, cocd, coyr, bkcd, trdt, dttr, vono, qlcd, crdr, qty1, rate, amnt) values (?, 'HLP', 2025, ?, ?, StrToDate(?), ?, 'Q1', ?, ?, ?, ?)";
        TestSupport.sql(row, 1, "PRCH", "01/05/2024", "01/05/2024", "1", "D", 10, 6, 60);
        TestSupport.sql(row, 2, "PRCH", "01/06/2024", "01/06/2024", "2", "D", 10, 8, 80);
        // Purchases of 10 at 6 and 10 at 8, then a sale of 15, leave 10 + 20 - 15 = 15 in stock.
        TestSupport.sql(row, 3, "SALE", "15/06/2024", "15/06/2024", "3", "C", 15, 9, 135);
        Connection con = CacheConnection.checkOut();
        // closing stock 15: FIFO values the latest 10 at 8 and 5 of the earlier ones at 6
        assertEquals(110.0 / 15, RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "FIFO"), 1e-9);
        // Both averages are expected as (10×5 + 10×6 + 10×8) / 30 = 190 / 30, opening stock
        // included.
        assertEquals(190.0 / 30, RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "AVGPRCH"), 1e-9);
        assertEquals(190.0 / 30, RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "AVGMOVING"), 1e-9);
        // LST is the last purchase rate, 8. MIN and MAX are the lowest and highest purchase rates,
        // 6 and 8. LSR is the sale rate, 9.
        assertEquals("8.0 6.0 8.0 9.0", RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "LST") + " "
                + RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "MIN") + " "
                + RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "MAX") + " "
                + RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/06/2024", "LSR"));
        // April has no purchases, so MIN is expected to give Q1's master rate of 4.5.
        assertEquals(4.5, RptUtility.GetQlyFlowRate(con, "HLP", 2025, "Q1", "1", "01/04/2024", "30/04/2024", "MIN"));
        // The opening quantity on 01/07 is the stock left after June, 15. The Chwise call with "Q"
        // must give the same.
        assertEquals(15.0, RptUtility.GetOPBALQly(con, "Q1", "HLP", 2025, "01/07/2024", "1"));
        assertEquals(15.0, RptUtility.GetOPBALQlyChwise(con, "Q", "HLP", 2025, "01/07/2024", "1"));
        // an item with no opening stock and no purchase falls back to its master rate
        assertEquals(3.5, RptUtility.GetQlyFlowRate(con, "HLP", 2025, "R1", "1", "01/04/2024", "30/06/2024", "AVGPRCH"));
        CacheConnection.checkIn(con);
    }

    @Test
    void openingBalancesLabelsAndFields() throws Exception {
        TestSupport.sql("delete from mntra where cocd in ('HL1', 'HL2')");
        TestSupport.sql("delete from mnpim where comcd in ('HL1', 'HL2')");
        TestSupport.sql("delete from mnqly where cocd='HL1'");
        TestSupport.sql("insert into mnpim (comcd, coyr, accd, acname, opbal) values ('HL1', 2025, 'A1', 'Party', 100), ('HL2', 2025, 'A1', 'Party', 40), ('HL1', 2025, 'PYRX', 'Payroll Labels', 0)");
        TestSupport.sql("update mnpim set refr='Basic' where accd='PYRX'");
        TestSupport.sql("insert into mnqly (cocd, coyr, qlcd, unit2) values ('HL1', 2025, 'QLMAST', 'Kgs')");
        String entry = "insert into mntra (cocd, coyr, bkcd, dttr, crdr, accd, refr, amnt) values (?, 2025, ?, '2024-04-10', ?, 'A1', ?, ?)";
        TestSupport.sql(entry, "HL1", "CASH", "D", "", 30);
        TestSupport.sql(entry, "HL2", "CASH", "C", "", 5);
        TestSupport.sql(entry, "HL1", "CASH", "D", "#1", 1000);
        Connection con = CacheConnection.checkOut();
        // HL1 gives 100 + 30 and HL2 gives 40 - 5, making 165. The HL1 entry with refr #1 must not
        // count.
        assertEquals(165.0, RptUtility.GetOPBALMultiCo(con, "A1", "'HL1','HL2'", 2025, "01/05/2024", "accd"));
        // GetLable reads refr from the PYRX row, and a missing account gives 0. HL1's unit2 comes
        // from its QLMAST row. HL2 has no such row, so it falls back to Qty3 for field 3.
        assertEquals("Basic Party 0 Kgs Qty3", RptUtility.GetLable(con, "HL1", 2025, "refr") + " " + RptUtility.GetFieldValue(con, "HL1", 2025, "acname", "A1", 0)
                + " " + RptUtility.GetFieldValue(con, "HL1", 2025, "opbal", "NONE", 0) + " " + RptUtility.GetQlyLbl(con, "HL1", 2025, "Q9", "2")
                + " " + RptUtility.GetQlyLbl(con, "HL2", 2025, "Q9", "3"));
        CacheConnection.checkIn(con);
    }

    @Test
    void sessionsAreCounted() {
        SessionCounter counter = new SessionCounter();
        // The count is static and shared, so the test compares against the value it read first.
        // Two creations and one destruction give +1.
        int before = SessionCounter.getActiveSessions();
        counter.sessionCreated();
        counter.sessionCreated();
        counter.sessionDestroyed();
        assertEquals(before + 1, SessionCounter.getActiveSessions());
    }
}
