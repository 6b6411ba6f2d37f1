/*
 * Writes a single launcher class whose main method sets the log4j configuration property and
 * starts a WebServer from a properties file. It reuses ControllerGenerator only to read the
 * controller root path and package, and places the launcher in a sibling package; execute ignores
 * the table list.
 */
package com.web.generator;

import com.data.access.common.CommonConst;
import com.data.access.common.Utils;
import com.data.access.domain.Table;
import com.data.access.generator.IGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class HostingGenerator implements IGenerator {

	String outputPath;
	
	String template;
	
	String hostingName;
	
	String realClassName;
	
	/**
	 * Created in init, so init must run before validateConifg, which reads its package name.
	 */
	ControllerGenerator controllerGenerator;
	
	@Override
	public void init(Properties propertiers) {
		controllerGenerator = new ControllerGenerator();
		controllerGenerator.init(propertiers);
		String rootPath = controllerGenerator.rootPath;
		// Replaces the last dot-separated segment with hosting, so com.app.controller becomes
		// com.app.hosting; a name without dots becomes just hosting.
		String packageName = Utils.isEmpty(controllerGenerator.packageName) ? null : controllerGenerator.packageName.replaceFirst("[^.]*$", "hosting");
		hostingName = propertiers.getProperty("hostingName");
		
		if(!Utils.isEmpty(rootPath) && !Utils.isEmpty(packageName)) {
			outputPath = Utils.buildPackageOutputDir(rootPath, packageName);
		}
		
		// The class name comes from the hostingName property, and execute uses the same name for
		// the file.
		realClassName = Utils.firstUpper(hostingName);
		
		StringBuilder sb = new StringBuilder();
		// The template is built even when packageName is null, but outputPath is then unset and
		// execute returns before writing it.
		sb.append("package "+packageName+";");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);		
		sb.append("import com.netty.web.server.core.WebServer;");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);		
		sb.append("public class " + realClassName + " {");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append("\tpublic static void main(String[] args) {");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);		
		sb.append("\t\tSystem.setProperty(\"log4j.configuration\", \"conf/log4j.xml\");");
		sb.append(CommonConst.newLine);
		sb.append("\t\tWebServer webServer = new WebServer(\"conf/server-config.properties\");");
		sb.append(CommonConst.newLine);
		sb.append("\t\twebServer.start();");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append("\t}");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);		
		sb.append("}");
		template = sb.toString();
	}	
	
	@Override
	public boolean validateConifg() {
		if (Utils.isEmpty(controllerGenerator.packageName)) {
			System.err.println("没有配置控制类(Controller)的包名(controllerPackageName),跳过生成！");
			return false;
		}
		return true;
	}

	@Override
	public void execute(List<Table> tables) throws IOException {
		if (Utils.isEmpty(outputPath)) {
			System.err.println("controllerRootPath 配置为空，跳过 Hosting 生成......");
			return;
		}
		
		String saveFileName = String.format("%s/%s.java", outputPath, realClassName);

		// An existing launcher is never overwritten.
		if (new File(saveFileName).exists()) {
			System.err.println("【" + realClassName + ".java】已存在,跳过生成！");
			return;
		}		
		
		FileWriter fw = new FileWriter(saveFileName, false);
		BufferedWriter buffer = new BufferedWriter(fw);
		buffer.write(template);
		buffer.close();
		fw.close();

		System.out.println("【" + realClassName + ".java】生成成功！");
	}
}
