/*
 * Sends a user-detail form to stored procedure UserMasterDetail in one call of 26 parameters.
 * Twenty-five inputs come from request parameters, and an output VARCHAR at position 13 becomes
 * the msg value on the redirect to UsersDetail.jsp. If userdetailsrowid is present, it is saved in
 * the session first under the key usersdetailrowid. Any exception replaces the redirect with the
 * escaped exception text written in the page body.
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
import java.sql.Types;

public class UserMasterDetail extends HttpServlet
{
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body>");
        Connection con = null;
        String msg="";
        CallableStatement cstmt=null;
        HttpSession hs = request.getSession();
        
        try
        {
                // The request name userdetailsrowid and the session key usersdetailrowid differ,
                // so code reading the session must use the key. The value is kept even if the call
                // below fails.
                if(request.getParameter("userdetailsrowid")!= null)
                    hs.setAttribute("usersdetailrowid", request.getParameter("userdetailsrowid"));

                
                CacheConnection.setVerbose(true);
                con = dac.CacheConnection.checkOut();	//Get Connection

                if (con !=null)
                {
                    // Positions 1 to 25 mirror those of UserMaster up to uarcd, but there are no
                    // usermno or uDevice values and dmycd moves to 26, so the two calls are not
                    // interchangeable.
                    cstmt = con.prepareCall("{call UserMasterDetail(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                    cstmt.setString(1,request.getParameter("newuserid"));
                    cstmt.setString(2,request.getParameter("user"));
                    cstmt.setString(3,request.getParameter("pwd"));
                    cstmt.setString(4,request.getParameter("desc"));
                    cstmt.setString(5,request.getParameter("ucocd"));
                    // Each parseInt here throws on a missing or non-numeric parameter, which skips
                    // the call and shows the exception text instead of redirecting.
                    cstmt.setInt(6,Integer.parseInt(request.getParameter("ucoyr")));
                    cstmt.setString(7,request.getParameter("ubkcd"));
                    cstmt.setInt(8,Integer.parseInt(request.getParameter("entry")));
                    cstmt.setInt(9,Integer.parseInt(request.getParameter("edit")));
                    cstmt.setInt(10,Integer.parseInt(request.getParameter("delete")));
                    cstmt.setInt(11,Integer.parseInt(request.getParameter("view")));
                    cstmt.setInt(12,Integer.parseInt(request.getParameter("report")));
                    cstmt.registerOutParameter(13,Types.VARCHAR);
                    cstmt.setInt(14,Integer.parseInt(request.getParameter("dhfig")));
                    cstmt.setString(15,request.getParameter("masters"));
                    cstmt.setInt(16,Integer.parseInt(request.getParameter("prdy")));
                    cstmt.setInt(17,Integer.parseInt(request.getParameter("nxdy")));
                    cstmt.setInt(18,Integer.parseInt(request.getParameter("invreport")));
                    cstmt.setString(19,request.getParameter("zoom"));
                    cstmt.setInt(20,Integer.parseInt(request.getParameter("rlvl")));
                    cstmt.setString(21,request.getParameter("ugrpcdd"));
                    cstmt.setString(22,request.getParameter("ugrpcdc"));
                    cstmt.setString(23,request.getParameter("fldname"));
                    cstmt.setString(24,request.getParameter("fldvalue"));
                    cstmt.setString(25,request.getParameter("uarcd"));
                    cstmt.setString(26,request.getParameter("dmycd"));
                    cstmt.executeUpdate();
                    
                    // Read after executeUpdate, when the procedure has filled the output. It is
                    // appended to the redirect URL unchanged.
                    msg=cstmt.getString(13);
                    cstmt.close();
                }
                CacheConnection.checkIn(con);
		response.sendRedirect("../UsersDetail.jsp?msg="+msg);
        }

        catch(Exception e)
        {
            // Escapes &, < and > so the exception text is shown rather than parsed as markup. The
            // & goes first so the entities added next are not escaped twice.
            out.println(String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        finally{
            // Closes the statement if an exception left it open, and ignores any error from close.
            try{ if(cstmt != null) cstmt.close(); }catch(Exception e){ }
            CacheConnection.checkIn(con);
        }
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    // <editor-fold defaultstate="collapsed" desc=" HttpServlet methods. Click on the + sign on the left to edit the code. ">
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        processRequest(request, response);
    }

    public String getServletInfo()
    {
        return "Short description";
    }
    // </editor-fold>
}
