package com.ixlavio.kinesis.helperclasses;

/**
 * The dashcam event video types, each with the event type code sent to the server.
 */
public enum EventVideo {
	ACCELERATION(51),
	BRAKING(52),
	CORNERING(99),
	INCIDENTS(100);

	private final int code;

	EventVideo(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
