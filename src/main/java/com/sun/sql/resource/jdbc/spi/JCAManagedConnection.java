/*
 * Wraps one driver XAConnection and the single physical Connection taken from it at construction,
 * and hands out proxy handles whose calls run on that Connection. Each handle's Handle records its
 * owner and a closed flag. The handles list lets cleanup, destroy and associateConnection close or
 * move handles, and closing a handle sends every registered listener a CONNECTION_CLOSED event
 * naming that handle. The same object is the LocalTransaction, which toggles autocommit around
 * commit or rollback, and the metadata, which reports the vendor name, the database version and
 * the signed-on user.
 */
package com.sun.sql.resource.jdbc.spi;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * <p>A ManagedConnection around one XAConnection of the driver. It keeps
 *	one physical Connection for its whole life and gives the application
 *	handles whose <code>close</code> only tells the container's listeners.</p>
 */
public class JCAManagedConnection implements ManagedConnection, LocalTransaction,
		ManagedConnectionMetaData {

	private JCAManagedConnectionFactory factory;
	private XAConnection xaConnection;
	private Connection physicalConnection;
	private String user;
	/**
	 * Listeners get close events in the order they were added; a listener added twice is called
	 * twice.
	 */
	private List listeners=new ArrayList();
	/**
	 * Handles still open on this connection. A handle leaves this list on close or cleanup, or
	 * when associateConnection moves it to another ManagedConnection.
	 */
	private List handles=new ArrayList();
	private PrintWriter logWriter;

	JCAManagedConnection(JCAManagedConnectionFactory factory, XAConnection xaConnection,
			String user) throws SQLException
	{
		this.factory=factory;
		this.xaConnection=xaConnection;
		this.user=user;
		// Taken once and reused by every handle, so all handles of this ManagedConnection share
		// one database session.
		physicalConnection=xaConnection.getConnection();
	}

	JCAManagedConnectionFactory getFactory() { return factory; }

	/**
	 * Subject and request info are ignored here: the credentials were fixed when the factory
	 * created this connection. Matching by user therefore decides which ManagedConnection a
	 * request gets.
	 */
	public Object getConnection(Subject subject, ConnectionRequestInfo requestInfo) {
		Handle handle=new Handle();
		handle.managedConnection=this;
		handles.add(handle);
		return Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { Connection.class }, handle);
	}

	public void associateConnection(Object connection) {
		// For an object that is not a proxy, getInvocationHandler throws IllegalArgumentException;
		// for a proxy with another handler, the cast fails. The moved handle keeps its closed
		// flag.
		Handle handle=(Handle) Proxy.getInvocationHandler(connection);
		handle.managedConnection.handles.remove(handle);
		handle.managedConnection=this;
		handles.add(handle);
	}

	public void cleanup() {
		// Marks each handle closed so that its later calls throw SQLException. No close events are
		// sent, and the physical Connection stays open for reuse.
		for(Iterator it=handles.iterator(); it.hasNext(); ) ((Handle) it.next()).closed=true;
		handles.clear();
	}

	public void destroy() throws ResourceException {
		cleanup();
		try {
			// Closing the XAConnection also ends the physical Connection taken from it. An
			// SQLException is rewrapped with its message and cause.
			xaConnection.close();
		} catch(SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	public void addConnectionEventListener(ConnectionEventListener listener) { listeners.add(listener); }

	public void removeConnectionEventListener(ConnectionEventListener listener) { listeners.remove(listener); }

	public XAResource getXAResource() throws ResourceException {
		try {
			return xaConnection.getXAResource();
		} catch(SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	/**
	 * The LocalTransaction and the metadata are this object itself, so they act on the same
	 * physical Connection as the handles.
	 */
	public LocalTransaction getLocalTransaction() { return this; }

	public ManagedConnectionMetaData getMetaData() { return this; }

	public PrintWriter getLogWriter() { return logWriter; }

	public void setLogWriter(PrintWriter out) { logWriter=out; }

	/*
	 * 
	 * Implementation of LocalTransaction
	 * 
	 */

	public void begin() throws ResourceException { demarcate(false, false); }

	public void commit() throws ResourceException { demarcate(true, true); }

	public void rollback() throws ResourceException { demarcate(true, false); }

	// begin turns autocommit off; the end commits or rolls back and turns it back on
	private void demarcate(boolean end, boolean commit) throws ResourceException {
		try {
			// Traced: begin passes end=false, so only setAutoCommit(false) runs. Commit passes
			// end=true and commit=true, so it commits and then calls setAutoCommit(true). Rollback
			// rolls back and then calls setAutoCommit(true).
			if(end && commit) physicalConnection.commit();
			if(end && !commit) physicalConnection.rollback();
			// The transaction is ended before autocommit goes back on, because in JDBC switching
			// autocommit on inside a transaction commits it, which would undo a rollback's
			// purpose.
			physicalConnection.setAutoCommit(end);
		} catch(SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	/*
	 * 
	 * Implementation of ManagedConnectionMetaData
	 * 
	 */

	public String getEISProductName() { return factory.vendorName; }

	public String getEISProductVersion() throws ResourceException {
		try {
			return physicalConnection.getMetaData().getDatabaseProductVersion();
		} catch(SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	/**
	 * Zero, which the connector metadata contract reads as no limit known.
	 */
	public int getMaxConnections() { return 0; }

	public String getUserName() { return user; }

	// an application's handle: it runs each call on the physical Connection until closed
	private static class Handle implements InvocationHandler {

		JCAManagedConnection managedConnection;
		boolean closed;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name=method.getName();
			// Handles compare by proxy identity, so two handles on the same physical Connection
			// are never equal.
			if(name.equals("equals")) return Boolean.valueOf(proxy==args[0]);
			// hashCode and toString run on this Handle rather than on the physical Connection, so
			// they still work after close.
			if(method.getDeclaringClass()==Object.class) return method.invoke(this, args);
			// Answers from the handle's flag, so a closed handle reports true while the physical
			// Connection stays open.
			if(name.equals("isClosed")) return Boolean.valueOf(closed);
			if(name.equals("close")) {
				// A second close does nothing and sends no second event.
				if(!closed) {
					closed=true;
					managedConnection.handles.remove(this);
					ConnectionEvent event=new ConnectionEvent(managedConnection, ConnectionEvent.CONNECTION_CLOSED);
					event.setConnectionHandle(proxy);
					// Copying the list lets a listener, such as a pool, remove itself or add
					// listeners during notification without breaking the iteration.
					List listeners=new ArrayList(managedConnection.listeners);
					for(Iterator it=listeners.iterator(); it.hasNext(); )
						((ConnectionEventListener) it.next()).connectionClosed(event);
				}
				return null;
			}
			// Every other Connection method fails once the handle is closed.
			if(closed) throw new SQLException("Connection is closed");
			try {
				return method.invoke(managedConnection.physicalConnection, args);
			} catch(InvocationTargetException e) {
				// Unwrapping gives the caller the driver's own SQLException rather than the
				// reflection wrapper.
				throw e.getTargetException();
			}
		}
	}
}
