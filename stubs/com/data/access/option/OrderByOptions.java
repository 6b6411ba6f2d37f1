// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.option;

public enum OrderByOptions {
	asc, desc
}
