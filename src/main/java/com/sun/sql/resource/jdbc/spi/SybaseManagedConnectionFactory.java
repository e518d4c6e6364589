package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.sybase.SybaseDataSource;

/**
 * <p>The ManagedConnectionFactory for Sybase JDBC 
 * Connections.  It follows the J2EE Connector architecture
 * for connecting a JDBC driver to a J2EE
 *	appserver container.</p>
 *
 * @see com.sun.sql.jdbcx.sybase.SybaseDataSource
 * @see JCAManagedConnectionFactory
 */
public class SybaseManagedConnectionFactory extends JCAManagedConnectionFactory {

	private static String footprint=
		"$Revision:   3.3.1.1  $";

	/**
	 * Creates a factory backed by a new SybaseDataSource.
	 */
	public SybaseManagedConnectionFactory()
	{
		// Every accessor below casts nativeDataSource to SybaseDataSource, so the data source
		// passed here fixes the type those casts depend on.
		super("Sybase", new SybaseDataSource());
	}

	/*
	 * 
	 * Methods for method-ready JavaBeans
	 * After a Resource Adapter is deployed, these methods
	 * can be edited to change the adpater behavior after deployment
	 *
	 */

	public String getAlternateServers() { 
		return ((SybaseDataSource)nativeDataSource).getAlternateServers(); }

	public void setAlternateServers(String alternateServers) { 
		// Tracing happens only when a log writer is set. The data source is updated regardless.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setAlternateServers(String alternateServers)");
			logger.println("alternateServers = "+alternateServers);
		}
		((SybaseDataSource)nativeDataSource).setAlternateServers(alternateServers);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setAlternateServers");
		}
	}
	/**
	 * getUseAlternateProductInfo.
	 * @return flag - the flag. 
	 */
	public Boolean getUseAlternateProductInfo()
	{ return new Boolean(((SybaseDataSource)nativeDataSource).getUseAlternateProductInfo()); }
	/**
	 * setUseAlternateProductInfo.
	 * @param flag- the new value of UseAlternateProductInfo property. 
	 */
	public void setUseAlternateProductInfo(Boolean flag)
	{
		// The flag is exposed as a Boolean object. The getter wraps the data source's value in a
		// new Boolean on each call, so compare results with equals.
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setUseAlternateProductInfo(Boolean flag)");
			logger.println("flag = "+flag.booleanValue());
		}
		((SybaseDataSource)nativeDataSource).setUseAlternateProductInfo(flag); 
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setUseAlternateProductInfo");
		}
	}
	
	public String getSelectMethod() { 
		return ((SybaseDataSource)nativeDataSource).getSelectMethod(); }

	public void setSelectMethod(String selectMethod) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setSelectMethod(String selectMethod)");
			logger.println("selectMethod = "+selectMethod);
		}
		((SybaseDataSource)nativeDataSource).setSelectMethod(selectMethod);     
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setSelectMethod");
		}
	}
	public String getCodePageOverride() { 
		return ((SybaseDataSource)nativeDataSource).getCodePageOverride(); }

	public void setCodePageOverride(String codePageOverride) { 
		if(logger.getLogWriter()!=null){
			logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String codePageOverride)");
			logger.println("codePageOverride = "+codePageOverride);
		}
		((SybaseDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
		if(logger.getLogWriter()!=null){
			logger.printExit("ManagedConnectionFactory.setCodePageOverride");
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
		// Any other type, or a null argument, makes the data sources not match.
		if(!(nativeDataSource1 instanceof SybaseDataSource &&
			nativeDataSource2 instanceof SybaseDataSource)) return false;
		SybaseDataSource nds1=(SybaseDataSource) nativeDataSource1;
		SybaseDataSource nds2=(SybaseDataSource) nativeDataSource2;

		// Every property settable through this factory must be equal for two data sources to match.
		if(!JCAUtil.isEqual(nds1.getAlternateServers(), nds2.getAlternateServers()))return false;
		if(!JCAUtil.isEqual(nds1.getSelectMethod(), nds2.getSelectMethod()))return false;
		if(!JCAUtil.isEqual(nds1.getCodePageOverride(), nds2.getCodePageOverride()))return false;
		if(nds1.getUseAlternateProductInfo() != nds2.getUseAlternateProductInfo()) return false;

		return true;
	}; 

	protected String implGetHashString() {
	
		StringBuffer sb=new StringBuffer();
		if(nativeDataSource instanceof SybaseDataSource) {
			SybaseDataSource ds=
				(SybaseDataSource) nativeDataSource;
			// This builds from the same properties the comparison checks, so matching data
			// sources give equal strings. A null value appends as the text "null".
			sb.append(ds.getAlternateServers());
			sb.append(ds.getSelectMethod());
			sb.append(ds.getCodePageOverride());
			sb.append(ds.getUseAlternateProductInfo());
			
			return sb.toString();
		}
		// This is reached only when nativeDataSource is not a SybaseDataSource.
		return "";
	}

}
