/*
 * Checked exception that carries only a message about a failed account creation.
 */
package com.telrinex.mobifine.create_new_account;

public class AccountCreationException extends Exception {

	private static final long serialVersionUID = -5208193833601175875L;

	public AccountCreationException(String message) {
		super(message);
	}
}
