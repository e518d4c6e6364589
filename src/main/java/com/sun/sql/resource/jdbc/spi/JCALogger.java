package com.sun.sql.resource.jdbc.spi;

import java.io.PrintWriter;

/**
 * <p>Traces the resource adapter's calls to the log writer
 *	that the application server sets.</p>
 */
public class JCALogger {

	private PrintWriter logWriter;

	public PrintWriter getLogWriter() { return logWriter; }

	public void setLogWriter(PrintWriter out) { logWriter=out; }

	public void printEnter(String method) { println("ENTER "+method); }

	public void printExit(String method) { println("EXIT  "+method); }

	public void println(String message) {
		if(logWriter!=null){
			logWriter.println(message);
			logWriter.flush();
		}
	}
}
