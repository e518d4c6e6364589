/*
 * Gives applications JDBC Connections by asking a ConnectionManager to allocate them from the
 * managed connection factory. It passes a JCAConnectionRequestInfo only when a user and password
 * are given. Without a container's manager, a private default manager makes one ManagedConnection
 * per request, listens to it, and destroys it when the handle closes. Resource failures are
 * rethrown as SQLException, so applications see only JDBC errors. Log writer calls pass through to
 * the factory, while the login timeout is only kept here.
 */
package com.sun.sql.resource.jdbc.spi;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

/**
 * <p>The connection factory an application sees. Each
 *	<code>getConnection</code> asks the ConnectionManager
 *	for a handle of a ManagedConnection of the factory.</p>
 */
public class JCADataSource implements DataSource, Serializable {

	private JCAManagedConnectionFactory factory;
	private ConnectionManager connectionManager;
	/**
	 * Only stored and returned; nothing in this class passes it on to the factory or the driver.
	 */
	private int loginTimeout;

	JCADataSource(JCAManagedConnectionFactory factory, ConnectionManager connectionManager)
	{
		this.factory=factory;
		// A null manager, as createConnectionFactory() passes, selects the default one below, so
		// allocate never meets a null manager.
		this.connectionManager=connectionManager==null ? new DefaultConnectionManager() : connectionManager;
	}

	/**
	 * A null request info lets the factory fall back to the Subject or to its configured User and
	 * Password.
	 */
	public Connection getConnection() throws SQLException { return allocate(null); }

	public Connection getConnection(String user, String password) throws SQLException
	{ return allocate(new JCAConnectionRequestInfo(user, password)); }

	private Connection allocate(ConnectionRequestInfo requestInfo) throws SQLException {
		try {
			// The cast holds for handles from JCAManagedConnection.getConnection, which are
			// proxies implementing Connection.
			return (Connection) connectionManager.allocateConnection(factory, requestInfo);
		} catch(ResourceException e) {
			// The message and cause are kept, so a refused sign-on or an unreachable server
			// reaches the caller as an SQLException, as ConnectionTest checks.
			throw new SQLException(e.getMessage(), e);
		}
	}

	public PrintWriter getLogWriter() { return factory.getLogWriter(); }

	public void setLogWriter(PrintWriter out) { factory.setLogWriter(out); }

	public int getLoginTimeout() { return loginTimeout; }

	public void setLoginTimeout(int seconds) { loginTimeout=seconds; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class iface) throws SQLException {
		if(!isWrapperFor(iface)) throw new SQLException("Not a wrapper for "+iface);
		// Only this object itself is given out; no driver object is reachable through unwrap.
		return this;
	}

	public boolean isWrapperFor(Class iface) { return iface.isInstance(this); }

	// without an appserver: a ManagedConnection for each Connection, destroyed when it closes
	private static class DefaultConnectionManager implements ConnectionManager, ConnectionEventListener {

		/**
		 * The manager registers as listener before handing out the handle, so the handle's close
		 * reaches connectionClosed below, which destroys the ManagedConnection; nothing is pooled.
		 */
		public Object allocateConnection(ManagedConnectionFactory factory,
				ConnectionRequestInfo requestInfo) throws ResourceException
		{
			ManagedConnection mc=factory.createManagedConnection(null, requestInfo);
			mc.addConnectionEventListener(this);
			return mc.getConnection(null, requestInfo);
		}

		/**
		 * The event source is the ManagedConnection the handle belongs to, as Handle.invoke builds
		 * it. A failure to close is ignored.
		 */
		public void connectionClosed(ConnectionEvent event) {
			try {
				((ManagedConnection) event.getSource()).destroy();
			} catch(ResourceException e) {
				// the connection is gone either way
			}
		}

		/**
		 * Errors and local transaction events need no action here, since each ManagedConnection
		 * lives for one handle only.
		 */
		public void connectionErrorOccurred(ConnectionEvent event) {}
		public void localTransactionStarted(ConnectionEvent event) {}
		public void localTransactionCommitted(ConnectionEvent event) {}
		public void localTransactionRolledback(ConnectionEvent event) {}
	}
}
