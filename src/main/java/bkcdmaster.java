/*
 * Servlet that saves one book-code master row: GET and POST both go to processRequest, which reads
 * a per-session backup flag, checks out a pooled connection and calls stored procedure
 * InsertBKCDMaster with request parameters, reading one VARCHAR result back. After the call it
 * marks the company year for backup once per session through PrileFen_2, then answers by the
 * callback parameter with a script for the parent page or a redirect. Any exception is written
 * back as HTML-escaped text.
 */
import PrileFen.PrileFen_2;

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
import java.sql.Types;

public class bkcdmaster extends HttpServlet{
    
    public void init(ServletConfig config) throws ServletException{
    	super.init(config);
    }
    
    public void destroy(){
        
    }
 
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        Connection con = null;
        CallableStatement cstmt = null;
        HttpSession hs = request.getSession();
        
        try{
        	int coBkUpFlg = 0;
            // The flag is kept in the session as a String ("1" once set below); a non-numeric
            // value throws NumberFormatException and ends in the catch block.
            if(hs.getAttribute("coBkUpFlg") != null && !hs.getAttribute("coBkUpFlg").equals("")){
            	coBkUpFlg = Integer.parseInt((String)hs.getAttribute("coBkUpFlg"));
            }

            CacheConnection.setVerbose(true);
            con = CacheConnection.checkOut();
            if(con != null){
            	String retVal = null;

            	// Eighteen placeholders: position 13 is the output parameter and the other
            	// seventeen are inputs from the request.
            	cstmt = con.prepareCall("{call InsertBKCDMaster(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                // srno and coyr are parsed with parseInt, and rate and ratea with parseDouble; a
                // missing or non-numeric value throws before executeUpdate, so no row is written
                // and the exception text is printed.
                cstmt.setInt(1, Integer.parseInt(request.getParameter("srno")));
                cstmt.setString(2, request.getParameter("bkcd"));
                cstmt.setString(3, request.getParameter("colrowcd"));
                cstmt.setString(4, request.getParameter("colname"));
                cstmt.setString(5, request.getParameter("colaccd"));
                cstmt.setString(6, request.getParameter("rowname"));
                cstmt.setString(7, request.getParameter("rowaccd"));
                cstmt.setDouble(8, Double.parseDouble(request.getParameter("rate")));
                cstmt.setString(9, request.getParameter("rateon"));
                cstmt.setString(10, request.getParameter("tempcolrowcd"));
                cstmt.setString(11, request.getParameter("tempcolname"));
                cstmt.setString(12, request.getParameter("temprowname"));
                cstmt.registerOutParameter(13, Types.VARCHAR);
                cstmt.setInt(14, Integer.parseInt(request.getParameter("coyr")));
                cstmt.setString(15, request.getParameter("cocd"));
                cstmt.setString(16, request.getParameter("bkac"));
                cstmt.setDouble(17, Double.parseDouble(request.getParameter("ratea")));
                cstmt.setString(18, request.getParameter("rateaon"));
                cstmt.executeUpdate();
                // The output value can only be read after executeUpdate has run the call.
                retVal = cstmt.getString(13);
                cstmt.close();

            	CacheConnection.checkIn(con);
            	
                // Runs setBackUpFlg at most once per session: the attribute set to "1" makes later
                // requests skip it.
                if(coBkUpFlg == 0){
                	new PrileFen_2().setBackUpFlg(request.getParameter("cocd"), request.getParameter("coyr"), "1");
                	hs.setAttribute("coBkUpFlg", "1");
                }
            	
                // callback selects the reply: "2" and "0" write scripts into the parent page, any
                // other value redirects; a missing callback throws and ends in the catch block.
                if(request.getParameter("callback").equals("2")){
                    // Values go through escapeJs before entering the quoted string; colrowcd "A1",
                    // colname "Cash", rowname "Bank" give "A1:Cash   Bank".
                    out.println("<script language=javascript>" +
                    	"parent.document.getElementById('tempreturnval').value='"+escapeJs(request.getParameter("colrowcd"))+":"+escapeJs(request.getParameter("colname"))+"   "+escapeJs(request.getParameter("rowname"))+"';"+
                        "parent.document.getElementById('masterform').close();" +
                        "</script>");
                }
                else if(request.getParameter("callback").equals("0")){
                	// Only a returned "1" sets mastercallback to 1; null or any other value sets
                	// it to 0.
                	if(retVal != null && retVal.equals("1")){
                		out.println("<script language=javascript>parent.document.getElementById('mastercallback').value=1;" +
                                                        "parent.document.getElementById('masterform').close();</script>");                        
                	}
                	else{
                		out.println("<script language=javascript>parent.document.getElementById('mastercallback').value=0;" +
                                                        "parent.document.getElementById('masterform').close();</script>");                        
                	}
                }
                else{
                    response.sendRedirect("../bkcdmaster.jsp");
                }

            }

        }
        
        catch(Exception e){
            // Ampersands are replaced first so the entities added for < and > are not escaped
            // again; "a<b" becomes "a&lt;b".
            out.println(String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        finally{
            try{
                if(cstmt != null) cstmt.close();
            }catch(Exception e){
            }
            // Covers the exception path, where the checkIn inside the try block was not reached.
            CacheConnection.checkIn(con);
        }
        out.close();
    }

    // Escapes a value for use inside a single-quoted JavaScript string within a script block
    private static String escapeJs(String value){
        // A null value becomes the word null placed inside the quotes.
        if(value == null){
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            switch(c){
                case '\\': sb.append("\\\\"); break;
                // Quotes are backslash-escaped: "O'Neil" becomes "O\'Neil".
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                // Angle brackets become hex escapes so a value containing "</script>" cannot end
                // the surrounding script block.
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        processRequest(request, response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        processRequest(request, response);
    }
    
    public String getServletInfo(){
        return "Short description";
    }

}
