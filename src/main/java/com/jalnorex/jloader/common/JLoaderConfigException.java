/*
 * Checked exception for configuration errors, so any handler for JLoaderException also catches it.
 */
package com.jalnorex.jloader.common;

public class JLoaderConfigException extends JLoaderException {
	static final long serialVersionUID = -2079404418339965659L;

	public JLoaderConfigException(String sMsg) {
		super(sMsg);
	}

	public JLoaderConfigException(String sMsg, Throwable cause) {
		super(sMsg, cause);
	}
}
