/*
 * Stand-in for the Sybase driver's data source, which no registry serves: it keeps the
 * Sybase properties, and BaseDataSource connects through H2.
 */
package com.sun.sql.jdbcx.sybase;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class SybaseDataSource extends BaseDataSource {

	private boolean useAlternateProductInfo;

	public boolean getUseAlternateProductInfo() { return useAlternateProductInfo; }
	public void setUseAlternateProductInfo(boolean flag) { useAlternateProductInfo=flag; }
}
