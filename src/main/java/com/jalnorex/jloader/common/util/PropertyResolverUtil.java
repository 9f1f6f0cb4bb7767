package com.jalnorex.jloader.common.util;

import org.apache.log4j.Logger;

public class PropertyResolverUtil
{

	private static String START_PATTERN = "${";
	private static char END_PATTERN = '}';
	
	private static Logger logger = Logger.getLogger(PropertyResolverUtil.class);
	
	
	/**
	 * Replaces each ${name} with the system property of that name; an unset property turns into an
	 * empty string.
	 */
	public static String resolve(String string)
	{
		StringBuffer buffer = new StringBuffer();

		int startIndex = string.indexOf(START_PATTERN);
		// The first '}' after the "${" ends the placeholder, so a '}' before it is plain text.
		int endIndex = string.indexOf(END_PATTERN, startIndex);
		int lastIndex = -1;
		logger.info("Processing string " + string);
		while ((startIndex != -1) && (endIndex != -1) && (startIndex < endIndex))
		{
			// Append from lastIndex to startIndex
			buffer.append(string.substring(lastIndex + 1, startIndex));

			// Substitute system property
			String varKey = string.substring(startIndex + 2, endIndex);
			String varValue = System.getProperty(varKey);
			if (varValue != null)
			{
				buffer.append(varValue);
			}

			lastIndex = endIndex;
			startIndex = string.indexOf(START_PATTERN, lastIndex);
			// Searching from the next "${" skips the brace that was just consumed and any stray one
			// before it; "a${x}b" with x=1 gives "a1b".
			endIndex = string.indexOf(END_PATTERN, startIndex);
		}

		if (lastIndex == -1)
		{
			buffer.append(string);
		}
		else
		{
			buffer.append(string.substring(lastIndex + 1));
		}

		return buffer.toString();
	}
	
}
