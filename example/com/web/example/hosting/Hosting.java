/*
 * Starts the example application: main runs init, then builds and starts the WebServer from the
 * same properties file. init loads the properties, initialises ConnectionFactory and runs
 * example/schema.sql. It then registers the four entities, the grade enum source, the object
 * defines with their field links, a region filter and the Weekdays dynamic object. Last, it passes
 * the upload settings to UiController. The order matters: runScript needs ConnectionFactory ready,
 * and the filter attaches to the customer define returned earlier.
 */
package com.web.example.hosting;

import com.data.access.core.ConnectionFactory;
import com.data.access.core.EntityContainer;
import com.netty.web.server.core.WebServer;
import com.netty.web.server.inter.IRequest;
import com.web.base.DataFilterRegister;
import com.web.base.EnumDataSource;
import com.web.base.ObjectDefines;
import com.web.common.controller.UiController;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.enums.ObjectType;
import com.web.example.Weekdays;
import com.web.example.entity.Contact;
import com.web.example.entity.Customer;
import com.web.example.entity.Product;
import com.web.example.entity.Region;
import com.web.inter.IFilterValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The example web app: its own set-up, then the main that HostingGenerator emits. */
public class Hosting {

	public static void main(String[] args) {

		// init runs first so the tables, entities and defines exist before the server starts.
		init("conf/server-config.properties");
		System.setProperty("log4j.configuration", "conf/log4j.xml");
		WebServer webServer = new WebServer("conf/server-config.properties");
		webServer.start();

	}

	/** Creates the tables, registers the entities and object defines, and sets the upload folder. */
	public static void init(String configPath) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(configPath)) {
			props.load(in);
			ConnectionFactory.init(props);
			// Must follow ConnectionFactory.init, because runScript takes its connection from
			// ConnectionFactory.
			runScript("example/schema.sql");
		} catch (IOException e) {
			// A missing config file or an unreadable script stops start-up with
			// UncheckedIOException.
			throw new UncheckedIOException(e);
		}
		EntityContainer.register(Region.class, "example_region", "regionId", true);
		EntityContainer.register(Customer.class, "example_customer", "customerId", false);
		EntityContainer.register(Contact.class, "example_contact", "contactId", false);
		EntityContainer.register(Product.class, "example_product", "productId", false);

		Map<String, Object> grades = new LinkedHashMap<String, Object>();
		grades.put("1", "Normal");
		grades.put("2", "VIP");
		EnumDataSource.addDataSource("customerGrade", grades);

		// The region define links its own parentId field back to region as a treeListObject.
		ObjectDefines.addObjectDefine("region", "Region", Region.class.getName(), "regionName", null, "parentId",
				Collections.singletonList(new FieldDefine("parentId", "region", ObjectType.treeListObject.getIntValue())));
		// customerGrade and region name the enum source and the define registered just above.
		List<FieldDefine> customerFields = Arrays.asList(
				new FieldDefine("grade", "customerGrade", ObjectType.enumObject.getIntValue()),
				new FieldDefine("regionId", "region", ObjectType.treeListObject.getIntValue()));
		// The returned define is kept so that the region filter can be attached to it below.
		ObjectDefine customer = ObjectDefines.addObjectDefine("customer", "Customer", Customer.class.getName(),
				"customerName", null, null, customerFields);
		// a joined column: the grade of the contact's customer
		FieldDefine customerGrade = new FieldDefine("customerId",
				Collections.<String, Object>singletonMap("joinFeild", "customer:grade"));
		ObjectDefines.addObjectDefine("contact", "Contact", Contact.class.getName(), "contactName", null, null,
				Collections.singletonList(customerGrade));

		// customers of one region only, when the request names it
		IFilterValue regionFilter = new IFilterValue() {
			// Applies only when the request carries a _regionId parameter.
			public boolean isFilter(IRequest request) {
				return request.getParameter("_regionId") != null;
			}

			public List<Object> values(IRequest request) {
				// Integer.valueOf turns "_regionId=3" into [3], matching the Integer type of
				// Customer.regionId. Non-numeric text throws NumberFormatException.
				return new ArrayList<Object>(Collections.singletonList(Integer.valueOf(request.getParameter("_regionId"))));
			}
		};
		// Binds the filter to the regionId data field of the customer define.
		customer.addFilter(customer.getObjectDao().getDataObject().getDataFieldMap().get("regionId"), regionFilter);
		// The same filter instance is also registered globally as regionFilter, labelled By
		// region.
		DataFilterRegister.addFilter("regionFilter", "By region", regionFilter);

		ObjectDefines.addDynamicObjectDefine(new Weekdays());

		UiController.setUploadDir(props.getProperty("upload.dir"));
		UiController.setUploadWebBaseUrl(props.getProperty("upload.webBaseUrl"));
	}

	static void runScript(String path) throws IOException {
		String script = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		try (Connection conn = ConnectionFactory.getConnection(); Statement st = conn.createStatement()) {
			// The script is split at each semicolon, and blank pieces, such as the text after the
			// last semicolon, are skipped. All statements run on one connection.
			for (String sql : script.split(";")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
