package sms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the serial connection to the GSM modem (a device, not present here): what is sent
 * is appended to a file named after the port in the system's temp folder, e.g. /tmp/COM1.txt.
 */
public class SerialConnection {

	private SerialParameters parameters;
	private FileWriter out;

	public SerialConnection(SerialParameters parameters) {
		this.parameters = parameters;
	}

	public void openConnection() throws SerialConnectionException {
		try {
			out = new FileWriter(new File(System.getProperty("java.io.tmpdir"), parameters.getPortName() + ".txt"), true);
		} catch (IOException e) {
			throw new SerialConnectionException("Cannot open " + parameters.getPortName() + ": " + e.getMessage());
		}
	}

	public void send(String text) {
		try {
			out.write(text);
			out.flush();
		} catch (IOException e) {
			System.out.println("SerialConnection send: " + e.getMessage());
		}
	}

	public void closeConnection() {
		try {
			out.close();
		} catch (IOException e) {
			System.out.println("SerialConnection close: " + e.getMessage());
		}
	}
}
