/*
 * Checked exception for serial connection failures, with or without a message.
 */
package sms;

public class SerialConnectionException extends Exception {
	public SerialConnectionException(String s) {
		super(s);
	}

	public SerialConnectionException() {
		super();
	}
}
