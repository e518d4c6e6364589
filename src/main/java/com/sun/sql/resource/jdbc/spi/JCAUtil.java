package com.sun.sql.resource.jdbc.spi;

/**
 * <p>Helpers shared by the resource adapter's classes.</p>
 */
public class JCAUtil {

	/**
	 * isEqual.
	 * @return true when both are null or o1 equals o2.
	 */
	public static boolean isEqual(Object o1, Object o2)
	{ return o1==null ? o2==null : o1.equals(o2); }
}
