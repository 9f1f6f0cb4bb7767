/*
 * Receives comparison results as nested callbacks. Tables contain partitions, which receive
 * counter-group and data writes, and complete closes the run.
 */
package com.jalnorex.jloader.difftool.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

public interface IDiffOutput {

	void startTable(String name) throws JLoaderException;

	void startPartition(String name) throws JLoaderException;

	/**
	 * Entry i gives the second group's index for the first group's column i. A negative entry
	 * means the second group has no such column.
	 */
	void setCatalog(int[] catalog);
	
	/**
	 * The flag reports whether the difference limit cut the partition short.
	 */
	void endPartition(boolean diffLimitReached) throws JLoaderException;

	void endTable(boolean diffLimitReached) throws JLoaderException;

	void complete() throws JLoaderException;

	void moreTableDiffs(int tableDiffLimit);

	void moreDiffs(int diffLimit);

	void write(ICounterGroup counterGroup, ICounterGroup otherCounterGroup) throws JLoaderException;

	void write(ICounterData data, ICounterData otherData) throws JLoaderException;
	
}
