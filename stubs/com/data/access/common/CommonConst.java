// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.common;

/** Constants shared by the code generators. */
public class CommonConst {
	public static String newLine = System.lineSeparator();
}
