package com.talbeza.android.sh_onepiece.preference;

/**
 * Follows the sign-in and sign-out process of the account screens.
 */
public class AccountAuthEventObserver {

	/** Where the sign-in/sign-out process stands; stored by ordinal. */
	public enum ProcessState {
		FINISHED_SIGNOUT_PROCESS,
	}
}
