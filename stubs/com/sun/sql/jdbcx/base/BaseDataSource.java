/*
 * Stand-in for the driver's base data source, which no registry serves. It keeps the
 * properties the resource adapter sets and hands the connection work on to H2, whose
 * TCP server stands in for the SQL Server or Sybase server.
 */
package com.sun.sql.jdbcx.base;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Keeps connection properties and opens XA connections through H2's JdbcDataSource, using the
 * stored user and password unless others are given: server, port and database form a TCP URL to an
 * in-memory H2 database in MSSQLServer mode, kept open after its last connection closes. Alternate
 * servers, select method, code page, log writer and login timeout are only stored.
 */
public class BaseDataSource implements XADataSource {

	private String serverName, databaseName, user, password;
	private int portNumber;
	private String alternateServers, selectMethod, codePageOverride;
	private PrintWriter logWriter;
	private int loginTimeout;

	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName=serverName; }
	public int getPortNumber() { return portNumber; }
	public void setPortNumber(int portNumber) { this.portNumber=portNumber; }
	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String databaseName) { this.databaseName=databaseName; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user=user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password=password; }

	// kept, not applied: H2 has no use for them
	public String getAlternateServers() { return alternateServers; }
	public void setAlternateServers(String alternateServers) { this.alternateServers=alternateServers; }
	public String getSelectMethod() { return selectMethod; }
	public void setSelectMethod(String selectMethod) { this.selectMethod=selectMethod; }
	public String getCodePageOverride() { return codePageOverride; }
	public void setCodePageOverride(String codePageOverride) { this.codePageOverride=codePageOverride; }

	public XAConnection getXAConnection() throws SQLException {
		return getXAConnection(user, password);
	}

	public XAConnection getXAConnection(String user, String password) throws SQLException {
		JdbcDataSource ds=new JdbcDataSource();
		ds.setURL("jdbc:h2:tcp://"+serverName+":"+portNumber+"/mem:"+databaseName
			+";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		return ds.getXAConnection(user, password);
	}

	public PrintWriter getLogWriter() { return logWriter; }
	public void setLogWriter(PrintWriter out) { logWriter=out; }
	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginTimeout(int seconds) { loginTimeout=seconds; }
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
