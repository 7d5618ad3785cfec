/*
 * Callback for an operation: progress arrives with a PasswordHolder, failure with the database,
 * cards, password and cause, and getWarnings supplies the gathered warnings.
 */
package com.quanetro.pwp.model;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.error.PWPException;

import java.util.ArrayList;
import java.util.Vector;

interface OperationListener {
	
	public void onProgress(PasswordHolder passwordHolder);
	
	public void onFailure(Database document, ArrayList<Card> only, String password, PWPException cause);

	public Vector<String> getWarnings();
}
