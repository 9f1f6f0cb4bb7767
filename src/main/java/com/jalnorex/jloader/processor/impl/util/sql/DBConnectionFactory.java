package com.jalnorex.jloader.processor.impl.util.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Factory to provide access to shared connection
 * and to maintain ownership of all open connections 
 */
public class DBConnectionFactory {
	
	// logging utilty
	private static Logger logger = Logger.getLogger(DBConnectionFactory.class);
	
	// number of times to retry connection
	private static final int NUM_RETRIES = 5;

	// singleton instance
	private static DBConnectionFactory instance = null;
	
	// maintain a single shared connection
	private Connection sharedConnection = null;
	
	// list of exclusive connections
	private List exclusiveConnections = null;
	
	// flag to track exclusive connection use
	private boolean usedExclusiveMode = false;
	
	
	/** 
	 * private constructor to create singleton
	 */
	private DBConnectionFactory() {
		// Exclusive connections are kept here only when more than one is in use at the same time,
		// so that close() can still reach them.
		exclusiveConnections = new ArrayList();		
	}
	
	/**
	 * Singleton access to connection factory instance
	 * 
	 * @return the connection factory instance
	 */
	public static DBConnectionFactory getInstance() {		
		// The lazy creation has no synchronization. Two threads arriving here together could each
		// build their own factory, each with its own shared connection.
		if (instance == null) {
			instance = new DBConnectionFactory();
		}

		return instance;
	}
	
	/**
	 * Get the shared connection
	 * 
	 * @return the shared connection
	 */
	public Connection getSharedConnection() 
	throws JLoaderException {
		if (sharedConnection == null) {
			// The connection is opened on first use and then reused until close(), after which the
			// next call opens a new one.
			sharedConnection = connect();
		}
		
		return sharedConnection;
	}
	
	/**
	 * Get an exclusive connection.   Under normal
	 * conditions only the shared connection should
	 * be in use at any one time.
	 * 
	 * @return the exclusive connection
	 */
	public Connection getExclusiveConnection()
	throws JLoaderException {
				
		// The first caller to ask for an exclusive connection gets the shared connection itself.
		// Only a second caller, before the first has released, gets a new connection, and that one
		// is tracked in exclusiveConnections.
		if (usedExclusiveMode) {
			logger.info("Unexpected concurrent use of more than one exclusive connection");
			Connection conn = connect();
			exclusiveConnections.add(conn);
			return conn;
		}
		
		usedExclusiveMode = true;
		
		return getSharedConnection();
	}

	/**
	 * Release the specified exclusive connection
	 * 
	 * @param conn
	 */
	public void releaseExclusive(Connection conn)
	{
		// This throws a NullPointerException if no shared connection has been opened yet.
		// Releasing the shared connection only clears the flag and leaves it open. Any other
		// connection is closed and dropped from the list.
		if (sharedConnection.equals(conn)) {
			usedExclusiveMode = false;
		} else {
			WmSqlUtil.closeConnection(conn);
			exclusiveConnections.remove(conn);
		}
	}

	/**
	 * Release the specified shared connection
	 * 
	 * @param conn
	 */
	public void releaseShared(Connection conn)
	{
		// currently does nothing		
	}
	
	/**
	 * Close all open connections.
	 * 
	 */
	public void close() {
		
		// close shared connection
		WmSqlUtil.closeConnection(sharedConnection);
		sharedConnection = null;
		
		// close all exclusive connections
		for (Iterator i = exclusiveConnections.iterator();
			 i.hasNext();) {
			// Tracked connections are closed and then dropped, and usedExclusiveMode is reset, so
			// the factory returns to a fresh state.
			Connection conn = (Connection)i.next();
			WmSqlUtil.closeConnection(conn);
		}
		exclusiveConnections.clear();
		usedExclusiveMode = false;
	}
	
	/////////////////////////////////////////////////
	// private/protected methods
	/////////////////////////////////////////////////
	
	/**
	 * Connect to the database.   Retry several times if
	 * connect fails.
	 */
	private Connection connect()	
	 throws JLoaderException  {
		logger.info("Connect to database ");	
		
		// The loop makes NUM_RETRIES attempts. After failures it waits 5, 10, 15, 20 and 25
		// seconds, including a final sleep before the exception is thrown. An interrupt during a
		// sleep ends the retries and is kept on the thread.
		for (int i = 1; i <= NUM_RETRIES; i++) {
			try {
				return SqlConnectionUtil.getConnection();
			} catch (SQLException se) {
				logger.error("Unable to get database connection. Retry = " + i, se);
				try {
					Thread.sleep(i * 5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		
		// if we got here we failed to get a connection
		throw new JLoaderException("Unable to get database connection");		
	}
}
