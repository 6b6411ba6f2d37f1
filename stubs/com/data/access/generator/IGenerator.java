// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.generator;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import com.data.access.domain.Table;

/** A code generator run by CodeGenerator: init, then validateConifg, then execute when valid. */
public interface IGenerator {
	void init(Properties properties);

	boolean validateConifg();

	void execute(List<Table> tables) throws IOException;
}
