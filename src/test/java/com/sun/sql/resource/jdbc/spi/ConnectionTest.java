/*
 * Runs the resource adapter against an H2 TCP server, in several tests behind a Geronimo
 * connection manager with a small pool. The tests check that pooled handles reuse one session and
 * that sign-on follows the Subject, then the request info, then the configuration. They also check
 * that XA and local transactions commit and roll back the work of closed handles, that the factory
 * works without a container, and that connection failures reach the application as SQLException.
 * Each factory gets its own database through a shared counter.
 */
package com.sun.sql.resource.jdbc.spi;

import static org.junit.Assert.*;

import java.sql.*;
import java.util.Collections;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.DataSource;
import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.SubjectSource;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.*;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {

	static Server server;
	static GeronimoTransactionManager tm;
	static int databases;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server choose a free port, read later through getPort; -ifNotExists lets
		// clients create databases on first connect.
		server=Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
		// The tests' begin, commit and rollback go through this manager, which each hosted pool is
		// also given.
		tm=new GeronimoTransactionManager();
	}

	@AfterClass
	public static void stop() { server.stop(); }

	// a factory on a new database, with SA the configured user
	static JCAManagedConnectionFactory factory(Class type) throws Exception {
		// newInstance needs a public no-argument constructor on the subclass.
		JCAManagedConnectionFactory mcf=(JCAManagedConnectionFactory) type.newInstance();
		mcf.setServerName("localhost");
		mcf.setPortNumber(server.getPort());
		// A new name on each call gives each factory its own in-memory database, so tables and
		// users stay apart between tests and two factories from this method are never equal.
		mcf.setDatabaseName("db"+(++databases));
		mcf.setUser("SA");
		mcf.setPassword("sa");
		return mcf;
	}

	// the pool matches against all its connections, as connections of several users share it
	static DataSource host(JCAManagedConnectionFactory mcf, TransactionSupport tx, SubjectSource subjects) {
		// createConnectionFactory wraps the Geronimo manager in a JCADataSource, so each
		// getConnection goes through the pool and the given transaction support.
		return (DataSource) mcf.createConnectionFactory(new GenericConnectionManager(tx,
			new SinglePool(5, 0, 5000, 1, false, true, false), subjects, null, tm, mcf, "test",
			ConnectionTest.class.getClassLoader()));
	}

	// runs the SQL, closes the Connection and gives the first column of the first row
	static String run(Connection c, String sql) throws SQLException {
		try {
			Statement statement=c.createStatement();
			// A statement without a result set, such as CREATE or INSERT, gives null.
			if(!statement.execute(sql)) return null;
			ResultSet rs=statement.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			// Closing in finally sends the handle's close event even when the SQL fails.
			c.close();
		}
	}

	static Subject subject(JCAManagedConnectionFactory mcf, String user, String password) {
		PasswordCredential credential=new PasswordCredential(user, password.toCharArray());
		// Binding the credential to mcf is what makes that factory's getCredentials accept it.
		credential.setManagedConnectionFactory(mcf);
		Subject subject=new Subject();
		subject.getPrivateCredentials().add(credential);
		return subject;
	}

	@Test
	public void connectionsArePooledAndSignOnAsAsked() throws Exception {
		Class[] types={ SQLServerManagedConnectionFactory.class, SybaseManagedConnectionFactory.class };
		for(int i=0; i<types.length; i++) {
			JCAManagedConnectionFactory mcf=factory(types[i]);
			DataSource ds=host(mcf, NoTransactions.INSTANCE, null);
			// The closed handle's ManagedConnection goes back to the pool and is matched again, so
			// both calls see the same H2 session.
			String session=run(ds.getConnection(), "SELECT SESSION_ID()");
			assertEquals(session, run(ds.getConnection(), "SELECT SESSION_ID()"));
			// Runs as SA, the configured user, and adds a second user to sign on as.
			run(ds.getConnection(), "CREATE USER BOB PASSWORD 'bob' ADMIN");
			// The request info for BOB matches no SA connection, so a new one signs on as BOB.
			assertEquals("BOB", run(ds.getConnection("BOB", "bob"), "SELECT CURRENT_USER"));
			// Without credentials the idle BOB connection is not matched; the SA one is reused.
			assertEquals("SA", run(ds.getConnection(), "SELECT CURRENT_USER"));
			final Subject subject=subject(mcf, "BOB", "bob");
			// A second pool whose manager supplies the Subject; its credential for mcf wins over
			// the configured SA.
			DataSource secured=host(mcf, NoTransactions.INSTANCE, new SubjectSource() {
				public Subject getSubject() { return subject; }
			});
			assertEquals("BOB", run(secured.getConnection(), "SELECT CURRENT_USER"));
		}
	}

	@Test
	public void transactionsEndWorkDoneOnClosedConnections() throws Exception {
		JCAManagedConnectionFactory mcf=factory(SQLServerManagedConnectionFactory.class);
		// One factory behind two pools, one with XA and one with local transactions, so both work
		// on the same table in one database.
		DataSource[] hosts={ host(mcf, new XATransactions(true, false), null),
			host(mcf, LocalTransactions.INSTANCE, null) };
		run(hosts[0].getConnection(), "CREATE TABLE T(ID INT)");
		for(int i=0; i<hosts.length; i++) {
			tm.begin();
			// The handle is closed inside the transaction; the commit must still apply its insert.
			run(hosts[i].getConnection(), "INSERT INTO T VALUES("+i+")");
			tm.commit();
			tm.begin();
			// Likewise, the rollback must undo the work of this closed handle.
			run(hosts[i].getConnection(), "INSERT INTO T VALUES(9)");
			tm.rollback();
			// Traced: after host 0 the table holds 0, giving "0", which is substring(0, 1). After
			// host 1 it holds 0 and 1, giving "0,1", which is substring(0, 3). The 9s never
			// remain.
			assertEquals("0,1".substring(0, 2*i+1), run(hosts[i].getConnection(), "SELECT LISTAGG(ID) WITHIN GROUP (ORDER BY ID) FROM T"));
		}
	}

	@Test
	public void factoryWorksWithoutAnApplicationServer() throws Exception {
		// The no-argument createConnectionFactory uses the default manager, so no pool or
		// transaction manager is involved.
		DataSource ds=(DataSource) factory(SybaseManagedConnectionFactory.class).createConnectionFactory();
		assertEquals("1", run(ds.getConnection(), "SELECT 1"));
	}

	@Test
	public void credentialsComeFromSubjectThenRequestThenConfiguration() throws Exception {
		JCAManagedConnectionFactory mcf=factory(SQLServerManagedConnectionFactory.class);
		run(((DataSource) mcf.createConnectionFactory()).getConnection(), "CREATE USER BOB PASSWORD 'bob' ADMIN");
		JCAConnectionRequestInfo bob=new JCAConnectionRequestInfo("BOB", "bob");
		// The credential belongs to a factory on another database, which is not equal to mcf, so
		// mcf ignores it.
		Subject other=subject(factory(SQLServerManagedConnectionFactory.class), "BOB", "bob");
		// No Subject, so the request info decides.
		assertEquals("BOB", mcf.createManagedConnection(null, bob).getMetaData().getUserName());
		// A Subject credential for mcf beats the request info.
		assertEquals("SA", mcf.createManagedConnection(subject(mcf, "SA", "sa"), bob).getMetaData().getUserName());
		// Neither a usable Subject nor request info, so the configured SA is used.
		ManagedConnection sa=mcf.createManagedConnection(other, null);
		assertEquals("SA", sa.getMetaData().getUserName());
		// matching is by user as well as by factory
		assertSame(sa, mcf.matchManagedConnections(Collections.singleton(sa), null, null));
		// BOB's request does not match the SA connection.
		assertNull(mcf.matchManagedConnections(Collections.singleton(sa), null, bob));
		// A factory on another database is not equal to mcf, so it matches nothing.
		assertNull(factory(SQLServerManagedConnectionFactory.class)
			.matchManagedConnections(Collections.singleton(sa), null, null));
	}

	@Test
	public void failuresToConnectReachTheApplicationAsSQLExceptions() throws Exception {
		JCAManagedConnectionFactory mcf=factory(SybaseManagedConnectionFactory.class);
		// First shows that the server and database answer, so the failures below come from the
		// wrong password and the port.
		run(((DataSource) mcf.createConnectionFactory()).getConnection(), "SELECT 1");
		try {
			// The wrong password fails in createManagedConnection, and the resulting
			// ResourceException comes out of getConnection as an SQLException.
			host(mcf, NoTransactions.INSTANCE, null).getConnection("SA", "wrong");
			fail();
		} catch(SQLException expected) {}
		// A port with no server, tried this time through the default manager.
		mcf.setPortNumber(new Integer(1));
		try {
			run(((DataSource) mcf.createConnectionFactory()).getConnection(), "SELECT 1");
			fail();
		} catch(SQLException expected) {}
	}
}
