/*
 * Handles GET and POST the same way. It requires a logged-in user id in the session, reads the
 * group fields from request parameters, and passes them with the user name to the InsertMNGP
 * stored procedure. The procedure hands back a serial number and a one-byte result code. The
 * servlet copies the submitted fields and the returned serial number into the session, then
 * redirects to MainGroup.jsp with the code as mFlag. Any exception while reading the session or
 * parameters sends the user to index.jsp instead; later exceptions are printed into the HTML body.
 */
package PrileFen;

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
import java.sql.SQLException;

/**
 * Servlet that saves a main group through the InsertMNGP procedure and
 * redirects back to MainGroup.jsp with the result flag.
 */
public class MainGroup extends HttpServlet {

    @Override
	public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
	public void destroy() {        
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body>");
        Connection con = null;
        String strGrpID = "";
        String strGrpCD = "";
        String strGrpName = "";
        String strOppGrpCD = "";
        String strOppGrpName = "";
        int uid = 0, iGrpDisp = 0, iOppGrpDisp = 0, iSrNo = 0;
        String uName = "NONE", msg = "";
        
        HttpSession hs;
        hs = request.getSession();                
            
        try{
            // UID is kept in the session as a String and parsed here. A missing attribute leaves
            // uid at 0, and a non-numeric one throws into the catch below, so both end in the
            // redirect to index.jsp.
            if(hs.getAttribute("UName")!=null){
                uName = (String)hs.getAttribute("UName");
            }  
            
            if(hs.getAttribute("UID")!=null){
               uid = Integer.parseInt((String)hs.getAttribute("UID"));
            }
            if(uid==0){
                response.sendRedirect("../index.jsp");
                return;
            }
            
            // Absent parameters keep their defaults of an empty string or 0. A present but
            // non-numeric SrNo, GrpDisp or OppGrpDisp throws NumberFormatException, which the
            // catch turns into the index.jsp redirect.
            if(request.getParameter("SrNo")!=null){iSrNo = Integer.parseInt(request.getParameter("SrNo"));}
            if(request.getParameter("GrpID")!=null){strGrpID = request.getParameter("GrpID");}
            if(request.getParameter("GrpCode")!=null){strGrpCD = request.getParameter("GrpCode");}
            if(request.getParameter("GrpName")!=null){strGrpName = request.getParameter("GrpName");}
            if(request.getParameter("OppGrpCode")!=null){strOppGrpCD = request.getParameter("OppGrpCode");}
            if(request.getParameter("OppGrpName")!=null){strOppGrpName = request.getParameter("OppGrpName");}
            if(request.getParameter("GrpDisp")!=null){iGrpDisp = Integer.parseInt(request.getParameter("GrpDisp"));}
            if(request.getParameter("OppGrpDisp")!=null){iOppGrpDisp = Integer.parseInt(request.getParameter("OppGrpDisp"));}
            
        }catch(Exception e){
            response.sendRedirect("../index.jsp");
            return;
        }
        
        
        try {
            CacheConnection.setVerbose(true);
            con = CacheConnection.checkOut();
                                



        if(con!=null){
            
            // Parameter 1 is set to the serial number and also registered as an output, so it
            // carries a value both ways. Parameter 9 is an output-only result code and 10 records
            // the user name. The set calls must follow the procedure's parameter order.
            CallableStatement cstmt = con.prepareCall("{call InsertMNGP(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            cstmt.setInt(1, iSrNo);
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setString(2, strGrpID);
            cstmt.setString(3, strGrpCD);
            cstmt.setString(4, strGrpName);
            cstmt.setInt(5, iGrpDisp);
            cstmt.setString(6, strOppGrpCD);
            cstmt.setString(7, strOppGrpName);
            cstmt.setInt(8, iOppGrpDisp);
            cstmt.registerOutParameter(9, java.sql.Types.TINYINT);
            cstmt.setString(10, uName);
            
            cstmt.executeUpdate(); 
            
            out.println(cstmt.getByte(9) + "s");
            
            
            // Codes 0 to 4 map to a message; any other value leaves msg empty.
            if(cstmt.getByte(9) == 0){                
                msg = "MNGP Not Saved";                
            } else if(cstmt.getByte(9) == 1){                
                msg = "Group Code Already Exist";                
            } else if(cstmt.getByte(9) == 2){                
                msg = "Group Name Already Exist";                
            } else if(cstmt.getByte(9) == 3){                
                msg = "Saved Successfully";                
            } else if(cstmt.getByte(9) == 4){                
                msg = "Updated Successfully";                
            }
            
                        
            // The submitted values go into the session, with numbers stored as strings, so the
            // page reached by the redirect can read them back. SrNo takes the value the procedure
            // returned in parameter 1, not the one sent: sending 0 and getting 15 back stores
            // "15".
            hs.setAttribute("strGrpID", strGrpID);
            hs.setAttribute("strGrpCD", strGrpCD);
            hs.setAttribute("strGrpName", strGrpName);
            hs.setAttribute("iGrpDisp", "" + iGrpDisp);
            hs.setAttribute("strOppGrpCD", strOppGrpCD);
            hs.setAttribute("strOppGrpName", strOppGrpName);
            hs.setAttribute("iOppGrpDisp", "" + iOppGrpDisp);            
            hs.setAttribute("SrNo", "" + cstmt.getInt(1));
            
            
            // AltG, tbltagid, tablerowid and GrpIDMain are passed through from this request, and a
            // missing one becomes the text null through string concatenation. mFlag carries the
            // result code, so a new record yields mFlag=3 and an update yields mFlag=4.
            response.sendRedirect("../MainGroup.jsp?AltG=" + request.getParameter("AltG") + "&mFlag=" + cstmt.getByte(9) + "&tbltagid=" + request.getParameter("tbltagid") + "&tablerowid=" + request.getParameter("tablerowid") + "&GrpIDMain=" + request.getParameter("GrpIDMain") + "&rdVal=1");
            
           
            if(cstmt!=null) cstmt.close();
            
            
        }
        
        }catch(SQLException e){
            // An error raised before the redirect line leaves the client on this HTML page showing
            // the exception text.
            out.println(e);
        }catch(java.lang.NumberFormatException e){
            out.println(e);
            
       }catch(Exception e){
            out.println(e);
            
        }finally{
            // Runs once the database try block is entered, returning the pooled connection whether
            // or not the procedure call succeeded.
            CacheConnection.checkIn(con);
        }
        
        
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

       

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }


    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }


    @Override
	public String getServletInfo() {
        return "Short description";
    }

   
   
    
}
