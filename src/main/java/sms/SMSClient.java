package sms;

/**
 * Sends one text message through the GSM modem on the serial port, with the AT commands that
 * DemoSms.sms() uses.
 */
public class SMSClient {

	/**
	 * Ctrl-Z ends the message text of AT+CMGS, and carriage return ends the command line.
	 */
	private static final char cntrlZ = (char) 26;
	private static final char cntrl = (char) 13;
	private SerialParameters parameters = new SerialParameters("COM1", 9600, 0, 0, 8, 1, 0);

	public SMSClient(int mode) {
	}

	public String sendMessage(String number, String text) {
		SerialConnection serial = new SerialConnection(parameters);
		try {
			serial.openConnection();
		} catch (SerialConnectionException e) {
			// A port that will not open gives an "Error : " answer instead of an exception.
			return "Error : " + e.getMessage();
		}
		try {
			serial.send("at+cmgs=\"" + number + "\"" + cntrl);
			Thread.sleep(100);
			serial.send(text + cntrlZ);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers still see it.
			Thread.currentThread().interrupt();
			return "Error : interrupted";
		} finally {
			// The port is closed on every path, including interruption.
			serial.closeConnection();
		}
		return "Message sent to " + number;
	}
}
