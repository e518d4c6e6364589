/*
 * Adapts a SQL Server data source to the connector framework's managed connection factory: the
 * constructor hands a new SQLServerDataSource to the superclass, and each bean getter and setter
 * below forwards to the inherited nativeDataSource field. Setters print enter, value and exit
 * lines through the inherited logger only while it has a log writer; getters never log.
 * implCompareProperties and implGetHashString both walk the same thirteen SQL Server properties in
 * the same order, so any two data sources that compare equal also yield equal hash strings.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.sqlserver.SQLServerDataSource;

/**
 * <p>The ManagedConnectionFactory for SQLServer JDBC 
 *	Connections.  It follows the J2EE Connector architecture
 *	for connecting a JDBC driver to a J2EE
 *	appserver container.</p>
 *
 * @see com.sun.sql.jdbcx.sqlserver.SQLServerDataSource
 * @see JCAManagedConnectionFactory
 */
public class SQLServerManagedConnectionFactory extends JCAManagedConnectionFactory {

	private static String footprint=
		"$Revision:   3.5.1.2  $";

	/**
	 * Creates a factory backed by a new SQLServerDataSource.
	 */
	public SQLServerManagedConnectionFactory()
	{
		// Every accessor below casts nativeDataSource to SQLServerDataSource, so they rely on it
		// holding an instance like the one created here; any other type would make each cast throw
		// ClassCastException.
		super("SQLServer", new SQLServerDataSource());
	}

	/*
	 * 
	 * Methods for method-ready JavaBeans
	 * After a Resource Adapter is deployed, these methods
	 * can be edited to change the adpater behavior after deployment
	 *
	 */

	public String getAlternateServers() { 
		// Reads go straight to the data source with no tracing, so the value returned is whatever
		// the last setter or the data source's own default left there.
		return ((SQLServerDataSource)nativeDataSource).getAlternateServers(); }

