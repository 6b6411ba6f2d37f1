package com.web.generator;

import com.data.access.core.ConnectionFactory;
import com.data.access.generator.CodeGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class WebGeneratorsTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void tables() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("conf/server-config.properties")) {
			props.load(in);
		}
		ConnectionFactory.init(props);
		try (Connection c = ConnectionFactory.getConnection(); Statement st = c.createStatement()) {
			for (String table : new String[] { "codegen_customer", "codegen_product", "codegen_region" }) {
				st.execute("CREATE TABLE IF NOT EXISTS " + table + " (id INT PRIMARY KEY)");
			}
		}
	}

	/** A run into root: begin index 8 strips "codegen_" (codegen_customer -> Customer of com.web.example.entity);
	 *  codegen_region and every table not made here are ignored. nameValues override (null removes). */
	static Properties settings(Path root, String... nameValues) throws Exception {
		StringBuilder ignore = new StringBuilder("codegen_region");
		try (Connection c = ConnectionFactory.getConnection();
				ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				if (!rs.getString("TABLE_NAME").startsWith("codegen_")) ignore.append(',').append(rs.getString("TABLE_NAME"));
			}
		}
		Properties p = new Properties();
		String[] defaults = { "serviceRootPath", root.toString(), "servicePackageName", "gen.service", "serviceBeginIndex", "8",
				"builderServiceContext", "1", "controllerRootPath", root.toString(), "controllerPackageName", "gen.web.controller",
				"controllerBeginIndex", "8", "baseController", "SimpleController<T>", "entityPackageName", "com.web.example.entity",
				"hostingName", "genHosting", "isUseSpring", "1", "ignoreTables", ignore.toString() };
		for (String[] pairs : new String[][] { defaults, nameValues }) {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] == null) p.remove(pairs[i]); else p.setProperty(pairs[i], pairs[i + 1]);
			}
		}
		return p;
	}

	static Set<String> names(Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	static void compile(Path root) throws Exception {
		List<String> args = new ArrayList<>(List.of("-proc:none", "-classpath", System.getProperty("java.class.path"), "-d", root.resolve("classes").toString()));
		try (Stream<Path> files = Files.walk(root)) {
			files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	@Test
	void generatesCompilableSources() throws Exception {
		CodeGenerator.generate(settings(dir), WebGenerators.serviceGenerator, WebGenerators.serviceContextGenerator,
				WebGenerators.controllerGenerator, WebGenerators.hostingGenerator);
		assertEquals(Set.of("service", "web"), names(dir.resolve("gen")));
		assertEquals(Set.of("CustomerService.java", "ProductService.java", "ServiceContext.java"), names(dir.resolve("gen/service")));
		assertEquals(Set.of("CustomerController.java", "ProductController.java"), names(dir.resolve("gen/web/controller")));
		assertEquals(Set.of("GenHosting.java"), names(dir.resolve("gen/web/hosting")));
		compile(dir);

		Path plain = dir.resolve("plain");// no Spring, a plain base controller
		CodeGenerator.generate(settings(plain, "isUseSpring", "0", "baseController", "WebController"), new ServiceGenerator(),
				new ServiceContextGenerator(), new ControllerGenerator(), new HostingGenerator());
		compile(plain);

		Path custom = dir.resolve("custom");// a generic base controller of the app's own, written once as BaseController.java
		CodeGenerator.generate(settings(custom, "baseController", "BaseController<T>"), new ServiceGenerator(),
				new ServiceContextGenerator(), new ControllerGenerator(), new HostingGenerator());
		assertEquals(Set.of("BaseController.java", "CustomerController.java", "ProductController.java"), names(custom.resolve("gen/web/controller")));
		compile(custom);
	}

	@Test
	void keepsExistingFilesAndSkipsWithoutPackage() throws Exception {
		Path existing = dir.resolve("gen/service/CustomerService.java");
		Files.createDirectories(existing.getParent());
		Files.writeString(existing, "// mine");
		CodeGenerator.generate(settings(dir, "controllerPackageName", null), new ServiceGenerator(), new ServiceContextGenerator(),
				new ControllerGenerator(), new HostingGenerator());
		assertEquals("// mine", Files.readString(existing));
		assertEquals(Set.of("CustomerService.java", "ProductService.java", "ServiceContext.java"), names(dir.resolve("gen/service")));
		assertFalse(Files.exists(dir.resolve("gen/web")));

		Path other = dir.resolve("other");
		CodeGenerator.generate(settings(other, "servicePackageName", null), new ServiceGenerator(), new ServiceContextGenerator(),
				new ControllerGenerator(), new HostingGenerator());
		assertEquals(Set.of("web"), names(other.resolve("gen")));
	}
}
