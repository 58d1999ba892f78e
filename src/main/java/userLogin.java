import PrileFen.Crypt;
import PrileFen.RegUserBean;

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
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Login servlet: calls the userLogin stored procedure, fills the session from its out parameters
 * and from the mnpim, mnusr, mnusrb and validreginfo tables, then redirects to a start page chosen
 * by the user's display name.
 */
public class userLogin extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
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
        String msg = "";
        int userforward = 0;
        String userforwardnew = "";
        Statement stmt = null;
        ResultSet rs = null;
        String username = "";
        CallableStatement cstmt = null;
        // Get session data
        HttpSession hs = request.getSession();
        String cosql;
        // Get application dimension
        hs.setAttribute("AppWidth", request.getParameter("AppWidth"));
        hs.setAttribute("AppHeight", request.getParameter("AppHeight"));
        // These are stored before the login runs, so a failed login discards them when the session
        // is invalidated below.
        hs.setAttribute("AuthPcInfo", request.getParameter("MachineId"));
        hs.setAttribute("SoftRegDate", request.getParameter("SoftRegDate"));
        try {
            // Set the CacheConnection class verbose
            CacheConnection.setVerbose(true);
            // Checking out a connection
            con = CacheConnection.checkOut();

            // Kept for the session check-out call, which runs after the request parameters have
            // been read several more times.
            username = request.getParameter("username");

            // Preparing call to the Stored Procedure
            if (con != null) {
                // The 28 placeholders are positional, so every index below must match the
                // procedure's parameter order exactly.
                cstmt = con.prepareCall("{call userLogin(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                // user name
                cstmt.setString(1, request.getParameter("username"));
                // user password
                cstmt.setString(2, request.getParameter("password"));
                // login result
                cstmt.registerOutParameter(3, Types.INTEGER);
                // user name
                cstmt.registerOutParameter(4, Types.VARCHAR);
                // user type
                cstmt.registerOutParameter(5, Types.INTEGER);
                // display name
                cstmt.registerOutParameter(6, Types.VARCHAR);
                // change password
                if (request.getParameter("changeflg") != null) {
                    if (request.getParameter("changeflg").equals("1")) {
                        cstmt.setString(7, request.getParameter("newpassword"));
                    } else {
                        cstmt.setString(7, request.getParameter("password"));
                    }
                } else {
                    cstmt.setString(7, request.getParameter("password"));
                }
                // edit flg
                cstmt.registerOutParameter(8, Types.INTEGER);
                // delete flg
                cstmt.registerOutParameter(9, Types.INTEGER);
                // entry flg
                cstmt.registerOutParameter(10, Types.INTEGER);
                // view flg
                cstmt.registerOutParameter(11, Types.INTEGER);
                // report flg
                cstmt.registerOutParameter(12, Types.INTEGER);
                // co cd
                cstmt.registerOutParameter(13, Types.VARCHAR);
                // co year
                cstmt.registerOutParameter(14, Types.INTEGER);
                // unselected bkcds
                cstmt.registerOutParameter(15, Types.VARCHAR);
                // masters setting
                cstmt.registerOutParameter(16, Types.VARCHAR);
                //inventry report
                cstmt.registerOutParameter(17, Types.INTEGER);
                //Previous Day
                cstmt.registerOutParameter(18, Types.INTEGER);
                //Next Day
                cstmt.registerOutParameter(19, Types.INTEGER);
                //zoom Setting
                cstmt.registerOutParameter(20, Types.VARCHAR);
                //Dropdown level
                cstmt.registerOutParameter(21, Types.INTEGER);
                //Grp Cd Debit
                cstmt.registerOutParameter(22, Types.VARCHAR);
                //Grp Cd Credit
                cstmt.registerOutParameter(23, Types.VARCHAR);
                //DHF/IG
                cstmt.registerOutParameter(24, Types.INTEGER);
                //Fld Name
                cstmt.registerOutParameter(25, Types.VARCHAR);
                //Fld Value
                cstmt.registerOutParameter(26, Types.VARCHAR);
                //Lst Device
                cstmt.registerOutParameter(27, Types.VARCHAR);
                //Lst ULocation
                cstmt.registerOutParameter(28, Types.VARCHAR);
                // Execute the procedure
                cstmt.executeUpdate();
                // Read before the check below because the device code can reject a login the
                // procedure accepted; only "B" and "C" get through.
                String device = cstmt.getString(27);
                // If the login failed or the user's device is not allowed
                if ((cstmt.getLong(3) == 0) || (((!device.equals("B") && !device.equals("C"))))) {
                    hs.removeAttribute("SessionID");
                    hs.setAttribute("SessionID", hs.getId());
                    hs.removeAttribute("UID");
                    hs.removeAttribute("UName");
                    hs.removeAttribute("UserType");
                    String dburi = "";
                    // SelDataBase must be read before invalidate(), because an invalidated session
                    // throws on any attribute access.
                    if (((String) request.getSession().getAttribute("SelDataBase")) != null) {
                        dburi = ((String) request.getSession().getAttribute("SelDataBase"));
                    }
                    hs.invalidate();
                    // The reset actions run only on this failure path, so they are reached by a
                    // login that fails or whose device is rejected.
                    if ("RESETHDDSRNO".equals(request.getParameter("changeflg"))) {
                        stmt = con.createStatement();
                        cosql = "UPDATE validreginfo set  hno='',mno=''";
                        stmt.execute(cosql);
                        response.sendRedirect("../index.jsp?ClientDB=" + dburi + "&msg=ReSet ...");
                    } else if ("RESETAUTHENTICATION".equals(request.getParameter("changeflg"))) {
                        stmt = con.createStatement();
                        cosql = "UPDATE validreginfo set  verinfo=''";
                        stmt.execute(cosql);
                        response.sendRedirect("../index.jsp?ClientDB=" + dburi + "&msg=Authorized ...");
                    } else if ("RESETADMINPWD".equals(request.getParameter("changeflg"))) {
                        stmt = con.createStatement();
                        boolean foundFlg = false;
                        rs = stmt.executeQuery("SELECT user from mnusr where  UPPER(mnusr.user)=UPPER('ADMIN')");
                        if (rs.next()) {
                            foundFlg = true;
                        }
                        // Used when an ADMIN row exists (matched without regard to case);
                        // otherwise it is replaced by the insert below.
                        cosql = "UPDATE mnusr set mnusr.pwd = 'Mcs@12345',device='B' where UPPER(mnusr.user)=UPPER('ADMIN')";
                        if (!foundFlg) {
                            int maxsrno = 0;
                            // An empty table gives max 0, so the new row gets srno 1; otherwise it
                            // gets the highest srno plus one.
                            rs = stmt.executeQuery("SELECT ifnull(max(srno),0) msrno from mnusr");
                            if (rs.next()) {
                                maxsrno = rs.getInt("msrno");
                            }
                            maxsrno++;
                            cosql = "INSERT INTO mnusr (mnusr.srno, mnusr.user, mnusr.desc, mnusr.pwd, mnusr.cocd, mnusr.coyr, mnusr.bkcd, mnusr.entry, mnusr.edit, mnusr.delete, mnusr.view, mnusr.report, mnusr.lstcocd, mnusr.lstcoyr, mnusr.dhfig, mnusr.masters, mnusr.prdy, mnusr.nxdy, mnusr.invrpt, mnusr.zoom, mnusr.rlvl, mnusr.grpcdc, mnusr.grpcdd, mnusr.fldname, mnusr.fldvalue, mnusr.lstcocd2, mnusr.lstcoyr2, mnusr.arcd, mnusr.device) VALUES(" + maxsrno + ", 'admin', 'Administrator', 'Mcs@12345', ' ', 0, ' ', 1, 1, 1, 1, 1, '', 0, 0, '1111111111', 0, 0, 0, '111111101111100111111100000', 0, '', '', '', '', '', 0, '', 'B')";
                        }
                        stmt.execute(cosql);
                        response.sendRedirect("../index.jsp?ClientDB=" + dburi + "&msg=Password Changed...");
                    } else if (!device.equals("") && !device.equals("B") && !device.equals("C")) {
                        response.sendRedirect("../index.jsp?msg=User not create for Computer.");
                    } else {
                        response.sendRedirect("../index.jsp?ClientDB=" + dburi + "&msg=Invalid User name or Password");
                    }
                } else {
                    // the authenticated user gets a new session id
                    request.changeSessionId();
                    String zoomSetting = cstmt.getString(20);
                    // A user named ADMIN, in any case, ignores the procedure's zoom setting and
                    // gets this fixed string.
                    if (request.getParameter("username").toUpperCase().equals("ADMIN")) {
                        zoomSetting = "1111111011111001111111110";
                    }
                    hs.setAttribute("zoomSetting", zoomSetting);
                    boolean GetCoCdFlg = true;
                    // A "1" in the eighth character (index 7) skips the company lookup, and every
                    // company attribute is set to empty instead.
                    if (zoomSetting.length() >= 8) {
                        if (zoomSetting.substring(7, 8).equals("1")) {
                            GetCoCdFlg = false;
                        }
                    }
                    stmt = con.createStatement();
                    cosql = "SELECT u.dhfig,m.srno,m.comcd,m.coyr,m.acname,m.xtradt1,m.xtradt2,m.refr FROM mnpim m "
                            + " INNER JOIN mnusr u ON (m.comcd = u.lstcocd) AND (m.coyr = u.lstcoyr) "
                            + "where u.srno=? and (m.comcd = m.accd) ";
                    PreparedStatement pstmt = con.prepareStatement(cosql);
                    // Out parameter 3 is both the login result and the user's srno: zero means
                    // failure, otherwise it keys mnusr here and becomes UID.
                    pstmt.setString(1, cstmt.getString(3));
                    rs = pstmt.executeQuery();
                    // The flag is tested first, so when it is false the result set is never
                    // advanced.
                    if (GetCoCdFlg && rs.next()) {
                        // A refr starting with "##" blanks the company data; a refr shorter than
                        // two characters is accepted.
                        if ((rs.getString("refr").length() >= 2 && !rs.getString("refr").substring(0, 2).equals("##")) || rs.getString("refr").length() < 2) {
                            hs.setAttribute("AccID", rs.getString("srno"));
                            hs.setAttribute("AccCD", rs.getString("comcd"));
                            hs.setAttribute("AccName", rs.getString("acname"));
                            hs.setAttribute("fromdate", rs.getString("xtradt1"));
                            hs.setAttribute("todate", rs.getString("xtradt2"));
                            hs.setAttribute("CurYear", rs.getString("coyr"));
                        } else {
                            hs.setAttribute("AccID", "");
                            hs.setAttribute("AccCD", "");
                            hs.setAttribute("AccName", "");
                            hs.setAttribute("fromdate", "");
                            hs.setAttribute("todate", "");
                            hs.setAttribute("CurYear", "");
                        }
                    } else {
                        hs.setAttribute("AccID", "");
                        hs.setAttribute("AccCD", "");
                        hs.setAttribute("AccName", "");
                        hs.setAttribute("fromdate", "");
                        hs.setAttribute("todate", "");
                        hs.setAttribute("CurYear", "");
                    }

                    hs.setAttribute("SessionID", hs.getId());
                    hs.setAttribute("UID", cstmt.getString(3));
                    hs.setAttribute("UName", cstmt.getString(4));
                    hs.setAttribute("UserType", cstmt.getString(5));
                    userforward = cstmt.getInt(5);
                    hs.setAttribute("UserAbbr", cstmt.getString(6));
                    userforwardnew = cstmt.getString(6);
                    hs.setAttribute("setEditVal", cstmt.getString(8));
                    hs.setAttribute("setDelVal", cstmt.getString(9));
                    hs.setAttribute("setEntryVal", cstmt.getString(10));
                    hs.setAttribute("setViewVal", cstmt.getString(11));
                    hs.setAttribute("setReportVal", cstmt.getString(12));
                    // Company, year and book start blank or "0"; out parameters 13 to 15 are
                    // registered but never read.
                    hs.setAttribute("setCoCdVal", "");
                    hs.setAttribute("setCoYrVal", "0");
                    hs.setAttribute("setBkCdVal", "");
                    hs.setAttribute("setBkCdValWP", "");
                    hs.setAttribute("setInvReportVal", cstmt.getString(17));
                    hs.setAttribute("setPrDyVal", cstmt.getString(18));
                    hs.setAttribute("setNxDyVal", cstmt.getString(19));
                    hs.setAttribute("setRLvlVal", cstmt.getString(21));
                    hs.setAttribute("setGrpCdDebitVal", cstmt.getString(22));
                    hs.setAttribute("setGrpCdCreditVal", cstmt.getString(23));
                    hs.setAttribute("dhfig", cstmt.getString(24));
                    hs.setAttribute("setFldNameVal", cstmt.getString(25));
                    hs.setAttribute("setFldValueVal", cstmt.getString(26));
                    hs.setAttribute("setULocationVal", cstmt.getString(28));

                    // ADMIN gets a fixed masters string the same way it gets a fixed zoom string.
                    String mastersSetting = cstmt.getString(16);
                    if (request.getParameter("username").toUpperCase().equals("ADMIN")) {
                        mastersSetting = "1414111111";
                    }
                    hs.setAttribute("mastersSetting", mastersSetting);
                    // Characters 1, 3, 5 and 6 are reduced to "1" or "0", characters 2 and 4 are
                    // copied as they are, and a string too short gives "0". For example,
                    // "1414111111" gives setCoMst "1", setPrtMst "4", setBkMst "1", setQlMst "4",
                    // setCRMst "1" and setBnkMst "1".
                    if (mastersSetting.length() >= 1) {
                        if (mastersSetting.substring(0, 1).equals("1")) {
                            hs.setAttribute("setCoMst", "1");
                        } else {
                            hs.setAttribute("setCoMst", "0");
                        }
                    } else {
                        hs.setAttribute("setCoMst", "0");
                    }

                    if (mastersSetting.length() >= 2) {
                        hs.setAttribute("setPrtMst", mastersSetting.substring(1, 2));
                    } else {
                        hs.setAttribute("setPrtMst", "0");
                    }

                    if (mastersSetting.length() >= 3) {
                        if (mastersSetting.substring(2, 3).equals("1")) {
                            hs.setAttribute("setBkMst", "1");
                        } else {
                            hs.setAttribute("setBkMst", "0");
                        }
                    } else {
                        hs.setAttribute("setBkMst", "0");
                    }
                    if (mastersSetting.length() >= 4) {
                        hs.setAttribute("setQlMst", mastersSetting.substring(3, 4));
                    } else {
                        hs.setAttribute("setQlMst", "0");
                    }
                    if (mastersSetting.length() >= 5) {
                        if (mastersSetting.substring(4, 5).equals("1")) {
                            hs.setAttribute("setCRMst", "1");
                        } else {
                            hs.setAttribute("setCRMst", "0");
                        }
                    } else {
                        hs.setAttribute("setCRMst", "0");
                    }
                    if (mastersSetting.length() >= 6) {
                        if (mastersSetting.substring(5, 6).equals("1")) {
                            hs.setAttribute("setBnkMst", "1");
                        } else {
                            hs.setAttribute("setBnkMst", "0");
                        }
                    } else {
                        hs.setAttribute("setBnkMst", "0");
                    }


                    // The zoom string follows the same rule: characters 1 and 2 are copied,
                    // character 3 is reduced to "1" or "0", and missing characters give "0".
                    if (zoomSetting.length() >= 1) {
                        hs.setAttribute("setAccView", zoomSetting.substring(0, 1));
                    } else {
                        hs.setAttribute("setAccView", "0");
                    }
                    if (zoomSetting.length() >= 2) {
                        hs.setAttribute("setInvView", zoomSetting.substring(1, 2));
                    } else {
                        hs.setAttribute("setInvView", "0");
                    }
                    if (zoomSetting.length() >= 3) {
                        if (zoomSetting.substring(2, 3).equals("1")) {
                            hs.setAttribute("setInvBkView", "1");
                        } else {
                            hs.setAttribute("setInvBkView", "0");
                        }
                    } else {
                        hs.setAttribute("setInvBkView", "0");
                    }
                    hs.setAttribute("rptcounter", "0");
                    ArrayList UserDetail = new ArrayList();
                    Properties prt = null;
                    // Keyed by the user name returned in out parameter 4, not by the name typed in
                    // the form.
                    cosql = "SELECT * FROM mnusrb where user=?";
                    // Closed before pstmt is reassigned, so the first prepared statement is not
                    // left open.
                    pstmt.close();
                    pstmt = con.prepareStatement(cosql);
                    pstmt.setString(1, cstmt.getString(4));
                    rs = pstmt.executeQuery();
                    ResultSetMetaData rsMetaData = rs.getMetaData();
                    int numberOfColumns = rsMetaData.getColumnCount();
                    while (rs.next()) {
                        prt = new Properties();
                        for (int i = 1; i <= numberOfColumns; i++) {
                            // The bkcd column produces two properties: "bkcdwp" holds the raw
                            // value and "bkcd" holds the stripped list.
                            if (rsMetaData.getColumnName(i).equals("bkcd")) {
                                // Keep the raw list and a copy with every "@" suffix stripped
                                prt.setProperty(rsMetaData.getColumnName(i) + "wp", rs.getString(i));
                                String defStr = rs.getString(i);
                                Pattern comma = Pattern.compile(",");
                                String[] Value = comma.split(defStr);
                                defStr = "";
                                for (int j = 0; j < Value.length; j++) {

                                    // Each entry keeps only the text before its first "@". For
                                    // example, "10@A,20,30@B" becomes "10,20,30".
                                    if (Value[j].indexOf("@") == -1) {
                                        defStr += Value[j] + ",";
                                    } else {
                                        defStr += Value[j].substring(0, Value[j].indexOf("@")) + ",";
                                    }
                                }
                                // Drops the trailing comma. An empty bkcd splits to one empty
                                // entry, becomes ",", and ends up as "".
                                if (!defStr.equals("")) {
                                    defStr = defStr.substring(0, defStr.length() - 1);
                                }
                                prt.setProperty(rsMetaData.getColumnName(i), defStr);
                            } else {
                                prt.setProperty(rsMetaData.getColumnName(i), rs.getString(i));
                            }
                        }
                        UserDetail.add(prt);
                    }
                    pstmt.close();
                    hs.setAttribute("HSUserDetail", UserDetail);

                    //======Registration============================

                    Crypt crypt = new Crypt("DES");
                    String temprno = "";
                    String tempregno = "";
                    String paykey = "";
                    String encpaykey = "";
                    String tempregduty = "";
                    int trial = 0;
                    int temppaykey = 0;
                    int validdate = -1;

                    // Only the first validreginfo row is read, and column 1 is the decrypted
                    // RNumber, or "" when it cannot be decrypted.
                    rs = stmt.executeQuery("select ifnull(AES_DECRYPT(RNumber,'MCSCA'),''),reginfo,valid,padd,regduty,branch,validtype,validupto,validtypemec,regcode from validreginfo");
                    if (rs.next()) {
                        temprno = rs.getString(1);
                        tempregno = rs.getString(2);
                        trial = rs.getInt(3);
                        // The pay key is the numeric RNumber plus padd. For example, 1234 and 56
                        // give 1290.
                        temppaykey = rs.getInt(1) + rs.getInt(4);
                        tempregduty = rs.getString(5);
                        hs.setAttribute("InstallBranch", rs.getString("branch"));
                        hs.setAttribute("InstallRegCode", rs.getString("regcode"));
                        // A blank validtype or validtypemec is replaced by a fixed default string
                        // before it goes into the session.
                        if (rs.getString("validtype").trim().equals("")) {
                            hs.setAttribute("ValidRegType", "A0P00");
                        } else {
                            hs.setAttribute("ValidRegType", rs.getString("validtype"));
                        }
                        hs.setAttribute("ValidRegUpTo", rs.getString("validupto"));
                        if (rs.getString("validtypemec").trim().equals("")) {
                            hs.setAttribute("ValidTypeMec", "00011000001101000000");
                        } else {
                            hs.setAttribute("ValidTypeMec", rs.getString("validtypemec"));
                        }
                    } else {
                        // No registration row yet: create one with a random number
                        Random generator = new Random();
                        // Gives 0 to 99999998. The same value is stored encrypted in RNumber and
                        // as plain text in reginfo.
                        int rno = generator.nextInt(99999999);
                        temprno = rno + "";
                        stmt.close();
                        stmt = null;
                        // The session gets trial 201 while the inserted row stores valid as '200'.
                        // The padd value is random, from 0 to 98.
                        trial = 201;
                        hs.setAttribute("InstallBranch", "");
                        stmt = con.createStatement();
                        stmt.executeUpdate("insert into validreginfo (RNumber,reginfo,valid,padd) values(AES_ENCRYPT('" + temprno + "','MCSCA'),'" + temprno + "','200','" + generator.nextInt(99) + "')");
                    }
                    paykey = temppaykey + "";
                    crypt.encryptHexString(temprno);
                    encpaykey = crypt.encryptHexString(paykey);
                    String decrypted = "";
                    RegUserBean reginfo = new RegUserBean();
                    String GetDtl = reginfo.getAuthorizedServerNew("MCSCA");
                    reginfo.destroy();
                    if (GetDtl.indexOf("0~~") == 0) {
                        response.sendRedirect("../index.jsp?msg=");
                    }
                    hs.setAttribute("regtype", "1");
                    hs.setAttribute("paykey", "1");
                    // validdate is never changed after it is declared, so "days" is always "-1".
                    hs.setAttribute("days", validdate + "");
                    hs.setAttribute("trial", trial + "");
                    String retStr = "0";
                    //==========================================
                    if ("9".equals(request.getParameter("changeflg"))) {
                        hs.setAttribute("AuthPcInfo", "MCSCANODEREG");
                        response.sendRedirect("../MCSCANodeRegistration.jsp");
                        return;
                    }
                    if ("8".equals(request.getParameter("changeflg"))) {
                        hs.setAttribute("ProcessList", "MCSCAPROCESS");
                        response.sendRedirect("../MCSCAProcess.jsp");
                    } else if ("SESSION".equals(request.getParameter("regWiseMode"))) {
                        stmt.close();
                        stmt = con.createStatement();
                        rs = stmt.executeQuery("SELECT (node) node from validreginfo");
                        int validSes = 0;
                        if (rs.next()) {
                            validSes = rs.getInt(1);
                        }
                        retStr = CacheConnection.checkOutSession((String) hs.getAttribute("SelDataBase"), username, hs.getId(), "NEW", validSes);
                    }

                    // A result of "8" ends the login with the Session Exceed message.
                    if (retStr.equals("8")) {
                        response.sendRedirect("../index.jsp?msg=Session Exceed...");
                        return;
                    }
                    // The order decides the page. "$" anywhere wins. Next, "=" counts only when
                    // its first occurrence is not the last character, so "a=b" goes to ForwardPeek
                    // and "ab=" does not. "#" is tested the same way after that.
                    if (userforwardnew.indexOf("$") != -1) {
                        response.sendRedirect("../MainGroup.jsp?callingpage=ForwardPage.jsp");
                    } else if (userforwardnew.indexOf("=") != -1 && userforwardnew.indexOf("=") != userforwardnew.length() - 1) {
                        response.sendRedirect("../ForwardPeek.jsp?callingpage=ForwardPage.jsp");
                    } else if (userforwardnew.indexOf("#") != -1 && userforwardnew.indexOf("#") != userforwardnew.length() - 1) {
                        response.sendRedirect("../MainGroupVertical.jsp");
                    } else {
                        response.sendRedirect("../ForwardPage.jsp");
                    }
                }
            }// end if con not null
            // Checking in the connection
            CacheConnection.checkIn(con);


            // If any exception occurs while authenticating the user
        } catch (Exception e) {
            // Any failure is written to the log and into the page body, and no redirect is sent.
            System.out.println(e + " " + e.getMessage());
            out.println(e + " " + e.getMessage());
        } finally {
            try {
                // Close errors are swallowed so the connection is still checked in below.
                if (stmt != null) stmt.close();
                if (cstmt != null) cstmt.close();
            } catch (Exception e) {
            }
            // Checking in the connection
            CacheConnection.checkIn(con);
        }
        out.println("</body>");
        out.println("</html>");

        out.close();
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }
}
