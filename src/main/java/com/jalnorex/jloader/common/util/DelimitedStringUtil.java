package com.jalnorex.jloader.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a line into the fields between one delimiter character, with no quoting; empty fields
 * are kept as "".
 */
public class DelimitedStringUtil
{
	private char _delimiter;

	public DelimitedStringUtil(char delimiter)
	{
		_delimiter = delimiter;
	}

	/**
	 * @return the fields of the line; none for an empty line
	 */
	public Iterator parse(String line)
	{
		List fields = new ArrayList();
		if (line.length() > 0)
		{
			int start = 0;
			int end;
			// Each delimiter closes a field, so "a,,b," gives "a", "", "b" and then a last "" for
			// the trailing delimiter.
			while ((end = line.indexOf(_delimiter, start)) != -1)
			{
				fields.add(line.substring(start, end));
				start = end + 1;
			}
			fields.add(line.substring(start));
		}
		return fields.iterator();
	}
}
