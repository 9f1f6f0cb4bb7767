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
		// Only the first '}' in the whole string is looked at, so a '}' before the first "${" ends
		// the loop with nothing replaced.
		int endIndex = string.indexOf(END_PATTERN);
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
			// Searching from lastIndex + 1 skips the brace that was just consumed; "a${x}b" with
			// x=1 gives "a1b".
			endIndex = string.indexOf(END_PATTERN, lastIndex + 1);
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
