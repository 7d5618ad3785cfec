/*
 * Shared constants: a fixed name array, plus its count and last index derived from it.
 */
package com.quanetro.pwp.iap;

public interface ParamNames {
	static final String[] names = { "obf1", "obf2", "param1", "param2", "param3", "obf1" };
	static final int lastIndex = names.length - 1;
	static final int count = names.length;
}
