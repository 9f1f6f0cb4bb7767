/*
 * Wraps an IOException in a JLoaderException whose message adds the cause's own text to the
 * caller's.
 */
package com.jalnorex.jloader.common;

import java.io.IOException;

public class JLoaderExceptionHelper
{
	public static JLoaderException create(IOException cause, String sMsg)
	{
		// For example, message "Read failed" with cause text "disk full" gives "Read failed - disk
		// full".
		return new JLoaderException(sMsg + " - " + cause.getMessage(), cause);
	}
}
