/*
 * Integer error codes for database operations: 0 for success, 1 for an unclassified error, codes
 * from 10000 for this layer's own conditions, and SQLite's primary result codes for the matching
 * exceptions.
 */
package com.evsafen.sdk.db;

public class DBErrorCode {
	public static final int OTHER_ERROR = 1;
	public static final int SQLITE_OK = 0;
	public static final int DB_NAME_ERROR = 10000;
	public static final int DB_UPGRADE_OLDVERSIONERROR = 10001;
	public static final int DB_NOTOPEN_ERROR = 10002;
	public static final int DB_FILE_NOT_EXIST = 10003;
	public static final int DB_FILE_DELETE_FAIL = 10004;
	public static final int DB_DIDOPENDED = 10005;
	
	// sqlite库定义的错误码
	public static final int SQLITE_ABORT = 4;
	public static final int SQLITE_IOERR = 10;
	public static final int SQLITE_FULL = 13;
	public static final int SQLITE_CORRUPT = 11;
	public static final int SQLITE_CONSTRAINT = 19;
	public static final int SQLITE_MISUSE = 21;
	public static final int SQLITE_DONE = 101;
}
