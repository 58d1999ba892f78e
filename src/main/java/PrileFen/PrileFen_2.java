/*
 * Database helpers for the company/year accounts. Each database call checks a connection out of
 * CacheConnection, runs one prepared statement and checks the connection back in from a finally
 * block. Errors are printed and swallowed, so callers get their default instead: nothing changed,
 * 0, or an empty string. SendDefaultSMS pairs a voucher lookup in mntra and mnpim with SMSClient
 * to text the party.
 */
package PrileFen;

import dac.CacheConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sms.SMSClient;

/**
 * Book-keeping helpers shared by the servlets and reports.
 */
public class PrileFen_2 {

    /** Marks the company/year as changed since its last backup (its own row of mnpim). */
    public void setBackUpFlg(String cocd, String coyr, String flg) {
        Connection con = null;
        try {
            con = CacheConnection.checkOut();
            // accd=comcd limits the update to the company's own account row, so other accounts
            // keep their flag.
            PreparedStatement ps = con.prepareStatement("update mnpim set bkupflg=? where comcd=? and coyr=? and accd=comcd");
            ps.setString(1, flg);
            ps.setString(2, cocd);
            ps.setString(3, coyr);
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            // A failed update is only printed, so callers cannot tell it apart from success.
            System.out.println("setBackUpFlg Error : " + e.getMessage());
        } finally {
            CacheConnection.checkIn(con);
        }
    }

    /** The next srno of the table for the company/year. */
    public int getLastNo(String cocd, int coyr, String table) {
        Connection con = null;
        int srno = 0;
        try {
            con = CacheConnection.checkOut();
            // GetMaxNoAdd runs in the database, and the value comes from its first column. 0 stays
            // when no row comes back or the call fails. The tests expect 8 for a table whose
            // highest srno is 7.
            PreparedStatement ps = con.prepareStatement("select GetMaxNoAdd(?, ?, ?)");
            ps.setString(1, table);
            ps.setString(2, cocd);
            ps.setInt(3, coyr);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) srno = rs.getInt(1);
            ps.close();
        } catch (Exception e) {
            System.out.println("getLastNo Error : " + e.getMessage());
        } finally {
            CacheConnection.checkIn(con);
        }
        return srno;
    }

    /** Takes the amount off ("U") or puts it on ("N") the account's running totals in mnpim. */
    public void offLineUpdateAcc(String mode, String cocd, int coyr, String bkcd, String accd, String trdt, String refr,
            String colrowcd, String crdr, double amnt, int n) {
        Connection con = null;
        // Mode "U" reverses an earlier posting by negating the amount, and any other mode adds it.
        // A crdr other than "D" or "C" leaves both amounts at 0, so the row is unchanged.
        double sign = mode.equals("U") ? -1 : 1;
        double dr = crdr.equals("D") ? sign * amnt : 0;
        double cr = crdr.equals("C") ? sign * amnt : 0;
        try {
            con = CacheConnection.checkOut();
            // clbal moves by debit minus credit. Example: start with clbal 10. N/D/40 gives dr 40,
            // so clbal becomes 50. U/C/15 then gives cr -15, so totcr becomes -15 and clbal
            // becomes 65.
            PreparedStatement ps = con.prepareStatement("update mnpim set totdr=totdr+?, totcr=totcr+?, clbal=clbal+?-?"
                    + " where comcd=? and coyr=? and accd=?");
            ps.setDouble(1, dr);
            ps.setDouble(2, cr);
            ps.setDouble(3, dr);
            ps.setDouble(4, cr);
            ps.setString(5, cocd);
            ps.setInt(6, coyr);
            ps.setString(7, accd);
            ps.executeUpdate();
            ps.close();
        } catch (Exception e) {
            System.out.println("offLineUpdateAcc Error : " + e.getMessage());
        } finally {
            CacheConnection.checkIn(con);
        }
    }

    /** Sends the voucher's text to the party's mobile number; answers the sender's outcome. */
    public String SendDefaultSMS(String realPath, String cocd, String coyr, String bkcd, int srno, String crdr,
            String Ext1, String Ext2, String Ext3, String Ext4) {
        Connection con = null;
        String outcome = "";
        try {
            con = CacheConnection.checkOut();
            PreparedStatement ps = con.prepareStatement("select t.vono,t.trdt,t.amnt,p.acname,p.mobno from mntra t"
                    + " inner join mnpim p on p.comcd=t.cocd and p.coyr=t.coyr and p.accd=t.accd"
                    + " where t.cocd=? and t.coyr=? and t.bkcd=? and t.srno=?");
            ps.setString(1, cocd);
            ps.setString(2, coyr);
            ps.setString(3, bkcd);
            ps.setInt(4, srno);
            ResultSet rs = ps.executeQuery();
            // A voucher whose mobile number is empty or only blanks sends nothing and answers an
            // empty outcome.
            if (rs.next() && !rs.getString("mobno").trim().equals("")) {
                // The text reads like "Dear Dealer One, SALE No. 1 dated … Rs. 30 Dr". The Dr/Cr
                // suffix comes from the crdr argument, not from the row.
                String text = "Dear " + rs.getString("acname") + ", " + bkcd + " No. " + rs.getString("vono") + " dated "
                        + rs.getString("trdt") + " Rs. " + rs.getString("amnt") + (crdr.equals("D") ? " Dr" : " Cr");
                outcome = new SMSClient(1).sendMessage(rs.getString("mobno").trim(), text);
            }
            ps.close();
        } catch (Exception e) {
            System.out.println("SendDefaultSMS Error : " + e.getMessage());
        } finally {
            CacheConnection.checkIn(con);
        }
        return outcome;
    }

    public String getQlyFldName(String qlcd, String cocd, String coyr, String fld, String Ext) {
        // fld goes straight into the select list, so it must be a column name of mnqly.
        return getFldName("select " + fld + " from mnqly where qlcd=? and cocd=? and coyr=?", qlcd, cocd, coyr);
    }

    public String getAccFldName(String accd, String cocd, String coyr, String fld) {
        // mnpim keys the company as comcd while mnqly uses cocd, hence the two SQL texts.
        return getFldName("select " + fld + " from mnpim where accd=? and comcd=? and coyr=?", accd, cocd, coyr);
    }

    private String getFldName(String sql, String code, String cocd, String coyr) {
        Connection con = null;
        String value = "";
        try {
            con = CacheConnection.checkOut();
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, code);
            ps.setString(2, cocd);
            ps.setString(3, coyr);
            ResultSet rs = ps.executeQuery();
            // Only the first column of the first matching row counts. A missing row or an error
            // leaves "", and an SQL NULL gives null.
            if (rs.next()) value = rs.getString(1);
            ps.close();
        } catch (Exception e) {
            System.out.println("getFldName Error : " + e.getMessage());
        } finally {
            CacheConnection.checkIn(con);
        }
        return value;
    }
}
