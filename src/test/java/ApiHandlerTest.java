/*
 * Checks that APIHandler.generateJson writes the sales invoices of an item group and date range to
 * a JSON file and posts that same text to a DMS endpoint. Proxies stand in for the servlet request
 * and context, and a local DmsServer acts as the receiver. A second call after the server stops
 * must report an error.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileFen.APIHandler;

import dms.DmsServer;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ApiHandlerTest {

    @Test
    void salesInvoicesWrittenAsJsonAndPostedToTheDms() throws Exception {
        TestSupport.sql("delete from mntrb where cocd='API'");
        TestSupport.sql("delete from mnpim where comcd='API'");
        TestSupport.sql("delete from mnqly where cocd='API'");
        TestSupport.sql("insert into mnpim (comcd, coyr, accd, acname) values ('API', 2025, 'API', 'Distributor'), ('API', 2025, 'D1', 'Dealer One'), ('API', 2025, 'D2', 'Dealer Two')");
        TestSupport.sql("insert into mnqly (cocd, coyr, qlcd, qlname, qlgrp, hsncd, unit1) values ('API', 2025, 'Q1', 'Soap', 'FMCG', '3401', 'PCS'), ('API', 2025, 'FMCG', 'Consumer goods', '', '', '')");
        TestSupport.sql("update mnqly set ctgr='C9' where cocd='API' and qlcd='FMCG'");
        // Each row is one sale of item Q1 at rate 10, with 18 on the tax fields. The third row is
        // dated in August, outside the June range, so only two invoices are expected.
        String row = "insert into mntrb (cocd, coyr, bkcd, accd, trdt, dttr, vono, voex, qlcd, qty1, rate, amnt, rated, amntd) values ('API', 2025, 'SALE', ?, ?, StrToDate(?), ?, '', 'Q1', ?, 10, ?, 18, ?)";
        TestSupport.sql(row, "D1", "05/06/2024", "05/06/2024", "1", 3, 30, 5.4);
        TestSupport.sql(row, "D2", "06/06/2024", "06/06/2024", "2", 5, 50, 9);
        TestSupport.sql(row, "D2", "06/08/2024", "06/08/2024", "3", 1, 10, 1.8);

        Map<String, String> params = Map.of("COMCD", "API", "coyr", "2025", "bkcd", "SALE", "frdt", "01/06/2024", "todt", "30/06/2024", "itemGrpCd", "FMCG");
        // Every request method answers params.get of its first argument, which serves getParameter
        // by name.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> params.get(args[0]));
        Path root = Files.createTempDirectory("api");
        // Every context method answers root/MCSCA, so the expected output folder MCSCB sits beside
        // it under the temporary root.
        ServletContext application = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletContext.class},
                (proxy, method, args) -> root + "/MCSCA");

        DmsServer dms = new DmsServer(0);
        // Must be set before generateJson runs, since the test expects the post to reach this URL.
        System.setProperty("dms.url", "http://127.0.0.1:" + dms.port() + "/InsertSalesData");
        String answer = APIHandler.generateJson(request, application);
        dms.stop();
        // The same request, sent after the server stops, must give an answer that carries an ERROR
        // line.
        assertTrue(APIHandler.generateJson(request, application).contains("\n  ERROR: "), "a DMS that does not answer is reported");

        // The answer's first line is the path of the JSON file that was written.
        String file = answer.substring(0, answer.indexOf('\n'));
        assertTrue(file.startsWith(root + "/MCSCB/API2025/JSON_API2025_SALE_"), file);
        String json = Files.readString(Path.of(file));
        assertEquals(json, dms.bodies.get(0));
        assertTrue(answer.endsWith("\n Data Received 2 invoices"), answer);
        JSONArray invoices = new JSONObject(json).getJSONObject("SALESINV").getJSONArray("INV");
        assertEquals(2, invoices.length());
        JSONObject second = invoices.getJSONObject(1);
        // DISCODE C9 is the ctgr set on the FMCG group row, not on the item.
        assertEquals("Dealer Two 2 Distributor C9", second.getString("DEANAME") + " " + second.getString("DVCHNUMBER") + " " + second.getString("DISNAME") + " " + second.getString("DISCODE"));
        JSONObject item = second.getJSONArray("ITEMS").getJSONObject(0);
        // Expected formats: the GST rate with two decimals and " %", the quantity with two
        // decimals, and the amount as stored.
        assertEquals("Soap 3401 18.00 % PCS 5.00 50", item.getString("DPRODUCTNAME") + " " + item.getString("DHSNCODE") + " " + item.getString("DGSTRATE")
                + " " + item.getString("DUOM") + " " + item.getString("DQTY") + " " + item.getString("DGSTSALES"));
    }
}
