package com.jalnorex.jloader.reader.model;

/**
 * This bean is used to capture the configured readers.
 */
public class ReaderConfig
{
	private String name;
	private String className;
	private String suffix;
	/**
	 * A null value means no suffix is appended; hasAppendSuffix tests only for null, so an empty
	 * string still counts as set.
	 */
	private String appendSuffix = null;
	
	/**
	 * This is the name used to enable the archive reader. Example: bz2
	 */
	public void setName(String srcName)
	{
		this.name = srcName;
	}

	/**
	 * This is the name used to enable the archive reader. Example: bz2
	 * @return  name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * This is the Java class used to implement the specific archive reader.
	 * Example: com.jalnorex.jloader.reader.impl.GZipArchiveReader
	 */
	public void setClassName(String srcClassName)
	{
		this.className = srcClassName;
	}

	/**
	 * This is the Java class used to implement the specific archive reader.
	 * Example: com.jalnorex.jloader.reader.impl.GZipArchiveReader
	 * @return  class name of reader for this file type.
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * This field will be used to assign the archive reader to process a file.
	 * The suffix signifies the file type that this reader will handle.
	 * Example: bz2
	 */
	public void setSuffix(String srcSuffix)
	{
		this.suffix = srcSuffix;
	}

	/**
	 * This field will be used to assign the archive reader to process a file.
	 * The suffix signifies the file type that this reader will handle.
	 * Example: bz2
	 *
	 * @return suffix file extension that this reader will process.
	 */
	public String getSuffix()
	{
		return suffix;
	}

	/**
	 * This field tells the specific archive reader that after it finishes extracting the
	 * archive content, it needs to append the suffix to the extracted names.
	 * Example zip
	 * @param srcAppendSuffix suffix to append to extracted names.
	 */
	public void setAppendSuffix(String srcAppendSuffix)
	{
		this.appendSuffix = srcAppendSuffix;
	}

	/**
	 * This field tells the specific archive reader that after it finishes extracting the
	 * archive content, it needs to append the suffix to the extracted names.
	 * Example zip
	 * @return suffix used to append to extracted names.
	 */
	public String getAppendSuffix()
	{
		return appendSuffix;
	}
	
	/**
	 * determine if the current process needs to append a suffix to extracted file names.
	 *
	 * @return  boolean  true - append this suffix, false do not append a suffix
	 */
	public boolean hasAppendSuffix()
	{
		// An empty string returns true here, and appending it leaves the name unchanged.
		return appendSuffix != null;
	}
	
	/**
	 * Override of toString method.
	 *
	 * @return String representing the current state of all fields for logging.
	 */
	public String toString()
	{
		// Fields that are not set print as "null".
		return name + " suffix " + suffix + " class name " + className + " append suffix " + appendSuffix;
	}
}
