/*
 * Saves a multi-line voucher posted as one delimited string. After checking that the session holds
 * a nonzero UID, it splits InvoiceArrayValue into records and fields and passes each record, with
 * header values from the request and session, to stored procedure InsertTrnDetailJVAC. All calls
 * share one transaction that is committed together or rolled back on any exception. After the
 * commit it may set a backup flag through PrileFen_2 and record that in the session. It then
 * redirects to the calling page or TrnDetailJVAC.jsp, adding an encoded error message on failure.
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
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.regex.Pattern;

public class TrnEntryJVAC extends HttpServlet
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
        // Fields within a record are split on ZzQqLl and records on the longer marker below. Both
        // are plain letters with no regex metacharacters, so they match as literal text.
        Pattern fieldDelimiter = Pattern.compile("ZzQqLl");
        Pattern recordDelimiter = Pattern.compile("ZzZzZzYyYyYyXxXxXx");
        String InsBranch="";
        String tempUpdateflg="0";
        int isrno=0;
        int uid=0;
        String uName="NONE";
        String msg="";
        HttpSession hs = request.getSession();
        int coBkUpFlg=0;
        try
        {
            // A non-numeric session value makes parseInt throw, which sends the user to index.jsp.
            if(hs.getAttribute("coBkUpFlg")!=null && !(hs.getAttribute("coBkUpFlg").equals("")))
                coBkUpFlg=Integer.parseInt((String)hs.getAttribute("coBkUpFlg"));

            if(hs.getAttribute("UName")!=null )
                uName=(String)hs.getAttribute("UName");
            
            if(hs.getAttribute("UID")!=null )
            {
                uid=Integer.parseInt((String)hs.getAttribute("UID"));
            }
            // A missing or zero UID means no logged-in user: the request goes to index.jsp and
            // returns before any database work.
            if(uid==0)
            {
                response.sendRedirect("../index.jsp");
                return;
            }
            
            if(request.getParameter("srno")!=null)
                isrno=Integer.parseInt(request.getParameter("srno"));
            InsBranch=(String)hs.getAttribute("InstallBranch");
        } 
        catch (Exception e)
        {
            response.sendRedirect("../index.jsp");
            return;
        }
        try
        {
            // An UpdateFlg of 1 skips all inserts but still commits, runs the backup-flag step and
            // redirects as on success.
            if(request.getParameter("UpdateFlg")!=null)
                tempUpdateflg=request.getParameter("UpdateFlg");

            CacheConnection.setVerbose(true);
            con = dac.CacheConnection.checkOut();	//Get Connection
            con.setAutoCommit(false);	// the voucher's lines are saved all together or not at all
            
            // An empty InvoiceArrayValue gives one empty record, whose Integer.parseInt fails and
            // rolls everything back. Split drops trailing empty strings, so a trailing record
            // marker adds no extra record.
            String[] Values = recordDelimiter.split(request.getParameter("InvoiceArrayValue"));
           
            if (con !=null)
            {
                CallableStatement cstmt=null;

                if(!tempUpdateflg.equals("1"))
                {
                    for (int i = 0; i < Values.length; i++)
                    {
                        // Indexes 0, 1, 3 to 19 and 21 are read, and 0, 4 and 5 are parsed as
                        // numbers. Each record therefore needs at least 22 fields, or an
                        // ArrayIndexOutOfBoundsException rolls back the whole voucher. Trailing
                        // empty fields are dropped by split and shorten the array.
                        String[] ValuesA = fieldDelimiter.split(Values[i]);
                        cstmt = con.prepareCall("{call InsertTrnDetailJVAC(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                        cstmt.setString(1,uName);
                        cstmt.setInt(2,Integer.parseInt(ValuesA[0]));
                        cstmt.setString(3,request.getParameter("trncocd"));
                        cstmt.setInt(4,Integer.parseInt(request.getParameter("CurYear")));
                        cstmt.setString(5,request.getParameter("bkcd"));
                        cstmt.setString(6,request.getParameter("trdt"));
                        cstmt.setString(7,request.getParameter("vono"));
                        cstmt.setString(8,request.getParameter("voex"));

                        cstmt.setString(9,ValuesA[1]);
                        cstmt.setString(10,ValuesA[3]);
                        cstmt.setDouble(11,Double.parseDouble(ValuesA[4]));
                        cstmt.setDouble(12,Double.parseDouble(ValuesA[5]));
                        cstmt.setString(13,ValuesA[6]);
                        cstmt.setString(14,ValuesA[7]);
                        cstmt.setString(15,ValuesA[8]);
                        cstmt.setString(16,ValuesA[9]);
                        cstmt.setString(17,ValuesA[10]);

                        cstmt.setString(18,ValuesA[11]);
                        cstmt.setString(19,ValuesA[12]);
                        cstmt.setString(20,ValuesA[13]);

                        cstmt.registerOutParameter(21,Types.TINYINT);
                        cstmt.setString(22,InsBranch);
                        cstmt.setString(23,ValuesA[14]);
                        cstmt.setString(24,ValuesA[15]);
                        cstmt.setString(25,ValuesA[16]);
                        cstmt.setString(26,ValuesA[17]);
                        cstmt.setString(27,ValuesA[18]);
                        cstmt.setString(28,ValuesA[19]);
                        cstmt.setString(29,ValuesA[21]);
                        // Each record runs one procedure call inside the open transaction, and
                        // nothing is committed until the commit below.
                        cstmt.executeUpdate();
                        cstmt.close();

                    }

                }
                con.commit();
                
                // Runs only while the session flag is 0. Setting the attribute to "1" stops later
                // saves in the same session from repeating the call.
                if (coBkUpFlg==0)
                {
                    PrileFen_2 obj= new PrileFen_2();
                    obj.setBackUpFlg(request.getParameter("trncocd"),request.getParameter("CurYear"),"1");
                    hs.setAttribute("coBkUpFlg", "1");
                }
                
                  // A backpageflg of 2 returns to the page named in callingpage, resolved one
                  // level above this servlet's path; any other value goes to TrnDetailJVAC.jsp.
                  if (request.getParameter("backpageflg").equals("2"))
                    response.sendRedirect("../"+request.getParameter("callingpage"));
                  else
                    response.sendRedirect("../TrnDetailJVAC.jsp");


            }
            
        }
        catch(Exception e)
        {
                System.out.println(e);
                // Rolling back undoes every procedure call made for this voucher, so one bad
                // record leaves none of its lines saved.
                try { if (con != null) con.rollback(); } catch (Exception ex) { System.out.println(ex); }
                // The exception text is URL-encoded so it can travel in the msg query parameter;
                // for example, spaces become plus signs.
                msg = URLEncoder.encode(""+e, "UTF-8");
                
                // The separator is "?" when callingpage has no query string yet and "&" otherwise.
                // For example, List.jsp?id=4 becomes List.jsp?id=4&msg=....
                if (request.getParameter("backpageflg").equals("2"))
                    response.sendRedirect("../"+request.getParameter("callingpage")+(request.getParameter("callingpage").indexOf("?") == -1 ? "?" : "&")+"msg="+msg);
                else
                    response.sendRedirect("../TrnDetailJVAC.jsp?msg="+msg);
        }
        finally{
            // Restores auto-commit before the connection goes back to the pool, so its next user
            // is not left inside a manual transaction.
            try { if (con != null) con.setAutoCommit(true); } catch (Exception ex) { System.out.println(ex); }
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
