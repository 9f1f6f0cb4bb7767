/*
 * Contract for comparing two schemas. Setters bound how many differences are reported and narrow
 * the comparison by table, column, part or exclusions, and start runs it.
 */
package com.jalnorex.jloader.difftool.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.util.List;

public interface IDiffEngine {

	void setDiffLimits(int diffLimit, int tableDiffLimit);

	void start(String schema1, String schema2) throws JLoaderException;

	void setOnlyTableName(String tableName);

	void setOnlyColumnName(String columnName);

	void setExclusions(List exclusions);

	void setOnlyPartName(String partName);

}
