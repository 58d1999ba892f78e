/*
 * Sends text messages over a serial modem: main hands the first two command-line arguments to
 * SMSClient and prints the result, while sms() writes AT commands to the port directly.
 */
package sms;

public class DemoSms {
	private static SerialParameters defaultParameters = new SerialParameters(
			"COM1", 9600, 0, 0, 8, 1, 0);

	static SerialConnection mySerial = null;
	private static final char cntrlZ = (char) 26;
	private static final char cntrl = (char) 13;

	public static void main(String[] args) throws InterruptedException {
		SMSClient sc = new SMSClient(1);
        // Runs once; args needs at least two entries.
        for (int i=0;i<1;i++)
            System.out. println(sc. sendMessage(args[0], args[1]));

	}

	public static void sms() throws Exception {
		SerialParameters params = defaultParameters;
		System.out.println("2");
		mySerial = new SerialConnection(params);
		System.out.println("3");
		mySerial.openConnection();
		try {
			System.out.println("TTTTTTTTTTTTTT");
			mySerial.send("at+cmgs=\"5550100000\"" + cntrl);
			System.out.println("TTTTTTTTTTTTTT");
			Thread.sleep(100);
			// Ctrl-Z ends the message body.
			mySerial.send("TEST MCS DJ MESSAGE" + cntrlZ);
			System.out.println("TTTTTTTTTTTTTT");
		} finally {
			// Closes the port even when a send fails.
			mySerial.closeConnection();
		}
	}

	

}
