/*
 * Records or deletes one accounting transaction from a form submission. It reads company, year,
 * book and serial number from the request and the user from the session, then checks out a pooled
 * connection. When UpdateFlg is not "1", it inserts the main detail row through InsertTrnDetail,
 * either once or once per MultiEntryValue record, and then runs the optional adjustment, TDS and
 * DBNTTD steps with the serial number the procedure hands back. Values come partly from named
 * parameters and partly from positional fields of delimiter-joined strings. Finished or failed
 * work redirects back to callingpage or TrnDetail.jsp, and the connection is checked back in
 * within finally.
 */
import PrileFen.MasterCopy;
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
import java.sql.PreparedStatement;
import java.util.regex.Pattern;

/**
 * Servlet with no instance fields of its own: all request state lives in locals of processRequest
 * and in the HTTP session.
 */
public class TrnEntry extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Passing the config up lets getServletContext work later, when the SMS step asks for the
		// application's real path.
		super.init(config);
	}

	/**
	 * Nothing to release here, because each request checks its connection back in itself.
	 */
	public void destroy() {
	}

	/**
	 * Runs two try blocks in order: the first validates the session and request identifiers and
	 * sends any failure to the login page, and the second does all database work and picks the
	 * redirect target.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		// The HTML shell written here and closed at the end gets no body content between the two.
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>Servlet</title>");
		out.println("</head>");
		out.println("<body>");


		Connection con = null;

		Pattern  comma,semicolon;
		// The comma and semicolon patterns split DrCrAdjustmentDetail into records and fields.
		comma =Pattern.compile(",");
		semicolon =Pattern.compile(";");

		Pattern  fieldDelimiter,recordDelimiter;
		// These letter-only patterns have no regex metacharacters, so they match literally;
		// Pattern.split drops trailing empty strings, so a record whose last fields are blank
		// yields a shorter array and later index reads throw into the catch.
		fieldDelimiter =Pattern.compile("XxXxXxYyYyYyZzZzZz");
		recordDelimiter =Pattern.compile("ZzZzZzYyYyYyXxXxXx");

		String params ="";
		String accdfocusVal = "0";
		String InsBranch = "";
		String cocd = "";
		String bkcd = "";
		String TDSColRowCd = "";
		// tempUpdateflg "1" selects the delete branch, and printflg becomes "1" only after a
		// single-entry insert.
		String tempUpdateflg = "0";
		String printflg = "0";
		double TDSRate = 0;
		int coyr = 0;
		int isrno = 0;
		int uid = 0;
		String uName = "NONE";
		// Stays null unless the multi-entry path runs; it then holds one returned serial number
		// per record.
		Integer SuspSrNo[] = null;
		String msg = "";
		HttpSession hs;
		hs =request.getSession();

		// Left at 0 when the session has no coBkUpFlg or an empty one, which makes the backup-flag
		// step near the end run once for this session.
		int coBkUpFlg=0;
		try
		{
			if (request.getParameter("trncocd") != null )cocd = request.getParameter("trncocd");
			// A non-numeric CurYear, srno or UID throws NumberFormatException, which lands in the
			// catch below and redirects to the login page.
			if (request.getParameter("CurYear") != null )coyr = Integer.parseInt(request.getParameter("CurYear"));
			if (request.getParameter("bkcd") != null )bkcd =request.getParameter("bkcd");
			if (hs.getAttribute("coBkUpFlg") != null && !hs.getAttribute("coBkUpFlg").equals("")) coBkUpFlg =Integer.parseInt((String)hs.getAttribute("coBkUpFlg"));
			if (hs.getAttribute("UName") != null )uName= (String)hs.getAttribute("UName");
			if (hs.getAttribute("UID")!= null )
			{
				uid= Integer.parseInt((String)hs.getAttribute("UID"));
			}
			// A missing UID leaves uid at 0, so the request stops here before any connection is
			// taken.
			if(uid == 0)
			{
				response.sendRedirect("../index.jsp");
				return;
			}
			// srno defaults to 0 and is sent to InsertTrnDetail as an in/out parameter, so 0 goes
			// in for a new entry.
			if (request.getParameter("srno")!= null )isrno= Integer.parseInt(request.getParameter("srno"));
			// May be null when the session lacks InstallBranch; it is passed on as is to positions
			// 81 and 16 of the procedures.
			InsBranch = (String)hs.getAttribute("InstallBranch");
		}
		catch (Exception e)
		{
			response.sendRedirect("../index.jsp");
			return;
		}
		try
		{
			if (request.getParameter("accdfocusVal") != null) accdfocusVal = request.getParameter("accdfocusVal");
			// Only the exact text "1" picks the delete branch; any other value inserts.
			if (request.getParameter("UpdateFlg") != null) tempUpdateflg = request.getParameter("UpdateFlg");

			CacheConnection.setVerbose(true);

			con =     CacheConnection.checkOut();

			// Split before the insert/delete choice, so InvoiceArrayValue is read on both
			// branches; the insert paths read its fields 5 to 119 and the DBNTTD step reads field
			// 46.
			String ValuesA[] = fieldDelimiter.split(request.getParameter("InvoiceArrayValue"));
			CallableStatement cstmt = null;
			// When checkOut gives null, no database work and no redirect happen, and the response
			// is just the empty HTML shell.
			if(con!=null)
			{
				if (!tempUpdateflg.equals("1"))
				{
					// A non-empty MultiEntryValue means one InsertTrnDetail call per record, each
					// with its own per-record fields.
					if (!request.getParameter("MultiEntryValue").equals("") )
					{
						// Holding this servlet's monitor lets only one request at a time run the
						// block on this instance.
						synchronized(this)
						{
							String Records[] = recordDelimiter.split(request.getParameter("MultiEntryValue"));
							// Sized to the record count so that slot i can hold the serial number
							// returned for record i, which the SUSP branch of the adjustment loop
							// reads back by the same index.
							SuspSrNo = new Integer[Records.length];
							for(int i=0;i<Records.length;i++)
							{
								// Each record supplies fields 3 to 7, so it must split into at
								// least eight fields.
								String Values[] = fieldDelimiter.split(Records[i]);


								// A fresh call with 85 placeholders is prepared for every record
								// and closed after it runs.
								cstmt = con.prepareCall("{call InsertTrnDetail(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
								cstmt.setString(1, uName);
								cstmt.setInt(2, isrno);
								// Position 2 is in/out: the current isrno goes in and the serial
								// number the procedure assigns comes out; on this path isrno
								// itself is not updated, so every record sends the same value in.
								cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
								cstmt.setString(3, cocd);
								cstmt.setInt(4, coyr);
								cstmt.setString(5, bkcd);
								// Unlike the single-entry call, positions 6, 8, 12, 16 and 69 come
								// from the record here instead of the trdt, vono, chlno, accd and
								// Chlamnt parameters.
								cstmt.setString(6, Values[3]);
								cstmt.setString(7, request.getParameter("intm"));
								cstmt.setString(8, Values[5]);
								cstmt.setString(9, request.getParameter("voex"));
								// For enttype "R" position 10 gets an empty string; any other
								// enttype sends chldt.
								if(request.getParameter("enttype").equals("R"))
									cstmt.setString(10, "");
								else
									cstmt.setString(10, request.getParameter("chldt"));

								// Position 11 is a single space on both insert paths.
								cstmt.setString(11, " ");
								cstmt.setString(12, Values[6]);
								cstmt.setString(13, request.getParameter("chlex"));
								cstmt.setString(14, request.getParameter("trntype"));
								cstmt.setString(15, request.getParameter("crdr"));
								cstmt.setString(16, Values[7]);
								cstmt.setString(17, request.getParameter("ordt"));
								cstmt.setString(18, request.getParameter("orno"));
								cstmt.setString(19, request.getParameter("orex"));
								cstmt.setString(20, request.getParameter("dlycd"));
								cstmt.setString(21, request.getParameter("brkcd"));
								cstmt.setString(22, request.getParameter("colrowcd"));
								cstmt.setString(23, request.getParameter("refr"));
								cstmt.setString(24, request.getParameter("duedt"));

								// Positions 25 to 38 take ValuesA one index higher, so position 25
								// reads field 26, except position 30, which comes from the des6
								// parameter.
								cstmt.setString(25, ValuesA[26]);
								cstmt.setString(26, ValuesA[27]);
								cstmt.setString(27, ValuesA[28]);
								cstmt.setString(28, ValuesA[29]);
								cstmt.setString(29, ValuesA[30]);
								cstmt.setString(30, request.getParameter("des6"));
								cstmt.setString(31, ValuesA[32]);
								cstmt.setString(32, ValuesA[33]);
								cstmt.setString(33, ValuesA[34]);
								cstmt.setString(34, ValuesA[35]);
								cstmt.setString(35, ValuesA[36]);
								cstmt.setString(36, ValuesA[37]);
								cstmt.setString(37, ValuesA[38]);
								cstmt.setString(38, ValuesA[39]);
								// Double.parseDouble throws on empty or non-numeric text, which
								// ends the request in the catch with the exception text in msg.
								cstmt.setDouble(39, Double.parseDouble(ValuesA[40]));
								cstmt.setString(40, request.getParameter("arem1"));
								cstmt.setString(41, request.getParameter("arem2"));
								cstmt.setString(42, request.getParameter("arem3"));
								cstmt.setString(43, request.getParameter("arem4"));
								cstmt.setString(44, ValuesA[45]);
								cstmt.setString(45, ValuesA[46]);
								cstmt.setString(46, ValuesA[47]);
								cstmt.registerOutParameter(47, java.sql.Types.TINYINT);
								// Position 48 reads field 57; positions 49 to 68 read field
								// position+29, so position 49 reads field 78 and position 68 reads
								// field 97.
								cstmt.setDouble(48, Double.parseDouble(ValuesA[57]));
								cstmt.setDouble(49, Double.parseDouble(ValuesA[78]));
								cstmt.setDouble(50, Double.parseDouble(ValuesA[79]));
								cstmt.setDouble(51, Double.parseDouble(ValuesA[80]));

								cstmt.setDouble(52, Double.parseDouble(ValuesA[81]));
								cstmt.setDouble(53, Double.parseDouble(ValuesA[82]));
								cstmt.setDouble(54, Double.parseDouble(ValuesA[83]));
								cstmt.setDouble(55, Double.parseDouble(ValuesA[84]));
								cstmt.setDouble(56, Double.parseDouble(ValuesA[85]));

								cstmt.setDouble(57, Double.parseDouble(ValuesA[86]));
								cstmt.setDouble(58, Double.parseDouble(ValuesA[87]));
								cstmt.setDouble(59, Double.parseDouble(ValuesA[88]));
								cstmt.setDouble(60, Double.parseDouble(ValuesA[89]));
								cstmt.setDouble(61, Double.parseDouble(ValuesA[90]));

								cstmt.setDouble(62, Double.parseDouble(ValuesA[91]));
								cstmt.setDouble(63, Double.parseDouble(ValuesA[92]));
								cstmt.setDouble(64, Double.parseDouble(ValuesA[93]));
								cstmt.setDouble(65, Double.parseDouble(ValuesA[94]));
								cstmt.setDouble(66, Double.parseDouble(ValuesA[95]));

								cstmt.setDouble(67, Double.parseDouble(ValuesA[96]));
								cstmt.setDouble(68, Double.parseDouble(ValuesA[97]));
								// Positions 70 to 73 read fields 53 to 56; position 69 is bound a
								// few lines further down, and JDBC only needs every position set
								// before the call runs.
								cstmt.setDouble(70, Double.parseDouble(ValuesA[53]));
								cstmt.setDouble(71, Double.parseDouble(ValuesA[54]));
								cstmt.setDouble(72, Double.parseDouble(ValuesA[55]));

								cstmt.setDouble(73, Double.parseDouble(ValuesA[56]));
								cstmt.setString(74, ValuesA[5]); //GSTVonoref
								cstmt.setString(75, ValuesA[6]);//GSTVonodated
								cstmt.setString(76, ValuesA[12]);//GSTSupply
								cstmt.setDouble(77, Double.parseDouble(ValuesA[13]));//GSTValue

								cstmt.setString(78, request.getParameter("acdbtcd"));//ACDBTCD
								cstmt.setString(79, request.getParameter("accdrefr"));//AcCDRefCd
								cstmt.setDouble(69, Double.parseDouble(Values[4]));
								cstmt.setString(80, request.getParameter("uqry"));
								cstmt.setString(81, InsBranch);
								// The multi-entry path always sends 0 at position 82, where the
								// single-entry path sends the amnto parameter.
								cstmt.setDouble(82, Double.parseDouble("0"));//camnt 
								cstmt.setString(83, request.getParameter("pscd"));
								cstmt.setDouble(84, Double.parseDouble(ValuesA[119]));//GLVatrate
								cstmt.setString(85, request.getParameter("jvacrefr1"));//Accd Reference

								cstmt.executeUpdate();
								// The out parameter can only be read after executeUpdate, and it
								// must be read before close.
								SuspSrNo[i] = cstmt.getInt(2);
								cstmt.close();

							}
						}
					}
					else
					{
						synchronized(this)
						{
							// The single-entry call binds the same 85 positions, but fills the
							// main fields from request parameters.
							cstmt = con.prepareCall("{call InsertTrnDetail(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
							cstmt.setString(1, uName);
							cstmt.setInt(2, isrno);
							cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
							cstmt.setString(3, cocd);
							cstmt.setInt(4, coyr);
							cstmt.setString(5, bkcd);
							cstmt.setString(7, request.getParameter("intm"));
							cstmt.setString(8, request.getParameter("vono"));
							cstmt.setString(9, request.getParameter("voex"));
							// Here chldt is sent whatever enttype is.
							cstmt.setString(10, request.getParameter("chldt"));
							cstmt.setString(11, " ");
							cstmt.setString(12, request.getParameter("chlno"));
							cstmt.setString(13, request.getParameter("chlex"));
							cstmt.setString(14, request.getParameter("trntype"));
							cstmt.setString(15, request.getParameter("crdr"));
							cstmt.setString(16, request.getParameter("accd"));
							cstmt.setString(17, request.getParameter("ordt"));
							cstmt.setString(18, request.getParameter("orno"));
							cstmt.setString(19, request.getParameter("orex"));
							cstmt.setString(20, request.getParameter("dlycd"));
							cstmt.setString(21, request.getParameter("brkcd"));
							cstmt.setString(22, request.getParameter("colrowcd"));
							cstmt.setString(23, request.getParameter("refr"));
							cstmt.setString(24, request.getParameter("duedt"));

							cstmt.setString(25, ValuesA[26]);
							cstmt.setString(26, ValuesA[27]);
							cstmt.setString(27, ValuesA[28]);
							cstmt.setString(28, ValuesA[29]);
							cstmt.setString(29, ValuesA[30]);
							cstmt.setString(30, request.getParameter("des6"));
							cstmt.setString(31, ValuesA[32]);
							cstmt.setString(32, ValuesA[33]);
							cstmt.setString(33, ValuesA[34]);
							cstmt.setString(34, ValuesA[35]);
							cstmt.setString(35, ValuesA[36]);
							cstmt.setString(36, ValuesA[37]);
							cstmt.setString(37, ValuesA[38]);
							cstmt.setString(38, ValuesA[39]);
							cstmt.setDouble(39, Double.parseDouble(ValuesA[40]));
							cstmt.setString(40, request.getParameter("arem1"));
							cstmt.setString(41, request.getParameter("arem2"));
							cstmt.setString(42, request.getParameter("arem3"));
							cstmt.setString(43, request.getParameter("arem4"));
							cstmt.setString(44, ValuesA[45]);
							cstmt.setString(45, ValuesA[46]);
							cstmt.setString(46, ValuesA[47]);
							cstmt.registerOutParameter(47, java.sql.Types.TINYINT);

							cstmt.setDouble(48, Double.parseDouble(ValuesA[57]));
							cstmt.setDouble(49, Double.parseDouble(ValuesA[78]));
							cstmt.setDouble(50, Double.parseDouble(ValuesA[79]));
							cstmt.setDouble(51, Double.parseDouble(ValuesA[80]));
							cstmt.setDouble(52, Double.parseDouble(ValuesA[81]));
							cstmt.setDouble(53, Double.parseDouble(ValuesA[82]));
							cstmt.setDouble(54, Double.parseDouble(ValuesA[83]));
							cstmt.setDouble(55, Double.parseDouble(ValuesA[84]));
							cstmt.setDouble(56, Double.parseDouble(ValuesA[85]));

							cstmt.setDouble(57, Double.parseDouble(ValuesA[86]));
							cstmt.setDouble(58, Double.parseDouble(ValuesA[87]));
							cstmt.setDouble(59, Double.parseDouble(ValuesA[88]));
							cstmt.setDouble(60, Double.parseDouble(ValuesA[89]));
							cstmt.setDouble(61, Double.parseDouble(ValuesA[90]));
							cstmt.setDouble(62, Double.parseDouble(ValuesA[91]));
							cstmt.setDouble(63, Double.parseDouble(ValuesA[92]));
							cstmt.setDouble(64, Double.parseDouble(ValuesA[93]));
							cstmt.setDouble(65, Double.parseDouble(ValuesA[94]));
							cstmt.setDouble(66, Double.parseDouble(ValuesA[95]));
							cstmt.setDouble(67, Double.parseDouble(ValuesA[96]));
							cstmt.setDouble(68, Double.parseDouble(ValuesA[97]));

							cstmt.setDouble(70, Double.parseDouble(ValuesA[53]));
							cstmt.setDouble(71, Double.parseDouble(ValuesA[54]));
							cstmt.setDouble(72, Double.parseDouble(ValuesA[55]));

							cstmt.setDouble(73, Double.parseDouble(ValuesA[56]));
							cstmt.setString(74, ValuesA[5]); //GSTVonoref
							cstmt.setString(75, ValuesA[6]);//GSTVonodated
							cstmt.setString(76, ValuesA[12]);//GSTSupply
							cstmt.setDouble(77, Double.parseDouble(ValuesA[13]));//GSTValue

							cstmt.setString(78, request.getParameter("acdbtcd"));//ACDBTCD
							cstmt.setString(79, request.getParameter("accdrefr"));//AcCDRefCd

							cstmt.setString(6, request.getParameter("trdt"));
							// Chlamnt must parse as a number; the insert fails into the catch if
							// it does not.
							cstmt.setDouble(69, Double.parseDouble(request.getParameter("Chlamnt")));
							cstmt.setString(80, request.getParameter("uqry"));
							cstmt.setString(81, InsBranch);
							cstmt.setDouble(82, Double.parseDouble(request.getParameter("amnto")));//camnt
							cstmt.setString(83, request.getParameter("pscd"));
							cstmt.setDouble(84, Double.parseDouble(ValuesA[119]));//GLVatrate
							cstmt.setString(85, request.getParameter("jvacrefr1"));//Accd Reference

							cstmt.executeUpdate();
							// Only this path sets printflg, so TrnDetail.jsp is told to print only
							// after a single-entry insert.
							printflg = "1";
							// isrno now holds the assigned serial number, and the adjustment, TDS
							// and DBNTTD steps, as well as the redirect's printsrno, all use it.
							isrno = cstmt.getInt(2);
							cstmt.close();
						}
					}


					// When accdcolrowcd contains "**", the adjustment records only rewrite refr on
					// rows that already exist, and no adjustment rows are inserted.
					if (!request.getParameter("DrCrAdjustmentDetail").equals("") && request.getParameter("accdcolrowcd").indexOf("**") != -1)
					{
						synchronized(this)
						{
							// Each semicolon record must split into at least 29 comma fields;
							// fields 23 to 28 give coyr, bkcd, accd, trdt, vono and voex of the
							// row to change.
							String DrCrRecords[] = semicolon.split(request.getParameter("DrCrAdjustmentDetail"));
							for(int k=0;k<DrCrRecords.length;k++)
							{
								String DrCrValues[] = comma.split(DrCrRecords[k]);
								// Only fixed text is joined into the SQL, and every value is bound
								// as a parameter.
								String sql = "update mntra set refr=? where cocd=? ";
								sql = sql + " and coyr=? and bkcd=? and accd=? and trdt=? ";
								sql = sql + " and vono=? and voex=? ";

								PreparedStatement stmt = con.prepareStatement(sql);
								// String.valueOf turns a missing accdrefr into the text "null"
								// instead of SQL NULL.
								stmt.setString(1, String.valueOf(request.getParameter("accdrefr")));
								stmt.setString(2, cocd);
								stmt.setString(3, DrCrValues[23]);
								stmt.setString(4, DrCrValues[24]);
								stmt.setString(5, DrCrValues[25]);
								stmt.setString(6, DrCrValues[26]);
								stmt.setString(7, DrCrValues[27]);
								stmt.setString(8, DrCrValues[28]);
								stmt.executeUpdate();
								if (stmt != null) stmt.close();
							}
						}
					}
					else if (!request.getParameter("DrCrAdjustmentDetail").equals("") )
					{
						synchronized(this)
						{
							// One MasterCopy serves every record of this request.
							MasterCopy mc = new MasterCopy();
							String Records[] = semicolon.split(request.getParameter("DrCrAdjustmentDetail"));
							for(int i=0;i<Records.length;i++)
							{
								String Values[] = comma.split(Records[i]);
								String tmpaccd = request.getParameter("accd");

								// suspense entries: each adjustment belongs to its own multi-entry row
								if (request.getParameter("accd").equals("SUSP") && SuspSrNo != null && SuspSrNo.length>i)
								{
									// This overwrites isrno, so after the loop it holds the last
									// SUSP record's serial number, which the TDS step and the
									// redirect then use.
									isrno = SuspSrNo[i];
									tmpaccd = Values[25];

								}
								// The year is compared as text: with coyr 12, a field of "11"
								// triggers the copy, and so would "012".
								if(!(""+coyr).equals(Values[23]))
								{
									mc.copyPartyMaster(tmpaccd, cocd, ""+coyr, cocd, Values[23], "");
								}
								cstmt = null;
								// Each record needs at least 41 comma fields, as field 40 is the
								// highest one read.
								cstmt = con.prepareCall("{call InsertAdjustment(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
								cstmt.setString(1, uName);
								cstmt.setInt(2, isrno);
								cstmt.setString(3, cocd);
								cstmt.setInt(4, coyr);
								cstmt.setString(5, request.getParameter("trdt"));
								cstmt.setString(6, tmpaccd);
								cstmt.setInt(7, Integer.parseInt(Values[2]));
								cstmt.setDouble(8, Double.parseDouble(Values[4]));
								cstmt.setDouble(9, Double.parseDouble(Values[5]));
								cstmt.setString(10, Values[8]);
								// The voucher number at position 11 comes from the vono parameter,
								// not from the record.
								cstmt.setString(11, request.getParameter("vono"));
								cstmt.setString(12, Values[10]);
								// Positions 13 to 23 bind text/number pairs from fields 10 and 11,
								// 12 and 13, and so on up to 20 and 21.
								cstmt.setDouble(13, Double.parseDouble(Values[11]));

								cstmt.setString(14, Values[12]);
								cstmt.setDouble(15, Double.parseDouble(Values[13]));
								cstmt.setString(16, Values[14]);
								cstmt.setDouble(17, Double.parseDouble(Values[15]));


								cstmt.setString(18, Values[16]);
								cstmt.setDouble(19, Double.parseDouble(Values[17]));
								cstmt.setString(20, Values[18]);
								cstmt.setDouble(21, Double.parseDouble(Values[19]));
								cstmt.setString(22, Values[20]);
								cstmt.setDouble(23, Double.parseDouble(Values[21]));

								// Position 24 is 1 when field 6 is empty or one space, and 0
								// otherwise.
								if (Values[6].equals("") || Values[6].equals(" "))
									cstmt.setInt(24, 1);
								else
									cstmt.setInt(24, 0);

								// Fields 22 and 23 must be integers, and field 23 is the same year
								// text compared above.
								cstmt.setInt(25, Integer.parseInt(Values[22]));

								cstmt.setInt(26, Integer.parseInt(Values[23]));
								cstmt.setString(27, Values[24]);
								cstmt.setString(28, Values[25]);
								cstmt.setString(29, Values[26]);
								cstmt.setString(30, Values[27]);
								cstmt.setString(31, Values[28]);
								cstmt.setString(32, Values[29]);
								cstmt.setString(33, Values[30]);
								cstmt.setString(34, Values[31]);
								cstmt.setString(35, Values[32]);
								cstmt.setString(36, Values[33]);
								// Positions 37 to 42 are numeric fields 34 to 39.
								cstmt.setDouble(37, Double.parseDouble(Values[34]));
								cstmt.setDouble(38, Double.parseDouble(Values[35]));
								cstmt.setDouble(39, Double.parseDouble(Values[36]));
								cstmt.setDouble(40, Double.parseDouble(Values[37]));
								cstmt.setDouble(41, Double.parseDouble(Values[38]));
								cstmt.setDouble(42, Double.parseDouble(Values[39]));

								cstmt.setString(43, Values[40]);
								cstmt.executeUpdate();
								cstmt.close();
							}
						}
					}


					if (!request.getParameter("TDSAdjustmentDetail").equals("") )
					{
						synchronized(this)
						{
							// A single record split on the field delimiter; index 0 is not read
							// and fields 1 to 13 are.
							String TDSValues[] = fieldDelimiter.split(request.getParameter("TDSAdjustmentDetail"));

							cstmt = null;
							cstmt = con.prepareCall("{call InsertTDSEntry(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
							cstmt.setString(1, uName);
							// isrno is the serial number from the single-entry insert, or the last
							// SUSP override, or the srno parameter when neither happened.
							cstmt.setInt(2, isrno);
							cstmt.setString(3, cocd);
							cstmt.setInt(4, coyr);
							cstmt.setString(5, TDSValues[1]);
							cstmt.setString(6, TDSValues[2]);
							cstmt.setString(7, TDSValues[3]);
							cstmt.setString(8, TDSValues[4]);
							cstmt.setString(9, TDSValues[5]);
							cstmt.setString(10, TDSValues[6]);


							cstmt.setDouble(11, Double.parseDouble(TDSValues[7]));
							cstmt.setDouble(12, Double.parseDouble(TDSValues[8]));
							cstmt.setString(13, TDSValues[9]);
							cstmt.setString(14, TDSValues[10]);
							cstmt.setString(15, TDSValues[11]);
							cstmt.setString(16, InsBranch);
							cstmt.setDouble(17, Double.parseDouble(TDSValues[12]));
							// indexOf(prefix) != 0 means bkcd does not start with that prefix:
							// "SALE01" gives 0 and keeps bkcd, while "CASH" matches none of the
							// four and sends "TCSENT".
							String tmpbkcd = bkcd;
							// books other than sale/purchase/debit/credit note are booked as TCS entries
							if (tmpbkcd.indexOf("SALE") != 0 && tmpbkcd.indexOf("PRCH") != 0 && tmpbkcd.indexOf("DBNT") != 0 && tmpbkcd.indexOf("CRNT") != 0  )
								cstmt.setString(18, "TCSENT");
							else
								cstmt.setString(18, bkcd);
							cstmt.setString(19, request.getParameter("voex"));
							cstmt.setString(20, TDSValues[13]);
							cstmt.executeUpdate();
							cstmt.close();

							// Kept for the redirect's TDSColRowCd and TDSRate; they stay "" and 0
							// when no TDS detail was sent.
							TDSColRowCd = TDSValues[6];
							TDSRate = Double.parseDouble(TDSValues[7]);
						}
					}
					if (!request.getParameter("TDSPYDetail").equals("") )
					{
						synchronized(this)
						{
							// Records split on the record delimiter, and each record's fields
							// split on "@:@".
							String TDSPYRecords[] = recordDelimiter.split(request.getParameter("TDSPYDetail"));
							// This replaces only the local pattern, and nothing later in the
							// method splits with it.
							fieldDelimiter =Pattern.compile("@:@");
							PrileFen_2 util = new PrileFen_2();
							// Removes the automatic DBNTTD row ('A') with the given srno before it
							// is rewritten.
							PreparedStatement delStmt = con.prepareStatement("delete from mntra where cocd=? and coyr=? and bkcd='DBNTTD' and srno=? and auto='A'");
							String psql = "INSERT INTO mntra (uid,srno,cocd,coyr,bkcd,trdt,dttr,intm,vono,voex,trty,crdr,accd,colrowcd,pscd,refr,bsvl,amnt,chqdt,chqno,chqex,bsrcd,auto,nosr,endt)";
							// bkcd 'DBNTTD', trty '5DN', bsvl '0' and auto 'A' are fixed, and endt
							// is the database's current date formatted day/month/year.
							psql = psql  + " values(?,?,?,?,'DBNTTD',?,ymd(?),?,?,?,'5DN',?,?,?,?,?,'0',?,?,?,?,?,'A',?,CONCAT(DATE_FORMAT(CURRENT_DATE(), '%d/%m/%Y'))) ";
							PreparedStatement insStmt = con.prepareStatement(psql);
							String newcrdr = "D";
							// The DBNTTD row takes the opposite side: crdr "D" gives "C", and any
							// other value gives "D".
							if (request.getParameter("crdr").equals("D")) newcrdr = "C";
							for(int i=0;i<TDSPYRecords.length;i++)
							{
								String Values[] = fieldDelimiter.split(TDSPYRecords[i]);
								// Field 3 is the existing srno or 0, field 4 the amount stored
								// before, and field 5 the new amount.
								int newsrno = Integer.parseInt(Values[3]);
								double orgamnt = Double.parseDouble(Values[4]);
								double newamnt = Double.parseDouble(Values[5]);
								// srno 0 with a non-zero new amount takes a fresh number from
								// getLastNo, and srno 0 with a zero amount does nothing; a
								// non-zero srno is first passed to "U" with the old amount and its
								// row deleted, so srno 17 with new amount 0 ends with the row
								// deleted and not rewritten.
								if (newsrno == 0)
								{
									if (newamnt != 0)
										newsrno = util.getLastNo(cocd,coyr,"MNTRA");
								}
								else
								{
									util.offLineUpdateAcc("U",
											cocd,
											coyr,
											"DBNTTD",
											request.getParameter("accd"),
											request.getParameter("trdt"),
											Values[2],
											Values[0],
											newcrdr,
											orgamnt,1);
									delStmt.setString(1, cocd);
									delStmt.setString(2, "" + coyr);
									delStmt.setString(3, "" + newsrno);
									delStmt.executeUpdate();
								}
								// A kept or newly issued srno is inserted again only with a
								// non-zero amount.
								if (newsrno != 0 && newamnt != 0)
								{
									insStmt.setString(1, uName);
									insStmt.setString(2, "" + newsrno);
									insStmt.setString(3, cocd);
									insStmt.setString(4, "" + coyr);
									insStmt.setString(5, String.valueOf(request.getParameter("trdt")));
									insStmt.setString(6, String.valueOf(request.getParameter("trdt")));
									insStmt.setString(7, String.valueOf(request.getParameter("intm")));
									insStmt.setString(8, String.valueOf(request.getParameter("vono")));
									insStmt.setString(9, String.valueOf(request.getParameter("voex")));
									insStmt.setString(10, newcrdr);
									insStmt.setString(11, String.valueOf(request.getParameter("accd")));
									insStmt.setString(12, Values[0]);
									insStmt.setString(13, Values[1]);
									insStmt.setString(14, Values[2]);
									insStmt.setString(15, "" + newamnt);
									insStmt.setString(16, String.valueOf(request.getParameter("chldt")));
									insStmt.setString(17, String.valueOf(request.getParameter("chlno")));
									insStmt.setString(18, String.valueOf(request.getParameter("chlex")));
									// bsrcd reuses InvoiceArrayValue field 46, the same field
									// bound at position 45 of InsertTrnDetail.
									insStmt.setString(19, ValuesA[46]);
									// nosr stores the main transaction's serial number on the
									// DBNTTD row.
									insStmt.setString(20, "" + isrno);

									insStmt.executeUpdate();
									// Called with mode "N" and the new amount once the row has
									// been inserted.
									util.offLineUpdateAcc("N",
											cocd,
											coyr,
											"DBNTTD",
											request.getParameter("accd"),
											request.getParameter("trdt"),
											Values[2],
											Values[0],
											newcrdr,
											newamnt,1);

								}
							}
							if (delStmt != null) delStmt.close();
							if (insStmt != null) insStmt.close();
						}
					}

				}
				else
				{
					// The delete branch makes only this call; none of the adjustment, TDS or
					// DBNTTD steps run.
					cstmt = con.prepareCall("{call DeleteTrnDetail(?, ?, ?, ?, ?, ?)}");
					cstmt.setInt(1, isrno);
					cstmt.setString(2, cocd);
					cstmt.setInt(3, coyr);
					cstmt.registerOutParameter(4, java.sql.Types.TINYINT);
					cstmt.setString(5, bkcd);
					cstmt.setString(6, uName);
					cstmt.executeUpdate();
					cstmt.close();
				}
				// Runs once per session: storing "1" in the session skips this step on later
				// requests.
				if (coBkUpFlg ==0)
				{
					PrileFen_2 util = new PrileFen_2();
					util.setBackUpFlg(cocd, coyr+"", "1");
					hs.setAttribute("coBkUpFlg", "1");
				}

				// Only DrCrAdjustmentbkcd is URL-encoded; the other values are appended as
				// received.
				params = "&DrCrAdjustmentbkcd="+URLEncoder.encode(request.getParameter("DrCrAdjustmentbkcd"), "UTF-8")+"&TDSRate="+TDSRate+"&TDSColRowCd="+TDSColRowCd;
				// The serial number and a comma are appended to srnolst, so "12,13," with isrno 14
				// gives "12,13,14,".
				params += "&forexamnto="+request.getParameter("forexamnto")+"&forexrate="+request.getParameter("forexrate")+"&forexamnt="+request.getParameter("forexamnt")+"&incvono="+request.getParameter("incvono")+"&incchqno="+request.getParameter("incchqno")+"&srnolst="+request.getParameter("srnolst")+isrno+",";

				// SendSMS must be present, since equals is called on it; only "1" sends the
				// message for this book and serial number.
				if(request.getParameter("SendSMS").equals("1"))
				{
					PrileFen_2 ru=new PrileFen_2();
					ru.SendDefaultSMS(getServletContext().getRealPath(""),cocd,coyr+"",bkcd,isrno,request.getParameter("crdr"),"","","","");
				}
				// backpageflg "2" sends the user back to callingpage; any other value goes to
				// TrnDetail.jsp carrying printflg, printsrno, preaccd and the collected params.
				if(request.getParameter("backpageflg").equals("2"))
				{
					response.sendRedirect("../"+request.getParameter("callingpage"));
				}
				else
				{
					response.sendRedirect("../TrnDetail.jsp?trntype="+request.getParameter("trntype")+"&enttype="+request.getParameter("enttype")
					+"&printflg="+printflg+"&printsrno="+isrno+"&preaccd="+request.getParameter("DrCrAdjustmentaccd")+params+"&accdfocusVal="+accdfocusVal);
				}
			}
		}
		catch(Exception e)
		{
			// The exception is logged to standard output, and its text becomes the URL-encoded msg
			// shown on the target page.
			System.out.println("ERROR IN GEN ENT : "+e);
			msg = URLEncoder.encode(""+e, "UTF-8");
			if(request.getParameter("backpageflg").equals("2"))
			{
				String callingpage = request.getParameter("callingpage");
				// msg is added with "?" or "&" depending on whether callingpage already has a
				// query, so "List.jsp?id=3" becomes "List.jsp?id=3&msg=...".
				response.sendRedirect("../"+callingpage+(callingpage.indexOf("?") == -1 ? "?" : "&")+"msg="+msg);
			}
			else
			{
				// params is still empty when the failure came before it was built, so those extra
				// values are then left out.
				response.sendRedirect("../TrnDetail.jsp?trntype="+request.getParameter("trntype")+"&enttype="+request.getParameter("enttype")
				+"&printflg="+printflg+"&printsrno="+isrno+"&preaccd="+request.getParameter("DrCrAdjustmentaccd")+params+"&msg="+msg);
			}
		}
		finally
		{
			// Runs after both normal and failed database work, so the connection returns to the
			// pool either way.
			CacheConnection.checkIn(con);

		}
		out.println("</body>");
		out.println("</html>");
		out.close();
	}

	/**
	 * GET and POST share the same handling.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		processRequest(request, response);
	}

	public String getServletInfo() {
		return "Short description";
	}
}
