/*
 * Holds an exclusive or shared lock over a whole file, creating the file if it is absent. Each
 * constructor blocks until the lock is granted and keeps the file open while the lock is held.
 * releaseLock frees both, after which isValid reports false.
 */
package com.jalnorex.jloader.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class LockedFile
{
	private RandomAccessFile 	_randomAccessFile;
	private FileLock 			_lock;

	public LockedFile(String sDirectory, String sFilename, boolean bShared) throws IOException
	{
		File lockFile = new File(sDirectory, sFilename);
		if (!lockFile.exists())
		{
			lockFile.createNewFile();
		}
		if (!lockFile.exists())
		{
			throw new IOException("Could not create lock file: " + lockFile.getName());
		}
		_randomAccessFile = new RandomAccessFile(lockFile, "rw");
		try
		{
			// The region 0 to Long.MAX_VALUE covers the file however large it grows. lock blocks
			// until no conflicting lock remains.
			_lock = _randomAccessFile.getChannel().lock(0L, Long.MAX_VALUE, bShared);
		}
		finally
		{
			// a lock that was not granted leaves the file closed
			if (_lock == null) _randomAccessFile.close();
		}
	}

	public LockedFile(File lockFile, boolean bShared) throws IOException
	{
		if (!lockFile.exists())
		{
			lockFile.createNewFile();
		}
		if (!lockFile.exists())
		{
			throw new IOException("Could not create lock file: " + lockFile.getName());
		}
		_randomAccessFile = new RandomAccessFile(lockFile, "rw");
		try
		{
			_lock = _randomAccessFile.getChannel().lock(0L, Long.MAX_VALUE, bShared);
		}
		finally
		{
			if (_lock == null) _randomAccessFile.close();
		}
	}

	public boolean isShared()
	{
		return (_lock != null && _lock.isShared());
	}

	public void releaseLock()
	{
		try
		{
			// The null check makes repeated releases harmless. A release or close failure is
			// ignored, and the fields are still cleared.
			if (_lock != null)
			{
				_lock.release();
				_randomAccessFile.close();
			}
		}
		catch (IOException ignore)
		{
		}
		finally
		{
			_lock = null;
			_randomAccessFile = null;
		}
	}

	public boolean isValid()
	{
		return (_lock != null);
	}
}
