package com.jalreza.interstitial;

import com.jalreza.common.AdstirErrorCode;

/**
 * This holds error codes of interstitial ads.
 * The number from 15,000 are defined in this enumeration.
 */
public enum AdstirInterstitialErrorCode implements AdstirErrorCode {
	UnKnown(0, "Unknown error."),
	Internal(1, "internal error."),
	NoFill(2, "No Ads error."),
	FailedToPlayback(3, "Failed to play ad error."),
	InvalidSpot(4, "Invalid Ad unit error."),
	DidNotInitialize(5, "Initialization is not complete."),
	MediationAdapterNotFound(6, "Mediation adapter is not found."),
	Timeout(7, "Load Ads timeout error.");

	/**
	 * This is error code by integer.
	 */
	public int code;

	/**
	 * This is error message string
	 */
	public String message;

	/**
	 * Constructor
	 * @param code integer number
	 * @param message error message
	 */
	private AdstirInterstitialErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * getter
	 * @return error code
	 */
	@Override
	public int getIntCode() {
		// The public code is offset into the interstitial range, while the field keeps 0-7. For
		// example, Timeout (7) reports 15007 and UnKnown (0) reports 15000.
		return code + 15000;
	}

	/**
	 * getter
	 * @return error message
	 */
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// The text form is the message only, without the numeric code.
		StringBuilder sb = new StringBuilder();
		sb.append(getMessage());
		return sb.toString();
	}
}