	public void setAlternateServers(String alternateServers) { 
		// The log-writer check guards every trace call, so with no writer configured a setter does
		// nothing but delegate.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setAlternateServers(String alternateServers)");
			logger.println("alternateServers = "+alternateServers);
		}
		((SQLServerDataSource)nativeDataSource).setAlternateServers(alternateServers);
		// The exit line prints only after the data source accepts the value; if that setter
		// throws, the trace shows an enter with no matching exit.
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setAlternateServers");
		}
	}
 
	/**
	 * Like the other string getters, this returns the stored value as is, which may be null if it
	 * was never set.
	 */
	public String getSelectMethod() { 
		return ((SQLServerDataSource)nativeDataSource).getSelectMethod(); }

	public void setSelectMethod(String selectMethod) { 
		// Tracing logs the new value before it is stored, so the log shows the requested value
		// even when the data source then rejects it.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setSelectMethod(String selectMethod)");
			logger.println("selectMethod = "+selectMethod);
		}
		 ((SQLServerDataSource)nativeDataSource).setSelectMethod(selectMethod);  
		// Exit tracing repeats the log-writer check rather than reusing the first result, so a
		// writer attached between the two checks still gets the exit line.
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setSelectMethod");
		}
	}


	/**
	 * Unlike the other string getters, this one has no javadoc of its own; it reads the property
	 * straight from the data source.
	 */
	public String getCodePageOverride() { 
		return ((SQLServerDataSource)nativeDataSource).getCodePageOverride(); }

	/**
	 * The value passes to the data source unchanged, so any parsing or checking of it happens
	 * there.
	 */
	public void setCodePageOverride(String codePageOverride) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String codePageOverride)");
			logger.println("codePageOverride = "+codePageOverride);
		}
		((SQLServerDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setCodePageOverride");
		}
	}


	/**
	 * getSendStringParametersAsUnicode.
	 *   @return flag - the flag.
	 */
	public Boolean getSendStringParametersAsUnicode()
	{ return new Boolean(((SQLServerDataSource)nativeDataSource).getSendStringParametersAsUnicode()); }
	/**
	 * setSendStringParametersAsUnicode.
	 * @param flag - the new value of SendStringParametersAsUnicode. 
	 */
	public void setSendStringParametersAsUnicode(Boolean flag)
	{
		// flag.booleanValue() runs only while tracing, so a null flag throws NullPointerException
		// here only when a log writer is set.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setSendStringParametersAsUnicode(Boolean flag)");
			logger.println("flag = "+flag.booleanValue());
		}
		 ((SQLServerDataSource)nativeDataSource).setSendStringParametersAsUnicode(flag);
		// Same exit pattern as the other setters: printed only once the delegated setter returns
		// normally.
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setSendStringParametersAsUnicode");
		}
	}

	/**
	 * getUseServerSideUpdatableCursors.
	 *  @return flag - the flag. 
	 */
	public Boolean getUseServerSideUpdatableCursors()
	{ return new Boolean(((SQLServerDataSource)nativeDataSource).getUseServerSideUpdatableCursors()); }
	/**
	 * setUseServerSideUpdatableCursors.
	 * @param flag - the new value of UseServerSideUpdatableCursors. 
	 */
	public void setUseServerSideUpdatableCursors(Boolean flag)
	{
		// A null flag throws NullPointerException at the trace line below whenever a log writer is
		// present.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setUseServerSideUpdatableCursors(Boolean flag)");
			logger.println("flag = "+flag.booleanValue());
		}
		((SQLServerDataSource)nativeDataSource).setUseServerSideUpdatableCursors(flag);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setUseServerSideUpdatableCursors");
		}
	}

	/**
	 * getProgramName.
	 *  @return programName - the current program name. 
	 */
	public String getProgramName()
	{ return ((SQLServerDataSource)nativeDataSource).getProgramName(); }
	/**
	 * setProgramName.
	 * @param programName - the new program name. 
	 */
	public void setProgramName(String programName)
	{
		// The program name passes through untouched; a null is simply traced as the text "null".
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setProgramName(String programName)");
			logger.println("programName = "+programName);
		}
		 ((SQLServerDataSource)nativeDataSource).setProgramName(programName); 
		// Printed after the data source holds the new program name.
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setProgramName");
		}
	}

	/**
	 * getWSID.
	 *  @return wsid - the current workstation id. 
	 */
	public String getWSID()
	{ return ((SQLServerDataSource)nativeDataSource).getWSID(); }
	/**
	 * setWSID.
	 * @param wsid - the new workstation id. 
	 */
	public void setWSID(String  wsid)
	{
		// The trace label below writes the property as "WSID" in capitals, matching the getter's
		// name.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setWSID(String wsid)");
			logger.println("WSID = "+wsid);
		}
		((SQLServerDataSource)nativeDataSource).setWSID(wsid);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setWSID");
		}
	}

	/**
	 * getNetAddress.
	 * @return netAddress - the current network address. 
	 */
	public String getNetAddress()
	{ return ((SQLServerDataSource)nativeDataSource).getNetAddress(); }
	/**
	 * setNetAddress.
	 * @param netAddress - the new network address. 
	 */
	public void setNetAddress(String netAddress)
	{
		// The network address string is handed on without any checking here.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setNetAddress(String netAddress)");
			logger.println("netAddress = "+netAddress);
		}
		((SQLServerDataSource)nativeDataSource).setNetAddress(netAddress);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setNetAddress");
		}
	}

	/**
	 * getHostProcess.
	 * @return hostProcess - the host process. 
	 */
	public Integer getHostProcess()
	{ return new Integer(((SQLServerDataSource)nativeDataSource).getHostProcess()); }
	/**
	 * setHostProcess.
	 * @param hostProcess - the new host process. 
	 */
	public void setHostProcess(Integer  hostProcess)
	{
		// hostProcess.intValue() is evaluated only while tracing, so a null argument fails here
		// only when logging is on.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setHostProcess(String hostProcess)");
			logger.println("hostProcess = "+hostProcess.intValue());
		}
		((SQLServerDataSource)nativeDataSource).setHostProcess(hostProcess); 
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setHostProcess");
		}
	}

	/**
	 * getAlwaysReportTriggerResults.
	 * @return flag - the flag. 
	 */
	public Boolean getAlwaysReportTriggerResults()
	{ return new Boolean(((SQLServerDataSource)nativeDataSource).getAlwaysReportTriggerResults()); }
	/**
	 * setAlwaysReportTriggerResults.
	 * @param flag - the new value of AlwaysReportTriggerResults. 
	 */
	public void setAlwaysReportTriggerResults(Boolean flag)
	{
		// As with the other Boolean setters, the trace unboxes the flag and so needs it non-null
		// whenever logging is on.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setAlwaysReportTriggerResults(Boolean flag)");
			logger.println("flag = "+flag.booleanValue());
		}
		((SQLServerDataSource)nativeDataSource).setAlwaysReportTriggerResults(flag); 
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setAlwaysReportTriggerResults");
		}
	}

	/**
	 * getXATransactionGroup.
	 * @return xaTransactionGroup - the transactionGroup to be enlisted in. 
	 */
	public String getXATransactionGroup()
	{ return ((SQLServerDataSource)nativeDataSource).getXATransactionGroup(); }
	/**
	 * setXATransactionGroup.
	 * @param  xaTransactionGroup - the  new transactionGroup to be enlisted in. 
	 */
	public void setXATransactionGroup(String  xaTransactionGroup)
	{
		// The transaction group is stored as given; implCompareProperties later counts it, so
		// factories with different groups never match.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setXATransactionGroup(String xaTransactionGroup)");
			logger.println("xaTransactionGroup = "+xaTransactionGroup);
		}
		((SQLServerDataSource)nativeDataSource).setXATransactionGroup(xaTransactionGroup); 
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.xaTransactionGroup");
		}
	}


	/**
	 * getReceiveStringParameterType.
	 * @return receiveStringParameterType - the current type of a string parameter.
	 */
	public String getReceiveStringParameterType()
	{ return ((SQLServerDataSource)nativeDataSource).getReceiveStringParameterType(); }
	/**
	 * setReceiveStringParameterType.
	 * @param receiveStringParameterType - the new type of a string parameter.
	 */
	public void setReceiveStringParameterType(String  receiveStringParameterType)
	{
		// The string parameter type is forwarded unchanged and takes part in both the comparison
		// and the hash string.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setReceiveStringParameterType(String receiveStringParameterType)");
			logger.println("receiveStringParameterType = "+receiveStringParameterType);
		}
		((SQLServerDataSource)nativeDataSource).setReceiveStringParameterType(receiveStringParameterType); 
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.receiveStringParameterType");
		}
	}



	/**
	 * getAuthenticationMethod.
	 * @return authenticationMethod - the current authentication Method.
	 */
	public String getAuthenticationMethod()
	{ return ((SQLServerDataSource)nativeDataSource).getAuthenticationMethod(); }
	/**
	 * setAuthenticationMethod.
	 * @param authenticationMethod - the new authentication Method.
	 */
	public void setAuthenticationMethod(String  authenticationMethod)
	{
		// The authentication method is the last property in both the comparison and the hash
		// string, so it must stay in the same position in each.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setAuthenticationMethod(String authenticationMethod)");
			logger.println("authenticationMethod = "+authenticationMethod);
		}
		((SQLServerDataSource)nativeDataSource).setAuthenticationMethod(authenticationMethod); 
		// Exit tracing, as in the other setters.
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.authenticationMethod");
		}
	}


	/*
	 * 
	 * Implementation of base methods needed by MCF
	 * 
	 */

	// for ds1 and ds2, compare all common properties
	protected boolean implCompareProperties(BaseDataSource nativeDataSource1, 
							  BaseDataSource nativeDataSource2)
	{
		// A null or non-SQL Server argument fails instanceof and makes the result false without
		// reading any property.
		if(!(nativeDataSource1 instanceof SQLServerDataSource &&
			nativeDataSource2 instanceof SQLServerDataSource)) return false;
		// Both casts are safe to do here because the instanceof check above has just passed.
		SQLServerDataSource nds1=(SQLServerDataSource) nativeDataSource1;
		SQLServerDataSource nds2=(SQLServerDataSource) nativeDataSource2;

		// Checks stop at the first mismatch; for example, differing alternate servers return false
		// before any later property is read.
		if(!JCAUtil.isEqual(nds1.getAlternateServers(), nds2.getAlternateServers()))return false;
		if(!JCAUtil.isEqual(nds1.getSelectMethod(), nds2.getSelectMethod()))return false;
		if(!JCAUtil.isEqual(nds1.getCodePageOverride(), nds2.getCodePageOverride()))return false;
		// The flag and host-process properties use != directly instead of JCAUtil.isEqual.
		if(nds1.getSendStringParametersAsUnicode() != nds2.getSendStringParametersAsUnicode())return false;
		if(nds1.getUseServerSideUpdatableCursors() != nds2.getUseServerSideUpdatableCursors())return false;
		if(!JCAUtil.isEqual(nds1.getProgramName(), nds2.getProgramName()))return false;
		if(!JCAUtil.isEqual(nds1.getWSID(), nds2.getWSID()))return false;
		if(!JCAUtil.isEqual(nds1.getNetAddress(), nds2.getNetAddress()))return false;
		if(nds1.getHostProcess() != nds2.getHostProcess())return false;
		if(nds1.getAlwaysReportTriggerResults() != nds2.getAlwaysReportTriggerResults())return false;
		if(!JCAUtil.isEqual(nds1.getXATransactionGroup(), nds2.getXATransactionGroup()))return false;
		if(!JCAUtil.isEqual(nds1.getReceiveStringParameterType(), nds2.getReceiveStringParameterType()))return false;
		if(!JCAUtil.isEqual(nds1.getAuthenticationMethod(), nds2.getAuthenticationMethod()))return false;
		
		// Reached only when all thirteen properties matched.
		return true;
	}; 

	/**
	 * Builds one string from all thirteen properties in the order the comparison uses, so the
	 * superclass can hash it.
	 */
	protected String implGetHashString() {
	
		StringBuffer sb=new StringBuffer();
		// A native data source of any other type gets an empty string instead of a property dump.
		if(nativeDataSource instanceof SQLServerDataSource) {
			SQLServerDataSource ds=
				(SQLServerDataSource) nativeDataSource;
			// Values are joined with no separator, so alternate servers "ab" with select method
			// "c" give the same text as "a" with "bc"; equal strings don't prove equal properties.
			sb.append(ds.getAlternateServers());
			sb.append(ds.getSelectMethod());
			sb.append(ds.getCodePageOverride());
			// Flag values are appended as the text "true" or "false".
			sb.append(ds.getSendStringParametersAsUnicode());
			sb.append(ds.getUseServerSideUpdatableCursors());
			sb.append(ds.getProgramName());
			sb.append(ds.getWSID());
			sb.append(ds.getNetAddress());
			// The host process is appended as its decimal digits, so 42 becomes "42".
			sb.append(ds.getHostProcess());
			sb.append(ds.getAlwaysReportTriggerResults());
			sb.append(ds.getXATransactionGroup());
			sb.append(ds.getReceiveStringParameterType());
			sb.append(ds.getAuthenticationMethod());
			
			// A null string property shows up as the text "null" here, since StringBuffer.append
			// writes it that way.
			return sb.toString();
		}
		// Empty string for the non-SQL Server case.
		return "";
	}

}
