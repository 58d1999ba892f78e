/*
 * Runs one named job on its own thread, choosing between two paths in run. An EMAIL-prefixed job
 * with a JSON param posts that JSON to a web page through the shared OkHttp client. Any other job
 * reads a fixed properties file and calls web pages over HttpURLConnection. For WAFILE or EMAIL
 * jobs, that means one request per scheduler row in each matching client database; for BACKUP, one
 * request per client or per year, after which the completion time is written back to the same
 * file. Every exception in both paths is caught and printed to standard output.
 */
package PrileFen;

import dac.CacheConnection;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AutoJob implements Runnable {

	public static int		SetCount	= 0;
	Thread							aThread		= null;
	String							jobName		= null;
	String							param			= null;

	/**
	 * Leaves param null, so run always takes the CheckForBackUp path for this job.
	 */
	public AutoJob(String jobName) {

		this.jobName = jobName;
		System.out.println(jobName + " Initializing...");
	} // constructor

	/**
	 * param must be JSON object text when the job name starts with EMAIL, because CheckForJob
	 * parses it.
	 */
	public AutoJob(String jobName, String param) {

		this.jobName = jobName;
		this.param = param;
		System.out.println(jobName + " Initializing... " + param);
	}

	/**
	 * Each call creates and starts a new thread running this object; aThread keeps only the most
	 * recent one.
	 */
	public void Start() throws Exception {

		aThread = new Thread(this);
		aThread.start();
		System.out.println(jobName + " Start...");
	} // Start

	public void run() {

		// Jobs whose name starts with EMAIL and that carry a param are posted to the web app, all others run the backup/scheduler path
		if (jobName != null && jobName.indexOf("EMAIL") == 0 && param != null) {
			CheckForJob();
		}
		else {
			CheckForBackUp();
		} // else
	}

	/**
	 * The JSON must hold jobname, Host, cocd, coyr, ClientDB and InstallRegCode; getString throws
	 * on a missing key, the outer catch prints it, and no request is sent.
	 */
	public void CheckForJob() {

		try {

			JSONObject obj = new JSONObject(param);

			String callField = "GeneralEMAILService";
			// Only these four job names switch the Field parameter to GeneralEMAILAccService; any
			// other name, such as EMAILOTHER, keeps GeneralEMAILService.
			if (obj.getString("jobname").equals("EMAILOS") || obj.getString("jobname").equals("EMAILOSCO")
					|| obj.getString("jobname").equals("EMAILSALESCO")
					|| obj.getString("jobname").equals("EMAILREGISTERCO"))
				callField = "GeneralEMAILAccService";

			// Host is joined directly to the page name, so it needs its trailing slash; jobname
			// fills both bkcd and SMSType.
			URL url = URI.create(obj.getString("Host") + "LoadMastersUtil.jsp?Field=" + callField + "" + "&cocd="
					+ obj.getString("cocd") + "&coyr=" + obj.getString("coyr") + "&bkcd=" + obj.getString("jobname")
					+ "&MsgStr=" + "AUTOSCHEDULE" + "&SMSType=" + obj.getString("jobname") + "&ClientDB="
					+ obj.getString("ClientDB") + "&InstallRegCode=" + obj.getString("InstallRegCode") + "").toURL();

			System.out.println("URL : " + url);
			// The parsed JSON is also sent unchanged as the POST body.
			RequestBody body = RequestBody.create(MediaType.parse("application/json"), obj.toString());

			Request requestn = new Request.Builder().url(url).addHeader("MCSCAKey", "TESTDJ").post(body).build();

			Response responsen = null;

			try {
				// The shared client from HttpClientManager applies 60 second connect and write
				// timeouts and a 300 second read timeout.
				responsen = HttpClientManager.getClient().newCall(requestn).execute();

				if (responsen.isSuccessful() && responsen.body() != null) {
					// The response text is read and then discarded.
					responsen.body().string();
				}
				responsen.close();
			} catch (IOException e) {
				System.out.println(jobName + " AutoJob Error : " + e.getMessage());
			}

		} catch (Exception ex) {

			System.out.println(jobName + " AutoJob Error : " + ex.getMessage());
		} // catch
		finally {
			System.out.println(jobName + " AutoJob Done finally...");
		} // finally
	}

	public void CheckForBackUp() {

		try {

			// A missing settings file throws here and ends the whole job in the catch at the
			// bottom.
			String prtPath = "C:/MCSCANode/MCSCAAutoBackupPrt.properties";

			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			DateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Date date = new Date();

			Properties prt = new Properties();
			InputStream input = new FileInputStream(prtPath);
			prt.load(input);
			input.close();

			System.out.println(" jobName : " + jobName);
			String CAuth = "";
			// MCS.CAuth is a comma-separated list of client database names.
			if (prt.getProperty("MCS.CAuth") != null)
				CAuth = prt.getProperty("MCS.CAuth");

			String Host = "http://localhost:8090/MCSCA/";
			// The host from the file is used only when CAuth is also set; otherwise the built-in
			// local default stays.
			if (prt.getProperty("MCS.Host") != null && !CAuth.equals(""))
				Host = prt.getProperty("MCS.Host");

			// cocd, coyr and bkcd are always replaced from a scheduler row before they reach a
			// URL; type is sent as SMSType, 2 for WAFILE and 0 for EMAIL.
			if (jobName.equals("WAFILE") || jobName.equals("EMAIL")) {

				String ClientDB = "mcsca";
				String cocd = "UDF";
				String coyr = "2024";
				String bkcd = "SALEG";
				String type = "0";
				if (jobName.equals("WAFILE"))
					type = "2";

				Pattern comma = Pattern.compile(",");
				String Values[];

				// Names are upper-cased before the MCSCA test below, so "mcsca_a,other" gives
				// MCSCA_A and OTHER, and only MCSCA_A is processed.
				if (!CAuth.equals(""))
					Values = comma.split(CAuth.toUpperCase());
				else
					Values = comma.split("MCSCA");

				for (int i = 0; i < Values.length; i++) {
					ClientDB = Values[i];
					System.out.println(" i Value : " + ClientDB);
					if (Values[i].indexOf("MCSCA") != -1) {
						Connection con = null;
						Statement stmt = null;
						try {

							CacheConnection.setVerbose(true);
							con = CacheConnection.checkOut(ClientDB, "", "", "");
							stmt = con.createStatement();
							// Each scheduler row whose task equals the job name produces one page
							// request for this client database.
							ResultSet rs = stmt.executeQuery("select * from scheduler where task='" + jobName + "'");
							while (rs.next()) {
								cocd = rs.getString("cocd");
								coyr = rs.getString("coyr");
								bkcd = rs.getString("bkcd");
								System.out.println(jobName + " " + ClientDB + " " + cocd + " " + coyr + " " + bkcd);
								
								URL url = new URL(Host
										+ "LoadMastersUtil.jsp?Field=GeneralEMAILService&cocd=" + cocd + "&coyr=" + coyr 
										+ "&bkcd=" + bkcd + "&MsgStr=AUTOSCHEDULE&SMSType=" + type + "&ClientDB=" + ClientDB);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setDoOutput(true);
								
								// Read the response fully so the request completes
								BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								while (rd.readLine() != null) {}
								rd.close();
								conn.disconnect();
								System.out.println("Complete : " + jobName + " " + ClientDB + " " + cocd + " " + coyr
										+ " " + bkcd);
							}
							stmt.close();
							CacheConnection.checkIn(con);
							
						} catch (Exception e) {
							System.out.println(" jobName : " + jobName + " DB : " + ClientDB + " Error " + e.getMessage() );
						} finally {
							try {
								if (stmt != null)
									stmt.close();
							} catch (Exception e) {
							}
							CacheConnection.checkIn(con);
						}
					}
				} // for

			} // jobName.equals("WAFILE" or "EMAIL")
		
			if (jobName.equals("BACKUP")) {

				String CoCode = prt.getProperty("MCS.CoCode");

				String temp = "0";
				// MCS.StartYr and MCS.EndYr must exist in the file; an empty value is treated as
				// year 0.
				String StartYr = prt.getProperty("MCS.StartYr");
				if (StartYr.equals(""))
					StartYr = temp;

				String EndYr = prt.getProperty("MCS.EndYr");
				if (EndYr.equals(""))
					EndYr = temp;

				String incflg = "3";
				if (prt.getProperty("MCS.Frequency") != null)
					incflg = prt.getProperty("MCS.Frequency");

				String CopyTo = "";
				if (prt.getProperty("MCS.CopyTo") != null)
					CopyTo = prt.getProperty("MCS.CopyTo");

				String EMail = "OFF";
				if (prt.getProperty("MCS.EMail") != null)
					EMail = prt.getProperty("MCS.EMail");
				// Any value starting with ON is sent as 1, and any other value is passed as read,
				// such as OFF.
				if (EMail.indexOf("ON") == 0)
					EMail = "1";

				String DataChangeOnly = "0";
				if (prt.getProperty("MCS.DataChangeOnly") != null) {
					DataChangeOnly = prt.getProperty("MCS.DataChangeOnly");
				}

				String lastBackup = "";
				// With CAuth set, one backup request goes out per matching client and coyr is left
				// empty.
				if ( !CAuth.equals("")) {
				 
					Pattern comma = Pattern.compile(",");
					String Values[];
					Values = comma.split(CAuth.toUpperCase());
	
					System.out.println("AuToBackup For Clients : " + CAuth);
					for (int i = 0; i < Values.length; i++) {
						System.out.println("AuToBackup Start For : " + Values[i]);
						if (Values[i].indexOf("MCSCA") != -1) {
						try {
							
							URL url = new URL(Host + "BackUp.jsp?path=MCSCASCHAUTOBACKUP" + CopyTo + "&incflg="
									+ incflg + "&cocd=" + CoCode + "&coyr=&mailflg=" + EMail + "&ClientDB=" + Values[i]
									+ "&DataChangeOnly=" + DataChangeOnly);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setDoOutput(true);
							// The read timeout is 600000 ms, that is ten minutes, per request.
							conn.setReadTimeout(600000);
							BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							while (rd.readLine() != null) {}
							rd.close();
							conn.disconnect();
							} catch (Exception ecall) {
								System.out.println("AutoBackUp CloudCall Error : " + ecall.getMessage());
							}
						} // if
						System.out.println("AuToBackup End For : " + Values[i]);
					} // for
			
					// The time is recorded even if some client calls failed, because those errors
					// are caught per client; a fresh date gives the completion time.
					date = new Date();
					lastBackup = dateFormat.format(date) + " " + timeFormat.format(date);
					System.out.println("AutoBackUp Taken Completion Time : " + lastBackup);
				} else
				{
					// Without CAuth, one request goes out per year from StartYr to EndYr
					// inclusive, so 2021 to 2023 gives three calls; DataChangeOnly 1 limits it to
					// StartYr alone. A non-numeric year or a failed call jumps to the outer catch,
					// so no time is recorded.
					int fryr = Integer.parseInt(StartYr);
					int toyr = Integer.parseInt(EndYr);

					if (DataChangeOnly.equals("1"))
						toyr = fryr;

					while (fryr <= toyr) {
						URL url = new URL(Host + "BackUp.jsp?path=MCSCASCHAUTOBACKUP" + CopyTo + "&incflg=" + incflg
								+ "&cocd=" + CoCode + "&coyr=" + fryr + "&mailflg=" + EMail + "&DataChangeOnly="
								+ DataChangeOnly);
						 
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setReadTimeout(600000);
						BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						while (rd.readLine() != null) {}
						rd.close();
						conn.disconnect();
						++fryr;
					} // while

					date = new Date();
					lastBackup = dateFormat.format(date) + " " + timeFormat.format(date);
				}
				
				System.out.println("AuToBackup LastBackup Log Str : " + lastBackup);

				// Reload the properties and record the last backup time
				if (!lastBackup.equals("")) {
					// The file is read again so that other keys changed during the run are kept
					// and only MCS.LastBackup is replaced; store rewrites the whole file.
					prt = new Properties();
					input = new FileInputStream(prtPath);
					prt.load(input);
					input.close();

					FileWriter fwrite = new FileWriter(prtPath);
					prt.setProperty("MCS.LastBackup", lastBackup);
					prt.store(fwrite, "");
					prt = null;
					fwrite.close();
				} // if
			}
			} catch (Exception ex) {
			System.out.println(jobName + " AutoJob Error : " + ex.getMessage());
		} // catch
		finally {
			System.out.println(jobName + " AutoJob Done finally...");
		}
	}

	private void log(String s) {

		System.out.println(new Date() + ":" + this.getClass().getName() + ":" + s);
	}
} // class
