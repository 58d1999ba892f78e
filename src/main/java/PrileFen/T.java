/*
 * Holds per-user lister lists, a chosen database name and one bound property, and checks whether a
 * node or session may connect. The add methods replace a list with the caller's own ArrayList
 * instead of copying it, so the clear methods afterwards empty that caller's list too. Only
 * SampleProperty notifies listeners, through PropertyChangeSupport; the other setters change state
 * silently. setAuthnticationPC chooses one of three checks from its arguments and returns the
 * resulting flag, which stays 0 when no check sets it.
 */
package PrileFen;

import dac.CacheConnection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 
 * Bean holding lister values, the selected database and node authentication.
 * 
 */
public class T {
    
    private static final String PROP_SAMPLE_PROPERTY = "SampleProperty";
    
    private String sampleProperty;
    
    /**
     * Adjustment lister values and codes, replaced by the addAdj methods and emptied by
     * AdjClearList.
     */
    ArrayList AdjLis=new ArrayList();
    ArrayList AdjLisCode=new ArrayList();
        
    ArrayList Lis=new ArrayList();
    ArrayList LisCode=new ArrayList();
    ArrayList LisName=new ArrayList();
    

    private PropertyChangeSupport propertySupport;
  
     

    public T() {
	propertySupport = new PropertyChangeSupport(this);
    }
    
    
    public String getSampleProperty() {
	return sampleProperty;
    }

    public void setSampleProperty(String value) {
	String oldValue = sampleProperty;
	sampleProperty = value;
	propertySupport.firePropertyChange(PROP_SAMPLE_PROPERTY, oldValue, sampleProperty);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
	propertySupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
	propertySupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Clears the three main lists in place; AdjLis and AdjLisCode are left untouched.
     */
    public void ClearList(){
        Lis.clear();
        LisCode.clear();
        LisName.clear();
    }
    
    /**
     * Keeps the caller's list itself, so later changes by either side are seen by both.
     */
    public void addListerVal(ArrayList val){
      Lis=val;  
    }    
        
    public ArrayList getListerVal(){
        return Lis;
    }
    
    public int getListerSize(){
        return Lis.size();
    }
    
    public void addListerCodeVal(ArrayList val){
      LisCode=val;  
    }    
        
    public ArrayList getListerCodeVal(){
        return LisCode;
    }
    
    public void addAdjListerVal(ArrayList val){
      AdjLis=val;  
    }    
        
    public ArrayList getAdjListerVal(){
        return AdjLis;
    }    
    
    public void addAdjListerCodeVal(ArrayList val){
      AdjLisCode=val;  
    }    
        
    public ArrayList getAdjListerCodeVal(){
        return AdjLisCode;
    }
    
    public void AdjClearList(){
        AdjLis.clear();
        AdjLisCode.clear();
    }
    
    public void addListerNameVal(ArrayList val){
      LisName=val;  
    }    
        
    public ArrayList getListerNameVal(){
        return LisName;
    }
    private String UseDB="";
    
    public void setDataBase(String db){
        
        UseDB=db;
    
        
    }    
    
    public String getDataBase(){
        return UseDB;
    }
    
    /**
     * Builds a DES Crypt on each call and returns the decryption of a fixed hex string.
     */
    public String getVIP(){
        Crypt crypt=new Crypt("DES");        
        String str=crypt.decryptHexString("5244-2C1E11-7E-5D29");        
        return str;
    }
    
    /**
     * A null NodeId or regWiseMode counts as empty. In SESSION mode the session check decides
     * alone, and a return of "0" gives 1. Otherwise the node id MCSCANODEREG passes at once. Any
     * other node takes the auto value of the first mnnod row whose rem1 equals it, or 0 when none
     * matches.
     */
    public int setAuthnticationPC(String NodeId, String SelDataBase, String uName, String sessionId, String regWiseMode){
        
        int flg=0;
        
        NodeId = ((NodeId == null) ? "" : NodeId);
        regWiseMode = ((regWiseMode == null) ? "" : regWiseMode);
        try{
            if(regWiseMode.equals("SESSION")){
                String retStr = CacheConnection.checkOutSession(SelDataBase, uName, sessionId, "CHECK", 0);
                if (retStr.equals("0")){
                    flg = 1;//OK
                }
            }else{
                if (NodeId.equals("MCSCANODEREG")){
                   flg = 1;//OK 
                }else{
                    Connection con = null;
                    try{

                        CacheConnection.setVerbose(true);
                        con = CacheConnection.checkOut();
                        
                        // The node id is bound as a parameter rather than concatenated into the
                        // query.
                        String sql = "Select auto from mnnod Where rem1=?";
                        PreparedStatement stmt=con.prepareStatement(sql);
                        stmt.setString(1, NodeId);
                        ResultSet rs = stmt.executeQuery();
                        
                        if(rs.next()){
                            flg = rs.getInt("auto");
                        }

                        if(rs != null){rs.close();}
                        if(stmt!=null){stmt.close();}

                        CacheConnection.checkIn(con);

                    }catch(Exception ex){
                        System.out.println( "PrileFen.T setAuthnticationPC Error : " + ex.getMessage());
                    }finally{
                        CacheConnection.checkIn(con);
                    }
                }
            }
        }catch(Exception ex){
          System.out.println( "PrileFen.T setAuthnticationPC Error : " + ex.getMessage());
        }
        
        return flg;
    }
   
    
}
