/*
 * Compares the same tables in two database schemas and reports the rows that differ, run from the
 * command line. main builds an instance, processArgs reads the options into the fields and picks
 * an output writer, and start then hands those settings to a DiffEngine and runs it. processArgs
 * must run first, because start reads the fields it fills, including the writer. An optional
 * exclusions file is read into table/column pairs and passed on to the engine. When neither -html
 * nor -csv is given, plain text goes to standard output.
 */
package com.jalnorex.jloader.difftool.main;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.api.IDiffEngine;
import com.jalnorex.jloader.difftool.api.IDiffOutput;
import com.jalnorex.jloader.difftool.html.HTMLDiffOutput;
import com.jalnorex.jloader.difftool.model.DiffEngine;
import com.jalnorex.jloader.difftool.model.TableNameColumnNameAssoc;
import com.jalnorex.jloader.difftool.output.CSVDiffOutput;
import com.jalnorex.jloader.difftool.output.TextDiffOutput;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to compare Traffic Tables between two schema, and output the differences.
 * Can be called as a main program from the command line.
 * 
 */
public class Difftool
{ 
	/**
	 * JDBC connection string for the first schema, set by -1 and passed unchanged to the engine's
	 * start.
	 */
	String _schema1;
	String _schema2;
	String _filePrefix;
	/**
	 * Optional filters; when one is left null, the engine handles every table, column or
	 * partition.
	 */
	String _tableName = null;
	String _columnName = null;
	String _partition = null;
	
	boolean _verbose = false;
	boolean _test = false;
	
	/**
	 * Raw List of TableNameColumnNameAssoc built by parseExclusionsFile; it stays null without
	 * -exclusions.
	 */
	List _exclusions;
	
	/**
	 * Writer chosen by whichever of -html or -csv comes last; if it is still null after the loop,
	 * a text writer is used.
	 */
	IDiffOutput _diffOutput = null;
	
	/**
	 * Caps on rows reported in the whole run and per table; the engine treats a negative value as
	 * no cap, e.g. -maxDiffs -1.
	 */
	int _maxDiffs = 200;
	int _maxTableDiffs = 10;
	
	public void processArgs(String[] args) throws Exception
	{
		// Options that take a value are only recognised when another argument follows, so a
		// trailing "-table" with nothing after it is ignored; unknown arguments are skipped too.
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			
			if (arg == null || arg.length() <= 0)
				continue;
			
			if (i+1 < args.length)
			{
				if ("-1".equals(arg))
				{
					// Each value option advances i so that its value is not read again as an
					// option.
					i++;
					_schema1 = args[i];
				}
				else if ("-2".equals(arg))
				{
					i++;
					_schema2 = args[i];
				}
				else if ("-html".equals(arg))
				{
					i++;
					_filePrefix = args[i];
					_diffOutput = new HTMLDiffOutput(_filePrefix);
				}
				else if ("-csv".equals(arg))
				{
					i++;
					_filePrefix = args[i];
					_diffOutput = new CSVDiffOutput(_filePrefix);
				}
				else if ("-table".equals(arg))
				{
					i++;
					_tableName = args[i];
				}
				else if ("-column".equals(arg))
				{
					i++;
					String columnName = args[i];

					// -column is only accepted after -table; given in the other order, the program
					// prints an error and exits with -1.
					if (_tableName == null)
					{
						System.err.println("ERROR: No table name specified for column (specify -table first): " + columnName);
						System.exit(-1);
					}
					
					_columnName = columnName;
				}
				else if ("-part".equals(arg))
				{
					i++;
					_partition = args[i];
				}
				else if ("-summary".equals(arg))
				{
					throw new Exception("Summary comparison not yet supported");
				}
				else if ("-busyhour".equals(arg))
				{
					throw new Exception("Busy Hour comparison not yet supported");
				}
				else if ("-maxDiffs".equals(arg))
				{
					i++;
					// A non-numeric value throws NumberFormatException, which reaches the catch in
					// main.
					_maxDiffs = Integer.parseInt(args[i]);
				}
				else if ("-maxTableDiffs".equals(arg))
				{
					i++;
					_maxTableDiffs = Integer.parseInt(args[i]);
				}
				else if ("-exclusions".equals(arg))
				{
					i++;
					String exclusionsPath = args[i];
					// A null result means the file was missing or could not be read, and the
					// program exits instead of running without exclusions.
					_exclusions = parseExclusionsFile(exclusionsPath);
					
					if (_exclusions == null)
					{
						System.err.println("ERROR: Problem reading exclusions file (check path and format): " + exclusionsPath);
						System.exit(-1);
					}
				}
			}
			
			// Flags without a value are checked outside the length guard, so they still work as
			// the last argument.
			if ("-verbose".equals(arg))
			{
				_verbose = true;
			}
			else if ("-test".equals(arg))
			{
				_test = true;
			}
		}
		
