/*
 * Compares table data from two schemas partition by partition and sends each difference to an
 * IDiffOutput. start opens both connections, picks one table or every table listed in schema 1,
 * and calls processTable for each. processTable walks the partitions and calls processPartition,
 * which loads rows from both sides, maps counters by name, and writes each schema 1 row that is
 * missing from schema 2 or differs in a mapped counter. The counters _diffCount and
 * _tableDiffCount are shared across these calls, and diffLimit and maxDiffLimit read them to stop
 * early. The setters must be called before start, because start and the methods it calls read
 * those fields.
 */
package com.jalnorex.jloader.difftool.model;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.api.IDiffEngine;
import com.jalnorex.jloader.difftool.api.IDiffOutput;
import com.jalnorex.jloader.difftool.sql.TrafficSchemaDAO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseModelFactory;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of IDiffEngine
 * 
 */
public class DiffEngine implements IDiffEngine
{
	private IDiffOutput _diffOutput;
	private TrafficSchemaDAO _dao;
	
	private boolean _test;
	
	private int _maxDiffs;
	private int _maxTableDiffs;
	
	private String _onlyTableName;
	private String _onlyColumnName;
	private String _onlyPartName;
	
	private List _exclusions;
	
	/**
	 * _diffCount grows across all tables for the engine's life, while _tableDiffCount is reset at
	 * the start of each processTable call.
	 */
	private int _diffCount = 0;
	private int _tableDiffCount = 0;
	
	/**
	 * _partitionMap1 maps table name to partition list; it is fetched from schema 1 on first need
	 * and reused for every later table.
	 */
	Map _partitionMap1;
	Map _partitionMap2;
	
	public DiffEngine(IDiffOutput diffOutput, boolean test)
	{
		_diffOutput = diffOutput;
		_test = test;
		
		IModelFactory modelFactory = new BaseModelFactory();
		_dao = new TrafficSchemaDAO(modelFactory);
		
		// initialise the model factory's default archive, entry and root element
		modelFactory.createArchive("default");
		modelFactory.createEntry("default");
		modelFactory.createRootElement();
	}
	
	/**
	 * Takes two JDBC connections to schemas as input, and the table and column name to
	 * be compared.  If the table or column name are null, the operation will be
	 * applied to all tables/columns.
	 */
	public void start(String schema1, String schema2) throws JLoaderException
	{

		Connection conn1 = null;
		Connection conn2 = null;
		
		try
		{
			conn1 = _dao.connect(schema1);
			conn2 = _dao.connect(schema2);

			
			// An empty table name is treated like null, so the all-tables path runs; only this
			// single-table path passes the column filter on.
			if (_onlyTableName != null && _onlyTableName.length() > 0)
			{
				processTable(conn1, conn2, _onlyTableName, _onlyColumnName, _exclusions);
			}
			else
			{
				List tables;
	
				// The table list always comes from schema 1, so a table found only in schema 2 is
				// not visited.
				if (_test)
					tables = _dao.getTestTables(conn1);
				else 
					tables = _dao.getTrafficTables(conn1);
				
				// when processing all tables/columns, don't use the table name or column name specs
				
				for (Iterator i = tables.iterator(); i.hasNext();)
				{
					String tableName = (String) i.next();
					
					processTable(conn1, conn2, tableName, null, _exclusions);
				}
				
				// moreDiffs is only reported on the all-tables path; a single-table run ends with
				// complete alone.
				if (maxDiffLimit())
				{
					_diffOutput.moreDiffs(_maxDiffs);
				}
			}
			
			_diffOutput.complete();
		}
		finally
		{
			// Runs even when a load throws, so both connections are closed while the exception
			// still goes to the caller.
			WmSqlUtil.closeConnection(conn1);
			WmSqlUtil.closeConnection(conn2);
		}
	}
	
	/**
	 * Loop through all of the partitions and compare the data for the given table.
	 * @param conn1
	 * @param conn2
	 * @param tableName
	 * @param columnName
	 * @param exclusions
	 * @throws JLoaderException
	 */
	private void processTable(Connection conn1, Connection conn2, String tableName, String columnName, List exclusions) throws JLoaderException
	{
		System.out.println("Processing table: " + tableName);
		
		_diffOutput.startTable(tableName);
		
		// This reset gives each table its own budget: with the defaults of 10 and 200, each table
		// stops after 10 differing rows and the whole run stops after 200.
		_tableDiffCount = 0;
		
		// With a partition filter, only that partition is compared, and moreTableDiffs is not
		// reported.
		if (_onlyPartName != null && _onlyPartName.length() > 0)
		{
			_diffOutput.startPartition(_onlyPartName);
			
			if (!diffLimit())
				processPartition(conn1, conn2, tableName, columnName, exclusions, _onlyPartName);
			
			// startPartition and endPartition are paired for each partition even when the limit
			// skipped the comparison; the flag tells whether a limit was reached.
			_diffOutput.endPartition(diffLimit());
		}
		else
		{
			if (_partitionMap1 == null)
				_partitionMap1 = _dao.getTablePartitions(conn1);
			
			List partList = (List)_partitionMap1.get(tableName);
			
			// A table with no entry in the partition map produces only startTable and endTable.
			if (partList != null)
			{
				for (Iterator i = partList.iterator(); i.hasNext();)
				{
					String partName = (String) i.next();
					
					_diffOutput.startPartition(partName);
					
					if (!diffLimit())
						processPartition(conn1, conn2, tableName, columnName, exclusions, partName);
					
					_diffOutput.endPartition(diffLimit());
				}
			}
			
			if (_maxTableDiffs >= 0 && _tableDiffCount >= _maxTableDiffs)
			{
				_diffOutput.moreTableDiffs(_maxTableDiffs);
			}
		}
		
		_diffOutput.endTable(maxDiffLimit());
	}
	
