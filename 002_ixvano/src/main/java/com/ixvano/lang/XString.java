/*
 * Holds a Java String and reports its length by delegating to it.
 */
package com.ixvano.lang;

public final class XString extends XObject {

	private Object finalizer;
	private String xString;

	XString() {
	}

	public int length() { return xString.length();
	}
}
