/*
 * Servlet that saves an area master record through a stored procedure and reports the result
 * either to a parent window or by redirecting to the entry page. processRequest checks the session
 * login and reads the form fields. It then calls the procedure and reads its status code. When an
 * existing record's code is saved, it also renames that code in mnpim. The page head is written
 * before this work, and the closing tags are added afterwards whatever the outcome.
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
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class AreaMaster extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    public void destroy() {
        // do nothing
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Master</title>");
        out.println("</head>");
        out.println("<body>");

        Connection con = null;
        int isrno = 0;
        int uid = 0;
        String uName = "NONE";
        byte bFlag = 0;
        String msg = "";
        String StrCcode = "";
        String StrCName = "";
        String sType = "0";

        HttpSession hs = null;
        hs = request.getSession();
        try {
            if (hs.getAttribute("UName") != null) {
                uName = (String) hs.getAttribute("UName");
            }
            // UID is read from the session as a String and parsed; a missing or zero value sends
            // the user to the login page.
            if (hs.getAttribute("UID") != null) {
                uid = Integer.parseInt((String) hs.getAttribute("UID"));
            }
            if (uid == 0) {
                response.sendRedirect("../index.jsp");
                return;
            }
            if (request.getParameter("Ccode") != null) {
                StrCcode = request.getParameter("Ccode");
            }
            if (request.getParameter("CName") != null) {
                StrCName = request.getParameter("CName");
            }
            // A non-numeric srno, or a UID that cannot be parsed, lands in the catch below and
            // also redirects to the login page.
            if (request.getParameter("srno") != null) {
                isrno = Integer.parseInt(request.getParameter("srno"));
            }
            if (request.getParameter("PrsType") != null) {
                sType = request.getParameter("PrsType");
            }
        } catch (Exception e) {
            response.sendRedirect("../index.jsp");
            return;
        }

        CallableStatement cstmt = null;
        try {
           
        	CacheConnection.setVerbose(true);
    		con = CacheConnection.checkOut();
            // Without a connection nothing is saved and the page keeps an empty body.
            if (con != null) {

                // The fifth parameter returns a status byte: 0, 1 and 2 map to the messages below,
                // and 3 counts as a successful save.
                cstmt = con.prepareCall("{call InsertAreaMaster(?, ?, ?, ?, ?)}");

                cstmt.setString(1, uName);
                cstmt.setInt(2, isrno);
                cstmt.setString(3, StrCName);
                cstmt.setString(4, StrCcode);
                cstmt.registerOutParameter(5, Types.TINYINT);

                cstmt.executeUpdate();
                bFlag = cstmt.getByte(5);

                if (bFlag == 0) {
                    msg = "Master Not Saved";
                } else if (bFlag == 1) {
                    msg = "Code Already Exist";
                } else if (bFlag == 2) {
                    msg = "Name Already Exist";
                }

                // A non-zero srno marks an edit; after a successful save, every mnpim row holding
                // the original code from Orgcode is moved to the new code.
                if (isrno != 0 && bFlag == 3) {   // propagate the saved changed code to mnpim
                	PreparedStatement stmt = con.prepareStatement("update mnpim set arcd=? where arcd=?");
                	stmt.setString(1, StrCcode);
                	stmt.setString(2, request.getParameter("Orgcode"));
                	stmt.execute();
                	stmt.close();
                }
                
                // A saved edit, or a save from a popup (PrsType not 0), writes code:name into the
                // parent's tempreturnval field and closes subform, or masterform when PrsType is
                // 1. Everything else redirects back with the message, and a non-numeric PrsType
                // throws here and is only logged.
                if (bFlag == 3 && (isrno != 0 || Integer.parseInt(sType) != 0)) {
                    if (Integer.parseInt(sType) != 1) {
                        out.println("<script language=javascript>parent.document.getElementById('tempreturnval').value='" + jsEscape(StrCcode) + ":" + jsEscape(StrCName) + "';parent.document.getElementById('subform').close();</script>");
                    } else if (Integer.parseInt(sType) == 1) {
                        out.println("<script language=javascript>parent.document.getElementById('tempreturnval').value='" + jsEscape(StrCcode) + ":" + jsEscape(StrCName) + "';parent.document.getElementById('masterform').close();</script>");
                    }
                } else {
                    // For a new record saved with PrsType 0, msg is never set, so the redirect
                    // carries no message text.
                    response.sendRedirect("../AreaMaster.jsp?msg=" + msg + "&sType=" + sType + "&ACode=");
                }
                
                if (cstmt != null) {
                    cstmt.close();
                }
        		
            }
        } catch (SQLException e) {
            // Database and parsing errors are only printed to the console; the response still ends
            // with the closing tags below.
            System.out.println(e);
        } catch (NumberFormatException e) {
            System.out.println(e);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (cstmt != null) {
                    cstmt.close();
                }
            } catch (SQLException e) {
            }
        	CacheConnection.checkIn(con);
        }

        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    // escapes a value for a single-quoted JavaScript string inside an HTML script block
    private static String jsEscape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                // Angle brackets become \x3c and \x3e so a value holding </script> does not end
                // the surrounding script block; O'Neil is written as O\'Neil.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
