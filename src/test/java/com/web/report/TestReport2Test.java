/*
 * Loads the logistics SQL script from the classpath and runs it on the logistics data source. It
 * then runs TestReport2.main and checks the HTML it writes to /test2.html.
 */
package com.web.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class TestReport2Test {

	@Test
	void mainPrintsTeamBillFromSampleData() throws Exception {
		String script;
		try (InputStream in = TestReport2Test.class.getResourceAsStream("/report/logistics.sql")) {
			// Removes each line starting with --, so the split on semicolons yields only
			// statements.
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		}
		ReportServiceTest.sql("logistics", script.trim().split(";\\s*"));
		Path out = Path.of("/test2.html");
		// Deleting the output first keeps a file from an earlier run from passing the checks.
		Files.deleteIfExists(out);

		TestReport2.main(new String[0]);

		String text = ReportServiceTest.text(Files.readString(out));
		assertTrue(text.contains("T001　团长对货单|第 1 页　　 1-1|清单名称：Route A-2019-06-24|"), text);
		assertTrue(text.contains("|Apple 1kg|2|3.50|7.00|Milk 1L|1|10.00|10.00|合计|3|17.00|"), text);
		String milk = "|Milk 1L|1|10.00|", apple = "|Apple 1kg|2|7.00|", to = "13700000001|leave at door";
		// The two goods lines may appear in either order, so both sequences are accepted.
		assertTrue(text.contains(milk + "Buyer Wang|" + to + apple + to) || text.contains(apple + "Buyer Wang|" + to + milk + to), text);
	}
}
