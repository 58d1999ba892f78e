package sms;

/**
 * Stand-in for the serial port settings of the GSM modem (a device, not present here): it only
 * keeps the values it is given.
 */
public class SerialParameters {

	private String portName;
	private int baudRate;

	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut, int databits,
			int stopbits, int parity) {
		this.portName = portName;
		this.baudRate = baudRate;
	}

	public String getPortName() {
		return portName;
	}
}
