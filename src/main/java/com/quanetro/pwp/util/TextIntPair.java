/*
 * Mutable holder pairing a string with an int value.
 */
package com.quanetro.pwp.util;

public class TextIntPair {
	public String text;
	public int value;
	
	public TextIntPair(String text, int value) {
		this.text = text;
		this.value = value;
	}
}
