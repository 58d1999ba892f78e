package sms;

/**
 * Stand-in for the serial port settings of the GSM modem (a device, not present here): it only
 * keeps the port name, which the connection stand-in records under.
 */
public class SerialParameters {

	private String portName;

	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut, int databits,
			int stopbits, int parity) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}
}
