/*
 * Checks through reflection that each property of the two factories comes back unchanged from its
 * getter. It also checks that each setter is traced between ENTER and EXIT lines, showing the
 * value for every property but Password, and that nothing is traced once the writer is removed.
 * Each property must also affect equals and hashCode, and factories of different classes must
 * never match.
 */
package com.sun.sql.resource.jdbc.spi;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.Test;

public class ManagedConnectionFactoryTest {

	static final Object[][] BASE={ {"ServerName", "db"}, {"PortNumber", 1433},
		{"DatabaseName", "d"}, {"User", "u"}, {"Password", "secret"} };
	static final Object[][] SQLSERVER={ {"AlternateServers", "(db2:1433)"}, {"SelectMethod", "cursor"},
		{"CodePageOverride", "utf8"}, {"SendStringParametersAsUnicode", true},
		{"UseServerSideUpdatableCursors", true}, {"ProgramName", "app"}, {"WSID", "ws1"},
		{"NetAddress", "0A0B0C0D0E0F"}, {"HostProcess", 42}, {"AlwaysReportTriggerResults", true},
		{"XATransactionGroup", "g1"}, {"ReceiveStringParameterType", "nvarchar"},
		{"AuthenticationMethod", "ntlm"} };
	static final Object[][] SYBASE={ {"SelectMethod", "direct"}, {"UseAlternateProductInfo", true},
		{"AlternateServers", "(db2:5000)"}, {"CodePageOverride", "utf8"} };

	static void set(Object mcf, Object[] property) throws Exception {
		// getMethod looks up by the value's class, so 1433 needs a setter taking Integer and true
		// one taking Boolean; a setter taking a primitive would not be found.
		mcf.getClass().getMethod("set"+property[0], property[1].getClass()).invoke(mcf, property[1]);
	}

	static Object get(Object mcf, Object name) throws Exception {
		return mcf.getClass().getMethod("get"+name).invoke(mcf);
	}

	static void checkProperties(JCAManagedConnectionFactory mcf, Object[][] properties) throws Exception {
		for(int i=0; i<properties.length; i++) {
			// A new writer for each property makes the trace hold only this setter's lines.
			StringWriter log=new StringWriter();
			mcf.setLogWriter(new PrintWriter(log));
			set(mcf, properties[i]);
			assertEquals(properties[i][1], get(mcf, properties[i][0]));
			String trace=log.toString();
			assertTrue(trace, trace.startsWith("ENTER ManagedConnectionFactory.set"+properties[i][0]+"("));
			// The value must follow " = " for every property but Password, whose trace must not
			// show it.
			assertEquals(trace, !properties[i][0].equals("Password"), trace.contains(" = "+properties[i][1]+"\n"));
			assertTrue(trace, trace.contains("EXIT  ManagedConnectionFactory."));
			// With no writer, setting the property again must leave the log as it was.
			mcf.setLogWriter(null);
			set(mcf, properties[i]);
			assertEquals(trace, log.toString());
		}
	}

	@Test
	public void sqlServerPropertiesReachTheDataSourceAndAreTraced() throws Exception {
		SQLServerManagedConnectionFactory mcf=new SQLServerManagedConnectionFactory();
		checkProperties(mcf, BASE);
		checkProperties(mcf, SQLSERVER);
	}

	@Test
	public void sybasePropertiesReachTheDataSourceAndAreTraced() throws Exception {
		SybaseManagedConnectionFactory mcf=new SybaseManagedConnectionFactory();
		checkProperties(mcf, BASE);
		checkProperties(mcf, SYBASE);
	}

	static void checkMatching(Class type, Object[][] properties) throws Exception {
		for(int i=0; i<properties.length; i++) {
			Object a=type.newInstance(), b=type.newInstance();
			// Fresh factories start equal with equal hashes. Setting a property on one must break
			// equality, and setting it on the other must restore both.
			assertTrue(a.equals(b) && a.hashCode()==b.hashCode());
			set(a, properties[i]);
			// The message names the property that failed to change equals.
			assertFalse(properties[i][0].toString(), a.equals(b));
			set(b, properties[i]);
			assertTrue(a.equals(b) && a.hashCode()==b.hashCode());
		}
	}

	@Test
	public void factoriesMatchOnTheComparedProperties() throws Exception {
		checkMatching(SQLServerManagedConnectionFactory.class, BASE);
		checkMatching(SQLServerManagedConnectionFactory.class, SQLSERVER);
		checkMatching(SybaseManagedConnectionFactory.class, BASE);
		checkMatching(SybaseManagedConnectionFactory.class, SYBASE);
		// equals compares exact classes, so equal settings are not enough.
		assertFalse(new SQLServerManagedConnectionFactory().equals(new SybaseManagedConnectionFactory()));
	}
}
