/*
 * Keeps the product's licence and registration data in the validreginfo table and related tables
 * (mnnod, mobkey, mobinfo, mnvalidip) on one pooled connection. The no-argument constructor checks
 * the connection out, and destroy must be called to return it. Every instance method shares the
 * con, stmt and rs fields, so each call replaces the statement and result set left by the previous
 * one, and counting calls leave their total in totRec. SendMCSServerAPI sends the licence number
 * to a web service, parses the nested JSON reply and writes node counts, dates and feature flags
 * back to the tables. getAuthorizedServerNew and its file-based variant build a "~~"-separated
 * status string from that data. The two static helpers read hardware serial numbers by running
 * Windows commands.
 */
package PrileFen;

import dac.CacheConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Calls on one instance overwrite each other's stmt and rs, so a ResultSet returned by one method
 * should be read fully before another method on the same instance runs.
 */
public class RegUserBean {
    private Connection con =null;
    private ResultSet rs=null;
    private String sql="";
    private Statement stmt=null;
    /**
     * Side result of the last counting call: the row count from getState, getStatus or
     * getValidRegInfoDetail, or the day difference from getAMCKeyInformation. It is public so
     * callers read it right after the call.
     */
    public long totRec = 0;

    public RegUserBean()     {
        totRec = 0;
        try {
                    CacheConnection.setVerbose(true);
                    // The connection checked out here is returned to the pool only by destroy.
                    con =  CacheConnection.checkOut();
                    stmt=con.createStatement();             
        }
        catch (Exception e) {
            // On failure con and stmt stay null, so later query methods on this instance throw
            // inside their own try blocks and return their defaults.
            System.out.println("PrileFen.RegUserBean Error : " + e.getMessage());
        }              
    }
    
    /**
     * Checks out no connection. Only getVIP and the static helpers do useful work on such an
     * instance; every other method falls into its catch block.
     */
    public RegUserBean(String Nil)     {
       
    }
    
    public  ResultSet getState() {
        try {                    
                    stmt=con.createStatement();
                    sql="Select * from statemaster order by StName";              
                    rs=stmt.executeQuery(sql);
                    // Counts the rows by moving to the last row and reading its number, then
                    // rewinds to before the first row so the caller's rs.next() loop starts at the
                    // top. Any failure is swallowed and rs is returned as it stands.
                    rs.last();
                    totRec=rs.getRow();
                    rs.beforeFirst();
                    
              }
        catch (Exception e) {}   
        return rs;
    }

    
    public  ResultSet getStatus() {
        try {                    
                    stmt=con.createStatement();
                    sql="Select * from statusmaster order by St_Name";              
                    rs=stmt.executeQuery(sql);
                    // Same counting and rewinding as in getState, so totRec holds the number of
                    // status rows.
                    rs.last();
                    totRec=rs.getRow();
                    rs.beforeFirst();
                    
              }
        catch (Exception e) {}   
        return rs;
    }
    
    /**
     * Uses no database: it decrypts a fixed hex string with a DES Crypt instance and returns the
     * result.
     */
    public  String getVIP() {  
      Crypt crypt = new Crypt("DES");
      return crypt.decryptHexString("-18-7C7A49-0C-6479-5A");
    }
    
    /**
     * Returns 1 only when the stored reginfo text equals Crypt's hex encoding of the decrypted
     * RNumber. It returns 0 on a mismatch or on any exception.
     */
    public int getRegistrationInformation()    {
        int regvalue=0;
       
        try {
            Crypt crypt = new Crypt("DES");  

            stmt=con.createStatement();
            String temprno="";
            String tempregno="";
            // AES_DECRYPT yields NULL when the value cannot be decrypted with the literal key, and
            // ifnull turns that into an empty string so getString never returns null here. Only
            // the first row is read.
            rs=stmt.executeQuery("select  ifnull(AES_DECRYPT(RNumber,'MCSCA'),''),reginfo,valid  from validreginfo");
            if(rs.next()){
                temprno=rs.getString(1);
                tempregno=rs.getString(2);
            }
        
            // The check runs forward: the plain number is encrypted and compared with the stored
            // hex text, rather than the stored text being decrypted.
            String encrypted = crypt.encryptHexString(temprno);  
            String decrypted = "";  
            try{
                 if(!tempregno.equals(temprno))
                     decrypted = crypt.decryptHexString(tempregno);  
            }catch (Exception e) {
                decrypted = "";
            }
            if(encrypted.equals(tempregno))
                regvalue=1   ;
            else
                regvalue=0; 
        }
        catch (Exception e) {}
        return regvalue;
    }
    
    
    public String getRegistrationName()    {
        String regvalue="";

        try {

            stmt=con.createStatement();
            // Returns the decrypted registration name from the first row, or an empty string when
            // there is no row or the query fails.
            rs=stmt.executeQuery("select  ifnull(AES_DECRYPT(regname,'MCSCA'),'') from validreginfo");
            if(rs.next()){
                regvalue =   rs.getString(1);
            }

        }
        catch (Exception e) {}
        return regvalue;
    }
    
