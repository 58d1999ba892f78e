package it.businesslogic.ireport;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

/**
 * Stand-in for iReport's scriptlet base class (not served): JasperReports' own default scriptlet,
 * whose hooks the report scriptlets override.
 */
public class IReportScriptlet extends JRDefaultScriptlet {
}
