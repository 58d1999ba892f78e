/*
 * Report scriptlet whose only working hook is afterGroupInit: each time group Grp1 starts, it
 * calls RptUtility.GetOPBAL with the report's JDBC connection, the current mntra_accd field and
 * the CoCode, CoYear and FromDate parameters, then stores the result in report variable VarOpBal.
 * The other hooks either pass straight to the superclass or do nothing.
 */
import it.businesslogic.ireport.IReportScriptlet;

import java.sql.Connection;

import net.sf.jasperreports.engine.JRScriptletException;

public class VerLedgerScriptlet extends IReportScriptlet{

    public void afterColumnInit() throws JRScriptletException {
        super.afterColumnInit();
    }

    public void afterDetailEval() throws JRScriptletException {
        super.afterDetailEval();
    }

    public void afterGroupInit(String groupName) throws JRScriptletException {

        // Groups other than Grp1 skip the lookup and only reach the superclass call below.
        if(groupName.equals("Grp1")){
            // The casts require each parameter to hold exactly these types, so a CoYear that is
            // not an Integer fails with ClassCastException before any lookup runs.
            double opbal = RptUtility.GetOPBAL((Connection) getParameterValue("REPORT_CONNECTION"),
                                        (String) getFieldValue("mntra_accd"),
                                        (String) getParameterValue("CoCode"),
                                        (Integer) getParameterValue("CoYear"),
                                        (String) getParameterValue("FromDate"),
                                        "accd");

            setVariableValue("VarOpBal", new Double(opbal));

        }

        // Runs for every group, and for Grp1 only after VarOpBal has been set.
        super.afterGroupInit(groupName);

    }

    public void afterPageInit() throws JRScriptletException {
        super.afterPageInit();
    }

    public void afterReportInit() throws JRScriptletException {

    }

    public void beforeColumnInit() throws JRScriptletException {
        
    }

    public void beforeDetailEval() throws JRScriptletException {
        
    }

    public void beforeGroupInit(String groupName) throws JRScriptletException {
       
    }                        



    public void beforePageInit() throws JRScriptletException {
        
    }

    public void beforeReportInit() throws JRScriptletException {
        
    }



}
