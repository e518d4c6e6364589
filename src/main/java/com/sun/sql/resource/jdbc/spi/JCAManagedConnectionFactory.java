/*
 * Base for the driver-specific factories. It holds a native data source, routes each connection
 * property to it with optional ENTER/EXIT tracing, and builds JCADataSource connection factories
 * and JCAManagedConnections from that data source's XA connections. Credentials come from the
 * Subject, then the request info, then the configured User and Password. The same choice drives
 * matching, which accepts only a connection from an equal factory signed on as the same user.
 * Equality and hash code combine the five common properties with the subclass's
 * implCompareProperties and implGetHashString.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * <p>The base ManagedConnectionFactory for the drivers' data sources.
 *	It holds the properties common to every driver, and creates
 *	and matches the ManagedConnections of a J2EE appserver container.</p>
 *
 * @see JCAManagedConnection
 * @see JCADataSource
 */
public abstract class JCAManagedConnectionFactory implements ManagedConnectionFactory {

	/**
	 * Receives every property set through this factory; getXAConnection on it opens the physical
	 * connections.
	 */
	protected BaseDataSource nativeDataSource;
	/**
	 * Created with no writer, so tracing stays off until setLogWriter is called.
	 */
	protected JCALogger logger=new JCALogger();
	/**
	 * Read by JCAManagedConnection.getEISProductName.
	 */
	protected String vendorName;

	// vendorName is the product name the ManagedConnections report
	protected JCAManagedConnectionFactory(String vendorName, BaseDataSource nativeDataSource)
	{
		this.vendorName=vendorName;
		this.nativeDataSource=nativeDataSource;
	}

	/*
	 * 
	 * Methods for method-ready JavaBeans
	 *
	 */

	public String getServerName() { 
		return nativeDataSource.getServerName(); }