    public String getemailpwd()    {
        String regvalue="";

        try {

            stmt=con.createStatement();
            // Returns the decrypted emailpwd from the first row in the same way, with an empty
            // string as the fallback.
            rs=stmt.executeQuery("select ifnull(AES_DECRYPT(emailpwd,'MCSCA'),'') from validreginfo");
            if(rs.next()){
                regvalue =   rs.getString(1);
            }

        }
        catch (Exception e) {}
        return regvalue;
    }
    
    
    public String getValidTypeNew()    {
        String regvalue="";

        try {

            stmt=con.createStatement();
            // Returns the raw feature-flag string. Its positions are rewritten by
            // SendMCSServerAPI.
            rs=stmt.executeQuery("select validtypemec from validreginfo");
            if(rs.next()){
                regvalue =   rs.getString(1);
            }
        }
        catch (Exception e) {}
        return regvalue;
    }
    /**
     * Returns the argument whether or not the update succeeded, so the return value does not
     * confirm a write.
     */
    public String setValidTypeNew(String validtypemec)    {
        String regvalue=validtypemec;

        try {

            stmt=con.createStatement();
            // The update has no WHERE clause, so every validreginfo row gets the new flag string.
            PreparedStatement ps=con.prepareStatement("update validreginfo set validtypemec=?");
            ps.setString(1, validtypemec);
            ps.execute();
        }
        catch (Exception e) {}
        return regvalue;
    }
    
    
    
    /**
     * Same forward check as getRegistrationInformation, but the plain value is the sum of the
     * decrypted RNumber and padd, and it is checked against regduty.
     */
    public int getPayKeyInformation()    {
        int regvalue=0;

        try {
        Crypt crypt = new Crypt("DES");
        
        stmt=con.createStatement();
        String temprno="";
        String tempregno="";
        rs=stmt.executeQuery("select  ifnull(AES_DECRYPT(RNumber,'MCSCA'),''),regduty,valid,padd  from validreginfo");
        if(rs.next()){
            // Both columns are read as integers and added before being turned into text. For
            // example, RNumber 1234 with padd 56 gives "1290", which is then encrypted and
            // compared.
            temprno=""+ (rs.getInt(1)+rs.getInt(4));           
            tempregno=rs.getString(2);
        }
        
        String encrypted = crypt.encryptHexString(temprno);  
        String decrypted = "";  
        try{
             if(!tempregno.equals(temprno))
                 decrypted = crypt.decryptHexString(tempregno);  
        }catch (Exception e) {
            decrypted = "";
        }
        if(encrypted.equals(tempregno))
            regvalue=1   ;
        else
            regvalue=0;
        }
        catch (Exception e) {}
        return regvalue;
    }
    
    public String getAMCKeyInformation()    {
        String validto="";
        try {
        Crypt crypt = new Crypt("DES");
        
        stmt=con.createStatement();
        String temprno="";
        String tempregno="";
        // A validupto value that is not exactly 10 characters long is replaced by the same fixed
        // fallback in both columns, so the returned date and the day difference always agree.
        rs=stmt.executeQuery("select if(length(validupto)!=10,'30/06/2014',validupto) validupto,datediff(strtodate(if(length(validupto)!=10,'30/06/2014',validupto)),curdate()) dddiff from validreginfo");
        if(rs.next()){
            validto= rs.getString("validupto");
            // The difference from today goes into totRec: it is positive while the date lies ahead
            // (10 days ahead gives 10) and negative once it has passed. The method returns the
            // date text.
            totRec=rs.getLong("dddiff");
        }
    
        }
        catch (Exception e) {}
        return validto;
    }   
    public  int getValidRegInfo() {
        int flag=0;
        try {                    
                    stmt=con.createStatement();
                    sql="Select * from validreginfo";              
                    rs=stmt.executeQuery(sql);
                    // Returns 1 when validreginfo has at least one row and 0 when it has none or
                    // the query fails.
                    if(rs.next())
                        flag=1;
                    
              }
        catch (Exception e) {}   
        return flag;
    }   
     