	/**
	 * Process the comparison of all of the rows in a table/partition.
	 * @param conn1
	 * @param conn2
	 * @param tableName
	 * @param columnName
	 * @param exclusions
	 * @param partName
	 * @throws JLoaderException
	 */
	private void processPartition(Connection conn1, Connection conn2,
			String tableName, String columnName, List exclusions,
			String partName) throws JLoaderException
	{
		System.out.println("Processing partition: " + partName);
		
		// The id column is looked up once in schema 1 and used for both loads.
		String idColumnName = _dao.getIdColumn(conn1, tableName);
		
		TableData tableData1 = _dao.getPartitionData(conn1, tableName, columnName, exclusions, idColumnName, partName);

		ICounterGroup tableDef1 = tableData1.getCounterGroup();
		
		TableData tableData2 = null;
		
		try
		{
			// When schema 2 cannot supply the partition, the schema 1 definition is written with
			// null as the other side. It is counted once in _diffCount but not in _tableDiffCount.
			tableData2 = _dao.getPartitionData(conn2, tableName, columnName, exclusions, idColumnName, partName);
		}
		catch (JLoaderException jle)
		{
			_diffCount++;
			_diffOutput.write(tableDef1, null);
			return;
		}
		
		ICounterGroup tableDef2 = tableData2.getCounterGroup();
		
		int differs;
		
		int numCounters = tableDef1.getCounterListSize();
		
		// indexCatalog[c] holds the schema 2 position of schema 1 counter c, or -1 to skip it. For
		// example, with schema 1 counters A, B, INSTANCE_ID and getCounterIndex giving 1 and 0 for
		// A and B, the catalog is [1, 0, -1].
		int[] indexCatalog = new int[numCounters];
		
		for (int c = 0; c < numCounters; c++)
		{
			String counterName1 = tableDef1.getCounterName(c);
			
			// INSTANCE_ID is never compared, so rows that differ only there count as equal.
			if (tableDef2 != null && !counterName1.equals("INSTANCE_ID"))
			{
				indexCatalog[c] = tableDef2.getCounterIndex(counterName1);
			}
			else
			{
				indexCatalog[c] = -1;
			}
		}
		
		_diffOutput.setCatalog(indexCatalog);
		_diffOutput.write(tableDef1, tableDef2);
		
		Iterator iterator1 = tableData1.getRowMap().entrySet().iterator();
		
		while (iterator1.hasNext() && !diffLimit())
		{
			Map.Entry entry1 = (Map.Entry) iterator1.next();
			
			ICounterDataKey key1 = (ICounterDataKey) entry1.getKey();
			ICounterData data1 = (ICounterData) entry1.getValue();
			// Rows are matched by key, and only schema 1 rows are walked, so a row present only in
			// schema 2 is not written.
			ICounterData data2 = (ICounterData)tableData2.getRowMap().get(key1);
			
			if (data2 != null)
			{
				differs = 0;
				
				// The loop stops at the first differing mapped counter, since one difference is
				// enough to report the row.
				for (int c = 0; c < numCounters && 0 == differs; c++)
				{
					if (indexCatalog[c] >= 0)
					{
						Object val1 = data1.getValue(c);
						Object val2 = data2.getValue(indexCatalog[c]);
						
						// Two nulls count as equal, and otherwise equals decides, so boxed values
						// of different types such as Integer 5 and Long 5 count as different.
						if ((val1 == null && val2 != null) ||
								(val2 == null && val1 != null) ||
								(val1 != null && val2 != null && !val1.equals(val2)))
							differs = 1;
					}
				}
				
				if (differs != 0)
				{
					_diffOutput.write(data1, data2);
					
					_tableDiffCount++;
					_diffCount++;
				}
			}
			else
			{
				_diffOutput.write(data1, null);
				
				_tableDiffCount++;
				_diffCount++;
			}
		}
	}
	
	/**
	 * Returns true once either cap is reached, and a negative cap never triggers. For example,
	 * with _maxTableDiffs 10 and _tableDiffCount 10 it returns true even when _diffCount is 3.
	 */
	private boolean diffLimit()
	{
		if ((_maxTableDiffs >= 0 && _tableDiffCount >= _maxTableDiffs) || (_maxDiffs >= 0 && _diffCount >= _maxDiffs))
			return true;
		else
			return false;
	}

	/**
	 * Checks only the whole-run cap, which decides whether output is told that more differences
	 * exist overall.
	 */
	private boolean maxDiffLimit()
	{
		if (_maxDiffs >= 0 && _diffCount >= _maxDiffs)
			return true;
		else
			return false;
	}
	
	public void setDiffLimits(int maxDiffs, int maxTableDiffs)
	{
		_maxDiffs = maxDiffs;
		_maxTableDiffs = maxTableDiffs;
	}
	
	public void setOnlyTableName(String tableName)
	{
		_onlyTableName = tableName;
	}
	
	public void setOnlyColumnName(String columnName)
	{
		_onlyColumnName = columnName;
		
	}
	
	public void setOnlyPartName(String partName)
	{
		_onlyPartName = partName;
	}
	
	
	public List getExclusions()
	{
		return _exclusions;
	}

	public void setExclusions(List exclusions)
	{
		this._exclusions = exclusions;
	}
}
