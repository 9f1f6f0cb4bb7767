package com.jalnorex.jloader.difftool.html;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.output.FileDiffOutput;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an HTML file only for partitions that have row differences, plus a stylesheet and an
 * index page listing the status of every partition.
 */
public class HTMLDiffOutput extends FileDiffOutput{

	// Constants used to determine diff status
	private static final int CLEAN = 0;
	/**
	 * The values are ordered from clean to the worst state, and complete() switches on them.
	 */
	private static final int COLDIFF = 1;
	private static final int LIMITDIFF = 2;
	private static final int PARTDIFF = 3;
	
	private StringBuffer _header;
	private int _styleFlip;
	
	// HashMap of table/partition names and their 0 .. x status (clean .. error):
	Map _index = new HashMap();
	List _tableNames = new ArrayList();
	
	public HTMLDiffOutput(String baseFileName) {
		super(baseFileName, ".html");
		try {
			// A stylesheet that cannot be written is only reported, so output continues without
			// styling.
			writeStyleSheet();
		} catch (JLoaderException ex) {
			System.err.println("Error writing style sheet: " + ex.getMessage());
		}
	}

	public void startTable(String table) throws JLoaderException {
		super.startTable(table);
	}

	public void write(ICounterGroup table1, ICounterGroup table2) throws JLoaderException {
		if (table2 == null) {
			// No second table: mark the partition as differing
			_currentPartDiff = true;
			return;
		}
		// Write the header out, except we postpone it (since we don't know the
		// diff file will exist until we get our first write)
		_header = new StringBuffer();
		_header.append("<tr>");
		_header.append("<th>SOURCE</th>");
		int count = table1.getCounterListSize();
		for (int i = 0; i < count; i++) {
			String counterName = table1.getCounterName(i);
			_header.append("<th>");
			_header.append(counterName);
			_header.append("</th>");
		}
		_header.append("</tr>");
	}

	public void write(ICounterData table1Data, ICounterData table2Data) throws JLoaderException {
		String[] classes = new String[] { "aclean", "bclean" };
		String[] diffClasses = new String[]{"adiff", "bdiff"};
		
		// A non-null header means nothing has been written yet; the file is opened only at the
		// first differing row.
		if (_header != null) {
			
			// First data to write, open the file to write the header out
			openDiffFile();

			String header = _header.toString();
			_out.println(header);
			// Set to null so the header is only written once
			_header = null;
		}
		startRow();
		writeColumn(classes[_styleFlip], "schema1");
		
		if(table1Data != null){
			ICounterGroup table1Group = table1Data.getCounterGroup();
			int count = table1Group.getCounterListSize();

			for (int i = 0; i < count; i++) {
				Object counterValue = table1Data.getValue(i);
				String data;
				if (counterValue != null) {
					data = counterValue.toString();
				} else {
					data = "";
				}
				writeColumn(classes[_styleFlip], data);
			}
			endRow();
			_out.println();
		}else{
			writeColumn(diffClasses[_styleFlip], "NO MATCH");
			endRow();
		}

		startRow();
		writeColumn(classes[_styleFlip],"schema2");
		if(table2Data != null){
			// Repeat the above, tuning for the second records (which may have
			// differences)
			// We have to take care to get the columns lined up properly, since
			// they may not match
			ICounterGroup table2Group = table2Data.getCounterGroup();
			ICounterGroup table1Group = (table1Data != null) ? table1Data.getCounterGroup() : null;
			int count1 = (table1Group != null) ? table1Group.getCounterListSize() : 0;
			// Loops over the first table's columns, as the header does, and finds each in the
			// second table through _catalog.
			for (int i = 0; i < _catalog.length; i++) {
				Object counterValue = null;
				if (i < count1) {
					counterValue = table1Data.getValue(i);
				}
				String data;
				if (counterValue != null) {
					// Table1 counter and table2 counter may match, all we care about
					// is if the data matches
					// First get the value of the counter in the first table
					data = counterValue.toString();
				} else {
					data = "";
				}
				// Now get the data for the current column from table 2
				int catalogValue = _catalog[i];
				counterValue = null;
				if (catalogValue >= 0) {
					counterValue = table2Data.getValue(catalogValue);
				}
				String table2Value;
				if (counterValue != null) {
					table2Value = counterValue.toString();
				} else {
					table2Value = "";
				}
				// Do they match?
				if (data.equals(table2Value)) {
					// The data matches
					writeColumn(classes[_styleFlip], table2Value);
				} else {
					// There is a difference present
					writeColumn(diffClasses[_styleFlip], table2Value);
				}
			}
			// The outer branch calls endRow, so the row is closed in every case.
			_out.println();
		}else if(table1Data != null){
			ICounterGroup table1Group = table1Data.getCounterGroup();
			int count = table1Group.getCounterListSize();
			for (int i = 0; i < count; i++) {
				writeColumn(classes[_styleFlip], "&nbsp;");
			}	
		}else{
			
			writeColumn(classes[_styleFlip], "NO MATCH");
		}
		endRow();
		
		// We've written out a line diff, so set the flag
		_currentPartDiff = true;
		// Flip the line style for the next line
		_styleFlip = 1 - _styleFlip;
	}