    public  String getIPList() {
        String validip="";
        try {                    
                    stmt=con.createStatement();
                    
                    // Joins the accessip of every row with auto='1', each followed by a comma. Two
                    // rows A and B give "A,B,", and no rows give an empty string.
                    rs=stmt.executeQuery("select accessip from mnvalidip where auto='1'");
                    while(rs.next()){
                        validip=validip+rs.getString("accessip")+",";
                    }
                    return validip;
              }
        catch (Exception e) {}   
        return validip;
    }     
    
    public  ResultSet getValidRegInfoDetail() {
        int flag=0;
        try {                    
                    stmt=con.createStatement();
                    // The same first-row columns used by the key checks, with lstchk formatted as
                    // day/month/year text. The rows are counted into totRec and the cursor is
                    // rewound as in getState.
                    sql="Select ifnull(AES_DECRYPT(RNumber,'MCSCA'),''),reginfo,valid,padd,regduty,regcode,node,verinfo,mno,hno,DATE_FORMAT(lstchk, '%d/%m/%Y') lstchk  from validreginfo";              
                    rs=stmt.executeQuery(sql);
                    rs.last();
                    totRec=rs.getRow();
                    rs.beforeFirst();
              }
        catch (Exception e) {}   
        return rs;
    }

    /**
     * Returns {machine id, user name, auto flag}. When either argument is empty, or on any
     * exception, the defaults {"", "", "0"} come back unchanged.
     */
    public  String[] setUserRegDetail(String MachineId, String UserName) {   
        int flag=0;
        String uDtl[]={"","","0"};        
        try    {            
                    stmt=con.createStatement();
                    
                    if(!MachineId.equals("")&&!UserName.equals("")) {
                        sql="Select * from mnnod where rem1=?";
                        PreparedStatement ps=con.prepareStatement(sql);
                        ps.setString(1, MachineId);
                        // A machine already in mnnod (matched on rem1) gets its stored values
                        // back, and no row is written.
                        rs=ps.executeQuery();
                        if(rs.next()) {
                            uDtl[0]=rs.getString("rem1");
                            uDtl[1]=rs.getString("rem2");
                            uDtl[2]=rs.getString("auto");
                        }
                        else {
                            int node=0,active=0, auto=0;
                            try{
                                    sql="SELECT (node) node from validreginfo ";              
                                    rs=stmt.executeQuery(sql);
                                    while(rs.next()){
                                        node=rs.getInt("node");
                                    }
                                    if (node==0)
                                        node=4;
                                    sql="SELECT sum(auto) auto from mnnod ";              
                                    rs=stmt.executeQuery(sql);
                                    if(rs.next()){
                                        active=rs.getInt("auto");
                                    }
                            }
                            catch(Exception e){
                               node=0; 
                            }
                            // An unknown machine is inserted with auto set to 0, and the returned
                            // array mirrors what was stored.
                            sql="insert into mnnod (rem1,rem2,auto) values(?,?,?)";
                            ps=con.prepareStatement(sql);
                            ps.setString(1, MachineId);
                            ps.setString(2, UserName);
                            ps.setString(3, ""+auto);
                            ps.execute();
                            uDtl[0]=MachineId;
                            uDtl[1]=UserName;
                            uDtl[2]=""+auto;
                        }
                    }
              }
        catch (Exception e) {}   
        return uDtl;
    }
    
