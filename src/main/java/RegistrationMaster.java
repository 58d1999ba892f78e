/*
 * Handles a software-registration form post. It first stores the submitted name and code on the
 * validreginfo row whose RNumber matches the AES-encrypted machine id. It then reads rgduty minus
 * exduty to choose one of two paths, and each path writes more columns only when a DES hex
 * encryption of a machine id equals the submitted registration id. Next it decrypts the submitted
 * node count, stores the remaining node allowance and may switch off mnnod.auto. Both success and
 * exceptions end in a redirect to SoftwareRegistration.jsp.
 */
import PrileFen.Crypt;

import dac.CacheConnection;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class RegistrationMaster extends HttpServlet
{
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }

    /**
     * Produces no result page beyond the HTML wrapper. An error from any step is only printed to
     * standard output, and the user is still sent back to the registration page.
     */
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
        String Msg="";
        String sql="";
        Statement stmt =null;
        PreparedStatement pstmt =null;
        ResultSet rs=null;
        try
        {
            CacheConnection.setVerbose(true);
            // If the pool returns null, all database work is skipped but the redirect below still
            // happens.
            con = dac.CacheConnection.checkOut();	//Get Connection

            if (con !=null)
            {
                    Crypt crypt= new Crypt("DES");
                    int regflg=0;
                    int regdiff=0;

                    stmt = con.createStatement();
                    // Runs on every request before any check, so the row's name and regcode are
                    // overwritten with the submitted values even when the later id comparison
                    // fails.
                    sql="update validreginfo set regname=AES_ENCRYPT(?,'"+"MCSCA"+"')"+",regcode=? where RNumber=AES_ENCRYPT(?,'"+"MCSCA"+"')";
                    pstmt = con.prepareStatement(sql);
                    pstmt.setString(1, request.getParameter("registrationname"));
                    pstmt.setString(2, request.getParameter("registrationcode"));
                    pstmt.setString(3, request.getParameter("machineid"));
                    pstmt.executeUpdate();

                    // There is no WHERE clause, so the difference comes from whichever row the
                    // query returns first. COALESCE turns a NULL result into 0, and an empty table
                    // leaves regdiff at its initial 0; both select the first path below.
                    rs=stmt.executeQuery("select COALESCE(rgduty-exduty,0) diff from `validreginfo`");

                    System.out.println("STEP 1");
                    if (rs.next())
                    {
                        regdiff=rs.getInt(1);
                    }

                    // A difference of 0 takes the path that sets the dates: rgduty and cuduty
                    // become today, exduty becomes today plus 15 days, and the registration id is
                    // saved as reginfo.
                    if (regdiff==0)
                    {
                         String encrypted = crypt.encryptHexString(request.getParameter("machineid"));

                        // The hex output must equal registrationid exactly, because String.equals
                        // is case-sensitive. A mismatch skips the write without any message.
                        if (encrypted.equals(request.getParameter("registrationid")))
                        {
                            sql="update validreginfo set regname=AES_ENCRYPT(?,'"+"MCSCA"+"')"+",reginfo=?"+",rgduty=curdate(),cuduty=curdate(),exduty=ADDDATE(CURDATE(), 15),valid='100' where RNumber=AES_ENCRYPT(?,'"+"MCSCA"+"')";
                            pstmt = con.prepareStatement(sql);
                            pstmt.setString(1, request.getParameter("registrationname"));
                            pstmt.setString(2, request.getParameter("registrationid"));
                            pstmt.setString(3, request.getParameter("machineid"));
                            pstmt.executeUpdate();
                        }
                    }
                    else
                    {
                            // The first five characters carry the validity type, the rest the registration id
                            String validtype=request.getParameter("registrationidpk").substring(0, 5);
                            // For a value such as ABCDE1F2A, validtype is ABCDE and the compared
                            // id is 1F2A. A value shorter than five characters makes substring
                            // throw, which ends in the catch and its redirect.
                            String registrationidpk= request.getParameter("registrationidpk").substring(5);
                             String encrypted = crypt.encryptHexString(request.getParameter("machineidpk"));

                            if (encrypted.equals(registrationidpk))
                            {
                                sql="update validreginfo set regname=AES_ENCRYPT(?,'"+"MCSCA"+"')"+",regduty=?"+",validtype=? where RNumber=AES_ENCRYPT(?,'"+"MCSCA"+"')";
                                pstmt = con.prepareStatement(sql);
                                pstmt.setString(1, request.getParameter("registrationname"));
                                pstmt.setString(2, registrationidpk);
                                pstmt.setString(3, validtype);
                                pstmt.setString(4, request.getParameter("machineid"));
                                pstmt.executeUpdate();
                            }
                    }
                    
                   // Node handling runs after either path. If registrationnode is missing, regnode
                   // is null and the equals check throws, while an empty value skips the node
                   // update entirely.
                   String regnode= request.getParameter("registrationnode");
                   String MachineIdNode= request.getParameter("MachineIdNode");
                   String appnode= request.getParameter("appnode");
                   
                            System.out.println( "STEP 7  "+   regnode +" "+MachineIdNode  +" "+appnode);
			if (!regnode.equals(""))
			{
                               
                                System.out.println( "STEP 7.1 "+  regnode);
				regnode = crypt.decryptHexString(regnode);
				// The decrypted text must be a decimal integer; for example, a decrypted 10 with
				// MachineIdNode 3 stores node 7. A non-numeric value throws NumberFormatException
				// and skips the rest, but this method does not undo the updates already run.
				int noofnode= Integer.parseInt(regnode)-Integer.parseInt(MachineIdNode);
				
                                 System.out.println( "STEP 7.2 "+ noofnode +" "+regnode +" "+ MachineIdNode);
				
				sql="update validreginfo set node=?"+" where RNumber=AES_ENCRYPT(?,'"+"MCSCA"+"')";
				pstmt = con.prepareStatement(sql);
				pstmt.setString(1, String.valueOf(noofnode));
				pstmt.setString(2, request.getParameter("machineid"));
				pstmt.executeUpdate();
				
				int appnodeval=Integer.parseInt(appnode);
				
				// Turn off automatic nodes when more are in use than the registration allows
				if ( appnodeval>noofnode)
				{
					// For example, with appnode 9 and noofnode 7, 9 > 7, so auto becomes '0' on
					// every mnnod row because the statement has no WHERE clause.
					sql="update mnnod set auto='0'";
					stmt.executeUpdate(sql);
				}
				
				
			}

            }
            
            CacheConnection.checkIn(con);
            response.sendRedirect("../SoftwareRegistration.jsp");
        }
        catch(Exception e)
        {
            // Exceptions from parsing, substring, crypto and SQL all end here. The message is only
            // printed, and the user lands on the same page as on success.
            System.out.println( "STEP 9 "+   e.getMessage());
            response.sendRedirect("../SoftwareRegistration.jsp");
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
