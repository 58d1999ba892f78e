/*
 * Saves one record through the InsertMNDTR stored procedure and then redirects to InvMaster.jsp
 * with the serial number the procedure hands back. processRequest first requires a session UID
 * other than 0 and reads an optional srno; a missing user, or a UID or srno that cannot be parsed,
 * redirects to ../index.jsp. A CacheConnection is checked out for the call. If anything fails
 * after that, the escaped exception text is written into the HTML page instead of redirecting.
 */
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

public class INVINSMaster extends HttpServlet {
   

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
    }
    public void destroy(){
    
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("<link rel='shortcut icon' href='images/MCSCALogo.jpg' type='image/x-icon'/>");
        out.println("</head>");
        out.println("<body>");
        Connection con = null;
        String tempflid = "";
        CallableStatement cstmt = null;
        HttpSession hs = request.getSession();
        // uid 0 means no logged-in user; isrno 0 means no srno was given.
        int uid=0,isrno=0;
        String uName = "NONE";
        try{
            if(hs.getAttribute("UName")!=null){
                uName = (String)hs.getAttribute("UName");
            }
            if(hs.getAttribute("UID")!=null){
                // UID is stored in the session as a String and parsed here.
                uid = Integer.parseInt((String)hs.getAttribute("UID"));
            }
            // The return right after the redirect stops any further processing.
            if(uid == 0){
                response.sendRedirect("../index.jsp");
                return;
            }
            if(request.getParameter("srno")!=null){
                isrno = Integer.parseInt(request.getParameter("srno"));
            }
        }
        catch(Exception e){
            response.sendRedirect("../index.jsp");
            return;
        }
        String backflg = "0";
        // backflg becomes "99" when srno is 0 and "1" otherwise, and it is passed back to
        // InvMaster.jsp unchanged.
        if(isrno == 0){
            backflg = "99";
        }
        else if (isrno != 0){
            backflg = "1";
        }
        try
        {
            
            CacheConnection.setVerbose(true);
            con = CacheConnection.checkOut();
            // flid selects which amount goes to position 14. If flid is absent, tempflid is null,
            // the equals call throws, and the error is printed.
            tempflid = request.getParameter("flid");
            if(con != null){
                // The 20 placeholders are positional, so the indexes below must follow the
                // procedure signature.
                cstmt = con.prepareCall("{call InsertMNDTR(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                    cstmt.setString(1, uName);
                    // Position 2 is both input and output. It sends the current srno and, after
                    // executeUpdate, holds the value the procedure sets.
                    cstmt.setInt(2, isrno);
                    cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
                    cstmt.setString(3, tempflid);
                    cstmt.setString(4, request.getParameter("accd"));
                    cstmt.setString(5, request.getParameter("accd1"));
                    cstmt.setString(6, request.getParameter("accd2"));
                    cstmt.setString(7, request.getParameter("cocd"));
                    cstmt.setString(8, request.getParameter("refr"));
                    cstmt.setString(9, request.getParameter("vono"));
                    cstmt.setString(10, request.getParameter("trdt"));
                    cstmt.setString(11, request.getParameter("mtdt"));
                    // roi, amnt1, qty, rate, mode and info must all be present and numeric. A
                    // missing or empty value throws before executeUpdate, and the exception is
                    // printed.
                    cstmt.setDouble(12, Double.parseDouble(request.getParameter("roi")));
                    cstmt.setDouble(13, Double.parseDouble(request.getParameter("amnt1")));
                    // For flid "INV", position 14 takes amnt2; for any other flid it takes amnt3.
                    if (tempflid.equals("INV"))
                        cstmt.setDouble(14, Double.parseDouble(request.getParameter("amnt2")));
                    else
                        cstmt.setDouble(14, Double.parseDouble(request.getParameter("amnt3")));
                    cstmt.setString(15, request.getParameter("rem1"));
                    cstmt.setString(16, request.getParameter("rem2"));
                    cstmt.setInt(17, Integer.parseInt(request.getParameter("mode")));
                    cstmt.setInt(18,Integer.parseInt(request.getParameter("info")));
                    cstmt.setDouble(19, Double.parseDouble(request.getParameter("qty")));
                    cstmt.setDouble(20, Double.parseDouble(request.getParameter("rate")));
                    cstmt.executeUpdate();
           
            }
            CacheConnection.checkIn(con);
              // Reads the output serial. Example: flid=INV, srno absent and a returned value of 57
              // redirect to ../InvMaster.jsp?flid=INV&srno=57&backflg=99.
              response.sendRedirect("../InvMaster.jsp?flid=" + tempflid + "&srno=" + cstmt.getInt(2)+"&backflg="+backflg);
              cstmt.close();
        }
        catch (Exception e)
        {
            // & is replaced first, so the &lt; and &gt; entities added afterwards are not escaped
            // a second time.
            out.println(String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        finally
        {
            CacheConnection.checkIn(con);
        }
        // The page is closed on both the redirect path and the error path.
        out.println("</body>");
        out.println("</html>");
        out.close();
    } 

    /**
     * GET and POST share the same handling.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        
       
        processRequest(request, response);
    } 
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
