/*
 * Copies one master record, a party from mnpim or an item from mnqly, from a source company and
 * year into a target company and year. Each method checks out a pooled connection and asks whether
 * the target already holds the code. Only if it does not does it select the matching source rows
 * and insert each one as a new row. The INSERT column list comes from the target query's metadata.
 * Each value is either taken from the source row, quoted and escaped by sqlText, or replaced: new
 * serial numbers, the target company and year, and zeroed balances. Errors inside the try blocks
 * are printed to standard output rather than thrown.
 */
package PrileFen;

import dac.CacheConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.regex.Pattern;

public class MasterCopy {
    
    // Escapes a value for use inside a quoted SQL string literal
    private static String sqlText(String value){
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * cpycocd and cpycoyr name the target, and cocd and coyr name the source. acname starts empty
     * and is not reassigned, so every path returns an empty string.
     */
    public String copyPartyMaster(String taccd, String cocd, String coyr, String cpycocd, String cpycoyr, String ExtSet){
        
        Connection con = null;
         ResultSet rs = null;
         ResultSet rs1 = null;
         String sql = "";
        Statement stmt = null;
        Statement stmt1 = null;
        
        int numberOfColumns = 0;
            String [] colNames=new String[1], colTypes=new String[1];
            String source = "";
            String acname = "";
        
         try {
             
             CacheConnection.setVerbose(true);
             con = CacheConnection.checkOut();
             
             // The target year must be numeric; otherwise parseInt throws, the outer catch prints
             // the message and nothing is copied.
             int nxtyear = (Integer.parseInt(cpycoyr));
               stmt = con.createStatement();     
               stmt1 = con.createStatement();     
                        
               // Probes the target company and year for the account. The result also supplies the
               // column names and types used to build the INSERT later.
               sql = "select * from mnpim where comcd='"+sqlText(cpycocd)+"' and coyr='"+sqlText(cpycoyr)+"' and accd='" + sqlText(taccd) +"'";
               
                
                rs = stmt.executeQuery(sql);
  
                ResultSetMetaData rsMetaData = rs.getMetaData();
                numberOfColumns = rsMetaData.getColumnCount();
 
                colNames=new String[numberOfColumns];
                colTypes=new String[numberOfColumns];
                    
                for(int i=1; i<=numberOfColumns; i++){
                    colNames[i-1] = rsMetaData.getColumnName(i);
                    colTypes[i-1] = rsMetaData.getColumnTypeName(i);
                }
                        
                // A row already present in the target skips the copy entirely.
                if(rs.next()){
                    //Already Exists
                    
                }else{
                    // Copy the record from the source company/year
                    
                    String newsql = "select * from mnpim where comcd='"+sqlText(cocd)+"' and coyr='"+sqlText(coyr)+"' and accd='" + sqlText(taccd) +"'";
                    // Re-executing stmt closes the probe result set. The column names read earlier
                    // still fit because both queries read the same table.
                    rs = stmt.executeQuery(newsql); 
                    
                    source = "";
                    // Builds the column list once for all rows: each name gets a trailing comma
                    // and the last comma is cut off. Example: columns accd, comcd, coyr give "
                    // Insert into mnpim (accd,comcd,coyr) Values (".
                    for(int i=1; i<=colNames.length; i++){   
                        if(i==1){
                            source = " Insert into mnpim ("+colNames[i-1]+",";
                        }else{
                            source = source + colNames[i-1]+ ",";
                        }
                    }
                    source = source.substring(0, source.length()-1) + ") Values (";

                    // srno stays 0 until the first srno column is reached. GetMaxNoAdd then
                    // supplies the starting number for the target company and year, and each later
                    // row takes the next value. Example: a result of 57 with three source rows
                    // inserts 57, 58 and 59.
                    int srno=0;
                      
                    while(rs.next()){ 
                        
                       String Valsource = source;
                       
                       for(int i=1; i<=numberOfColumns; i++){
 
                        if(colNames[i-1].equals("srno")){
                            if(srno==0){
                              CallableStatement cstmt = con.prepareCall("{? = call GetMaxNoAdd(?, ?, ?)}");
                              cstmt.registerOutParameter(1,java.sql.Types.INTEGER);
                              cstmt.setString(2, "MNPIM");
                              cstmt.setString(3, cpycocd);
                              cstmt.setInt(4, nxtyear);
                              cstmt.execute();
                              srno = cstmt.getInt(1);
                              if(cstmt!=null) cstmt.close();
                           }
                            Valsource = Valsource + "'"+srno+"',";
                            srno++;
                        }else if(colNames[i-1].equals("xtradt1") || colNames[i-1].equals("xtradt2")){
                            
                            // The two extra date columns are written as empty strings instead of
                            // the source values.
                            Valsource = Valsource + "'',";
                            
                        }else if(colNames[i-1].equals("comcd")){
                            
                            Valsource = Valsource + "'"+sqlText(cpycocd)+"',";
                            
                        }else if(colNames[i-1].equals("coyr")){
            
                            Valsource = Valsource + "'"+nxtyear+"',";
                            
                        }else if(colNames[i-1].equals("opbal") || colNames[i-1].equals("totdr") || colNames[i-1].equals("totcr") || colNames[i-1].equals("clbal") || colNames[i-1].equals("clbalb") || colNames[i-1].equals("pryrbal") || colNames[i-1].equals("tmpdr") || colNames[i-1].equals("tmpcr") || colNames[i-1].equals("tmpbal")){
            
                            // Balance and total columns start at zero in the target year.
                            Valsource = Valsource + "'0',";
                            
                        }else{
                
                            // A SQL null in the source stays an unquoted null; every other value,
                            // numbers included, is inserted as a quoted, escaped string.
                            Valsource = Valsource + (rs.getString(colNames[i-1]) == null ? "null" : "'"+sqlText(rs.getString(colNames[i-1]))+"'") + ",";
                            
                        }  
                    }

                    // Drops the trailing comma and closes the value list.
                    Valsource = Valsource.substring(0, Valsource.length()-1) + ") ";
                    
                    // Each row's insert fails on its own: the error is printed and the loop goes
                    // on with the next source row.
                    try{
                        
                        stmt1.executeUpdate(Valsource);
                        
                    }catch(Exception e){
                            System.out.println(e.getMessage());
                    }
                 }
                }
                         
                            
         if(rs!=null){ rs.close(); }
         if(stmt!=null){ stmt.close(); }
         if(rs1!=null){ rs1.close(); }
         if(stmt1!=null){ stmt1.close(); }
         
          CacheConnection.checkIn(con);
   
                return acname ;
    
        }catch(Exception ex){
            System.out.println("copyPartyMaster Error : " + ex.getMessage());
        }finally{
            try{
                if(stmt!=null){ stmt.close(); }
                if(stmt1!=null){ stmt1.close(); }
            }catch(Exception e){
            }
            CacheConnection.checkIn(con);
        }
        
        return acname ;
            
    }
    
    /**
     * Follows the same flow as copyPartyMaster for items in mnqly, with cocd as the company column
     * and qlcd as the code column. tqlcd selects the source rows. newqlcd equals tqlcd unless
     * ExtSet overrides it, and it is the code probed for and written in the target. Returns
     * qlname, which is empty unless ExtSet supplied a name.
     */
    public String copyItemMaster(String tqlcd, String cocd, String coyr, String cpycocd, String cpycoyr, String ExtSet){
        
        Connection con = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String sql = "";
        Statement stmt = null;
        Statement stmt1 = null;

        int numberOfColumns = 0;
        String [] colNames=new String[1], colTypes=new String[1];
        String source = "";
        
        String qlname = "";
        
        String newqlcd = tqlcd;
        Pattern ptr = null;
        String[] ValList=null;
        
                
        // BFGSM ITEM IMPORT
        if(ExtSet.indexOf("BFGSM")==0){
            ptr = Pattern.compile("ZzXx");                    
            ValList = ptr.split(ExtSet);
            newqlcd=ValList[1];
            qlname=ValList[2];
        }
        
        
         try {
             
             CacheConnection.setVerbose(true);
             con = CacheConnection.checkOut();
             
             int nxtyear = (Integer.parseInt(cpycoyr));
               stmt = con.createStatement();     
               stmt1 = con.createStatement();     
                        
               // The existence check uses newqlcd, so the copy goes ahead only when that code is
               // absent in the target.
               sql = "select * from mnqly where cocd='"+sqlText(cpycocd)+"' and coyr='"+sqlText(cpycoyr)+"' and qlcd='" + sqlText(newqlcd) + "'";
               
                
                rs = stmt.executeQuery(sql);
  
                ResultSetMetaData rsMetaData = rs.getMetaData();
                numberOfColumns = rsMetaData.getColumnCount();
 
                colNames=new String[numberOfColumns];
                colTypes=new String[numberOfColumns];
                    
                for(int i=1; i<=numberOfColumns; i++){
                    colNames[i-1] = rsMetaData.getColumnName(i);
                    colTypes[i-1] = rsMetaData.getColumnTypeName(i);
                }
                        
                if(rs.next()){
                    //Already Exists
                    
                }else{
                    // Copy the record from the source company/year
                    
                    String newsql = "select * from mnqly where cocd='"+sqlText(cocd)+"' and coyr='"+sqlText(coyr)+"' and qlcd='" + sqlText(tqlcd) + "'";
                    // Source rows are still selected by the original code tqlcd.
                    rs = stmt.executeQuery(newsql); 
                    
                    source = "";
                    for(int i=1; i<=colNames.length; i++){   
                        if(i==1){
                            source = " Insert into mnqly ("+colNames[i-1]+",";
                        }else{
                            source = source + colNames[i-1]+ ",";
                        }
                    }
                    source = source.substring(0, source.length()-1) + ") Values (";

                    int srno=0;
                      
                    while(rs.next()){ 
                        
                       String Valsource = source;
                       
                       for(int i=1; i<=numberOfColumns; i++){
 
                        // Serial numbers come from GetMaxNoAdd for MNQLY in the target company and
                        // year, then rise by one per row as in copyPartyMaster.
                        if(colNames[i-1].equals("srno")){
                            if(srno==0){
                              CallableStatement cstmt = con.prepareCall("{? = call GetMaxNoAdd(?, ?, ?)}");
                              cstmt.registerOutParameter(1,java.sql.Types.INTEGER);
                              cstmt.setString(2, "MNQLY");
                              cstmt.setString(3, cpycocd);
                              cstmt.setInt(4, nxtyear);
                              cstmt.execute();
                              srno = cstmt.getInt(1);
                              if(cstmt!=null) cstmt.close();
                           }
                            Valsource = Valsource + "'"+srno+"',";
                            srno++;
                        }else if(colNames[i-1].equals("cocd")){
                            
                            Valsource = Valsource + "'"+sqlText(cpycocd)+"',";
                            
                        }else if(colNames[i-1].equals("coyr")){
            
                            Valsource = Valsource + "'"+nxtyear+"',";
                            
                        }else if(colNames[i-1].equals("qlcd")){
                            
                            Valsource = Valsource + "'"+sqlText(newqlcd)+"',";
                            
                        }else if(colNames[i-1].equals("qlname") && !qlname.equals("")){
                            
                            // The source name is replaced only when ExtSet gave a non-empty name.
                            // Otherwise qlname falls through to the generic branch and the source
                            // value is copied.
                            Valsource = Valsource + "'"+sqlText(qlname)+"',";
                            
                        }else if(colNames[i-1].equals("opbal1") || colNames[i-1].equals("opbal2") || colNames[i-1].equals("opbal3") || colNames[i-1].equals("opbal4") || colNames[i-1].equals("clbal1") || colNames[i-1].equals("clbal2") || colNames[i-1].equals("clbal3") || colNames[i-1].equals("clbal4") || colNames[i-1].equals("totdb1") || colNames[i-1].equals("totcr1") || colNames[i-1].equals("totdb2") || colNames[i-1].equals("totcr2") || colNames[i-1].equals("totdb3") || colNames[i-1].equals("totcr3") || colNames[i-1].equals("totdb4") || colNames[i-1].equals("totcr4")){
            
                            // Opening balances, closing balances and debit/credit totals for all
                            // four sets are reset to zero.
                            Valsource = Valsource + "'0',";
                            
                        }else{
                
                            Valsource = Valsource + (rs.getString(colNames[i-1]) == null ? "null" : "'"+sqlText(rs.getString(colNames[i-1]))+"'") + ",";
                            
                        }  
                    }

                    Valsource = Valsource.substring(0, Valsource.length()-1) + ") ";

                    try{
                        
                        // As in the party copy, a failed insert is printed and the remaining rows
                        // are still attempted.
                        stmt1.executeUpdate(Valsource);
                        
                    
                        }catch(Exception e){
                            System.out.println(e.getMessage());
                        }
                 
                    }
                }
                         
                            
         if(rs!=null){ rs.close(); }
         if(stmt!=null){ stmt.close(); }
         if(rs1!=null){ rs1.close(); }
         if(stmt1!=null){ stmt1.close(); }
         
          CacheConnection.checkIn(con);
  
                return qlname ;
    
        }catch(Exception ex){
            System.out.println("copyItemMaster Error : " + ex.getMessage());
        }finally{
            try{
                if(stmt!=null){ stmt.close(); }
                if(stmt1!=null){ stmt1.close(); }
            }catch(Exception e){
            }
            CacheConnection.checkIn(con);
        }
        
        return qlname ;
            
    }
    
    public void destroy() {
        
    }
}
