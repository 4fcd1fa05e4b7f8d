/*
 * Stand-in for the Easemob chat SDK's EaseMobException (the SDK is not served by any registry):
 * the checked exception its account, group and message calls throw, with a message telling why.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
