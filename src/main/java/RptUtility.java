/*
 * Static report helpers. Most take a JDBC Connection and return one of four things from the
 * transaction tables mntra and mntrb and the masters mnpim, mnqly and mncnr: an opening balance, a
 * 1/0 presence flag, a rate, or one looked-up value. The private prepare binds every value as a
 * string. jymd turns the dd/MM/yyyy dates callers pass into yyyy-MM-dd for comparison with dttr. A
 * balance is the master opening plus a signed sum of earlier rows, mostly skipping rows with '#'
 * in bkcd or refr. Database methods catch exceptions and return 0 or "". FIFOStr, the GST match
 * fields and ds hold extra results, read straight after the call.
 */
import PrileFen.XirrDate;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.regex.Pattern;

import org.decampo.xirr.Transaction;
import org.decampo.xirr.Xirr;
import org.json.JSONObject;

/**
 * Report Utility
 *  
 *  This class having all functions which is common to the Reports
 */
public class RptUtility {

	/**
	 * Closes the statement given as previous before preparing the new SQL, so a method can reuse
	 * one variable for a chain of queries. Closing a JDBC statement also closes its open
	 * ResultSet. Values are bound with setString at positions 1 to n in array order, so callers
	 * must list them in exactly the order the ? marks appear in the SQL. Numbers such as coyr are
	 * first turned into text with "" + coyr.
	 */
	private static PreparedStatement prepare(Connection con, Statement previous, String sql, String... params)
			throws SQLException {
		if (previous != null) {
			previous.close();
		}
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * Returns "CR" for a negative value, "DR" for a positive one, and an empty string for exactly
	 * zero. NaN also gives an empty string, since both comparisons are false for it.
	 */
	public static String AddDrCr(double val) {
		String retStr = "";
		if (val < 0) {
			retStr = "CR";
		} else if (val > 0) {
			retStr = "DR";
		}
		return retStr;
	}

	/**
	 * Slices fixed positions: characters 6-10 become the year, 3-5 the month and 0-2 the day,
	 * joined with hyphens. Only the length is checked, not the separators. Any length other than
	 * ten yields the constant "1900-01-01" instead of throwing.
	 */
	public static String jymd(String vdt) {
		String retName = vdt;
		if (vdt.length() == 10) {
			retName = "" + vdt.substring(6, 10) + "-" + vdt.substring(3, 5) + "-" + vdt.substring(0, 2);
		} else {
			retName = "1900-01-01";
		}
		return retName;
	}

	/**
	 * Returns the year in which the financial year holding vdt ends. Months 01-03 keep the date's
	 * year and any other month adds one, so year 2023 with month 05 gives 2024, and with month 02
	 * gives 2023. A string that is not ten characters long returns 0.
	 */
	public static int getFinYr(String vdt, String Ext1) {
		int retYr = 0;
		if (vdt.length() == 10) {
			retYr = Integer.parseInt(vdt.substring(6, 10));
			String mon = vdt.substring(3, 5);
			if (mon.equals("01") || mon.equals("02") || mon.equals("03")) {

			} else {
				retYr += 1;
			}
		}
		return retYr;
	}

	/**
	 * Builds a comma-separated list of quoted years for an SQL IN clause, including both ends:
	 * (2019, 2021) gives '2019','2020','2021'. A startyr of 0, or one greater than endyr, returns
	 * only the quoted endyr, so the list is never empty.
	 */
	public static String getYears(int startyr, int endyr, String Ext1) {
		String retYr = "'" + startyr + "'";
		if (startyr == 0 || startyr > endyr) {
			retYr = "'" + endyr + "'";
			return retYr;
		}
		while (startyr < endyr) {
			startyr++;
			retYr = retYr + ",'" + startyr + "'";
		}
		return retYr;
	}

	/**
	 * Opening balance of accd at fromDate: the master opbal for the company year, plus the signed
	 * total of mntra rows dated before fromDate. In conType "accd" the result is debits minus
	 * credits; in any other mode it is credits minus debits. Any exception prints its message and
	 * returns 0, so a failed query looks like a zero balance.
	 */
	public static double GetOPBAL(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null,
					"select opbal,colrowcd from mnpim where comcd=? and coyr=? and accd=?", cocode, "" + coyr, accd);
			String CR = "";
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
				// Objects.toString turns a null colrowcd into "", so the length and index checks
				// below cannot throw.
				CR = Objects.toString(rs.getString("colrowcd"), "");
			}
			// Only a four-character colrowcd with "**" at its start or middle switches to the pscd
			// form: "**AB" becomes "%AB", "AB**" becomes "AB%", anything else becomes "". Later
			// code uses only CR's length and whether it holds "%", never its text.
			if (CR.length() == 4) {
				if (CR.indexOf("**") == 0) {
					CR = "%" + CR.substring(2, 4);
				} else if (CR.indexOf("**") == 2) {
					CR = CR.substring(0, 2) + "%";
				} else {
					CR = "";
				}
			} else {
				CR = "";
			}

			String RGFlg = "0";
			// Rows are dated by dttr, except in book mode (conType "bkcd") when accd has "RG" at
			// index 3. In that case rtdt is used, and RGFlg adds a kbcd filter and an extra
			// exclusion.
			String dateFld = "mntra.dttr";
			if (conType.equals("bkcd") && accd.indexOf("RG") == 3) {
				dateFld = "mntra.rtdt";
				RGFlg = "1";
			}
			// PosEff is the condition under which a row's amount counts as zero. It matches rows
			// with a mncnr column or row account that belong to this account (bkac 'A' in account
			// mode) or to the book (bkac 'B' in book mode). conType is written in as a literal, so
			// the database resolves the mode test. The fragment carries one ?, bound to accd.
			String PosEff = "((trim(ifnull(mncnr.colaccd,''))!='' or trim(ifnull(mncnr.rowaccd,''))!='') && ((mncnr.bkac='A' && '"
					+ conType + "'='accd' && mntra.accd=?) or (mncnr.bkac='B' && '" + conType
					+ "'='bkcd')))";

