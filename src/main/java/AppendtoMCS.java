/*
 * Appends one row through the InsertExternalData stored procedure, or returns matching mntrb rows
 * as JSON, depending on the CID request parameter. processRequest copies each parameter into a
 * local string that has a default. It then checks out a pooled connection from CacheConnection,
 * runs the branch for CID, and checks the connection back in inside a finally block. The whole
 * body runs under a lock on the servlet instance, so requests to this servlet are handled one at a
 * time. After either data branch, if the session's coBkUpFlg was 0, PrileFen_2.setBackUpFlg is
 * called and the session flag becomes "1".
 */
import PrileFen.PrileFen_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dac.CacheConnection;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;

/**
 * Has no fields, so all per-request state lives in the locals of processRequest.
 */
public class AppendtoMCS extends HttpServlet {
   
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
    }
    public void destroy(){
    
    }
    /**
     * The reply is "Success", pretty-printed JSON, a not-found message or "Error Occured...".
     * Nothing is written when checkOut gives no connection, or when NATDR is missing a required
     * key.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        Connection con = null;
        // Numeric values default to "0" so that the parseInt and parseDouble calls below work when
        // a parameter is absent. A parameter that is sent but empty, such as amnt=, still reaches
        // Double.parseDouble, throws NumberFormatException and ends in the catch block.
        String unit = "1" ;
        String cocd = "";
        String coyr = "0";
        String bkcd = "";
        String qlcd = "";
        String CID = "";
        String trdt = "";
        String vono = "";
        String voex = "";
        String crdr = "";
        String accd = "";
        String amnt = "0";
        String trty = "";
        String qty1 = "0";
        String qty2 = "0";
        String qty3 = "0";
        String qty4 = "0";
        String rate = "0";
        // isrno is never changed, so the procedure always receives 0 as its second argument.
        int isrno = 0;
        HttpSession hs =request.getSession();
        
        // One servlet instance serves every request, so this lock makes each request wait while
        // another one's database work runs.
        synchronized(this)
        {
            try {
                // changecoBkUpFlg becomes 1 only in the NATDR insert branch and the NATDRBF read
                // branch.
                int coBkUpFlg = 0;
                int changecoBkUpFlg = 0;
                // The session attribute is cast to String; a non-numeric value makes parseInt
                // throw, and the request takes the error path.
                if(hs.getAttribute("coBkUpFlg") != null && !hs.getAttribute("coBkUpFlg").equals("")){
                    coBkUpFlg = Integer.parseInt((String)hs.getAttribute("coBkUpFlg"));
                }
                // The caller may choose the content type; the NATDRBF branch overrides it with
                // application/json.
                if(request.getParameter("response") != null)
                    response.setContentType(request.getParameter("response"));

                // Each parameter replaces its default only when it is present, so an absent coyr
                // stays "0" and blocks the insert check below.
                if(request.getParameter("CID") != null)
                    CID = request.getParameter("CID");

                if(request.getParameter("cocd") != null)
                    cocd = request.getParameter ("cocd");

                if(request.getParameter("coyr") != null)
                    coyr = request.getParameter ("coyr");

                if(request.getParameter("bkcd") != null)
                    bkcd = request.getParameter("bkcd");

                if(request.getParameter("trdt") != null)
                    trdt = request.getParameter("trdt");

                if(request.getParameter("vono") != null)
                    vono = request.getParameter("vono");

                if(request.getParameter("voex") != null)
                    voex = request.getParameter ("voex");

                if(request.getParameter("accd") != null)
                    accd = request.getParameter ("accd");

                if(request.getParameter("qlcd") != null)
                    qlcd = request.getParameter("qlcd");

                if(request.getParameter("unit") != null)
                    unit = request.getParameter("unit");

                if(request.getParameter("qty1") != null)
                    qty1 = request.getParameter("qty1");

                if(request.getParameter("qty2") != null)
                    qty2 = request.getParameter("qty2");

                if(request.getParameter("qty3") != null)
                    qty3 = request.getParameter("qty3");

                if(request.getParameter("qty4") != null)
                    qty4 = request.getParameter("qty4");

                if(request.getParameter("rate") != null)
                    rate = request.getParameter ("rate");

                if(request.getParameter("amnt") != null)
                    amnt  = request.getParameter ("amnt");

                if(request.getParameter("crdr") != null)
                    crdr = request.getParameter("crdr");

                if(request.getParameter("trty") != null)
                    trty = request.getParameter("trty");

                CacheConnection.setVerbose(true);
                // checkOut may return null; in that case no branch runs, nothing is printed and
                // the backup flag is left alone.
                con = CacheConnection.checkOut();
                if (con != null) {
                    if(CID.equals("NATDR")) {
                        // All six keys must be non-empty and coyr must not be "0". Otherwise no
                        // row is inserted, no text is written and the flag is unchanged.
                        if(!cocd.equals("") && !coyr.equals("0") && !bkcd.equals("") && !accd.equals("") && !trdt.equals("") && !vono.equals("")){
                            CallableStatement cstmt = null;
                            // The 26 placeholders are positional, so any change to the procedure
                            // signature must keep the setString and setDouble indexes below in
                            // step.
                            cstmt = con.prepareCall("{call InsertExternalData(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                            cstmt.setString(1, "EAUTO");
                            cstmt.setInt(2, isrno);
                            cstmt.setString(3, cocd);
                            // coyr is sent as an int, so "5" becomes 5; a non-numeric value throws
                            // before the call runs.
                            cstmt.setInt(4, Integer.parseInt(coyr));
                            cstmt.setString(5, bkcd);
                            cstmt.setString(6, trdt);
                            cstmt.setString(7, vono);
                            cstmt.setString(8, voex);
                            cstmt.setString(9, accd);
                            // Positions 10 and 13 to 16 are always sent as empty strings.
                            cstmt.setString(10, "");
                            cstmt.setDouble(11, Double.parseDouble(amnt));
                            cstmt.setString(12, crdr);
                            cstmt.setString(13, "");
                            cstmt.setString(14, "");
                            cstmt.setString(15, "");
                            cstmt.setString(16,"");
                            // Position 17 is registered as a TINYINT output parameter, and its
                            // value is not read back.
                            cstmt.registerOutParameter(17, java.sql.Types.TINYINT) ;
                            cstmt.setString(18, trty);
                            cstmt.setString(19, qlcd);
                            cstmt.setDouble(20, Double.parseDouble(rate));
                            cstmt.setDouble(21, Double.parseDouble(qty1));
                            cstmt.setDouble(22, Double.parseDouble(qty2));
                            cstmt.setDouble(23, Double.parseDouble(qty3));
                            cstmt.setDouble(24, Double.parseDouble(qty4));
                            cstmt.setString(25, CID);
                            cstmt.setString(26, unit);
                            cstmt.executeUpdate();
                            cstmt.close();
                            out.println("Success");
                            // Marks this request as having used cocd and coyr, so the backup-flag
                            // step below can run.
                            changecoBkUpFlg = 1;
                        }
                    }
                    else if(CID.equals("NATDRBF")) {
                        // Each row becomes a Properties object, which Gson writes as a JSON object
                        // of string values.
                        ArrayList returndata = new ArrayList();
                        response.setContentType("application/json");
                        response.setCharacterEncoding("UTF-8");
                        PreparedStatement statement = null;
                        ResultSet rs = null;
                        // Rows are ordered by the database function strtodate on trdt, then by
                        // vono cast to a number. That puts "10" after "9" instead of after "1".
                        // All four filters, coyr included, are bound as strings.
                        String QueryString="SELECT * from mntrb where cocd=? and coyr=? and bkcd=? and accd=? order by strtodate(trdt),CAST(vono AS UNSIGNED)";
                        // Prints only the query text with its placeholders, not the bound values.
                        System.out.println(QueryString);
                        statement = con.prepareStatement(QueryString);
                        statement.setString(1, cocd);
                        statement.setString(2, coyr);
                        statement.setString(3, bkcd);
                        statement.setString(4, accd);
                        rs = statement.executeQuery();
                        // Objects.toString turns SQL NULL into "". This matters because
                        // Properties, a Hashtable, rejects null values, and it also means every
                        // key appears in each object.
                        while(rs.next()) {
                            Properties prt = new Properties();
                            prt.setProperty("bkcd", Objects.toString(rs.getString("bkcd"), ""));
                            prt.setProperty("trdt", Objects.toString(rs.getString("trdt"), ""));
                            prt.setProperty("vono", Objects.toString(rs.getString("vono"), ""));
                            prt.setProperty("accd", Objects.toString(rs.getString("accd"), ""));
                            prt.setProperty("qlcd", Objects.toString(rs.getString("qlcd"), ""));
                            prt.setProperty("qlid", Objects.toString(rs.getString("qlid"), ""));
                            prt.setProperty("qty1", Objects.toString(rs.getString("qty1"), ""));
                            prt.setProperty("qty2", Objects.toString(rs.getString("qty2"), ""));
                            prt.setProperty("qtz1", Objects.toString(rs.getString("qtz1"), ""));
                            prt.setProperty("qtz2", Objects.toString(rs.getString("qtz2"), ""));
                            prt.setProperty("rate", Objects.toString(rs.getString("rate"), ""));
                            prt.setProperty("amnt", Objects.toString(rs.getString("amnt"), ""));
                            prt.setProperty("crdr", Objects.toString(rs.getString("crdr"), ""));
                            returndata.add(prt);
                        }
                        // With no matching rows, the output is an empty JSON array "[]".
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        String json = gson.toJson(returndata);
                        out.println(json);
                        // The read branch also sets the flag, so a lookup alone can trigger
                        // setBackUpFlg.
                        changecoBkUpFlg = 1;
                        if (rs != null) { rs.close(); }
                        if (statement != null) { statement.close(); }
                    }
                    else {
                        // Any other CID, including an empty one, gets this message and leaves the
                        // flag unchanged.
                        out.println("No Request Found...Please varify it...");
                    }
                    // setBackUpFlg runs only when the session flag was 0 and a branch succeeded.
                    // Example: the first successful call in a new session runs it and stores "1";
                    // later calls in the same session skip it, whatever cocd and coyr they carry.
                    if(coBkUpFlg == 0 && changecoBkUpFlg == 1){
                        new PrileFen_2().setBackUpFlg(cocd,coyr,"1");
                        hs.setAttribute("coBkUpFlg", "1");
                    }
                }
            }
            catch(Exception e)
            {
                // The exception message goes only to standard output; the caller sees generic
                // text. If setBackUpFlg fails after data was already printed, this text is
                // appended to that output.
                System.out.println("AppendtoMCS ERROR "+e.getMessage());
                out.println("Error Occured...");
            }
            finally {
                // Runs on every path, including when con is still null.
                CacheConnection.checkIn(con);
            }
        }
        // The writer is closed outside the lock.
        out.close();
    } 

    /**
     * GET and POST are handled identically.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