	public void startPartition(String partName) throws JLoaderException {
		// The file is not opened here, because a clean partition needs no diff file.
		_currentPartDiff = false;
		_styleFlip = 0;
		_currentPartition = partName;
	}

	public void openDiffFile() throws JLoaderException {
		super.startPartition(_currentPartition);

			_out.println("<html>");
			_out.println("<LINK REL='stylesheet' TYPE='text/css' HREF='difftool.css'>");

			_out.println("<head>");
			_out.print("<title>");

			_out.print("Difftool: " + _currentTable + " (" + _currentPartition + ")");
			_out.println("</title>");
			_out.println("</head>");

			_out.println("<body>");
			_out.println("<center><h1>" + _currentTable + " (" + _currentPartition + ")" + "</h1></center>");
			
			_out.println("<table border='1'>");
	}

	public void endPartition(boolean moreDiffs) throws JLoaderException {
		
		String key = _currentTable+"_"+_currentPartition;
		
		
		// A null _out shows that no row was written, so a flagged partition was missing, not
		// different.
		if(_currentPartDiff){
			// The part was either missing or contained differences
			if (_out == null){
				// The part was missing

				_index.put(key,new Integer(PARTDIFF));
			} else{
				// The diff file exists, the part contained differences
		
				_index.put(key,new Integer(COLDIFF));
			}
		} else if (moreDiffs) {
			// The partition was clean, but the diff limit was exceeded
			_index.put(key,new Integer(LIMITDIFF));
		} else {
			// The partition was clean!
			_index.put(key,new Integer(CLEAN));
		}
		_tableNames.add(key);
		if(_out != null){
			_out.println("</table>");
			if (moreDiffs) {
				_out.println("<br><br>...More differences...");
			}
			
			_out.println("</body>");
		}

		super.endPartition(moreDiffs);
	}

	public void endTable(boolean moreDiffs) {
		super.endTable(moreDiffs);
	}

	public void complete() throws JLoaderException {
		// Write out index file
		PrintStream index = openPrintStream("index", ".html");
		try {
			index.println("<html>");
			index.println("<LINK REL='stylesheet' TYPE='text/css' HREF='difftool.css'>");

			index.println("<head>");
			index.print("<title>");
			index.print("Difftool output");
			index.println("</title>");
			index.println("</head>");

			index.println("<body>");
			index.println("<table border='1'>");

				index.println("<tr>");
				index.println("<th>Table/Partition</th>");
				index.println("<th>Diff Status</th>");
				index.println("</tr>");

			
			for(String s:(List<String>)_tableNames){
				Integer status = (Integer)_index.get(s);
				String diffStatus = "OK";
				// CLEAN is 0, so it and a missing entry both fall through to "OK".
				if(status != null && status > 0){
					switch(status.intValue()){
					case CLEAN:
						diffStatus = "OK";
						break;
					case COLDIFF:
						diffStatus = "<a href=\"" + getFilename(s, ".html") + "\">DIFF</a>";
						break;
					case LIMITDIFF:
						diffStatus = "EXCEEDED DIFF LIMIT";
						break;
					case PARTDIFF:
						diffStatus = "MISSING PARTITION";
						break;
					default:
						diffStatus = "Unexpected diff value!";
						break;
					}
				}
				index.println("<tr>");
				index.println("<td class=\"left\">" + s + "</td>");
				index.println("<td class=\"center\">"+diffStatus+"</td>");
				index.println("</tr>");
			}

			index.println("</table></body></html>");
		} finally {
			index.flush();
			index.close();
		}
	}

	public void moreTableDiffs(int count) {
		// Not reported
	}

	public void moreDiffs(int count) {
		// Not reported
	}
	
	private void writeColumnHeader(String header) { _out.print("<th>" + header + "</th>"); }
	private void	startRow()					  		{ _out.println("<tr>"); }
	private void	endRow()						  		{ _out.println("</tr>"); }
	private void     writeColumn(String cssClass, String value)
	{
		// An empty cell is written as a non-breaking space so the cell border still shows.
		if (value == null || value.length() == 0) value = "&nbsp;";
		_out.print("<td class=\"" + cssClass + "\">" + value + "</td>");
	}
	
	private void writeStyleSheet() throws JLoaderException {
		PrintStream ps = openPrintStream("difftool.css");

		try
		{
			String font = "font: 900 10px courier-new;";
			String headerFont = "font: 900 10px courier-new;";
			ps.println("TABLE { empty-cells: show; border-collapse: collapse; }");
		
			ps.println("TH { background: white; " + headerFont + " }");
			ps.println("TD.center { background: white; text-align: center; " + font + " }");
			ps.println("TD.left { background: white; text-align: left; " + font + " }");
			ps.println("TD.aclean { background: #B0C4DE; text-align: right; " + font + " }");
			ps.println("TD.bclean { background: white; text-align: right; " + font + " }");
			ps.println("TD.adiff { background: #B0C4DE; text-align: right; color: red; " + font + " }");
			ps.println("TD.bdiff { background: white; text-align: right; color: red; " + font + " }");
			
		}
		finally
		{
			ps.flush();
			ps.close();
		}

	}
}
