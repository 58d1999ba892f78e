import it.businesslogic.ireport.IReportScriptlet;

import java.sql.Connection;

import net.sf.jasperreports.engine.JRScriptletException;

/**
 * Same hooks as RLBKGNRLScriptlet, also reading mntra_accd. Empty hooks do not call the base
 * class, so its handling of those events is skipped.
 */
public class TLedgerScriptlet extends IReportScriptlet {

    public void afterColumnInit() throws JRScriptletException {

        super.afterColumnInit();
    }

    public void afterDetailEval() throws JRScriptletException {

        super.afterDetailEval();
    }

    /**
     * Only Grp1 is handled. The field read here belongs to the row that opens the new group.
     * CoYear must arrive as an Integer, or the cast throws.
     */
    public void afterGroupInit(String groupName) throws JRScriptletException {

        // Load the opening balance of the account at the start of each account group
        if(groupName.equals("Grp1")) {
            setVariableValue("VarOpBal", new Double(RptUtility.GetOPBAL((Connection)getParameterValue("REPORT_CONNECTION"), (String)getFieldValue("mntra_accd"), (String)getParameterValue("CoCode"), (Integer)getParameterValue("CoYear"), (String)getParameterValue("FromDate"), "accd")));
        }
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
