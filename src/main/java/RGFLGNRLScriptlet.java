/*
 * JasperReports scriptlet that sets the report variable VarOpBal each time the group Grp1 starts.
 * The value comes from RptUtility.GetOPBAL, called with the report connection, the current row's
 * mntra_bkcd, the CoCode, CoYear and FromDate parameters, and the column name "bkcd". The other
 * hooks only delegate to IReportScriptlet or do nothing.
 */
import it.businesslogic.ireport.IReportScriptlet;

import java.sql.Connection;

import net.sf.jasperreports.engine.JRScriptletException;

public class RGFLGNRLScriptlet extends IReportScriptlet{

    public void afterColumnInit() throws JRScriptletException{
        super.afterColumnInit();
    }

    @Override
    public void afterDetailEval() throws JRScriptletException {
        super.afterDetailEval();
    }
    

    @Override
    public void afterGroupInit(String groupName) throws JRScriptletException {
        // The group name must match the report design exactly.
        if (groupName.equals("Grp1")) {
            // CoYear must be an Integer and the rest Strings; the result is wrapped in a Double.
            setVariableValue("VarOpBal",new Double(RptUtility.GetOPBAL((Connection)this.getParameterValue("REPORT_CONNECTION"),(String)this.getFieldValue("mntra_bkcd"),(String)this.getParameterValue("CoCode"),(Integer)this.getParameterValue("CoYear"), (String)this.getParameterValue("FromDate"),"bkcd")));
        }
        super.afterGroupInit(groupName);
    }

    @Override
    public void afterPageInit() throws JRScriptletException {
        super.afterPageInit();
    }

    public void afterReportInit() throws JRScriptletException {
    }

    @Override
    public void beforeColumnInit() throws JRScriptletException {
    }

    public void beforeDetailEval() throws JRScriptletException {
    }

    public void beforeGroupInit(String groupName) throws JRScriptletException{
    }

    public void beforePageInit() throws JRScriptletException{
    }

    public void beforeReportInit() throws JRScriptletException{        
    }
}