	public void setServerName(String serverName) { 
		// The check skips building trace strings when no writer is set; JCALogger would drop them
		// anyway.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setServerName(String serverName)");
			logger.println("serverName = "+serverName);
		}
		nativeDataSource.setServerName(serverName);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setServerName");
		}
	}

	public Integer getPortNumber()
	{ return new Integer(nativeDataSource.getPortNumber()); }

	public void setPortNumber(Integer portNumber) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setPortNumber(Integer portNumber)");
			logger.println("portNumber = "+portNumber.intValue());
		}
		// A null Integer throws NullPointerException at intValue, already in the trace line when a
		// writer is set.
		nativeDataSource.setPortNumber(portNumber.intValue());
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setPortNumber");
		}
	}

	public String getDatabaseName() { 
		return nativeDataSource.getDatabaseName(); }

	public void setDatabaseName(String databaseName) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setDatabaseName(String databaseName)");
			logger.println("databaseName = "+databaseName);
		}
		nativeDataSource.setDatabaseName(databaseName);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setDatabaseName");
		}
	}

	public String getUser() { 
		return nativeDataSource.getUser(); }

	public void setUser(String user) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setUser(String user)");
			logger.println("user = "+user);
		}
		nativeDataSource.setUser(user);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setUser");
		}
	}

	public String getPassword() { 
		return nativeDataSource.getPassword(); }

	public void setPassword(String password) { 
		// The password itself is not written to the log.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setPassword(String password)");
			// A null password is traced as null and any other as asterisks, so the log still shows
			// whether one was given.
			logger.println("password = "+(password==null ? null : "********"));
		}
		nativeDataSource.setPassword(password);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setPassword");
		}
	}

	public PrintWriter getLogWriter() { return logger.getLogWriter(); }

	public void setLogWriter(PrintWriter out) { logger.setLogWriter(out); }

	/*
	 * 
	 * Implementation of ManagedConnectionFactory
	 * 
	 */

	public Object createConnectionFactory(ConnectionManager connectionManager)
	{ return new JCADataSource(this, connectionManager); }

	/**
	 * A null manager makes JCADataSource use its own default manager, for use without an
	 * application server.
	 */
	public Object createConnectionFactory()
	{ return new JCADataSource(this, null); }

	public ManagedConnection createManagedConnection(Subject subject,
			ConnectionRequestInfo requestInfo) throws ResourceException
	{
		// Element 0 is the user and element 1 the password. The user is also kept on the
		// ManagedConnection for matching.
		String[] credentials=getCredentials(subject, requestInfo);
		try {
			return new JCAManagedConnection(this,
				nativeDataSource.getXAConnection(credentials[0], credentials[1]), credentials[0]);
		} catch(SQLException e) {
			// A refused sign-on or an unreachable server arrives here and reaches the application
			// as an SQLException through JCADataSource.
			throw new ResourceException(e.getMessage(), e);
		}
	}

	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject,
			ConnectionRequestInfo requestInfo)
	{
		// Matching uses the same credential choice as creation, so a request for BOB never reuses
		// a connection signed on as SA, nor the reverse.
		String user=getCredentials(subject, requestInfo)[0];
		for(Iterator it=connectionSet.iterator(); it.hasNext(); ) {
			Object candidate=it.next();
			// Other ManagedConnection types in the set are skipped.
			if(candidate instanceof JCAManagedConnection) {
				JCAManagedConnection mc=(JCAManagedConnection) candidate;
				// The factory must be equal, not the same object, so a connection made by another
				// factory with equal properties still matches. The first match in the set's
				// iteration order is returned.
				if(equals(mc.getFactory()) && JCAUtil.isEqual(user, mc.getUserName())) return mc;
			}
		}
		// Null tells the connection manager to create a new ManagedConnection.
		return null;
	}

	// the user and password to sign on with: the Subject's PasswordCredential for this
	// factory, else the request info, else the configured User and Password
	private String[] getCredentials(Subject subject, ConnectionRequestInfo requestInfo)
	{
		if(subject!=null) {
			// Only credentials bound to a factory equal to this one count. A Subject holding only
			// another factory's credential falls through to the request info, as the test with
			// "other" shows.
			for(Iterator it=subject.getPrivateCredentials(PasswordCredential.class).iterator(); it.hasNext(); ) {
				PasswordCredential pc=(PasswordCredential) it.next();
				if(equals(pc.getManagedConnectionFactory()))
					return new String[] { pc.getUserName(), new String(pc.getPassword()) };
			}
		}
		if(requestInfo instanceof JCAConnectionRequestInfo) {
			JCAConnectionRequestInfo info=(JCAConnectionRequestInfo) requestInfo;
			return new String[] { info.getUser(), info.getPassword() };
		}
		// Neither source applies, so the configured User and Password are used; either may be
		// null.
		return new String[] { getUser(), getPassword() };
	}

	/**
	 * Subclasses compare their extra properties here and add them to the hash through
	 * implGetHashString, so that factories equal by equals keep equal hash codes.
	 */
	protected abstract boolean implCompareProperties(BaseDataSource nativeDataSource1, 
							  BaseDataSource nativeDataSource2);

	protected abstract String implGetHashString();

	public boolean equals(Object obj) {
		// Comparing exact classes keeps a SQL Server factory from equalling a Sybase one with the
		// same settings.
		if(obj==null || obj.getClass()!=getClass()) return false;
		BaseDataSource other=((JCAManagedConnectionFactory) obj).nativeDataSource;
		// The password takes part as well, so two factories that differ only by password are
		// distinct.
		return JCAUtil.isEqual(getServerName(), other.getServerName())
			&& getPortNumber().intValue()==other.getPortNumber()
			&& JCAUtil.isEqual(getDatabaseName(), other.getDatabaseName())
			&& JCAUtil.isEqual(getUser(), other.getUser())
			&& JCAUtil.isEqual(getPassword(), other.getPassword())
			&& implCompareProperties(nativeDataSource, other);
	}

	public int hashCode() {
		// Example: server db, port 1433, database d, user u and password secret give
		// "db1433dusecret" followed by the subclass's string; null values appear as "null".
		return (getServerName()+getPortNumber()+getDatabaseName()+getUser()+getPassword()
			+implGetHashString()).hashCode();
	}
}