			// In account mode, rows whose bkcd has '#' as its fourth character are zeroed as well.
			if (conType.equals("accd")) {
				PosEff = PosEff + " || substring(mntra.bkcd,4,1)='#'";
			}
			// In the RG case, rows whose kbcd differs from bkcd are zeroed too.
			if (RGFlg.equals("1")) {
				PosEff = PosEff + " || (" + RGFlg + "=1 && mntra.kbcd!=mntra.bkcd)";
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			PreparedStatement stmt1 = null;
			String sql = "";
			ResultSet rs1 = null;
			String AddColRowCdStr = " LEFT OUTER JOIN mncnr ON (mntra.colrowcd = mncnr.colrowcd) and (mntra.cocd = mncnr.cocd) and (mntra.coyr = mncnr.coyr) and (mntra.bkcd = mncnr.bkcd) ";
			// CR.indexOf("%") is pasted in as a number. It is -1 when no pscd pattern was found,
			// so "-1=-1" lets every plain debit count; with a pattern it is 0 or 2, and "!=-1"
			// turns on the mncnr-aware branch instead. TotD sums debit-side amounts. It drops
			// PosEff rows, rows whose refr contains '#', and rows whose bkcd has '#' at position 5
			// or 6.
			sql = "select sum(if((" + CR.indexOf("%")
					+ "=-1 or (trim(ifnull(mncnr.colaccd,''))='' and trim(ifnull(mncnr.rowaccd,''))='')) and mntra.crdr='D' or ("
					+ CR.indexOf("%")
					+ "!=-1 and (trim(ifnull(mncnr.colaccd,''))!='' or trim(ifnull(mncnr.rowaccd,''))!='') and ((mntra.crdr='D' and COALESCE(mncnr.bkac,' ')!='B') or ((mntra.crdr='C' and mncnr.bkac='B')))),if("
					+ PosEff
					+ " || mntra.refr like '%#%' || substring(mntra.bkcd,5,1)='#' || substring(mntra.bkcd,6,1)='#',0,COALESCE(mntra.amnt, '0')),0)) AS TotD, ";

			// TotC mirrors TotD with D and C swapped. This includes the bkac 'B' reversal, where a
			// debit row is counted on the credit side.
			sql = sql + " sum(if((" + CR.indexOf("%")
					+ "=-1 or (trim(ifnull(mncnr.colaccd,''))='' and trim(ifnull(mncnr.rowaccd,''))='')) and mntra.crdr='C' or ("
					+ CR.indexOf("%")
					+ "!=-1 and (trim(ifnull(mncnr.colaccd,''))!='' or trim(ifnull(mncnr.rowaccd,''))!='') and ((mntra.crdr='C' and COALESCE(mncnr.bkac,' ')!='B') or ((mntra.crdr='D' and mncnr.bkac='B')))),if("
					+ PosEff
					+ " || mntra.refr like '%#%' || substring(mntra.bkcd,5,1)='#' || substring(mntra.bkcd,6,1)='#',0,COALESCE(mntra.amnt, '0')),0)) AS TotC ";

			// The strict < puts rows dated fromDate itself into the period, not into the opening.
			sql = sql + " FROM mntra " + AddColRowCdStr + "  where mntra.cocd=? and mntra.coyr=?"
					+ "  and " + dateFld + " < ? ";

			// The last ? is compared with one of three columns: kbcd in the RG case, the conType
			// column for plain codes, or pscd when colrowcd produced a pattern. accd is bound to
			// it in every case.
			if (CR.length() == 0) {
				if (RGFlg.equals("1")) {
					sql = sql + " and mntra.kbcd=?";
				} else {
					sql = sql + " and mntra." + conType + "=?";
				}
			} else {
				sql = sql + " and mntra.pscd=?";
			}
			// Values follow the ? order: two accd for the PosEff copies in TotD and TotC, then
			// company, year, the converted date, and accd for the final filter. Adding a ?
			// anywhere in the SQL means adding a value here at the same position.
			stmt1 = prepare(con, null, sql, accd, accd, cocode, "" + coyr, jymd(fromDate), accd);
			rs1 = stmt1.executeQuery();
			// Example in account mode: opbal 1000, TotD 500, TotC 200 gives 1000 + 500 - 200 =
			// 1300. In book mode the same figures give 1000 + 200 - 500 = 700.
			if (rs1.next()) {
				if (conType.equals("accd")) {
					retVal += rs1.getDouble("TotD") - rs1.getDouble("TotC");
				} else {
					retVal += rs1.getDouble("TotC") - rs1.getDouble("TotD");
				}
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();

			con = null;
		} catch (Exception e) {
			System.out.println("GetOPBAL Error : " + e.getMessage());
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening balance summed over several companies, without GetOPBAL's mncnr handling. cocode is
	 * a comma-separated list pasted into both IN clauses, so it must already be SQL list text,
	 * such as quoted codes. conType names the column compared with accd and also picks the sign.
	 * Rows with '#' anywhere in bkcd or refr are left out.
	 */
	public static double GetOPBALMultiCo(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null, "select ifnull(sum(opbal),0) opbal from mnpim where comcd in (" + cocode
					+ ") and coyr=? and accd=?", "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			PreparedStatement stmt1 = null;
			String sql = "";
			if (conType.equals("accd")) {
				// When no rows match, both sums are null, the difference is null, and IFNULL turns
				// it into 0.
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd in ("
						+ cocode + ") and coyr=? and dttr < ? and " + conType
						+ "=? and bkcd not like '%#%' and refr not like '%#%'";
			} else {
				sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd in ("
						+ cocode + ") and coyr=? and dttr < ? and " + conType
						+ "=? and bkcd not like '%#%' and refr not like '%#%'";
			}
			// Binds year, converted date and accd in the order of the three ? marks; cocode is
			// already part of the SQL text.
			stmt1 = prepare(con, null, sql, "" + coyr, jymd(fromDate), accd);
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening balance of a set of books rather than one account. BkStr is an SQL condition on
	 * bkcd; any "mntra_" or "mntrb_" prefixes are stripped so it applies to unqualified columns.
	 * For the master query every "bkcd" in it is rewritten to "accd", and only mnpim rows whose
	 * toa contains "BK" are summed. conType only chooses the sign.
	 */
	public static double GetOPBALWithBook(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType, String BkStr) {
		double retVal = 0;
		try {
			BkStr = BkStr.replaceAll("mntra_", "");
			BkStr = BkStr.replaceAll("mntrb_", "");
			PreparedStatement stmt = prepare(con, null, "select sum(opbal) opbal from mnpim where comcd=? and coyr=?"
					+ " and toa like '%BK%' and " + BkStr.replaceAll("bkcd", "accd"), cocode, "" + coyr);
			ResultSet rs = stmt.executeQuery();
			// sum(opbal) over no rows is SQL NULL, and getDouble reads NULL as 0, so a book set
			// without master rows starts at 0.
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			PreparedStatement stmt1 = null;
			String sql = "";
			if (conType.equals("accd")) {
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd=?"
						+ " and coyr=? and dttr < ? and " + BkStr
						+ " and bkcd not like '%#%' and refr not like '%#%'";
			} else {
				sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd=?"
						+ " and coyr=? and dttr < ? and " + BkStr
						+ " and bkcd not like '%#%' and refr not like '%#%'";
			}
			stmt1 = prepare(con, null, sql, cocode, "" + coyr, jymd(fromDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Combines GetOPBALWithBook and GetOPBALMultiCo. It applies the same BkStr rewriting, with
	 * cocode pasted in as a company list in both queries. Only the year and the date are bound.
	 */
	public static double GetOPBALWithCoBook(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType, String BkStr) {
		double retVal = 0;
		try {
			BkStr = BkStr.replaceAll("mntra_", "");
			BkStr = BkStr.replaceAll("mntrb_", "");
			PreparedStatement stmt = prepare(con, null, "select sum(opbal) opbal from mnpim where comcd in (" + cocode
					+ ") and coyr=? and toa like '%BK%' and " + BkStr.replaceAll("bkcd", "accd"), "" + coyr);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			PreparedStatement stmt1 = null;
			String sql = "";
			if (conType.equals("accd")) {
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd in ("
						+ cocode + ") and coyr=? and dttr < ? and " + BkStr
						+ " and bkcd not like '%#%' and refr not like '%#%'";
			} else {
				sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd in ("
						+ cocode + ") and coyr=? and dttr < ? and " + BkStr
						+ " and bkcd not like '%#%' and refr not like '%#%'";
			}
			stmt1 = prepare(con, null, sql, "" + coyr, jymd(fromDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening quantity of item qlcd: opbal<conType> from mnqly, plus debits minus credits of the
	 * matching mntrb quantity column before fromDate. The database rounds the movement to four
	 * decimals. conType is a column-name suffix selecting which opening and quantity pair is read.
	 * With no mnqly row, only the movements count. GetQlyFlowRate calls this with the day after
	 * its ToDate to get a closing quantity.
	 */
	public static double GetOPBALQly(Connection con, String qlcd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null, "select opbal" + conType + " from mnqly where cocd=?"
					+ " and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal" + conType);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			String sql = "SELECT round(IFNULL(sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0),4) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd=?"
					+ " and bkcd not like '%#%' and refr not like '%#%' and dttr < ?";
			PreparedStatement stmt1 = prepare(con, null, sql, cocode, "" + coyr, qlcd, jymd(fromDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening quantity for every item whose code starts with qlcd, using LIKE qlcd + "%", so "AB"
	 * covers "AB", "ABC" and so on. A % or _ inside qlcd also acts as a wildcard. Subtracting the
	 * credits-minus-debits movement has the same net effect as adding GetOPBALQly's debits minus
	 * credits, but without its rounding.
	 */
	public static double GetOPBALQlyChwise(Connection con, String qlcd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null, "select sum(opbal" + conType + ") from mnqly where cocd=?"
					+ " and coyr=? and qlcd like ?", cocode, "" + coyr, qlcd + "%");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble(1);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			String sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd like ? and dttr < ?"
					+ " and bkcd not like '%#%' and refr not like '%#%'";
			PreparedStatement stmt1 = prepare(con, null, sql, cocode, "" + coyr, qlcd + "%", jymd(fromDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				// Balance is issues less receipts: it comes off the opening quantity
				retVal -= rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Prefix-matched opening quantity, limited to a set of books, with debits minus credits added
	 * directly. bkcdStr must contain "(". Everything from one character before the first "(" to
	 * the end is appended after "bkcd in", so "bkcd in ('A','B')" contributes " ('A','B')".
	 * Without a "(" the index is -1, substring(-2) throws, and the method returns 0.
	 */
	public static double GetOPBALQlyChwiseWithBook(Connection con, String qlcd, String cocode, Integer coyr,
			String fromDate, String conType, String bkcdStr) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null, "select sum(opbal" + conType + ") from mnqly where cocd=?"
					+ " and coyr=? and qlcd like ?", cocode, "" + coyr, qlcd + "%");
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble(1);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			String sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd like ?"
					+ " and bkcd not like '%#%' and refr not like '%#%' and dttr < ?"
					+ " and bkcd in " + bkcdStr.substring(bkcdStr.indexOf("(") - 1, bkcdStr.length());

			PreparedStatement stmt1 = prepare(con, null, sql, cocode, "" + coyr, qlcd + "%", jymd(fromDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Returns 1 when the item has any activity, otherwise 0. Activity means a nonzero master
	 * opening, a nonzero net movement before fromDate, or at least one movement between fromDate
	 * and toDate. All three queries run even after an earlier one has set the flag. Only zero
	 * versus nonzero matters, so the sign of the balance query has no effect.
	 */
	public static double GetOPBALHS(Connection con, String qlcd, String cocode, Integer coyr, String fromDate,
			String toDate, String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null, "select opbal" + conType + " from mnqly where cocd=?"
					+ " and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("opbal" + conType) != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();

			String sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd=? and bkcd not like '%#%' and refr not like '%#%' and dttr < ?";
			// Passing stmt as previous closes the first statement, and with it its result set,
			// before the variable is reused.
			stmt = prepare(con, stmt, sql, cocode, "" + coyr, qlcd, jymd(fromDate));
			rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("Balance") != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			sql = "SELECT count(srno) countsrno FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd=? and bkcd not like '%#%' and refr not like '%#%' and dttr between ?"
					+ " and  ?";

			// between includes both ends, so a movement dated exactly toDate counts.
			PreparedStatement stmt1 = prepare(con, null, sql, cocode, "" + coyr, qlcd, jymd(fromDate), jymd(toDate));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next() && rs1.getInt("countsrno") != 0) {
				retVal = 1;
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening quantity for a group: every mnqly item whose grpFld column equals qlcd, plus qlcd
	 * itself. Each member found adds its opening and one ? to the IN list, and a final ? stands
	 * for qlcd. Two members give "?,?,?" with params company, year, member1, member2, qlcd, then
	 * the date. grpFld is pasted in as a column name. The params order must keep matching the ?
	 * order in the SQL.
	 */
	public static double GetOPBALQlyGrp(Connection con, String qlcd, String cocode, Integer coyr, String fromDate,
			String conType, String grpFld, String Ext1) {
		String qlcdStr = "";
		double retVal = 0;
		try {
			ArrayList<String> params = new ArrayList<String>();
			params.add(cocode);
			params.add("" + coyr);
			PreparedStatement stmt = prepare(con, null, "select qlcd,opbal" + conType + " from mnqly where cocd=?"
					+ " and coyr=? and " + grpFld + "=?", cocode, "" + coyr, qlcd);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				retVal += rs.getDouble("opbal" + conType);
				// With no members the list is just "?", so only qlcd's own movements are counted,
				// and no opening is added.
				qlcdStr = qlcdStr + "?,";
				params.add(rs.getString("qlcd"));
			}
			qlcdStr = qlcdStr + "?";
			params.add(qlcd);
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			String sql = "SELECT round(IFNULL(sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0),4) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd in (" + qlcdStr
					+ ") and bkcd not like '%#%' and refr not like '%#%' and dttr < ?";
			params.add(jymd(fromDate));
			PreparedStatement stmt1 = prepare(con, null, sql, params.toArray(new String[0]));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Presence flag for a group, built like GetOPBALQlyGrp. It returns 1 when any member has a
	 * nonzero opening, the group's net movement before fromDate is nonzero, or any movement falls
	 * between fromDate and toDate. One params list serves both movement queries. Both share the
	 * same company, year and code values, so only the dates have to be appended in order.
	 */
	public static double GetOPBALQlyGrpHS(Connection con, String qlcd, String cocode, Integer coyr, String fromDate,
			String toDate, String conType, String grpFld, String Ext1) {
		double retVal = 0;
		String qlcdStr = "";
		try {
			ArrayList<String> params = new ArrayList<String>();
			params.add(cocode);
			params.add("" + coyr);
			PreparedStatement stmt = prepare(con, null, "select qlcd,opbal" + conType + " from mnqly where cocd=?"
					+ " and coyr=? and " + grpFld + "=?", cocode, "" + coyr, qlcd);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				if (rs.getDouble("opbal" + conType) != 0) {
					retVal = 1;
				}
				qlcdStr = qlcdStr + "?,";
				params.add(rs.getString("qlcd"));
			}
			qlcdStr = qlcdStr + "?";
			params.add(qlcd);
			if (rs != null)
				rs.close();

			String sql = "SELECT IFNULL(sum((case crdr when 'C' then COALESCE(qty" + conType
					+ ", '0') else 0 end)) - sum((case crdr when 'D' then COALESCE(qty" + conType
					+ ", '0') else 0 end)),0) Balance FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd in (" + qlcdStr
					+ ") and bkcd not like '%#%' and refr not like '%#%' and dttr < ?";
			params.add(jymd(fromDate));
			stmt = prepare(con, stmt, sql, params.toArray(new String[0]));
			rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("Balance") != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			sql = "SELECT count(srno) countsrno FROM mntrb where cocd=? and coyr=?"
					+ " and qlcd in (" + qlcdStr
					+ ") and bkcd not like '%#%' and refr not like '%#%' and dttr between ?"
					+ " and  ?";
			// Appending toDate makes params company, year, members, qlcd, fromDate, toDate, which
			// matches the "between ? and ?" at the end of the count query.
			params.add(jymd(toDate));
			PreparedStatement stmt1 = prepare(con, null, sql, params.toArray(new String[0]));
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next() && rs1.getInt("countsrno") != 0) {
				retVal = 1;
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Presence flag for an account over a period, returning 1 or 0. The year list runs from coyr
	 * to the financial year holding toDate, with coyr listed twice. For example, coyr 2023 with
	 * toDate in month 05 of year 2023 gives "2023,2023,2024". If the computed year is below coyr,
	 * the loop adds nothing and the list is coyr alone. The count query runs only when opening
	 * plus balance is zero.
	 */
	public static double GetOPBALAccHS(Connection con, String cocode, Integer coyr, String accd, String fromDate,
			String toDate) {
		double retVal = 0;
		try {
			String sql = "";
			double opbal = 0;

			int dtYr = Integer.parseInt(toDate.substring(6, 10));
			if (toDate.substring(3, 5).equals("01") || toDate.substring(3, 5).equals("02")
					|| toDate.substring(3, 5).equals("03")) {
			} else {
				dtYr = dtYr + 1;
			}
			String dtYrStr = "" + coyr;
			for (int tmpcoyr = coyr; tmpcoyr <= dtYr; tmpcoyr++) {
				dtYrStr = dtYrStr + "," + tmpcoyr;
			}

			// The account's colrowcd decides which balance formula is applied
			String accrcd = "";
			// colrowcd is read without a null guard: a null value makes indexOf throw, and the
			// catch returns 0. A missing row leaves accrcd as "", which selects the plain accd
			// formula.
			PreparedStatement stmt = prepare(con, null, "select colrowcd,opbal,refr from mnpim where comcd=?"
					+ " and coyr=? and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				opbal = rs.getDouble("opbal");
				accrcd = rs.getString("colrowcd");
			}
			if (rs != null)
				rs.close();
			// A colrowcd containing "**" sums by pscd through mncnr, for coyr only, up to toDate;
			// that bound already takes in the period's own movements. Otherwise plain debits minus
			// credits by accd are summed over the year list before fromDate.
			if (accrcd.indexOf("**") != -1) {
				sql = "SELECT COALESCE(sum(if((ma.crdr = 'D' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='') || (((ma.crdr = 'D' && mc.bkac='A') || (ma.crdr = 'C' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) - COALESCE(sum(if((ma.crdr = 'C' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='')  || (((ma.crdr = 'C' && mc.bkac='A') || (ma.crdr = 'D' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) AS Balance FROM mntra ma "
						+ " LEFT OUTER JOIN mncnr mc ON (ma.cocd = mc.cocd) AND (ma.coyr = mc.coyr) AND (ma.colrowcd = mc.colrowcd) AND (ma.bkcd = mc.bkcd)"
						+ " WHERE ma.cocd=? and ma.coyr=? and ma.dttr < ?"
						+ " and (ma.pscd=?) and ma.bkcd not like '%#%' and refr not like '%#%'";
				stmt = prepare(con, stmt, sql, cocode, "" + coyr, jymd(toDate), accd);
			} else {
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd=?"
						+ " and coyr in (" + dtYrStr + ") and accd=? and dttr < ?"
						+ " and bkcd not like '%#%' and refr not like '%#%'";
				// Once the year list is pasted in, the plain branch has three ? marks: company,
				// accd, date.
				stmt = prepare(con, stmt, sql, cocode, accd, jymd(fromDate));
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				opbal += rs.getDouble("Balance");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			// Entries that offset to exactly 0 do not set the flag here, but they still fall
			// through to the movement count below.
			if (opbal != 0) {
				retVal = 1;
			}

			if (retVal == 0) {
				PreparedStatement stmt1 = null;
				if (accrcd.indexOf("**") != -1) {
					sql = "SELECT count(srno) countsrno FROM mntra where cocd=? and coyr in (" + dtYrStr
							+ ") and pscd=? and dttr between ? and  ?"
							+ " and bkcd not like '%#%' and refr not like '%#%'";
				} else {
					sql = "SELECT count(srno) countsrno FROM mntra where cocd=? and coyr in (" + dtYrStr
							+ ") and accd=? and dttr between ? and  ?"
							+ " and bkcd not like '%#%' and refr not like '%#%'";
				}
				// Both count queries bind company, code, fromDate and toDate; the "**" branch
				// matches the code against pscd instead of accd.
				stmt1 = prepare(con, null, sql, cocode, accd, jymd(fromDate), jymd(toDate));
				ResultSet rs1 = stmt1.executeQuery();
				if (rs1.next() && rs1.getInt("countsrno") != 0) {
					retVal = 1;
				}
				if (rs1 != null)
					rs1.close();
				if (stmt1 != null)
					stmt1.close();
			}
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening balance for an account posted through pscd: the master opbal plus the mncnr-aware
	 * movement before fromDate. Each if(cond,0,amnt) zeroes the rows its condition matches. The
	 * first sum therefore keeps credit-side rows and the second debit-side rows, with bkac 'B'
	 * swapping the sides.
	 */
	public static double GetOPBALCRAcc(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {
			PreparedStatement stmt = prepare(con, null,
					"select opbal opbal from mnpim where comcd=? and coyr=? and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			PreparedStatement stmt1 = null;
			String sql = "";

			// The LEFT OUTER JOIN keeps rows that have no mncnr match. For them the mc columns are
			// null, so ifnull and trim read them as blank and only the plain D or C test applies.
			sql = "SELECT COALESCE(sum(if((ma.crdr = 'D' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='') || (((ma.crdr = 'D' && mc.bkac='A') || (ma.crdr = 'C' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) - COALESCE(sum(if((ma.crdr = 'C' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='')  || (((ma.crdr = 'C' && mc.bkac='A') || (ma.crdr = 'D' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) AS Balance FROM mntra ma "
					+ " LEFT OUTER JOIN mncnr mc ON (ma.cocd = mc.cocd) AND (ma.coyr = mc.coyr) AND (ma.colrowcd = mc.colrowcd) AND (ma.bkcd = mc.bkcd)"
					+ " WHERE ma.cocd=? and ma.coyr=? and ma.dttr < ?"
					+ " and ma.pscd=? and ma.bkcd not like '%#%' and ma.refr not like '%#%'";

			stmt1 = prepare(con, null, sql, cocode, "" + coyr, jymd(fromDate), accd);
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				// The query yields credits minus debits; multiplying by -1 turns it into debits
				// minus credits before it is added to opbal.
				retVal += rs1.getDouble("Balance") * -1;
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Presence flag for pscd-posted accounts, returning 1 at the first check that succeeds. The
	 * checks are a nonzero master opening, then a nonzero mncnr-aware balance before toDate, then
	 * any pscd movement between fromDate and toDate over the year list. Each later query runs only
	 * while the flag is still 0.
	 */
	public static double GetOPBALAccHSCRAcc(Connection con, String cocode, Integer coyr, String accd, String fromDate,
			String toDate) {
		double retVal = 0;
		try {
			String sql = "";
			int dtYr = Integer.parseInt(toDate.substring(6, 10));
			if (toDate.substring(3, 5).equals("01") || toDate.substring(3, 5).equals("02")
					|| toDate.substring(3, 5).equals("03")) {
			} else {
				dtYr = dtYr + 1;
			}
			String dtYrStr = "" + coyr;
			for (int tmpcoyr = coyr; tmpcoyr <= dtYr; tmpcoyr++) {
				dtYrStr = dtYrStr + "," + tmpcoyr;
			}

			PreparedStatement stmt = prepare(con, null, "select opbal from mnpim where comcd=? and coyr=?"
					+ " and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("opbal") != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();
			stmt.close();

			if (retVal == 0) {
				sql = "SELECT COALESCE(sum(if((ma.crdr = 'D' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='') || (((ma.crdr = 'D' && mc.bkac='A') || (ma.crdr = 'C' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) - COALESCE(sum(if((ma.crdr = 'C' && trim(ifnull(mc.colaccd,''))='' && trim(ifnull(mc.rowaccd,''))='')  || (((ma.crdr = 'C' && mc.bkac='A') || (ma.crdr = 'D' && mc.bkac='B')) && (mc.colaccd!='' || mc.rowaccd!='')),0,COALESCE(ma.amnt,0))), 0) AS Balance FROM mntra ma "
						+ " LEFT OUTER JOIN mncnr mc ON (ma.cocd = mc.cocd) AND (ma.coyr = mc.coyr) AND (ma.colrowcd = mc.colrowcd) AND (ma.bkcd = mc.bkcd)"
						+ " WHERE ma.cocd=? and ma.coyr=? and ma.dttr < ?"
						+ " and (ma.pscd=?) and ma.bkcd not like '%#%' and ma.refr not like '%#%'";

				// prepare closes stmt again; closing a JDBC statement that is already closed has
				// no effect.
				stmt = prepare(con, stmt, sql, cocode, "" + coyr, jymd(toDate), accd);
				rs = stmt.executeQuery();
				if (rs.next() && rs.getDouble("Balance") != 0) {
					retVal = 1;
				}
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}

			if (retVal == 0) {
				// Counts over the whole year list, matching the code against pscd rather than
				// accd.
				sql = "SELECT count(srno) countsrno FROM mntra where cocd=? and coyr in (" + dtYrStr
						+ ") and pscd=? and dttr between ? and  ?"
						+ " and bkcd not like '%#%' and refr not like '%#%'";
				PreparedStatement stmt1 = prepare(con, null, sql, cocode, accd, jymd(fromDate), jymd(toDate));
				ResultSet rs1 = stmt1.executeQuery();
				if (rs1.next() && rs1.getInt("countsrno") != 0) {
					retVal = 1;
				}
				if (rs1 != null)
					rs1.close();
				if (stmt1 != null)
					stmt1.close();
			}

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Presence flag for a book code, using the same three ordered checks but matching bkcd. It has
	 * no '#' filters, so every row for the book counts. The opening check still looks the book
	 * code up as accd in mnpim.
	 */
	public static double GetOPBALBkHS(Connection con, String cocode, Integer coyr, String accd, String fromDate,
			String toDate) {
		double retVal = 0;
		try {
			String sql = "";
			int dtYr = Integer.parseInt(toDate.substring(6, 10));
			if (toDate.substring(3, 5).equals("01") || toDate.substring(3, 5).equals("02")
					|| toDate.substring(3, 5).equals("03")) {
			} else {
				dtYr = dtYr + 1;
			}
			String dtYrStr = "" + coyr;
			for (int tmpcoyr = coyr; tmpcoyr <= dtYr; tmpcoyr++) {
				dtYrStr = dtYrStr + "," + tmpcoyr;
			}

			PreparedStatement stmt = prepare(con, null, "select opbal from mnpim where comcd=? and coyr=?"
					+ " and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("opbal") != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();
			stmt.close();

			if (retVal == 0) {
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd=?"
						+ " and coyr in (" + dtYrStr + ") and bkcd=? and dttr < ?";
				stmt = prepare(con, stmt, sql, cocode, accd, jymd(fromDate));
				rs = stmt.executeQuery();
				if (rs.next() && rs.getDouble("Balance") != 0) {
					retVal = 1;
				}
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}

			if (retVal == 0) {
				sql = "SELECT count(srno) countsrno FROM mntra where cocd=? and coyr in (" + dtYrStr
						+ ") and bkcd=? and dttr between ? and  ?";

				PreparedStatement stmt1 = prepare(con, null, sql, cocode, accd, jymd(fromDate), jymd(toDate));
				ResultSet rs1 = stmt1.executeQuery();
				if (rs1.next() && rs1.getInt("countsrno") != 0) {
					retVal = 1;
				}
				if (rs1 != null)
					rs1.close();
				if (stmt1 != null)
					stmt1.close();
			}

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Multi-company presence flag for an account. cocode is a comma-separated list pasted into
	 * each IN clause, so only accd and the dates are bound. The master opening is summed over all
	 * listed companies, and ifnull makes a missing row read as 0.
	 */
	public static double GetOPBALAccHSMultiCo(Connection con, String cocode, Integer coyr, String accd,
			String fromDate, String toDate) {
		double retVal = 0;
		try {
			String sql = "";
			int dtYr = Integer.parseInt(toDate.substring(6, 10));
			if (toDate.substring(3, 5).equals("01") || toDate.substring(3, 5).equals("02")
					|| toDate.substring(3, 5).equals("03")) {
			} else {
				dtYr = dtYr + 1;
			}
			String dtYrStr = "" + coyr;
			for (int tmpcoyr = coyr; tmpcoyr <= dtYr; tmpcoyr++) {
				dtYrStr = dtYrStr + "," + tmpcoyr;
			}

			PreparedStatement stmt = prepare(con, null, "select ifnull(sum(opbal),0) opbal from mnpim where comcd in (" + cocode
					+ ") and coyr=? and accd=?", "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next() && rs.getDouble("opbal") != 0) {
				retVal = 1;
			}
			if (rs != null)
				rs.close();
			stmt.close();

			if (retVal == 0) {
				sql = "SELECT IFNULL(sum((case crdr when 'D' then COALESCE(amnt, '0') else 0 end)) - sum((case crdr when 'C' then COALESCE(amnt, '0') else 0 end)),0) Balance FROM mntra where cocd in ("
						+ cocode + ") and coyr in (" + dtYrStr + ") and accd=? and dttr < ?"
						+ " and bkcd not like '%#%' and refr not like '%#%'";
				stmt = prepare(con, stmt, sql, accd, jymd(fromDate));
				rs = stmt.executeQuery();
				if (rs.next() && rs.getDouble("Balance") != 0) {
					retVal = 1;
				}
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}

			if (retVal == 0) {
				sql = "SELECT count(srno) countsrno FROM mntra where cocd in (" + cocode + ") and coyr in (" + dtYrStr
						+ ") and accd=? and dttr between ? and  ?"
						+ " and bkcd not like '%#%' and refr not like '%#%'";
				PreparedStatement stmt1 = prepare(con, null, sql, accd, jymd(fromDate), jymd(toDate));
				ResultSet rs1 = stmt1.executeQuery();
				if (rs1.next() && rs1.getInt("countsrno") != 0) {
					retVal = 1;
				}
				if (rs1 != null)
					rs1.close();
				if (stmt1 != null)
					stmt1.close();
			}

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Opening balance of a code as credits minus debits, added to the master opbal, with conType
	 * naming the column matched against accd. Unlike the other balance methods, the date test is
	 * <=, so transactions dated fromDate itself are included in the opening.
	 */
	public static double GetOPBALBank(Connection con, String accd, String cocode, Integer coyr, String fromDate,
			String conType) {
		double retVal = 0;
		try {

			PreparedStatement stmt = prepare(con, null,
					"select opbal from mnpim where comcd=? and coyr=? and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getDouble("opbal");
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			String sql = "SELECT IFNULL(sum((case mntra.crdr when 'C' then (case substring(mntra.refr,1,1) when '#' then 0 else COALESCE(mntra.amnt, '0') end) else 0 end)) - sum((case mntra.crdr when 'D' then (case substring(mntra.refr,1,1) when '#' then 0 else COALESCE(mntra.amnt, '0') end) else 0 end)),0) Balance FROM mntra where cocd=?"
					+ " and coyr=? and dttr <= ?"
					+ " and refr not like '%#%' and " + conType + "=?";
			PreparedStatement stmt1 = prepare(con, null, sql, cocode, "" + coyr, jymd(fromDate), accd);
			ResultSet rs1 = stmt1.executeQuery();
			if (rs1.next()) {
				retVal += rs1.getDouble("Balance");
			}
			if (rs1 != null)
				rs1.close();
			if (stmt1 != null)
				stmt1.close();

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Reads column fld from the mnpim row whose accd is 'PYRX' for the company year; fld is pasted
	 * in as a column name or expression. It returns "" when no row exists or on any error. A null
	 * column value comes back as null.
	 */
	public static String GetLable(Connection con, String cocode, Integer coyr, String fld) {
		String retStr = "";
		try {
			PreparedStatement stmt = prepare(con, null,
					"select " + fld + " from mnpim where comcd=? and coyr=? and accd='PYRX'", cocode, "" + coyr);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retStr = rs.getString(1);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Reads column fld from one mnpim account row. With no row, a column type reported by the
	 * metadata as DOUBLE, INT, INTEGER or TINYINT yields "0"; any other type yields "". A nonzero
	 * accdlength cuts the text, so 4 turns "ABCDEFG" into "ABCD". A null value with nonzero
	 * accdlength makes length() throw, and the catch returns "".
	 */
	public static String GetFieldValue(Connection con, String cocode, Integer coyr, String fld, String accd, int accdlength) {
		String retStr = "";
		try {
			ResultSetMetaData rsMetaData = null;
			PreparedStatement stmt = prepare(con, null,
					"select " + fld + " from mnpim where comcd=? and coyr=? and accd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			rsMetaData = rs.getMetaData();
			if (rs.next()) {
				retStr = rs.getString(1);
			} else {
				// no row: numeric columns default to "0"
				String ValueType = "" + rsMetaData.getColumnTypeName(1);
				if (ValueType.equals("DOUBLE") || ValueType.equals("INT") || ValueType.equals("INTEGER") || ValueType.equals("TINYINT")) {
					retStr = "0";
				}
			}
			if(accdlength != 0){
				if(retStr.length() > accdlength){
					retStr = retStr.substring(0,accdlength);
				}
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Works the same as GetFieldValue, but reads mnqly and matches cocd and qlcd instead of comcd
	 * and accd.
	 */
	public static String GetQlyFieldValue(Connection con, String cocode, Integer coyr, String fld, String accd, int accdlength) {
		String retStr = "";
		try {
			ResultSetMetaData rsMetaData = null;
			PreparedStatement stmt = prepare(con, null,
					"select " + fld + " from mnqly where cocd=? and coyr=? and qlcd=?", cocode, "" + coyr, accd);
			ResultSet rs = stmt.executeQuery();
			rsMetaData = rs.getMetaData();
			if (rs.next()) {
				retStr = rs.getString(1);
			} else {
				// no row: numeric columns default to "0"
				String ValueType = "" + rsMetaData.getColumnTypeName(1);
				if (ValueType.equals("DOUBLE") || ValueType.equals("INT") || ValueType.equals("INTEGER") || ValueType.equals("TINYINT")) {
					retStr = "0";
				}
			}
			if(accdlength != 0){
				if(retStr.length() > accdlength){
					retStr = retStr.substring(0,accdlength);
				}
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Returns the first value of fld from table tbl for one code in column bkcdfld, where trdt
	 * lies between fromdt and todt. The database function StrToDate is applied on both sides.
	 * Table and column names are pasted into the SQL. The dates are bound as given rather than
	 * through jymd, so they must be in the text form StrToDate reads. No match gives "".
	 */
	public static String GetTBLFieldValue(Connection con, String cocode, Integer coyr, String fld, String tbl,
			String bkcdfld, String bkcd, String fromdt, String todt) {

		String retStr = "";
		try {
			PreparedStatement stmt = prepare(con, null, "select " + fld + " from " + tbl + " where cocd=? and coyr=?"
					+ " and " + bkcdfld + "=? and StrToDate(" + tbl + ".trdt) between StrToDate(?)"
					+ " and StrToDate(?)", cocode, "" + coyr, bkcd, fromdt, todt);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retStr = rs.getString(1);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Breakdown text from the last GetQlyFlowRate call, one line per lot. Average lines are "qty /
	 * rate"; FIFO lines add date, voucher, account and age in days. The averaging and FIFO modes
	 * reset it, and an error replaces it with the exception message. Callers must read it right
	 * after the call that filled it.
	 */
	public static String FIFOStr = "";
	/**
	 * Milliseconds in one hour, used by daysBetween and DateDiff.
	 */
	static final long ONE_HOUR = 60 * 60 * 1000L;

	/**
	 * Returns a rate for item qlcd chosen by rType. qty is a suffix appended to the quantity and
	 * rate column names (qty, opbal, oprt, acrt, dec, ourt) to pick the unit. MIN and MAX scan
	 * purchase debits (bkcd starting PRCH) between the dates. LST and LSR take the latest purchase
	 * or sale up to ToDate, and FST the first purchase from FromDate. The averaging and FIFO modes
	 * also fill FIFOStr. A mode that ends at 0, or an unknown rType, falls back to a master rate.
	 */
	public static double GetQlyFlowRate(Connection con, String cocode, Integer coyr, String qlcd, String qty,
			String FromDate, String ToDate, String rType) {
		double retVal = 0;
		try {

			// Two decimals with no grouping, used only for the rates written into FIFOStr.
			DecimalFormat df2 = new DecimalFormat("############0.00");

			PreparedStatement stmt = null;
			ResultSet rs = null;

			// MIN or MAX over no rows is SQL NULL, which getDouble reads as 0, so the fallback
			// master rate applies.
			if (rType.equals("MIN")) {
				stmt = prepare(con, stmt, "select MIN(rate) from mntrb where cocd=? and coyr=?"
						+ " and qlcd=? and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and dttr between ? and ?",
						cocode, "" + coyr, qlcd, jymd(FromDate), jymd(ToDate));
				rs = stmt.executeQuery();
				if (rs.next()) {
					retVal = rs.getDouble(1);
				}
			} else if (rType.equals("MAX")) {
				stmt = prepare(con, stmt, "select MAX(rate) from mntrb where cocd=? and coyr=?"
						+ " and qlcd=? and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and dttr between ? and ?",
						cocode, "" + coyr, qlcd, jymd(FromDate), jymd(ToDate));
				rs = stmt.executeQuery();
				if (rs.next()) {
					retVal = rs.getDouble(1);
				}
			} else if (rType.equals("LST") || rType.equals("LSTBASE")) {

				// The ORDER BY picks the latest row: newest dttr, then the highest voucher number
				// compared numerically through CAST, so "10" ranks above "9", then the highest
				// srno. baserate divides the summed value columns by the quantity column.
				stmt = prepare(con, stmt, "select rate,(bsvl+amnta+amntb+amntc)/qty" + qty + " baserate from mntrb where cocd=?"
						+ " and coyr=? and qlcd=?"
						+ " and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and dttr <= ?"
						+ " order by dttr desc,CAST(vono AS UNSIGNED) desc,srno desc", cocode, "" + coyr, qlcd, jymd(ToDate));
				rs = stmt.executeQuery();
				if (rs.next()) {
					retVal = rs.getDouble("rate");
					if (rType.equals("LSTBASE")) {
						retVal = rs.getDouble("baserate");
					}
				}
			} else if (rType.equals("LSR") || rType.equals("LSRBASE")) {

				// Same latest-row rule, applied to sale credits (bkcd starting SALE).
				stmt = prepare(con, stmt, "select rate,(bsvl+amnta+amntb+amntc)/qty" + qty + " baserate from mntrb where cocd=?"
						+ " and coyr=? and qlcd=?"
						+ " and crdr='C' and bkcd like 'SALE%' and bkcd not like '%#%' and dttr <= ? order by dttr desc,CAST(vono AS UNSIGNED) desc,srno desc",
						cocode, "" + coyr, qlcd, jymd(ToDate));
				rs = stmt.executeQuery();
				if (rs.next()) {
					retVal = rs.getDouble("rate");
					if (rType.equals("LSRBASE")) {
						retVal = rs.getDouble("baserate");
					}
				}
			} else if (rType.equals("FST")) {
				// Earliest purchase on or after FromDate, ordered ascending on the same three
				// keys. This mode has no upper date bound.
				stmt = prepare(con, stmt,
						"select rate from mntrb where cocd=? and coyr=? and qlcd=?"
								+ " and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and dttr>=?"
								+ " order by dttr asc,CAST(vono AS UNSIGNED) asc,srno asc",
						cocode, "" + coyr, qlcd, jymd(FromDate));
				rs = stmt.executeQuery();
				if (rs.next()) {
					retVal = rs.getDouble(1);
				}
			} else if (rType.equals("AVGPRCH") || rType.equals("AVGPRCHBASE")) {
				// Weighted average of the opening stock and every purchase up to ToDate. Example:
				// an opening of 10 at 5 (50) plus a purchase of 20 at 8 (160) gives 210 / 30 = 7.
				// setdec defaults to 7.2 when no mnqly row exists. It is passed to
				// AmountInWordFunction.SetDec with each quantity only for the FIFOStr text.
				FIFOStr = "";
				double clamnt = 0;
				double setdec = 7.2;
				double totqty = 0;
				stmt = prepare(con, stmt, "select round((opbal" + qty + "*oprt" + qty + "),4) opamnt,opbal" + qty
						+ " as opbal ,oprt" + qty + " as oprate ,acrt" + qty + " as acrate,dec" + qty
						+ " as setdec from mnqly where cocd=? and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
				rs = stmt.executeQuery();
				if (rs.next()) {
					setdec = rs.getDouble("setdec");
					clamnt = rs.getDouble("oprate") * rs.getDouble("opbal");
					totqty = rs.getDouble("opbal");
					FIFOStr = FIFOStr + AmountInWordFunction.SetDec("" + totqty, "" + setdec) + " / "
							+ df2.format(rs.getDouble("oprate")) + "\n";
				}
				// crate is amnt over the rounded quantity; ifnull turns a null quotient into 0.
				// Rows are read in dttr then srno order, so FIFOStr lists lots oldest first.
				stmt = prepare(con, stmt,
						"select bsvl,round(qty" + qty + ",4) qty" + qty + ",round(rate,4) rate,ifnull(amnt/round(qty" + qty
								+ ",4),0) crate,ifnull((bsvl+amnta+amntb+amntc)/qty" + qty + ",0) baserate from mntrb where cocd=?"
								+ " and coyr=? and qlcd=?"
								+ " and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and dttr<= ?"
								+ " order by dttr,srno",
						cocode, "" + coyr, qlcd, jymd(ToDate));
				rs = stmt.executeQuery();
				while (rs.next()) {
					double tmpqty = rs.getDouble("qty" + qty);
					double rate = rs.getDouble("crate");

					// AVGPRCHBASE weights by baserate instead of crate; the quantities are the
					// same.
					if (rType.equals("AVGPRCHBASE")) {
						rate = rs.getDouble("baserate");
					}

					clamnt += tmpqty * rate;
					totqty = totqty + tmpqty;
					FIFOStr = FIFOStr + AmountInWordFunction.SetDec("" + tmpqty, "" + setdec) + " / " + df2.format(rate)
							+ "\n";
				}
				// With no opening and no purchases totqty is 0, retVal stays 0, and the fallback
				// rate at the end applies.
				if (totqty != 0) {
					retVal = clamnt / totqty;
				}
			} else if (rType.equals("AVGMOVING")) {
				// Moving average over all non-'#' movements up to ToDate, in dttr and srno order.
				// A debit adds qty × rate and recomputes the average. Any other entry removes
				// quantity at the current average, leaving the average unchanged. Example: an
				// opening of 10 at 5 (average 5), a debit of 10 at 7 gives 120 / 20 = 6, and a
				// credit of 5 leaves 15 × 6 = 90. This mode uses the rounded rate column, not amnt
				// / qty.
				FIFOStr = "";
				double avgrate = 0;
				double clamnt = 0;
				double setdec = 7.2;
				double totqty = 0;
				stmt = prepare(con, stmt, "select round((opbal" + qty + "*oprt" + qty + "),4) opamnt,opbal" + qty
						+ " as opbal ,oprt" + qty + " as oprate ,acrt" + qty + " as acrate,dec" + qty
						+ " as setdec from mnqly where cocd=? and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
				rs = stmt.executeQuery();
				if (rs.next()) {
					setdec = rs.getDouble("setdec");
					clamnt = rs.getDouble("oprate") * rs.getDouble("opbal");
					totqty = rs.getDouble("opbal");
					avgrate = clamnt / totqty;
					FIFOStr = FIFOStr + AmountInWordFunction.SetDec("" + totqty, "" + setdec) + " / "
							+ df2.format(rs.getDouble("oprate")) + "\n";
				}
				stmt = prepare(con, stmt, "select crdr,bsvl,round(qty" + qty + ",4) qty" + qty
						+ ",round(rate,4) rate,amnt/round(qty" + qty + ",4) crate from mntrb where cocd=?"
						+ " and coyr=? and qlcd=?"
						+ " and bkcd not like '%#%' and dttr<= ? order by dttr,srno", cocode, "" + coyr, qlcd, jymd(ToDate));
				rs = stmt.executeQuery();
				while (rs.next()) {
					String crdr = rs.getString("crdr");
					double tmpqty = rs.getDouble("qty" + qty);
					double rate = rs.getDouble("rate");

					if (crdr.equals("D")) {
						clamnt += tmpqty * rate;
						totqty = totqty + tmpqty;
						avgrate = clamnt / totqty;
					} else {
						totqty -= tmpqty;
						clamnt = avgrate * totqty;
					}
					FIFOStr = FIFOStr + AmountInWordFunction.SetDec("" + tmpqty, "" + setdec) + " / " + df2.format(rate)
							+ "\n";
				}
				retVal = avgrate;
			} else if (rType.equals("AVGEXAMT") || rType.equals("AVG") || rType.equals("FIFO")
					|| rType.equals("FIFOAMNT") || rType.equals("FIFOBASE")) {
				// FIFO-style valuation of closing stock. The closing quantity is found, then
				// purchases are consumed newest first until it is covered. Any remainder is priced
				// at the opening rate, and the result is total value divided by closing quantity.
				Calendar cal = Calendar.getInstance();
				NumberFormat dff2 = new DecimalFormat("00");
				NumberFormat dff4 = new DecimalFormat("0000");

				int frmyear = Integer.parseInt(FromDate.substring(6, 10));
				int frmmonth = Integer.parseInt(FromDate.substring(3, 5));
				// FromDate is rewritten to "01/04/" plus the year, going back a year for months
				// 01-03.
				if (frmmonth == 1 || frmmonth == 2 || frmmonth == 3) {
					FromDate = "01/04/" + (frmyear - 1);
				} else {
					FromDate = "01/04/" + frmyear;
				}

				int syear = Integer.parseInt(ToDate.substring(6, 10));
				int smonth = Integer.parseInt(ToDate.substring(3, 5));
				int sdate = Integer.parseInt(ToDate.substring(0, 2));
				// Calendar months start at 0, hence smonth - 1. add rolls over month and year
				// ends: day 31 of month 12 plus one becomes day 01 of month 01 of the next year.
				cal.set(syear, smonth - 1, sdate);
				cal.add(Calendar.DATE, 1);
				ToDate = "" + dff2.format(cal.get(Calendar.DATE)) + "/" + dff2.format(cal.get(Calendar.MONTH) + 1) + "/"
						+ dff4.format(cal.get(Calendar.YEAR));

				// GetOPBALQly counts movements strictly before its date, so passing the next day
				// makes clbal1 the closing quantity including ToDate.
				double clbal1 = GetOPBALQly(con, qlcd, cocode, coyr, ToDate, "" + qty);
				double tmpclbal = clbal1;
				double clamnt = 0;
				double setdec = 7.2;
				double ourtuom = 0;
				// ourtuom is the fallback rate for AVGEXAMT rows with a zero extamnt. setdec only
				// shapes the quantities in FIFOStr.
				stmt = prepare(con, stmt, "select ourt" + qty + " as ourtuom,dec" + qty + " as setdec from mnqly where cocd=?"
						+ " and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
				rs = stmt.executeQuery();
				if (rs.next()) {
					setdec = rs.getDouble("setdec");
					ourtuom = rs.getDouble("ourtuom");
				}
				FIFOStr = "";
				// Rows are read newest first, so the latest purchases are the ones treated as
				// still in stock. The first ? is the shifted ToDate text, used to age each lot in
				// days. baserate leaves out amntb and amntc for rows dated before a fixed cut-off
				// date in the query. Values are bound as ToDate text, company, year, item, then
				// the converted ToDate.
				stmt = prepare(con, stmt,
						"select trdt,vono,accd,round(qty" + qty + ",4) qty" + qty + ",round(extamnt,4) examt" + ",round(rate,4) rate"
								+ ",amnt/round(qty" + qty + ",4) crate"
								+ ",(bsvl+amnta+if(datediff(dttr,'2017-07-01')<0,0,amntb+amntc))/round(qty" + qty + ",4) baserate"
								+ ",datediff(StrToDate(?),StrToDate(trdt)) days from mntrb where cocd=? and coyr=?"
								+ " and qlcd=?"
								+ " and crdr='D' and bkcd like 'PRCH%' and bkcd not like '%#%' and refr not like '%#%' and dttr < ?"
								+ "  order by dttr desc,CAST(vono AS UNSIGNED) desc,srno desc",
						ToDate, cocode, "" + coyr, qlcd, jymd(ToDate));
				rs = stmt.executeQuery();
				while (rs.next()) {
					double tmpqty = rs.getDouble("qty" + qty);
					double rate = rs.getDouble("rate");

					if (rType.equals("FIFOAMNT")) {
						rate = rs.getDouble("crate");
					}
					if (rType.equals("FIFOBASE")) {
						rate = rs.getDouble("baserate");
					}
					if (rType.equals("AVGEXAMT")) {
						rate = rs.getDouble("examt");
						if (rate == 0) {
							rate = ourtuom;
						}
					}
					String tmpvono = rs.getString("vono");
					// Only the last six characters of a longer voucher number are shown.
					if (tmpvono.length() > 6) {
						tmpvono = tmpvono.substring(tmpvono.length() - 6);
					}

					// A lot smaller than the remaining closing quantity is taken whole; otherwise
					// only the remainder is taken and the loop stops. Example: closing 30, with
					// lots newest first of 20 at 10 and 15 at 8, gives 200 + 10 × 8 = 280, so the
					// rate is 280 / 30 ≈ 9.33. A negative closing quantity enters the second
					// branch at the first row, so the result is that lot's rate.
					if (tmpclbal > tmpqty) {
						FIFOStr = FIFOStr + rs.getString("trdt") + " / " + tmpvono + " / " + rs.getString("accd") + " / "
								+ AmountInWordFunction.SetDec("" + tmpqty, "" + setdec) + " / " + df2.format(rate) + " / "
								+ rs.getInt("days") + "\n";

						clamnt += tmpqty * rate;
						tmpclbal -= tmpqty;
					} else if (tmpclbal <= tmpqty) {
						FIFOStr = FIFOStr + rs.getString("trdt") + " / " + tmpvono + " / " + rs.getString("accd") + " / "
								+ AmountInWordFunction.SetDec("" + tmpclbal, "" + setdec) + " / " + df2.format(rate) + " / "
								+ rs.getInt("days") + "\n";
						clamnt += tmpclbal * rate;
						tmpclbal -= tmpclbal;
						break;
					}
				}

				// A zero closing quantity clears FIFOStr and leaves retVal at 0, so the fallback
				// below supplies the rate.
				if (clbal1 != 0) {

					// Quantity not covered by purchases is valued at the item's opening rate and
					// listed as an "Opening" line.
					if (tmpclbal != 0) {
						stmt = prepare(con, stmt, "select oprt" + qty + " as oprate ,acrt" + qty + " as acrate from mnqly where cocd=?"
								+ " and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
						rs = stmt.executeQuery();
						if (rs.next()) {
							FIFOStr = FIFOStr + "Opening / " + AmountInWordFunction.SetDec("" + tmpclbal, "" + setdec) + " / "
									+ df2.format(rs.getDouble("oprate")) + "\n";
							clamnt += tmpclbal * rs.getDouble("oprate");
						}
					}

					if (!FIFOStr.equals("")) {
						// Drops the newline after the last line.
						FIFOStr = FIFOStr.substring(0, FIFOStr.length() - 1);
					}
					retVal = clamnt / clbal1;
				} else {
					FIFOStr = "";
				}
			}
			// Runs whenever the mode left 0, including an unknown rType. FIFO then takes the
			// opening rate oprt; every other mode takes acrt.
			if (retVal == 0) {
				stmt = prepare(con, stmt, "select oprt" + qty + " as oprate ,acrt" + qty + " as acrate from mnqly where cocd=?"
						+ " and coyr=? and qlcd=?", cocode, "" + coyr, qlcd);
				rs = stmt.executeQuery();
				if (rs.next()) {
					if (rType.equals("FIFO")) {
						retVal = rs.getDouble("oprate");
					} else {
						retVal = rs.getDouble("acrate");
					}
				}
			}

			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			// The exception message, or the text "null" when it has none, replaces the breakdown,
			// and the rate is 0.
			FIFOStr = e.getMessage() + "";
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Adds add days to a dd/MM/yyyy date and returns the result in the same format, exactly like
	 * getDateAdd; negative values go back.
	 */
	public static String round(String ToDate, int add) {

		Calendar cal = Calendar.getInstance();
		NumberFormat dff2 = new DecimalFormat("00");
		NumberFormat dff4 = new DecimalFormat("0000");
		int syear = Integer.parseInt(ToDate.substring(6, 10));
		int smonth = Integer.parseInt(ToDate.substring(3, 5));
		int sdate = Integer.parseInt(ToDate.substring(0, 2));
		cal.set(syear, smonth - 1, sdate);
		cal.add(Calendar.DATE, add);
		ToDate = "" + dff2.format(cal.get(Calendar.DATE)) + "/" + dff2.format(cal.get(Calendar.MONTH) + 1) + "/"
				+ dff4.format(cal.get(Calendar.YEAR));

		return ToDate;
	}

	/**
	 * Adds add days to a dd/MM/yyyy string through Calendar.add, which rolls over months and
	 * years. For example, -1 from day 01 of month 03 gives the last day of month 02, 28 or 29
	 * depending on the year. The parts are read by position, so the input must be zero-padded. The
	 * output is zero-padded dd/MM/yyyy.
	 */
	public static String getDateAdd(String ToDate, int add) {
		Calendar cal = Calendar.getInstance();
		NumberFormat dff2 = new DecimalFormat("00");
		NumberFormat dff4 = new DecimalFormat("0000");

		int syear = Integer.parseInt(ToDate.substring(6, 10));
		int smonth = Integer.parseInt(ToDate.substring(3, 5));
		int sdate = Integer.parseInt(ToDate.substring(0, 2));
		cal.set(syear, smonth - 1, sdate);
		cal.add(Calendar.DATE, add);

		ToDate = "" + dff2.format(cal.get(Calendar.DATE)) + "/" + dff2.format(cal.get(Calendar.MONTH) + 1) + "/"
				+ dff4.format(cal.get(Calendar.YEAR));
		return ToDate;
	}

	/**
	 * Builds comma-separated cumulative day counts, each ending at an earlier month end. The first
	 * value is ToDate's day of month. Each later step moves back to the last day of the previous
	 * month and adds that month's length. Example: day 15, after a 30-day month and a 31-day month
	 * before it, with agcc 3, gives "15,45,76". An agcc of 0 returns ToDate unchanged.
	 */
	public static String getAgeingStr(String ToDate, int agcc) {
		Calendar cal = Calendar.getInstance();

		int syear = Integer.parseInt(ToDate.substring(6, 10));
		int smonth = Integer.parseInt(ToDate.substring(3, 5));
		int sdate = Integer.parseInt(ToDate.substring(0, 2));
		cal.set(syear, smonth - 1, sdate);

		int bf1 = sdate;
		int add = -1 * cal.get(Calendar.DATE);
		for (int i = 0; i < agcc; i++) {
			if (i == 0) {
				ToDate = "" + bf1;
			} else {
				cal.add(Calendar.DATE, add);
				add = -1 * cal.get(Calendar.DATE);
				bf1 = cal.get(Calendar.DATE) + bf1;
				ToDate = ToDate + "," + bf1;
			}
		}
		return ToDate;
	}

	/**
	 * Days from CurrDate to the next entry of accd inside FromDate..ToDate. With Opflg "1" an
	 * entry on CurrDate itself counts; otherwise it must be later. If none exists, the span runs
	 * from the day before CurrDate to ToDate. Example: CurrDate day 10 with no later entry and
	 * ToDate day 20 of the same month gives 20 - 9 = 11. Entries with auto 'I' or a '#' book are
	 * ignored.
	 */
	public static long GetNextDayDiff(Connection con, String cocode, Integer coyr, String accd, String FromDate,
			String ToDate, String CurrDate, String Opflg) {
		long retVal = 0;
		try {

			PreparedStatement stmt = null;
			ResultSet rs = null;

			String sql = "select trdt from mntra where cocd=? and coyr=? and accd=?"
					+ " and bkcd not like '%#%' and dttr between ? and ? and auto!='I'";
			if (Opflg.equals("1")) {
				sql = sql + " and dttr>=? order by dttr";
			} else {
				sql = sql + " and dttr>? order by dttr";
			}
			// Six ? marks: company, year, accd, the two range dates, then CurrDate as the extra
			// lower bound.
			stmt = prepare(con, null, sql, cocode, "" + coyr, accd, jymd(FromDate), jymd(ToDate), jymd(CurrDate));
			rs = stmt.executeQuery();
			if (rs.next()) {
				FromDate = CurrDate;
				// trdt is sliced by position below, so it must be stored as dd/MM/yyyy.
				ToDate = rs.getString("trdt");
			} else {
				FromDate = getDateAdd(CurrDate, -1);
			}

			// Both GregorianCalendars start at the current time and only their date fields are
			// set. Their times of day match to within milliseconds, and daysBetween's extra hour
			// absorbs that gap.
			Calendar cal1 = new GregorianCalendar();
			int syear = Integer.parseInt(FromDate.substring(6, 10));
			int smonth = Integer.parseInt(FromDate.substring(3, 5));
			int sdate = Integer.parseInt(FromDate.substring(0, 2));
			cal1.set(syear, smonth - 1, sdate);
			Calendar cal2 = new GregorianCalendar();
			syear = Integer.parseInt(ToDate.substring(6, 10));
			smonth = Integer.parseInt(ToDate.substring(3, 5));
			sdate = Integer.parseInt(ToDate.substring(0, 2));
			cal2.set(syear, smonth - 1, sdate);
			retVal = daysBetween(cal1.getTime(), cal2.getTime());
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();

			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Whole days from d1 to d2, truncated. Example: two midnights across a 23-hour day give (23h +
	 * 1h) / 24h = 1, where plain division would give 0.
	 */
	public static long daysBetween(Date d1, Date d2) {
		// the extra hour absorbs daylight-saving shifts before dividing into days
		return ((d2.getTime() - d1.getTime() + ONE_HOUR) / (ONE_HOUR * 24));
	}

	///////////////////// GST Calculation

	// Matched amounts from the last GSTCalc call
	public static double IGIG = 0;
	/**
	 * The first two letters name the input-credit head and the last two the output head, so CGIG
	 * is CGST credit set against IGST output.
	 */
	public static double CGIG = 0;
	public static double SGIG = 0;
	public static double IGCG = 0;
	public static double CGCG = 0;
	public static double IGSG = 0;
	public static double SGSG = 0;
	public static double CECE = 0;

	/**
	 * Sets input credit (i) against output tax (o) head by head and leaves each matched amount in
	 * the static fields; callers read the fields, not the return value. Each head is matched
	 * against itself first. Leftover CGST and SGST credit then goes against IGST output, and
	 * leftover IGST credit against CGST, then SGST output. Example: credits IGST 100, CGST 50,
	 * SGST 50 against outputs 30, 80, 20 give CGCG 50, SGSG 20, IGIG 30, SGIG 0, IGCG 30, IGSG 0.
	 */
	public static double GSTCalc(double iIGST, double iCGST, double iSGST, double iCESS, // ITC
			double oIGST, double oCGST, double oSGST, double oCESS // output
	) {
		double value = 0;

		// Resetting first means a head with nothing to match reports 0, not a value from an
		// earlier call.
		IGIG = 0;
		CGIG = 0;
		SGIG = 0;
		IGCG = 0;
		CGCG = 0;
		IGSG = 0;
		SGSG = 0;
		CECE = 0;

		// Match ITC CGST to O CGST
		if (iCGST > 0 && oCGST > 0) {
			CGCG = Math.min(iCGST, oCGST);
			iCGST = iCGST - CGCG;
			oCGST = oCGST - CGCG;
		}

		// Match ITC SGST to O SGST
		if (iSGST > 0 && oSGST > 0) {
			SGSG = Math.min(iSGST, oSGST);
			iSGST = iSGST - SGSG;
			oSGST = oSGST - SGSG;
		}

		// Match ITC IGST to O IGST
		if (iIGST > 0 && oIGST > 0) {
			IGIG = Math.min(iIGST, oIGST);
			iIGST = iIGST - IGIG;
			oIGST = oIGST - IGIG;
		}

		// Match ITC CESS to O CESS
		if (iCESS > 0 && oCESS > 0) {
			CECE = Math.min(iCESS, oCESS);
			iCESS = iCESS - CECE;
			oCESS = oCESS - CECE;
		}

		// Match ITC CGST to O IGST
		if (iCGST > 0) {
			CGIG = Math.min(iCGST, oIGST);
			iCGST = iCGST - CGIG;
			oIGST = oIGST - CGIG;
		}

		// Match ITC SGST to O IGST
		if (iSGST > 0) {
			SGIG = Math.min(iSGST, oIGST);
			iSGST = iSGST - SGIG;
			oIGST = oIGST - SGIG;
		}

		// Match ITC IGST to O CGST
		if (iIGST > 0) {
			IGCG = Math.min(iIGST, oCGST);
			iIGST = iIGST - IGCG;
			oCGST = oCGST - IGCG;
		}

		// Match ITC IGST to O SGST
		if (iIGST > 0) {
			IGSG = Math.min(iIGST, oSGST);
			iIGST = iIGST - IGSG;
			oSGST = oSGST - IGSG;
		}

		return value;
	}

	///////////////////// Generate Common Query For all Report ////////////////

	public static String GetQueryValue(Connection con, String Sql) {
		// Runs caller-supplied SQL as given and joins the first column of every row into one
		// string. A leading "2DECIMALSPACE" marker is stripped and switches to two-decimal
		// numbers, each followed by a space, so rows 1.5 and 2 give "1.50 2.00 ". Any error
		// returns "".
		String retStr = "";
		try {
			String funType = "0";
			DecimalFormat df2 = new DecimalFormat("############0.00");
			Statement stmt = con.createStatement();
			// The marker is honoured only when it starts the text, but replaceAll removes it
			// wherever it appears.
			if (Sql.indexOf("2DECIMALSPACE") == 0) {
				Sql = Sql.replaceAll("2DECIMALSPACE", "");
				funType = "DS";
			}
			ResultSet rs = stmt.executeQuery(Sql);
			while (rs.next()) {
				if (funType.equals("DS")) {
					retStr = retStr + df2.format(rs.getDouble(1)) + " ";
				} else {
					retStr = retStr + rs.getString(1);
				}
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Adds the first column of every row as a double; no rows or any error give 0.
	 */
	public static double GetQueryValueDouble(Connection con, String Sql) {
		double retVal = 0;
		try {
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(Sql);
			while (rs.next()) {
				retVal = retVal + rs.getDouble(1);
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Truncates to int after each row, not once at the end: rows 1.6 and 1.6 give (int) 1.6 = 1,
	 * then (int) 2.6 = 2, not 3.
	 */
	public static int GetQueryValueInteger(Connection con, String Sql) {
		int retVal = 0;
		try {
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(Sql);
			while (rs.next()) {
				retVal = (int) (retVal + rs.getDouble(1));
			}
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Executes a statement for its side effect. The result is "" both on success and on failure,
	 * so a caller cannot tell them apart from it.
	 */
	public static String GetExecuteQuery(Connection con, String Sql) {
		String retStr = "";
		try {
			Statement stmt = con.createStatement();
			stmt.execute(Sql);
			if (stmt != null)
				stmt.close();
			con = null;
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Unit label lookup with fallbacks, tried in order: the exact item code, then the item whose
	 * code is the first four characters of bkcd, then the 'QLMAST' row, and finally the text "Qty"
	 * plus unit. unit is a column-name suffix. When several rows match, the last one read wins.
	 */
	public static String GetQlyLbl(Connection con, String cocode, Integer coyr, String bkcd,
			String unit
	) {
		String retStr = "";
		boolean flg = false;
		try {
			PreparedStatement stmt = prepare(con, null, "select unit" + unit + " from mnqly where cocd=? and coyr=?"
					+ " and qlcd=?", cocode, "" + coyr, bkcd);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				flg = true;
				retStr = rs.getString(1);
			}
			if (flg == false) {
				stmt = prepare(con, stmt, "select unit" + unit + " from mnqly where cocd=? and coyr=?"
						+ " and qlcd=substring(?,1,4)", cocode, "" + coyr, bkcd);
				rs = stmt.executeQuery();
				while (rs.next()) {
					flg = true;
					retStr = rs.getString(1);
				}
			}
			if (flg == false) {
				stmt = prepare(con, stmt, "select unit" + unit + " from mnqly where cocd=? and coyr=?"
						+ " and qlcd='QLMAST'", cocode, "" + coyr);
				rs = stmt.executeQuery();
				while (rs.next()) {
					flg = true;
					retStr = rs.getString(1);
				}
			}

			if (flg == false) {
				retStr = "Qty" + unit;
			}

			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;
	}

	/**
	 * Formats a quantity with a fraction sign. For MRB or KTA formulas, one decimal digit, or
	 * two-digit "10" to "12", stays as a decimal. Other two-digit values are read as hundredths,
	 * and three or four digits keep the first one or two and read the last two. MRI or HNC use the
	 * fractional part times 100. At least 75 adds " ¾", 50 " ½", 25 " ¼". "12.75" with MRB gives
	 * "12 ¾", "12.175" gives "12.1 ¾", "5.5" with MRI gives "5 ½". Other formulas keep RVal.
	 */
	public static String FormulaDisp(String RVal, String QlFrml) {
		if (RVal.trim().equals("")) {
			RVal = "0";
		}
		int tmpInt = 0;

		String GVal = "" + Math.round(Math.floor(Double.parseDouble(RVal)));
		if (QlFrml.indexOf("MRB") != -1 || QlFrml.indexOf("KTA") != -1) {
			if (RVal.indexOf(".") != -1) {
				RVal = RVal.substring(RVal.indexOf(".") + 1);
				int len = RVal.length();
				if (len == 1) {
					GVal = GVal + "." + RVal;
				} else if (len == 2) {
					if (RVal.equals("10") || RVal.equals("11") || RVal.equals("12")) {
						GVal = GVal + "." + RVal;
					} else {
						tmpInt = Integer.parseInt(RVal);
					}
				} else if (len == 3) {
					GVal = GVal + "." + RVal.substring(0, 1);
					tmpInt = Integer.parseInt(RVal.substring(1, 3));
				} else if (len == 4) {
					GVal = GVal + "." + RVal.substring(0, 2);
					tmpInt = Integer.parseInt(RVal.substring(2, 4));
				}
			}
		} else if (QlFrml.indexOf("MRI") != -1 || QlFrml.indexOf("HNC") != -1) {
			tmpInt = (int) Math.round((Double.parseDouble(RVal) - Math.floor(Double.parseDouble(RVal))) * 100);
		} else {
			GVal = RVal;
		}
		if (tmpInt >= 75) {
			GVal = GVal + " ¾";
		} else if (tmpInt >= 50) {
			GVal = GVal + " ½";
		} else if (tmpInt >= 25) {
			GVal = GVal + " ¼";
		}
		return GVal;
	}

	/**
	 * Passes every argument unchanged to CalcTaxAY_ORG.
	 */
	public static double CalcTaxAY(double IWGVal, double AY, String mftype, double pantype, double TIVal, double LTVal,
			double STVal, int dtdiff, String Type) {
		return CalcTaxAY_ORG(IWGVal, AY, mftype, pantype, TIVal, LTVal, STVal, dtdiff, Type);
	}

	/**
	 * Computes slab tax on TIVal from the row of SLAB selected by IWGVal, pantype and AY. LTVal
	 * and STVal are added at flat rates, then surcharge and cess. Type chooses which part is
	 * returned, rounded to a whole number.
	 */
	public static double CalcTaxAY_ORG(double IWGVal, double AY, String mftype, double pantype, double TIVal,
			double LTVal, double STVal, int dtdiff, String Type) {
		double TotTax = 0;
		// Column roles as the code reads them. Columns 0-2 are matched against IWGVal, pantype and
		// AY, and 4, 5 and 6 are alternative first limits. Column 7 is the rate up to that limit.
		// Pairs 8/9, 10/11, 12/13, 14/15 and 16/17 are later limits and their rates, where a limit
		// of 0 means no upper bound. Column 18 is the surcharge threshold, 19 its rate, and 26 and
		// 27 drive the marginal test. Column 22 is the cess rate, 23 and 24 the LTVal and STVal
		// rates, and 28 the income up to which tax is 0.
		double SLAB[][] = { { 0, 0, 2008, 1, 1.95E5, 1.45E5, 1.1E5, 0, 1.5E5, 10, 2.5E5, 20, 0, 30, 0, 0, 0, 0, 1.E6,
				10, 0, 10, 3, 20, 10, 426, 37170, 30, 0 }, // AY2008
				{ 0, 0, 2009, 1, 2.25E5, 1.8E5, 1.5E5, 0, 3.E5, 10, 5.E5, 20, 0, 30, 0, 0, 0, 0, 1.E6, 10, 0, 10, 3,
						20, 10, 426, 37170, 30, 0 }, // AY2009
				{ 0, 0, 2014, 1, 2.5E5, 2.E5, 2.E5, 0, 5.E5, 10, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 3, 20,
						10, 426, 0, 0, 350000 }, // AY2014
				{ 0, 0, 2015, 1, 2.5E5, 2.5E5, 2.5E5, 0, 5.E5, 10, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 3, 20,
						10, 426, 0, 0, 350000 }, // AY2015
				{ 0, 0, 2016, 1, 2.5E5, 2.5E5, 2.5E5, 0, 5.E5, 10, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 3, 20,
						10, 426, 0, 0, 350000 }, // AY2016
				{ 0, 0, 2017, 1, 2.5E5, 2.5E5, 2.5E5, 0, 5.E5, 10, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 3, 20,
						10, 426, 0, 0, 350000 }, // AY2017
				{ 0, 0, 2018, 1, 2.5E5, 2.5E5, 2.5E5, 0, 5.E5, 5, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 3, 20,
						10, 426, 0, 0, 350000 }, // AY2018
				{ 0, 0, 2019, 1, 3.E5, 2.5E5, 2.5E5, 0, 5.E5, 5, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 4, 20,
						10, 426, 0, 0, 500000 }, // AY2019
				{ 0, 0, 2020, 1, 3.E5, 2.5E5, 2.5E5, 0, 5.E5, 5, 1.E6, 20, 0, 30, 0, 0, 0, 0, 1.E6, 0, 0, 10, 4, 20,
						10, 426, 0, 0, 500000 }, // AY2020

				{ 0, 1, 2009, 12, 0, 0, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2.5, 0, 0, 3, 0, 0, 426, 0, 0, 0 },

		};

		// The loop runs to the end, so if several rows match the last one is used. No match leaves
		// index at -1 and the result at 0.
		int index = -1;
		for (int i = 0; i < SLAB.length; i++) {
			if (IWGVal == SLAB[i][0] && pantype == SLAB[i][1] && AY == SLAB[i][2]) {
				index = i;
			}
		}
		if (index == -1) {

		} else if (TIVal <= SLAB[index][28]) {
			TotTax = 0;
		} else {
			// FSVal defaults to column 6. mftype "F" with pantype 0 takes column 5, and dtdiff
			// over 65 with pantype 0 takes column 4, overriding the "F" choice.
			double FSVal = SLAB[index][6];

			if (mftype.equals("F") && pantype == 0) {
				FSVal = SLAB[index][5];
			}

			if (dtdiff > 65 && pantype == 0) { // age is greater than 65 years
				FSVal = SLAB[index][4];
			}

			// Example with the row keyed 2020, TIVal 800000, mftype "M", dtdiff 40. FSVal is
			// 250000 and column 7 is 0, so this step adds 0. The first band adds (500000 - 250000)
			// × 5% = 12500 and the second (800000 - 500000) × 20% = 60000. No surcharge applies
			// below 1000000, and cess at 4% of 72500 is 2900, so the default Type returns 75400.
			if (TIVal > FSVal) {
				TotTax = FSVal * SLAB[index][7] / 100;
			} else if (TIVal < FSVal) {
				TotTax = TIVal * SLAB[index][7] / 100;
			}

			// Each band has three cases. Income inside the band is taxed above its lower bound.
			// Income above a nonzero upper limit taxes the whole band. A zero limit makes the band
			// open-ended. The lower bound is the previous limit, or FSVal when the previous limit
			// is not above it.
			if (SLAB[index][8] > FSVal && TIVal > FSVal && TIVal <= SLAB[index][8]) {
				TotTax += (TIVal - FSVal) * SLAB[index][9] / 100;
			} else if (SLAB[index][8] > FSVal && TIVal > FSVal && TIVal > SLAB[index][8] && SLAB[index][8] != 0) {
				TotTax += (SLAB[index][8] - FSVal) * SLAB[index][9] / 100;
			} else if (TIVal > FSVal && TIVal > SLAB[index][8] && SLAB[index][8] == 0) {
				TotTax += (TIVal - FSVal) * SLAB[index][9] / 100;
			}

			if (SLAB[index][10] > FSVal && TIVal > SLAB[index][8] && TIVal <= SLAB[index][10]) {
				if (SLAB[index][8] > FSVal) {
					TotTax += (TIVal - SLAB[index][8]) * SLAB[index][11] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][11] / 100;
				}
			} else if (SLAB[index][10] > FSVal && TIVal > SLAB[index][8] && TIVal > SLAB[index][10]
					&& SLAB[index][10] != 0) {
				if (SLAB[index][8] > FSVal) {
					TotTax += (SLAB[index][10] - SLAB[index][8]) * SLAB[index][11] / 100;
				} else {
					TotTax += (SLAB[index][10] - FSVal) * SLAB[index][11] / 100;
				}
			} else if (TIVal > SLAB[index][8] && TIVal > SLAB[index][10] && SLAB[index][10] == 0) {
				if (SLAB[index][8] > FSVal) {
					TotTax += (TIVal - SLAB[index][8]) * SLAB[index][11] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][11] / 100;
				}
			}

			if (SLAB[index][12] > FSVal && TIVal > SLAB[index][10] && TIVal <= SLAB[index][12]) {
				if (SLAB[index][10] > FSVal) {
					TotTax += (TIVal - SLAB[index][10]) * SLAB[index][13] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][13] / 100;
				}
			} else if (SLAB[index][12] > FSVal && TIVal > SLAB[index][10] && TIVal > SLAB[index][12]
					&& SLAB[index][12] != 0) {
				if (SLAB[index][10] > FSVal) {
					TotTax += (SLAB[index][12] - SLAB[index][10]) * SLAB[index][13] / 100;
				} else {
					TotTax += (SLAB[index][12] - FSVal) * SLAB[index][13] / 100;
				}
			} else if (TIVal > SLAB[index][10] && TIVal > SLAB[index][12] && SLAB[index][12] == 0) {
				if (SLAB[index][10] > FSVal) {
					TotTax += (TIVal - SLAB[index][10]) * SLAB[index][13] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][13] / 100;
				}
			}

			if (SLAB[index][14] > FSVal && TIVal > SLAB[index][12] && TIVal <= SLAB[index][14]) {
				if (SLAB[index][12] > FSVal) {
					TotTax += (TIVal - SLAB[index][12]) * SLAB[index][15] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][15] / 100;
				}
			} else if (SLAB[index][14] > FSVal && TIVal > SLAB[index][12] && TIVal > SLAB[index][14]
					&& SLAB[index][14] != 0) {
				if (SLAB[index][12] > FSVal) {
					TotTax += (SLAB[index][14] - SLAB[index][12]) * SLAB[index][15] / 100;
				} else {
					TotTax += (SLAB[index][14] - FSVal) * SLAB[index][15] / 100;
				}
			} else if (TIVal > SLAB[index][12] && TIVal > SLAB[index][14] && SLAB[index][14] == 0) {
				if (SLAB[index][12] > FSVal) {
					TotTax += (TIVal - SLAB[index][12]) * SLAB[index][15] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][15] / 100;
				}
			}

			if (SLAB[index][16] > FSVal && TIVal > SLAB[index][14] && TIVal <= SLAB[index][16]) {
				if (SLAB[index][14] > FSVal) {
					TotTax += (TIVal - SLAB[index][14]) * SLAB[index][17] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][17] / 100;
				}
			} else if (SLAB[index][16] > FSVal && TIVal > SLAB[index][14] && TIVal > SLAB[index][16]
					&& SLAB[index][16] != 0) {
				if (SLAB[index][14] > FSVal) {
					TotTax += (SLAB[index][16] - SLAB[index][14]) * SLAB[index][17] / 100;
				} else {
					TotTax += (SLAB[index][16] - FSVal) * SLAB[index][17] / 100;
				}
			} else if (TIVal > SLAB[index][14] && TIVal > SLAB[index][16] && SLAB[index][16] == 0) {
				if (SLAB[index][14] > FSVal) {
					TotTax += (TIVal - SLAB[index][14]) * SLAB[index][17] / 100;
				} else {
					TotTax += (TIVal - FSVal) * SLAB[index][17] / 100;
				}
			}

			// LTVal and STVal are taxed at flat rates on top of the slab tax, and so also enter
			// the surcharge and cess base.
			if (LTVal > 0) {
				TotTax += LTVal * SLAB[index][23] / 100;
			}

			if (STVal > 0) {
				TotTax += STVal * SLAB[index][24] / 100;
			}

			double SCHVal = 0;
			double CESSVal = 0;
			// Above the column 18 threshold, surcharge is a percentage of the tax once the excess
			// reaches column 26. Below that point, the excess less column 27 percent of it is used
			// instead.
			if (TIVal > SLAB[index][18] && SLAB[index][19] != 0) {
				double surdiff = TIVal - SLAB[index][18];
				if (surdiff >= SLAB[index][26]) {
					SCHVal = TotTax * SLAB[index][19] / 100;
				} else { // marginal relief
					SCHVal = surdiff - surdiff * SLAB[index][27] / 100;
				}
			} else {
				SCHVal = 0;
			}

			if (SLAB[index][22] != 0) {
				CESSVal = (TotTax + SCHVal) * SLAB[index][22] / 100;
			} else {
				CESSVal = 0;
			}

			// "SC" returns the surcharge, "CESS" the cess, "TAX" the tax before both, and any
			// other Type the total. Each is rounded with Math.round.
			if (Type.equals("SC")) {
				TotTax = Math.round(SCHVal);
			} else if (Type.equals("CESS")) {
				TotTax = Math.round(CESSVal);
			} else if (Type.equals("TAX")) {
				TotTax = Math.round(TotTax);
			} else {
				TotTax = Math.round(TotTax + SCHVal + CESSVal);
			}
		}
		return TotTax;
	}

	/**
	 * Maps a two-digit or two-letter state code to the name at the same index of the parallel
	 * arrays; no match returns the input unchanged. The loop does not stop at a hit, so the last
	 * matching index wins. "28" and "37" both map to the same name.
	 */
	public static String getStateName(String stcd) {
		String strName = stcd;
		String stcdAry[] = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
				"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32",
				"33", "34", "35", "36", "37", "38", "97", "96" };
		String arcdAry[] = { "JK", "HP", "PB", "CH", "UA", "HR", "DL", "RJ", "UP", "BR", "SK", "AR", "NL", "MN", "MZ",
				"TR", "ML", "AS", "WB", "JH", "OR", "CG", "MP", "GJ", "DD", "DN", "MH", "AX", "KA", "GA", "LD", "KL",
				"TN", "PY", "AN", "TS", "AP", "LK", "OT", "96" };
		String statAry[] = { "JAMMU & KASHMIR", "HIMACHAL PRADESH", "PUNJAB", "CHANDIGARH", "UTTARAKHAND", "HARYANA",
				"DELHI", "RAJASTHAN", "UTTAR PRADESH", "BIHAR", "SIKKIM", "ARUNACHAL PRADESH", "NAGALAND", "MANIPUR",
				"MIZORAM", "TRIPURA", "MEGHALAYA", "ASSAM", "WEST BENGAL", "JHARKHAND", "ODISHA", "CHHATTISGARH",
				"MADHYA PRADESH", "GUJARAT", "DAMAN & DIU", "DADRA & NAGAR HAVELI", "MAHARASHTRA", "ANDHRA PRADESH",
				"KARNATAKA", "GOA", "LAKSHDWEEP", "KERALA", "TAMIL NADU", "PUDUCHERRY", "ANDAMAN & NICOBAR ISLANDS",
				"TELANGANA", "ANDHRA PRADESH", "LADAKH", "OTHER TERRITORY", "FOREIGN COUNTRY" };
		for (int i = 0; i < stcdAry.length; i++) {
			if (stcdAry[i].equals(stcd) || arcdAry[i].equals(stcd)) {
				strName = statAry[i];
			}
		}
		return strName;
	}

	/**
	 * Uses the same parallel arrays but returns the two-digit code: "MH" gives "27", a two-digit
	 * code returns itself, and an unknown value is returned as given.
	 */
	public static String getStateCode(String stcd) {
		String strName = stcd;
		String stcdAry[] = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
				"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32",
				"33", "34", "35", "36", "37", "38", "97", "96" };
		String arcdAry[] = { "JK", "HP", "PB", "CH", "UA", "HR", "DL", "RJ", "UP", "BR", "SK", "AR", "NL", "MN", "MZ",
				"TR", "ML", "AS", "WB", "JH", "OR", "CG", "MP", "GJ", "DD", "DN", "MH", "AX", "KA", "GA", "LD", "KL",
				"TN", "PY", "AN", "TS", "AP", "LK", "OT", "96" };
		for (int i = 0; i < stcdAry.length; i++) {
			if (stcdAry[i].equals(stcd) || arcdAry[i].equals(stcd)) {
				strName = stcdAry[i];
			}
		}
		return strName;
	}

	/**
	 * Matches by substring, not equality: uom is upper-cased, any code or name containing it
	 * counts, and the last match in array order wins. "KG" gives "KGS-KILOGRAMS". "S" and the
	 * empty string both end at the last entry, "OTH-OTHERS", since every code or name contains the
	 * empty string. With no match the result is "UNT-UNITS". A null uom throws.
	 */
	public static String getUOMName(String uom) {
		String strName = "";
		uom = uom.toUpperCase();
		String uomcdAry[] = { "BAG", "BAL", "BDL", "BKL", "BOU", "BOX", "BTL", "BUN", "CAN", "CBM", "CCM", "CMS", "CTN",
				"DOZ", "DRM", "GGK", "GMS", "GRS", "GYD", "KGS", "KLR", "KME", "MLT", "MTR", "MTS", "NOS", "PAC", "PCS",
				"PRS", "QTL", "ROL", "SET", "SQF", "SQM", "SQY", "TBS", "TGM", "THD", "TON", "TUB", "UGS", "UNT", "YDS",
				"OTH" };
		String nameAry[] = { "BAGS", "BALE", "BUNDLES", "BUCKLES", "BILLION OF UNITS", "BOX", "BOTTLES", "BUNCHES",
				"CANS", "CUBIC METERS", "CUBIC CENTIMETERS", "CENTIMETERS", "CARTONS", "DOZENS", "DRUMS",
				"GREAT GROSS", "GRAMMES", "GROSS", "GROSS YARDS", "KILOGRAMS", "KILOLITRE", "KILOMETRE", "MILILITRE",
				"METERS", "METRIC TON", "NUMBERS", "PACKS", "PIECES", "PAIRS", "QUINTAL", "ROLLS", "SETS", "SQUARE FEET",
				"SQUARE METERS", "SQUARE YARDS", "TABLETS", "TEN GROSS", "THOUSANDS", "TONNES", "TUBES", "US GALLONS",
				"UNITS", "YARDS", "OTHERS" };
		for (int i = 0; i < uomcdAry.length; i++) {
			if (uomcdAry[i].indexOf(uom) != -1 || nameAry[i].indexOf(uom) != -1) {
				strName = uomcdAry[i] + "-" + nameAry[i];
			}
		}
		if (strName.trim().equals("")) {
			strName = "UNT-UNITS";
		}
		return strName;
	}

	/**
	 * input is a month number as text from "1" to "12"; parseInt also accepts "05". "F" returns
	 * the full name, anything else the three-letter form. A number outside 1 to 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMonthVal(String input, String format) {

		String strMonth = "";
		String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		String fullMonths[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		if (format.equals("F")) {
			strMonth = fullMonths[Integer.parseInt(input) - 1];
		} else {
			strMonth = months[Integer.parseInt(input) - 1];
		}
		return strMonth;
	}

	/**
	 * One shared dd/MM/yyyy parser for strToDate. SimpleDateFormat is lenient by default, so a day
	 * of 32 rolls into the next month instead of failing.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Returns null for text that cannot be parsed, so callers must check. parse(String) ignores
	 * trailing text after a valid date.
	 */
	public static Date strToDate(String str) {
		try {
			return sdf.parse(str);
		} catch (ParseException ex) {
			return null;
		}
	}

	/**
	 * Computes a rate from cash flows written as "date@amount" entries joined by ":", with dates
	 * in dd/MM/yyyy. It runs both XirrDate.Newtons_method starting from 0.1 and the Xirr library.
	 * Ext "1" or "LOG1" returns the library result. Anything else returns the Newton result,
	 * unless that is infinite, in which case the library result is kept. An infinite final value
	 * becomes 0. A string without ":" returns 0, and "LOG" or "LOG1" prints each parsed entry.
	 */
	public static double getXIRR(String str, String Ext) {

		double rate = 0;

		Pattern atSign = Pattern.compile("@");
		Pattern colon = Pattern.compile(":");
		String rateCalcFormula = "0";
		if (Ext.equals("1")) {
			rateCalcFormula = "1";
		}
		if (Ext.equals("LOG1")) {
			Ext = "LOG";
			rateCalcFormula = "1";
		}

		// Display Calculation Formula
		if (Ext.equals("LOG")) {
			System.out.println(str);
		}

		try {
			if (str.indexOf(":") != -1) {
				String Values[] = colon.split(str);
				double payments[] = new double[Values.length];
				Date days[] = new Date[Values.length];
				DecimalFormat df2 = new DecimalFormat("############0.00");

				ArrayList<Transaction> trans = new ArrayList<Transaction>();
				for (int k = 0; k < Values.length; k++) {
					if (Ext.equals("LOG")) {
						System.out.println(Values[k]);
					}
					String subValues[] = atSign.split(Values[k]);
					// An unparsable date becomes null and is passed on to both calculations. An
					// entry without "@amount" throws ArrayIndexOutOfBoundsException, which the
					// catch below prints.
					days[k] = strToDate(subValues[0]);
					payments[k] = Double.parseDouble(subValues[1]);
					trans.add(new Transaction(Double.parseDouble(subValues[1]), strToDate(subValues[0])));

					if (Ext.equals("LOG")) {
						System.out.println(
								subValues[1] + " " + df2.format(Double.parseDouble(subValues[1])) + " " + subValues[0]
										+ " " + strToDate(subValues[0]));
					}
				}

				XirrDate xirrDate = new XirrDate();
				double xirrrate = xirrDate.Newtons_method(0.1, payments, days);
				rate = xirrrate / 100;

				System.out.println(" xirrrate " + xirrrate);
				rate = new Xirr(trans).xirr();
				System.out.println(
						"Rate Forumula 0 " + xirrrate + " Rate Forumula 1 " + rate + " ");

				if (rateCalcFormula.equals("0") && !Double.isInfinite(xirrrate)) {
					rate = xirrrate;
				}
				if (Double.isInfinite(rate)) {
					rate = 0;
				}
			}
		} catch (Exception e) {
			System.out.println("getXIRR Error : " + e.getMessage());
		}
		return rate;
	}

	/**
	 * Currency code set by the last denominationSymbol call, read by callers together with the
	 * symbol it returned.
	 */
	public static String ds = "";

	/**
	 * Looks for "USD" and then "AED" anywhere in value, returning "$" or "AED". Everything else,
	 * including an empty string, counts as INR and returns "Rs.".
	 */
	public static String denominationSymbol(String value) {

		if (value.indexOf("USD") != -1) {
			ds = "USD";
			value = "$";
		} else if (value.indexOf("AED") != -1) {
			ds = "AED";
			value = "AED";
		} else {
			ds = "INR";
			value = "Rs.";
		}

		return value;

	}

	/**
	 * Title-cases the first character and each character after a space character, leaving every
	 * other character as it is, so "hello WORLD" becomes "Hello WORLD". toDisplayCase differs in
	 * also lower-casing the rest.
	 */
	public static String toTitleCase(String input) {
		StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;

		for (char c : input.toCharArray()) {
			if (Character.isSpaceChar(c)) {
				nextTitleCase = true;
			} else if (nextTitleCase) {
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}

			titleCase.append(c);
		}

		return titleCase.toString();
	}

	/**
	 * Upper-cases the first character and each one after a space, apostrophe, hyphen or slash, and
	 * lower-cases all others, so "o'BRIEN-SMITH" becomes "O'Brien-Smith".
	 */
	public static String toDisplayCase(String s) {

		// these cause the character following to be capitalized
		final String ACTIONABLE_DELIMITERS = " '-/";

		StringBuilder sb = new StringBuilder();
		boolean capNext = true;

		for (char c : s.toCharArray()) {
			c = (capNext) ? Character.toUpperCase(c) : Character.toLowerCase(c);
			sb.append(c);
			capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
		}
		return sb.toString();
	}

	/**
	 * Escapes only "&" as "&amp;". Text that already holds an entity such as "&lt;" becomes
	 * "&amp;lt;".
	 */
	public static String applyStyle(String s) {

		return s.replaceAll("&", "&amp;");

	}

	/**
	 * Reads one field of a saved e-invoice response. The folder is path cut just before "MCSCA",
	 * then "MCSCB/" plus cocode and coyr; path must contain "MCSCA", or substring throws outside
	 * any try. The file name joins voex and vono with "/" replaced by "-", falling back to vono
	 * alone. Ext1 picks the field: QRCODE, ACKNO, ACKDT or SIGNEDINVOICE. No file gives ""; an
	 * unknown Ext1 or unreadable JSON leaves "ERROR...".
	 */
	public static String GetEInvValues(String cocode, Integer coyr, String bkcd, String vono, String voex, String path,
			String Ext1, String Ext2, String Ext3) {
		String retval = "ERROR...";
		String reppath = path;
		reppath = reppath.substring(0, reppath.indexOf("MCSCA"));
		reppath = reppath + "MCSCB/" + cocode + coyr + "/";
		String jsonFN = "EInvoice_" + bkcd + "_" + voex.replaceAll("/", "-") + vono.replaceAll("/", "-") + "_Response.json";

		String s = "";
		String valStr = "";

		FileReader fr = null;
		BufferedReader br = null;
		boolean flg = true;
		try {
			fr = new FileReader(reppath + jsonFN);
			br = new BufferedReader(fr);
		} catch (FileNotFoundException e) {
			System.out.println("Error Opening Output File");
			flg = false;
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Usage: CopyFile From To");
			flg = false;
		}

		if (!flg) {
			// File Open for vono ref no
			flg = true;
			// Second attempt with a name that drops voex; this file also goes under the same
			// folder.
			jsonFN = "EInvoice_" + bkcd + "_" + vono.replaceAll("/", "-") + "_Response.json";
			try {
				fr = new FileReader(reppath + jsonFN);
				br = new BufferedReader(fr);
			} catch (FileNotFoundException e) {
				System.out.println("Error Opening Output File");
				flg = false;
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("Usage: CopyFile From To");
				flg = false;
			}
		}

		try {

			if (flg) {
				// only the last line of the response file is kept
				while ((s = br.readLine()) != null) {
					valStr = "" + s;
				}

				// An empty file leaves valStr empty, the JSONObject constructor throws, and the
				// catch leaves retval as "ERROR...".
				JSONObject json = new JSONObject(valStr);
				if (Ext1.equals("QRCODE")) {
					retval = (String) json.get("SignedQRCode");
				}
				if (Ext1.equals("ACKNO")) {
					// AckNo is read with getLong. The other fields are cast to String, so a
					// non-string value throws ClassCastException, which is caught and leaves
					// "ERROR...".
					retval = "" + json.getLong("AckNo");
				}
				if (Ext1.equals("ACKDT")) {
					retval = (String) json.get("AckDt");
				}
				if (Ext1.equals("SIGNEDINVOICE")) {
					retval = (String) json.get("SignedInvoice");
				}
			} else {
				retval = "";
			}
			if (br != null) {
				br.close();
			}
			if (fr != null) {
				fr.close();
			}
		} catch (Exception ex) {
			System.out.println("File Read Error : " + ex.getMessage());
		}
		return retval;
	}

	// Set space function for function call
	public static String setTSpace(String space, String tab, String RepChar) {
		// Returns tab - 1 copies of a backslash followed by a newline, then space - 1 copies of
		// RepChar; a count of 1 or less adds nothing. Example: space "3", tab "1", RepChar "-"
		// gives "--". Non-numeric counts throw NumberFormatException.
		String retStr = "";
		int setChar = Integer.parseInt(tab);
		for (int i = 1; i < setChar; i++) {
			retStr = retStr + "\\\n";
		}
		setChar = Integer.parseInt(space);
		for (int i = 1; i < setChar; i++) {
			retStr = retStr + RepChar;
		}
		return retStr;
	}

	/**
	 * Whole days from frmdt to todt, truncated. Day 10 to day 15 of one month gives 5, and
	 * reversed dates give a negative count. An unparsable date returns 0, the same value as two
	 * equal dates.
	 */
	public static long DateDiff(String frmdt, String todt, String Ext1, String Ext2) {
		// Appending midnight lets the pattern include HH:mm:ss, so both dates are compared at the
		// same time of day.
		frmdt = frmdt + " 00:00:00";
		todt = todt + " 00:00:00";
		long diff = 0;
		try {
			// input dates are dd/MM/yyyy
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date dt = sdf.parse(frmdt);
			Date dt1 = sdf.parse(todt);
			diff = (dt1.getTime() - dt.getTime()) / (ONE_HOUR * 24);
		} catch (Exception e) {
		}
		return diff;

	}

}
