/*
 * Generates a single ServiceContext class with one service field per non-ignored table, plus
 * static copies that its init method fills from those fields. Package, output directory and
 * class-name offset come from a ServiceGenerator configured with the same properties, and nothing
 * is written unless builderServiceContext is 1. In Spring mode the instance fields are injected
 * through @Resource; otherwise each is created with new.
 */
package com.web.generator;

import com.data.access.common.CommonConst;
import com.data.access.domain.Table;
import com.data.access.generator.CodeGenerator;
import com.data.access.generator.IGenerator;
import com.netty.web.server.common.Utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ServiceContextGenerator implements IGenerator {

	Properties propertiers;
	
	boolean isBuilder=false;
	
	boolean isSpring = false;
	
	ServiceGenerator serviceGenerator;
	
	@Override
	public void init(Properties propertiers) {
		this.propertiers = propertiers;
		String builderDBContext = propertiers.getProperty("builderServiceContext");
		String useSpring = propertiers.getProperty("isUseSpring");
		
		
		if(!Utils.isEmpty(builderDBContext) && builderDBContext.trim().equals("1")) {
			isBuilder =  true;
		}
		
		if(!Utils.isEmpty(useSpring) && useSpring.trim().equals("1")) {
			isSpring = true;
		}
		
		// Only its package, root path, output path and begin index are read here, and init must
		// run before validateConifg and execute use them.
		serviceGenerator = new ServiceGenerator();
		serviceGenerator.init(propertiers);
	}

	@Override
	public boolean validateConifg() {
		if (Utils.isEmpty(serviceGenerator.packageName) || Utils.isEmpty(serviceGenerator.rootPath)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Expects four parts in order: imports, the init method, static fields and instance fields;
	 * fewer parts throw ArrayIndexOutOfBoundsException.
	 */
	String generat(String... item) {
		StringBuilder sb = new StringBuilder();
		sb.append("package "+serviceGenerator.packageName+";"+CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append(item[0]);
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		if(isSpring) {
			sb.append("@Service(\"serviceContext\")");
			sb.append(CommonConst.newLine);
		}		
		sb.append("public class ServiceContext {"+CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append(item[1]);
		sb.append(CommonConst.newLine);
		sb.append(item[2]);
		sb.append(CommonConst.newLine);
		sb.append(item[3]);
		sb.append(CommonConst.newLine);
		sb.append("}");				
		return sb.toString();
	}
	
	/**
	 * Receives a name already ending in Service; the field name is an underscore before the
	 * firstLower form, which buildInit relies on when it assigns the this._ fields.
	 */
	String buildService(String className) {
		String fieldName = Utils.firstLower(className);
		if(isSpring) {
			return "\t@Resource(name=\""+fieldName+"\")"+CommonConst.newLine+String.format("\tprivate %s _%s;"+CommonConst.newLine,className,fieldName);
		}else {
			return String.format("\tpublic %s _%s = new %s();"+CommonConst.newLine,className,fieldName,className);
		}
	}
	


	String buildService2(String className) {
		String fieldName = Utils.firstLower(className);
		return String.format("\tpublic static %s %s;"+CommonConst.newLine,className,fieldName);
	}
	
	
	/**
	 * Builds init(), which copies each instance field into its static counterpart. It recomputes
	 * names from the table class name, appending Service after firstLower, so they must stay equal
	 * to the names buildService and buildService2 derive from className plus Service.
	 */
	String buildInit(List<Table> tables) {
		String className = null;
		String fieldName = null;
		StringBuilder sb=new StringBuilder();
		sb.append("\tpublic void init(){");
		sb.append(CommonConst.newLine);
		for (Table table : tables) {			
			// Uses the same isIgnore filter as execute, so every assignment has matching fields.
			if(CodeGenerator.isIgnore(table)) {
				continue;
			}
			className = com.data.access.common.Utils.getClassByTableName(table.getTableName(),serviceGenerator.beginIndex);
			fieldName = Utils.firstLower(className);
			sb.append("\t\t");
			sb.append("ServiceContext." );
			sb.append(fieldName+"Service");
			sb.append("=");
			sb.append("this._");
			sb.append(fieldName+"Service");
			sb.append(";");
			sb.append(CommonConst.newLine);
		}
		sb.append(CommonConst.newLine);
		sb.append("\t}");
		return sb.toString();
	}
	@Override
	public void execute(List<Table> tables) throws IOException {
		// Returns silently, with no message, when the builder flag is off or the service output
		// path is unset.
		if(!isBuilder || Utils.isEmpty(serviceGenerator.outputPath)) return;
		String entityCode=null;
		StringBuilder importBuilder=new StringBuilder("");
		if(isSpring) {
			importBuilder.append("import javax.annotation.Resource;");
			importBuilder.append(CommonConst.newLine);
			importBuilder.append("import org.springframework.stereotype.Service;");
			importBuilder.append(CommonConst.newLine);
			importBuilder.append(CommonConst.newLine);
		}				
		
		StringBuilder fieldBuilder = new StringBuilder();
		String initString = buildInit(tables);
		StringBuilder staticFieldBuilder = new StringBuilder();
		String className = null;
		for (Table table : tables) {
			
			if(CodeGenerator.isIgnore(table)) {
				continue;
			}
			
			className = com.data.access.common.Utils.getClassByTableName(table.getTableName(),serviceGenerator.beginIndex);
			fieldBuilder.append(CommonConst.newLine);
			fieldBuilder.append(buildService(className+"Service"));
			
			staticFieldBuilder.append(CommonConst.newLine);
			staticFieldBuilder.append(buildService2(className+"Service"));
		}
		
		String [] params = new String []{
				importBuilder.toString(),
				initString,
				staticFieldBuilder.toString(),				
				fieldBuilder.toString()
		};
		entityCode = generat(params);
		// Unlike the controller and hosting generators, this always overwrites an existing
		// ServiceContext.java.
		FileWriter fw = new FileWriter(String.format("%s/ServiceContext.java",serviceGenerator.outputPath), false);
		BufferedWriter buffer = new BufferedWriter(fw);
		buffer.write(entityCode);
		buffer.close();
		fw.close();
		System.out.println("ServiceContext生成成功！");
	}
}
