/*
 * Swing applet with one method that returns a constant string for any input.
 */
package PrileFen;

import javax.swing.JApplet;

public class HDSR extends JApplet {
    
    public HDSR() { }
    
    public String getHDSR(String strVal) 
    {
        return "TEST DJ 1234567890";
    }    
    
}
