/*
 * Builds a JSON export of vouchers for one company, year, book, item group and date range, saves
 * it under a per-company folder and posts it to a remote HTTP endpoint. generateJson runs a header
 * query that returns one row per voucher. For each row it fetches that voucher's item lines
 * through a second prepared statement and nests them as ITEMS under SALESINV.INV. The helpers
 * check the output path, stamp the file name and convert the date parameters.
 */
package PrileFen;

import dac.CacheConnection;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIHandler {
	/**
	 * Returns the saved file path, followed on later lines by the server's message or an exception
	 * message; exceptions are caught and reported in this text instead of being thrown.
	 */
	public static String generateJson(HttpServletRequest request, ServletContext application) {
		String dispText = "";
		java.sql.PreparedStatement stmt = null, stmt1 = null;
		java.sql.ResultSet rs = null, rs1 = null;
		java.sql.Connection con = null;
		DecimalFormat df0 = new DecimalFormat("#.00");
		try {
			String cocd = request.getParameter("COMCD");
			String coyr = request.getParameter("coyr");
			String bkcd = request.getParameter("bkcd");
			String frdt = request.getParameter("frdt");
			String todt = request.getParameter("todt");
			String itemGrpCd = request.getParameter("itemGrpCd");
			String source = "";
			String reppath = application.getRealPath("");
			// The output root is a sibling folder: everything from the MCSCA segment on is cut and
			// MCSCB/ appended, so /srv/app/MCSCA/ becomes /srv/app/MCSCB/.
			if (reppath.contains("MCSCA")) {
				reppath = reppath.substring(0, reppath.indexOf("MCSCA"));
			}
			reppath += "MCSCB/";
			java.util.Date date = new java.util.Date();
			// The millisecond timestamp keeps repeated exports on the same day from sharing a file
			// name.
			String fileName = "JSON_" + cocd + coyr + "_" + bkcd + "_" + GetCurrentDate("yyyymmdd") + "_" + date.getTime();
			// Request parameters form part of the path, so the canonical target must lie inside
			// the output root before anything is created or written.
			if (!isWithin(new File(reppath), new File(reppath + cocd + coyr + "/" + fileName + ".json"))) {
				throw new IOException("Invalid output path");
			}
			dispText = reppath + cocd + coyr + "/" + fileName + ".json";
			// mkdir makes only one level, so the root and the company-year folder are created in
			// two steps; if a folder is still missing, the later write throws into the outer
			// catch.
			try {
				File mkd = new File(reppath);
				if (!mkd.exists()) {
					mkd.mkdir();
				}
				reppath += cocd + coyr + "/";
				mkd = new File(reppath);
				if (!mkd.exists()) {
					mkd.mkdir();
				}
			} catch (Exception e) {
				System.out.println("Directory creation failed: " + e.getMessage());
			}

			PrileFen_2 ru = new PrileFen_2();
			JSONArray invArray = new JSONArray();
			int count = 1;
			String sql = "select q.qlgrp,a.cocd,a.coyr,a.accd,a.trdt,a.dttr,a.vono,a.voex from mntrb a";
			sql = sql + " left outer join mnqly q on a.cocd=q.cocd and a.coyr=q.coyr and a.qlcd=q.qlcd";
			sql = sql + " where a.cocd=? and a.coyr=? and a.bkcd=? and trim(a.vono)!=''";
			sql = sql + " and q.qlgrp=? and a.auto!='A' and a.dttr between ? and ?"; // leaves out entries flagged 'A'
			// Grouping by date and voucher number yields one header row per voucher even when it
			// has several item lines.
			sql = sql + " group by a.trdt,a.vono";
			// The line's unit code picks the quantity and unit column: '4', '3' or '2' pick their
			// own, and anything else falls back to the first; GST rate and amount each sum three
			// columns.
			String sqlDetail = "select b.qlcd,q.qlname,q.hsncd,b.rated+b.ratee+b.ratef gstrate,b.amntd+b.amnte+b.amntf gstamnt,b.rate,b.bsvl,b.amnt,b.amntb+b.amntc discamnt,if(b.unit='4',b.qty4,if(b.unit='3',b.qty3,if(b.unit='2',b.qty2,b.qty1))) uomqty,if(b.unit='4',q.unit4,if(b.unit='3',q.unit3,if(b.unit='2',q.unit2,q.unit1))) uomunit";
			sqlDetail = sqlDetail + " from mntrb b left outer join mnqly q on b.cocd=q.cocd and b.coyr=q.coyr and b.qlcd=q.qlcd";
			sqlDetail = sqlDetail + " where b.cocd=? and b.coyr=? and b.bkcd=? and b.accd=? and q.qlgrp=?";
			sqlDetail = sqlDetail + " and b.trdt=? and b.vono=? and b.voex=?";
			con = CacheConnection.checkOut();
			stmt = con.prepareStatement(sql);
			stmt1 = con.prepareStatement(sqlDetail);
			stmt.setString(1, cocd);
			stmt.setString(2, coyr);
			stmt.setString(3, bkcd);
			stmt.setString(4, itemGrpCd);
			stmt.setString(5, jymd(frdt));
			stmt.setString(6, jymd(todt));
			rs = stmt.executeQuery();
			// DEASNO is a 1-based running number over the vouchers, in query order.
			while (rs.next()) {
				JSONObject objSub = new JSONObject();
				objSub.put("DEASNO", count + "");
				objSub.put("DISCODE", ru.getQlyFldName(rs.getString("qlgrp"), cocd, coyr, "ctgr", ""));
				objSub.put("DISNAME", ru.getAccFldName(cocd, cocd, coyr, "acname"));
				objSub.put("DEANAME", ru.getAccFldName(rs.getString("accd"), cocd, coyr, "acname"));
				objSub.put("DEACODE", rs.getString("accd"));
				objSub.put("DVCHTYPE", "Sales");
				objSub.put("DVCHNUMBER", rs.getString("vono"));
				objSub.put("DVCHDATE", rs.getString("dttr"));
				objSub.put("DRECORDSTATUS", "Created");
				JSONArray invsubArray = new JSONArray();
				// The detail statement is prepared once, so all eight parameters are reset for
				// each voucher.
				stmt1.setString(1, cocd);
				stmt1.setString(2, coyr);
				stmt1.setString(3, bkcd);
				stmt1.setString(4, rs.getString("accd"));
				stmt1.setString(5, itemGrpCd);
				stmt1.setString(6, rs.getString("trdt"));
				stmt1.setString(7, rs.getString("vono"));
				stmt1.setString(8, rs.getString("voex"));
				rs1 = stmt1.executeQuery();
				while (rs1.next()) {
					JSONObject objSubInv = new JSONObject();
					objSubInv.put("DPRODUCTCODE", rs1.getString("qlcd"));
					objSubInv.put("DPRODUCTNAME", rs1.getString("qlname"));
					objSubInv.put("DHSNCODE", rs1.getString("hsncd"));
					// #.00 always shows two decimals, so 18 becomes 18.00 % and 0.5 becomes .50.
					objSubInv.put("DGSTRATE", df0.format(rs1.getDouble("gstrate")) + " %");
					objSubInv.put("DUOM", rs1.getString("uomunit"));
					objSubInv.put("DQTY", df0.format(rs1.getDouble("uomqty")));
					objSubInv.put("DRATE", rs1.getString("rate"));
					objSubInv.put("DDISCOUNT", rs1.getString("discamnt"));
					objSubInv.put("DGSTSALES", rs1.getString("amnt"));
					objSubInv.put("DGSTTAX", rs1.getString("gstamnt"));
					invsubArray.put(objSubInv);
				}
				rs1.close();
				objSub.put("ITEMS", invsubArray);
				invArray.put(objSub);
				count++;
			}
			rs.close();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("INV", invArray);
			JSONObject mainObject = new JSONObject();
			mainObject.put("SALESINV", jsonObj);
			source += mainObject.toString();
			// The file is written before posting, so the copy stays on disk even when the HTTP
			// call fails.
			try (FileOutputStream fout = new FileOutputStream(reppath + fileName + ".json")) {
				fout.write(source.getBytes());
			}
			OkHttpClient client = new OkHttpClient().newBuilder().build();
			MediaType mediaType = MediaType.parse("application/json");
			RequestBody body = RequestBody.create(mediaType, source);
			// The target comes from the dms.url system property, with a built-in default when it
			// is unset.
			Request requestn = new Request.Builder().url(System.getProperty("dms.url", "https://dms-host.example/TallyDMS/TallyApi/InsertSalesData")).post(body).addHeader("Content-Type", "application/json").build();
			// A non-JSON body makes the parse throw and is reported through the outer catch; only
			// a reply with a message field adds a line, prefixed with Data when status is SUCCESS.
			try (Response responsen = client.newCall(requestn).execute()) {
				if (responsen.body() != null) {
					String output = responsen.body().string();
					JSONObject json = new JSONObject(output);
					if (json.has("message")) {
						String sts = "";
						if (json.has("status")) {
							sts = json.get("status").toString();
						}
						if ("SUCCESS".equals(sts)) {
							dispText += "\n Data " + json.get("message").toString();
						} else {
							dispText += "\n  " + json.get("message").toString();
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
			dispText += "\n  ERROR: " + e.getMessage();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt1 != null) {
					stmt1.close();
				}
			} catch (Exception e) {
			}
			CacheConnection.checkIn(con);
		}
		return dispText;
	}

	/**
	 * Adding the separator before the prefix test stops a sibling such as MCSCBX from passing as
	 * inside MCSCB; canonical paths resolve .. segments first.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * SimpleDateFormat reads lower-case mm as minutes, so yyyymmdd is turned into yyyyMMdd.
	 */
	private static String GetCurrentDate(String format) {
		return new java.text.SimpleDateFormat(format.replace("mm", "MM")).format(new java.util.Date());
	}

	/**
	 * Expects a ten-character day, month, year date, so 25/03/2024 becomes 2024-03-25; any other
	 * length gives 1900-01-01, and a null date throws into the caller's catch.
	 */
	private static String jymd(String date) {
		if (date.length() == 10) {
			return date.substring(6, 10) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
		}
		return "1900-01-01";
	}
}