    /**
     * The value returned is a message for the user, not the reply body. The tenth character onward
     * of passval is treated as hno and the first ten characters as mno, so a passval shorter than
     * ten characters ends in the outer catch.
     */
    public String SendMCSServerAPI(String passval,String Ext1,String Ext2) {
        Properties prt = null;
        
        Ext1=passval;
        try {
            System.out.println( "  passval  "+passval);
            // The licence value is URL-encoded as the M query parameter.
            String data = "M=" + URLEncoder.encode(passval, "UTF-8");
            URL url = new URL("http://portal-api.licensing.example/api/activation/ReceiveKey-YOUR_API_KEY?" + data);
            // A passval that starts with ten nines sends the request to a different fixed host
            // instead of the licensing service.
            if(Ext1.indexOf("9999999999")==0)
                url = new URL("http://google.com");

            System.out.println(url + " ");
            // access the URL 
            System.out.println("step 1");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            System.out.println("step 2");
            conn.setRequestProperty("Content-Type", "application/json");
            System.out.println("step 3");
            System.out.println("step 4");
            conn.setDoOutput(true);
            System.out.println("step 5");

            String valStr="";
            try{
                System.out.println("BEFORE CALL");
                // getInputStream performs the request. Read errors are caught here, leaving valStr
                // empty so the flow goes to the empty-reply branch below.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                System.out.println("step 6");
                passval = "";
                String line;
                while ((line = rd.readLine()) != null) {
                    System.out.println("step loop");
                    passval += line;
                    valStr += line;
                }
                rd.close();
                conn.disconnect();
                System.out.println("AFTER CALL");
            }catch(Exception ex){
                 System.out.println(" CALLING ERROR : " + ex.getMessage());
            }

            if(valStr.trim().equals("")){
                passval = "Empty Activation(JSON) String ...";  
                // Even an empty reply stamps lstChk, so the time of the last check moves forward
                // without any licence data changing.
                stmt.executeUpdate("update validreginfo set lstChk=now()");
            }
            else{
                System.out.println("JSON CREATE");
                JSONObject json = new JSONObject(valStr);
                System.out.println("JSON CHECK STATUS");
                if( json.has("Status")){
                    System.out.println("JSON CHECK STATUS OK");
                    stmt=con.createStatement();
                    // Accepts only when Status is true and Message equals the fixed expected text.
                    // Result holds JSON text whose License field is JSON again, which is why the
                    // reply is parsed twice more before fields are read.
                    if(json.getBoolean("Status") && json.getString("Message").equals("MYINDIAISGREAT")){
                       String newStr = json.get("Result").toString();
                       json = new JSONObject(json.get("Result").toString());
                       newStr = json.get("License").toString();
                       json = new JSONObject(newStr);

                       String LicenseType="";
                       if(json.has("LicenseType")){
                               LicenseType = json.getString("LicenseType");
                       }
                       
                       rs=stmt.executeQuery("select node,validtypemec from validreginfo");
                       int tempnode=0;
                       int jpnode = json.getInt("Node");
                       // The stored node count is the service's Node plus one.
                       jpnode++;
                       String validtypemec = "";
                       if(rs.next()){
                           tempnode=rs.getInt("node");
                           validtypemec = rs.getString("validtypemec");
                       }
                       // When the licence lowers the node count, every mnnod machine has auto
                       // reset to '0'. For example, a stored value of 6 against Node 4 gives
                       // jpnode 5, and 6 > 5 triggers the reset.
                       if (tempnode>jpnode)
                       {
                           stmt.executeUpdate("update mnnod set auto='0'");
                       }
                       // A blank flag string, or one shorter than 20 characters, is replaced by
                       // the 24-character default so the splices below have enough characters.
                       if(validtypemec.trim().equals("") || validtypemec.length()<20)
                           validtypemec="000110000011010000000000";
                       
                       // positions 20-23 hold the financial year
                       if(validtypemec.length()>24)    
                        validtypemec=validtypemec.substring(0,20)+json.getInt("FinancialYear")+validtypemec.substring(24);
                       else
                        validtypemec=validtypemec.substring(0,20)+json.getInt("FinancialYear");
                       // Each licence-type letter sets one flag position: Y writes '1' at index 9,
                       // P writes 'P' at index 10, and T writes 'T' at index 11. LicenseType "YT"
                       // therefore changes indexes 9 and 11 only.
                       if(LicenseType.indexOf("Y")!=-1){
                            validtypemec=validtypemec.substring(0,9)+"1"+validtypemec.substring(10);
                       }
                       if(LicenseType.indexOf("P")!=-1){
                            validtypemec=validtypemec.substring(0,10)+"P"+validtypemec.substring(11);
                       }
                       if(LicenseType.indexOf("T")!=-1){
                            validtypemec=validtypemec.substring(0,11)+"T"+validtypemec.substring(12);
                       }
                       
                       // The WHERE clause updates only a row whose hno matches this key's tail or
                       // is blank or '0', so a row bound to another hno is left as it is. Each
                       // date takes the first 10 characters of the JSON value and is stored as
                       // day/month/year text.
                       PreparedStatement ps=con.prepareStatement("update validreginfo set lstChk=now(),json=?,regcode=?,mno=?,hno=?,node=?,enddt=DATE_FORMAT(?, '%d/%m/%Y'),grdt=DATE_FORMAT(?, '%d/%m/%Y'),insdt=DATE_FORMAT(?, '%d/%m/%Y'),validtypemec=? where (hno=? or trim(ifnull(hno,''))='' or trim(ifnull(hno,''))='0')");
                       // Single quotes are removed from the raw reply before it is stored in the
                       // json column.
                       ps.setString(1, valStr.replaceAll("'", ""));
                       ps.setString(2, json.getString("RptCode").toUpperCase().trim());
                       ps.setString(3, Ext1.substring(0,10));
                       ps.setString(4, Ext1.substring(10));
                       ps.setString(5, ""+jpnode);
                       ps.setString(6, (""+json.getString("EndDt")).substring(0, 10));
                       ps.setString(7, (""+json.getString("GracePeriod")).substring(0, 10));
                       ps.setString(8, (""+json.getString("InstallDt")).substring(0, 10));
                       ps.setString(9, validtypemec);
                       ps.setString(10, Ext1.substring(10));
                       ps.executeUpdate();
                       // The mobkey row carries the mobile node count. When no row exists, one is
                       // created with nod 1, and tempnode stays 0 so the deactivation below cannot
                       // trigger.
                       rs=stmt.executeQuery("select nod from mobkey");
                       tempnode=0;
                       jpnode = json.getInt("MobileNode");
                       if(rs.next()){
                           tempnode=rs.getInt("nod");
                       }
                       else{
                            SecureRandom random = new SecureRandom();
                            // The mobile key is a random 250-bit number written in base 32.
                            String key= new BigInteger(250, random).toString(32);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); // set your required date format
                                Date today = new Date();  // declare date in datatype
                                String date = dateFormat.format(today);     // assign date to variable

                            int nod=1;
                            stmt.executeUpdate("INSERT INTO mobkey (srno,rndkey, issuedt, nod) VALUES ('1','"+key+ "','"+date+ "', '"+nod+"')");

                       }
                       // When MobileNode drops below the stored count, every mobinfo device is set
                       // inactive, and then nod is overwritten with the new count.
                       if (tempnode>jpnode)
                       {
                           stmt.executeUpdate("update mobinfo set activate='0'");
                       }
                       stmt.executeUpdate("update mobkey set nod='"+jpnode+"'");
                       passval = "Activated Succesfully...";   
                    }
                    else{
                        // A rejected key stamps lstChk and sets the end date to the placeholder
                        // that getAuthorizedServerNew reads as unregistered. If the reply has no
                        // Error field, getString throws and the outer catch supplies the message.
                        stmt.executeUpdate("update validreginfo set lstChk=now(),enddt='01/01/1999'");
                        passval = "In-Active Contact MCS ... ! " + json.getString("Error");
                    }

                }else{
                   passval = "In-Valid Return Value Error..."; 
                }
            }
        } catch (Exception e) {
            // Any parse, database or substring failure ends here, and the exception text becomes
            // the message.
            passval = " Error..." + e.getMessage();
            System.out.println(e.getMessage());
        }
        return passval;
    }

    public String CheckMCSFAActive(String passval,String Ext1,String Ext2) {
        Properties prt = null;
        Ext1=passval;
        
        try {
            OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                    MediaType mediaType = MediaType.parse("json");
            
                    // passval is appended to the query string without URL encoding.
                    Request request = new Request.Builder()
                            .url("http://portal-api.licensing.example/api/cloud-validate?s="+passval)
                            .build();

                    Response response = client.newCall(request).execute();
                    // Returns the raw response body, or " Error..." followed by the exception
                    // message if the call fails.
                    String WhatsAppOutput = response.body().string();
            passval=WhatsAppOutput;
        
        } catch (Exception e) {
            passval = " Error..." + e.getMessage();
            System.out.println("CheckMCSFAActive Error : " +e.getMessage());
        }
        return passval;
    }

    // Reads the stored licence row; recreates it when missing or duplicated
    public String getAuthorizedServerNew(String ServerInfo) {
        // The result holds nine "~~"-separated fields: status flag, status text, insdt, enddt,
        // grdt, json, hno, mno and feature flags. This default is also the value returned after
        // any exception.
        String uDtl="0~~Required MCSCA Key~~01/01/1999~~01/01/1999~~01/01/1999~~json~~0~~0~~000110000011010000000000";
        String endDate="01/01/1999", regCode="",rnumber="";
        int cc=0;
        try{
            stmt=con.createStatement();
            // count(*) and the columns come back in one row, so cc tells whether validreginfo has
            // zero, one or several rows.
            rs=stmt.executeQuery("select count(*) cc,ifnull(AES_DECRYPT(rnumber,'MCSCA'),'') rnumber,validtypemec,ifnull(hno,'') hno,ifnull(mno,'') mno,json,regcode,ifnull(enddt,'') enddt,grdt,insdt,node,ifnull(CypNumber,'') CypNumber,hour(timediff(ifnull(lstChk,now()),now())) dtdiff from validreginfo");
            if(rs.next()) {
                cc=rs.getInt("cc");
                rnumber=rs.getString("rnumber");
                // An end date that is not exactly 10 characters long, or one equal to the
                // placeholder, yields status 0 with the stored fields.
                if((cc==1 && rs.getString("enddt").length()!=10) || rs.getString("enddt").equals(endDate)){
                   String validtypemec=rs.getString("validtypemec");
                   if(validtypemec.trim().equals(""))
                       validtypemec="000110000011010000000000"; 
                   uDtl="0~~Required MCSCA Key~~"+rs.getString("insdt")+"~~"+rs.getString("enddt")+"~~"+rs.getString("grdt")+"~~"+rs.getString("json")+"~~"+rs.getString("hno")+"~~"+rs.getString("mno")+"~~"+validtypemec;
                }
                else if(cc==1 ) {
                   String validtypemec=rs.getString("validtypemec");
                   if(validtypemec.trim().equals(""))
                       validtypemec="000110000011010000000000"; 
                   uDtl="1~~ACTIVATED_PROFESSIONAL_EDITION~~"+rs.getString("insdt")+"~~"+rs.getString("enddt")+"~~"+rs.getString("grdt")+"~~"+rs.getString("json")+"~~"+rs.getString("hno")+"~~"+rs.getString("mno")+"~~"+validtypemec;
                   endDate=rs.getString("enddt");
                   regCode=rs.getString("regcode");
                }else{
                   System.out.println(" Check For Dup..." +cc+" 1~~ACTIVATED_PROFESSIONAL_EDITION~~"+rs.getString("insdt")+"~~"+rs.getString("enddt")+"~~"+rs.getString("grdt")+"~~"+rs.getString("json")+"~~"+rs.getString("hno")+"~~"+rs.getString("mno")+"~~");
                }
            }
            // With duplicate rows, every row is deleted and the table is treated as empty, so a
            // fresh row is inserted in this same call.
            if(cc>1){
                stmt.executeUpdate("delete from validreginfo");
                     System.out.println(" STEP 1 ");
                cc=0;
            }
            // The fresh row keeps one random number (0 to 99999998) both encrypted in RNumber and
            // in plain text in reginfo, with a random padd from 0 to 98. The value returned for
            // this call stays at status 0.
            if(cc==0) {
                   System.out.println(" STEP 2 ");

                        Random generator = new Random();
                        int rno =  generator.nextInt(99999999);
                        String temprno=""+rno;
                        stmt.executeUpdate("insert into validreginfo (RNumber,reginfo,valid,padd,node,validtypemec,hno,json,emailpwd,cypnumber) values(AES_ENCRYPT('"+temprno+"','MCSCA'),'"+temprno+"','200','"+ generator.nextInt(99)+"','0','000110000011010000000000','','','','')");
                        System.out.println(" STEP 3 ");
            }else if(rnumber.equals("")){
                   System.out.println(" !@# STEP 2 ");
                    Random generator = new Random();
                    int rno =  generator.nextInt(99999999);
                    String temprno=""+rno;
                    stmt.executeUpdate("update validreginfo set RNumber=AES_ENCRYPT('"+temprno+"','MCSCA')"); 
                    System.out.println(" STEP 3 ");
            }
            
        }catch(Exception e){
            System.out.println("Error User Key Checking"+e.getMessage());
            uDtl="0~~Required MCSCA Key~~01/01/1999~~01/01/1999~~01/01/1999~~json~~0~~0~~000110000011010000000000";
        }
        return uDtl;
    }
   
    /**
     * File-based check. It writes a timestamp file, reads an end date and report code from a
     * second file, and then validates the first line of a third file against CypNumber. The result
     * has six "~~" fields, the last being the end date.
     */
    public String getAuthorizedServerNew_ORG(String ServerInfo) {
        String uDtl="0~~Not Registered~~Required MCSCA Key~~Invalid Key~~0~~";
        String endDate="01/01/1999", regCode="";
        try{
            FileReader fr=null;
            BufferedReader br=null;
            boolean flg=true;
            try{
               File mkd=new File("C:/MCSCANode");
               if(!mkd.exists())
                   mkd.mkdir();
               // Overwrites the node file with the current date and time between <LL> tags. A
               // write failure is logged and the check continues.
               FileOutputStream fout=new FileOutputStream("C:/MCSCANode/MCSCAS.MCS");
               String dttm="<LL>" + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())+"</LL>"; 
               byte buf[]=dttm.getBytes();
                fout.write(buf);
                fout.close();
            }
            catch(Exception e){
               System.out.println("Error Opening Output File");
            }
            try{
               fr=new FileReader("C:/MCSCANode/MCSCAC.MCS");
               br=new BufferedReader(fr);
               new MCS();
               String s="";
               if((s=br.readLine())!=null){
                  String desStr=MCS.Decrypt(s); 
                  // The start tag is 10 characters long, so +10 and +20 take the 10 characters
                  // that follow it, and dashes are then turned into slashes.
                  endDate=desStr.substring((desStr.indexOf("<END-DATE>")+10), (desStr.indexOf("<END-DATE>")+20));
                  endDate=endDate.replaceAll("-","/");
                  // The report code is the text between the opening and closing RPT-CODE tags.
                  regCode=desStr.substring(desStr.indexOf("<RPT-CODE>")+10, desStr.indexOf("</RPT-CODE>"));
               }
               br.close();
               fr.close();
            }
            catch(Exception e){
               System.out.println("Error Opening Output File");
            }  
            
            try{
               fr=new FileReader("C:/MCSCANode/MCSCA.MCS");
               br=new BufferedReader(fr);
            }
            catch(Exception e){
               System.out.println("Error Opening Output File");
                // Without the third file the check goes straight to the unregistered result.
                flg=false;
            }
            if(flg){
               String s="";
               if((s=br.readLine())!=null){
                  stmt=null;
                  stmt=con.createStatement();
                  rs=stmt.executeQuery("select ifnull(CypNumber,'') CypNumber,hour(timediff(ifnull(lstChk,now()),now())) dtdiff from validreginfo");
                  if(rs.next()){
                      // When the hour difference since lstChk is above 180 and the stored
                      // CypNumber equals this line, the key is rejected. Otherwise the line and
                      // the report code are saved and lstChk is stamped.
                      if(rs.getInt("dtdiff")>180 && rs.getString("CypNumber").equals(s))
                          flg=false;
                      else
                          stmt.executeUpdate("update validreginfo set lstChk=now(),CypNumber='"+s+"',regcode='"+regCode+"'");
                  }
                  new MCS();
                  uDtl=MCS.Decrypt(s);
                  // Only a decrypted line containing the activation marker passes, and its status
                  // becomes 1.
                  if(flg && uDtl.indexOf("ACTIVATED_PROFESSIONAL_EDITION")!=-1){                      
                      uDtl="1~~"+uDtl;
                      // The node count is the text after the last "~~". For example, a line ending
                      // in "~~5" gives 5.
                      int node=Integer.parseInt(uDtl.substring(uDtl.lastIndexOf("~~")+2));

                      stmt=null;
                      stmt=con.createStatement();
                      rs=stmt.executeQuery("select node from validreginfo");
                      if(rs.next()){
                          int tempnode=rs.getInt("node");
                          if(node!=tempnode){
                              stmt.executeUpdate("update validreginfo set node='"+node+"'");
                              // As in the online activation, a lower licensed node count resets
                              // auto on every mnnod row.
                              if(tempnode>node){
                                  System.out.println(" A "+tempnode+" C "+node+" "+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime()) +" "+uDtl);
                                  stmt.executeUpdate("update mnnod set auto='0'");
                              }
                          }
                      }else{
                        Random generator = new Random();
                        int rno =  generator.nextInt(99999999);
                        String temprno=""+rno;
                        // With no validreginfo row, a new one is inserted with a random number and
                        // the licensed node count.
                        stmt.executeUpdate("insert into validreginfo (RNumber,reginfo,valid,padd,node) values(AES_ENCRYPT('"+temprno+"','MCSCA'),'"+temprno+"','200','"+ generator.nextInt(99)+"','"+node+"')");
                      }
                          uDtl+="~~"+endDate;
                  }
                  else{
                      System.out.println("File Found But User Key False Not Found");
                      uDtl="0~~Not Registered~~Required MCSCA Key~~Invalid Key~~0~~"+endDate;
                      flg=false;
                  }
                  }
               br.close();
               fr.close();
            }
            else{
               System.out.println("User Key False Not Found");
               uDtl="0~~Not Registered~~Required MCSCA Key~~Invalid Key~~0~~"+endDate;
            }
        }catch(Exception e){
            System.out.println("Error User Key Checking"+e.getMessage());
            uDtl="0~~Not Registered~~Required MCSCA Key~~Invalid Key~~0~~"+endDate;
        }
        return uDtl;
    }
    
    /**
     * The first caller's ServerInfo is stored in verinfo when that column is blank, and later
     * calls return "Authorized" only when they pass the same value. Any exception, including a
     * null verinfo, returns an empty string.
     */
    public String getAuthorizedServer(String ServerInfo) {
        int flag=0;
        String uDtl="";       
        try {                    
                    stmt=con.createStatement();
                    sql="Select verinfo from validreginfo";              
                    rs=stmt.executeQuery(sql);
                    if(rs.next()) {
                        if(rs.getString("verinfo").trim().equals("")) {
                            sql="update validreginfo set verinfo=?";
                            PreparedStatement ps=con.prepareStatement(sql);
                            ps.setString(1, ServerInfo);
                            ps.execute();
                            uDtl="Authorized";
                        }
                        else {
                            if(ServerInfo.equals(rs.getString("verinfo")))
                                uDtl = "Authorized";
                            else
                                uDtl = "UnAuthorized";
                        }
                    }
                    else {
                        // With no row, the update changes nothing, yet the method still returns
                        // "Authorized".
                        sql="update validreginfo set verinfo=?";
                        PreparedStatement ps=con.prepareStatement(sql);
                        ps.setString(1, ServerInfo);
                        ps.execute();
                        uDtl="Authorized";
                    }
                    
              }
        catch (Exception e) {}   
        return uDtl;
    }    
    
    
    /**
     * Runs the given script through cscript and joins all its output lines with no separator, then
     * trims the result. Any failure returns an empty string.
     */
    public static String getMotherboardSN(String filepath) {
        String result = "";
        try {
          Process p = Runtime.getRuntime().exec("cscript //NoLogo " + filepath);
          BufferedReader input =
                new BufferedReader(new InputStreamReader(p.getInputStream()));
          String line;
          while ((line = input.readLine()) != null) {
            result += line ;
          }
          input.close();
        }
        catch (Exception e) {
        }
        return result.trim();
    }
    
     
    
    public static String getHHDSN(String filepath) {
        String result = "";
        try {
          // Lists disk serial numbers through wmic.
          Process p = Runtime.getRuntime().exec("cmd /c wmic diskdrive get serialnumber");
          BufferedReader input =
                new BufferedReader(new InputStreamReader(p.getInputStream()));
          String line;
          while ((line = input.readLine()) != null) {
              // The empty statement skips the header line and blank lines. Every other line is
              // kept with its padding and followed by a comma, so two disks give "S1 ,S2 ," before
              // the final trim.
              if(line.indexOf("SerialNumber")!=-1 || line.trim().equals(""));
              else
            result += line+",";
          }
          input.close();
        }
        catch (Exception e) {
        }
        return result.trim();
    }
    
    /**
     * Closes the result set and statement currently held in the fields, then returns the
     * connection to the pool. Errors are swallowed.
     */
    public  void  destroy() { 
    try { 
      if(rs!=null)
        rs.close();
      if(stmt!=null)
          stmt.close();
          CacheConnection.checkIn(con);
    } catch(Exception e) {}    
  }
}
