/*
 * A command-line runner for one factory. The first argument picks the SQLServer or Sybase factory
 * class by name, each later Name=value argument goes to the matching setter, and tracing goes to
 * standard output. Each line of standard input then runs on a handle from a pooled Geronimo
 * manager without transactions, printing either the update count or each row with its columns
 * joined by " | ".
 */
package com.sun.sql.resource.jdbc.spi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.*;
import javax.sql.DataSource;
import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.*;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;

/**
 * <p>Does the application server's part for one factory:
 *	<code>Example SQLServer|Sybase Name=value ...</code> sets the config
 *	properties, then runs each line of standard input as one SQL statement.</p>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		JCAManagedConnectionFactory mcf=(JCAManagedConnectionFactory) Class.forName(
			"com.sun.sql.resource.jdbc.spi."+args[0]+"ManagedConnectionFactory").newInstance();
		mcf.setLogWriter(new PrintWriter(System.out, true));
		Method[] methods=mcf.getClass().getMethods();
		for(int i=1; i<args.length; i++) {
			// Example: PortNumber=1433 gives the name PortNumber and the value 1433. An argument
			// without '=' makes indexOf give -1, and substring throws.
			String name=args[i].substring(0, args[i].indexOf('='));
			String value=args[i].substring(name.length()+1);
			for(int m=0; m<methods.length; m++) {
				// Every public setter with that name is called; a name with no setter is skipped
				// without notice.
				if(!methods[m].getName().equals("set"+name)) continue;
				Class type=methods[m].getParameterTypes()[0];
				// Only Integer and Boolean parameters are converted; any other parameter type gets
				// the String. Boolean.valueOf gives false for any text but "true", ignoring case.
				methods[m].invoke(mcf, type==Integer.class ? Integer.valueOf(value)
					: type==Boolean.class ? (Object) Boolean.valueOf(value) : value);
			}
		}
		DataSource ds=(DataSource) mcf.createConnectionFactory(new GenericConnectionManager(
			NoTransactions.INSTANCE, new SinglePool(5, 0, 5000, 1, true, false, false), null, null,
			new GeronimoTransactionManager(), mcf, "example", Example.class.getClassLoader()));
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for(String sql; (sql=in.readLine())!=null; ) {
			Connection c=ds.getConnection();
			Statement statement=c.createStatement();
			// execute returns false for an update count and true when there is a result set.
			if(!statement.execute(sql)) System.out.println(statement.getUpdateCount()+" row(s)");
			else for(ResultSet rs=statement.getResultSet(); rs.next(); ) {
				StringBuffer row=new StringBuffer();
				for(int col=1; col<=rs.getMetaData().getColumnCount(); col++)
					row.append(col>1 ? " | " : "").append(rs.getString(col));
				System.out.println(row);
			}
			c.close();
		}
	}
}
