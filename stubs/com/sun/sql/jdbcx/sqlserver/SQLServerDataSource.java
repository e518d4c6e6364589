/*
 * Stand-in for the SQL Server driver's data source, which no registry serves: it keeps the
 * SQL Server properties, and BaseDataSource connects through H2.
 */
package com.sun.sql.jdbcx.sqlserver;

import com.sun.sql.jdbcx.base.BaseDataSource;

/**
 * Adds SQL Server properties to BaseDataSource, each only stored and returned by its getter; none
 * reaches the URL or connection BaseDataSource builds, so setting them changes no connection.
 */
public class SQLServerDataSource extends BaseDataSource {

	private boolean sendStringParametersAsUnicode, useServerSideUpdatableCursors, alwaysReportTriggerResults;
	private String programName, wsid, netAddress, xaTransactionGroup, receiveStringParameterType, authenticationMethod;
	private int hostProcess;

	public boolean getSendStringParametersAsUnicode() { return sendStringParametersAsUnicode; }
	public void setSendStringParametersAsUnicode(boolean flag) { sendStringParametersAsUnicode=flag; }
	public boolean getUseServerSideUpdatableCursors() { return useServerSideUpdatableCursors; }
	public void setUseServerSideUpdatableCursors(boolean flag) { useServerSideUpdatableCursors=flag; }
	public String getProgramName() { return programName; }
	public void setProgramName(String programName) { this.programName=programName; }
	public String getWSID() { return wsid; }
	public void setWSID(String wsid) { this.wsid=wsid; }
	public String getNetAddress() { return netAddress; }
	public void setNetAddress(String netAddress) { this.netAddress=netAddress; }
	public int getHostProcess() { return hostProcess; }
	public void setHostProcess(int hostProcess) { this.hostProcess=hostProcess; }
	public boolean getAlwaysReportTriggerResults() { return alwaysReportTriggerResults; }
	public void setAlwaysReportTriggerResults(boolean flag) { alwaysReportTriggerResults=flag; }
	public String getXATransactionGroup() { return xaTransactionGroup; }
	public void setXATransactionGroup(String xaTransactionGroup) { this.xaTransactionGroup=xaTransactionGroup; }
	public String getReceiveStringParameterType() { return receiveStringParameterType; }
	public void setReceiveStringParameterType(String type) { receiveStringParameterType=type; }
	public String getAuthenticationMethod() { return authenticationMethod; }
	public void setAuthenticationMethod(String method) { authenticationMethod=method; }
}