		// The writer is built after the loop, so -verbose takes effect wherever it appears, e.g.
		// after all other options.
		if (_diffOutput == null)
		{
			_diffOutput = new TextDiffOutput(System.out, _verbose);
		}
	}


	
	
	public void start() throws Exception
	{
		try
		{
			// Settings are copied onto the engine before engine.start. A JLoaderException is
			// reported on standard output and not rethrown, while other exceptions reach main.
			IDiffEngine engine = new DiffEngine(_diffOutput, _test);

			engine.setDiffLimits(_maxDiffs, _maxTableDiffs);
			engine.setOnlyTableName(_tableName);
			engine.setOnlyColumnName(_columnName);
			engine.setExclusions(_exclusions);
			engine.setOnlyPartName(_partition);
			
			engine.start(_schema1,_schema2);
		}
		catch (JLoaderException jle)
		{
			System.out.println("Failed: " + jle.getMessage());
		}
	}

	
	/**
	 * Prints the option summary and three example command lines to standard output.
	 */
	public void usage()
	{
		System.out.println("java -cp jloader.jar com.jalnorex.jloader.difftool.main.Difftool ");
		System.out.println("  -1 {jdbc-connection-for-schema-1}");
		System.out.println("  -2 {jdbc-connection-for-schema-2}");
		System.out.println("[ -html {file-name-prefix} ]");
		System.out.println("[ -csv {file-name-prefix} ]");
		System.out.println("[ -table {traffic-table-name} ]");
		System.out.println("[ -column {column-name} ]   (requires '-table' specified first)");
		System.out.println("[ -part {partition-name} ]");
		System.out.println("[ -maxDiffs {num-rows} ]");
		System.out.println("[ -maxTableDiffs {num-rows} ]");
		System.out.println("[ -exclusions {path-to-exclusions} ]");

		System.out.println("");
		System.out.println("Example:");
		System.out.println("java -cp jloader.jar com.jalnorex.jloader.difftool.main.Difftool ");
		System.out.println("  -1 'jdbc:oracle:thin:flexpm1/flexpm1@myhost:1521:orcl'");
		System.out.println("  -2 'jdbc:oracle:thin:flexpm2/flexpm2@myhost:1521:orcl'");
		System.out.println("  -exclusions /tmp/exclusions.txt");
		System.out.println("  -html flexpmdiff");		
		System.out.println("");
		System.out.println("Example:");
		System.out.println("java -cp jloader.jar com.jalnorex.jloader.difftool.main.Difftool ");
		System.out.println("  -1 'jdbc:oracle:thin:flexpm1/flexpm1@myhost:1521:orcl'");
		System.out.println("  -2 'jdbc:oracle:thin:flexpm2/flexpm2@myhost:1521:orcl'");
		System.out.println("  -html flexpmdiff");

		System.out.println("");
		System.out.println("Example:");
		System.out.println("java -cp jloader.jar com.jalnorex.jloader.difftool.main.Difftool ");
		System.out.println("  -1 'jdbc:oracle:thin:flexpm1/flexpm1@myhost:1521:orcl'");
		System.out.println("  -2 'jdbc:oracle:thin:flexpm2/flexpm2@myhost:1521:orcl'");
		System.out.println("  -html flexpmdiff");
		System.out.println("  -table ERC_TF_FOO_TAB ");
		System.out.println("  -column COLUMN1");
		System.out.println("  -part P2007042000 ");
	}
	
	/**
	 * Parses a file of lines in the form: {table-name}{tab}{column-name}
	 * <p> No BOM, no headers; lines without a tab are skipped.
	 * @param filePath
	 * @return List of TableNameColumnNameAssoc objects, or null if the file could not be read.
	 */
	public List parseExclusionsFile(String filePath)
	{
		if (filePath == null)
			throw new IllegalArgumentException("filePath is null");

		List assocs = new ArrayList();
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(filePath));
	
			String line = reader.readLine();
			
			while (line != null)
			{
				// Only the first tab splits the line, so "T1\tC1\tX" gives table T1 and column
				// "C1\tX". A line with no tab is skipped, and when the tab ends the line the
				// column name is empty.
				int tabIndex = line.indexOf("\t");
				
				if (tabIndex < 0)
				{
					line = reader.readLine();
					continue;
				}
				
				String tableName = line.substring(0, tabIndex);
				String columnName = line.substring(tabIndex+1, line.length());
				
				assocs.add(new TableNameColumnNameAssoc(tableName, columnName));
				
				line = reader.readLine();
			}
			
			reader.close();
		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file gives null rather than an empty list, and processArgs treats that as
			// fatal.
			return null;
		}
		catch (IOException ie)
		{
			// the file was opened, so it is closed before giving up
			try
			{
				reader.close();
			}
			catch (IOException ce)
			{
			}
			return null;
		}

		return assocs;
	}
	
	
	public static void main(String[] args)
	{
		Difftool difftool = new Difftool();
		
		try
		{	
			difftool.processArgs(args);
			difftool.start();
		}
		catch (Exception e)
		{
			// Any exception from either step ends the run here, after its message and stack trace
			// are printed.
			System.out.println("Difftool error: " + e.getMessage());
			
			e.printStackTrace();
		}
	}
	
}
