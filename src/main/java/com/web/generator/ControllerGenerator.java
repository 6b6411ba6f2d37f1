/*
 * Generates one controller source file per non-ignored table from a format template built in init.
 * init reads the controller settings from the properties and must run before validateConifg and
 * execute, which use the fields it sets. For each table, execute fills the template with package,
 * imports, annotations, class name and base class. Existing files are never overwritten, and a
 * stub base class is also written when a custom base controller is configured.
 */
package com.web.generator;

import com.data.access.common.CommonConst;
import com.data.access.common.Utils;
import com.data.access.domain.Table;
import com.data.access.generator.CodeGenerator;
import com.data.access.generator.IGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ControllerGenerator implements IGenerator {

	public String rootPath;
	
	public String packageName;
	
	/**
	 * Offset passed to Utils.getClassByTableName when deriving class names; it stays 0 unless
	 * controllerBeginIndex is set.
	 */
	int beginIndex;
	
	String baseController;
	
	String entityPackageName;
	
	String outputPath;
	
	String template;
	
	boolean isSpring = false;
	
	/**
	 * Set when the base controller name contains "<T>", which makes execute substitute the entity
	 * class and add its import.
	 */
	boolean isGenericType = false;
	@Override
	public void init(Properties propertiers) {

		rootPath = propertiers.getProperty("controllerRootPath");
		packageName = propertiers.getProperty("controllerPackageName");
		baseController = propertiers.getProperty("baseController");
		entityPackageName = propertiers.getProperty("entityPackageName");
		String entityBeginIndex = propertiers.getProperty("controllerBeginIndex");
		String useSpring = propertiers.getProperty("isUseSpring");
		
		if (!Utils.isEmpty(entityBeginIndex)) {
			beginIndex = Integer.parseInt(entityBeginIndex);
		}
		
		if(!Utils.isEmpty(useSpring) && useSpring.trim().equals("1")) {
			isSpring = true;
		}
		
		if(!Utils.isEmpty(baseController) && baseController.indexOf("<T>") > -1) {
			isGenericType = true;
		}
		
		if(!Utils.isEmpty(rootPath) && !Utils.isEmpty(packageName)) {
			// outputPath stays null unless both root path and package name are set, and execute
			// treats that as a reason to skip.
			outputPath = Utils.buildPackageOutputDir(rootPath, packageName);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("package %s;");
		sb.append(CommonConst.newLine);
		sb.append("%s");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append("%s");
		sb.append(CommonConst.newLine);
		// Without a base controller, the template drops its extends clause but keeps five
		// placeholders. baseController becomes an empty string, so the replace call in execute
		// works and the last %s expands to nothing.
		if(Utils.isEmpty(baseController)) {
			sb.append("public class %s%s{");
			baseController="";
		}else {
			sb.append("public class %s extends %s{");
		}
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append("}");
		template = sb.toString();
	}

	@Override
	public boolean validateConifg() {
		if (Utils.isEmpty(packageName)) {
			System.err.println("没有配置控制类(Controller)的包名(controllerPackageName),跳过生成！");
			return false;
		}
		return true;
	}
	@Override
	public void execute(List<Table> tables) throws IOException {

		if (Utils.isEmpty(outputPath)) {
			System.err.println("controllerRootPath 配置为空，跳过 ControllerGenerator 生成......");
			return;
		}		
		System.out.println("开始生成数据实体控制类,数据表总数量[" + tables.size() + "]...");
		
		String entityCode = null;		
		StringBuilder importBuilder = new StringBuilder("");
		String annotation = "";
		if(isSpring) {
			importBuilder.append("import org.springframework.stereotype.Service;");
			importBuilder.append(CommonConst.newLine);
		}
		importBuilder.append("import com.netty.web.server.annotaction.Controller;");
		importBuilder.append(CommonConst.newLine);
		importBuilder.append("import com.web.common.controller.*;");
		String _import = "";		
		String realBaseController = null;
		String realClassName = null;
		String saveFileName = null;
		// Any configured base class whose name does not start with WebController or
		// SimpleController gets a stub source written next to the controllers.
		if(!Utils.isEmpty(baseController) && !baseController.startsWith("WebController") && !baseController.startsWith("SimpleController")) {
			builderCustomizController();
		}
		
		for (Table table : tables) {
			if(CodeGenerator.isIgnore(table)) {
				continue;
			}
			annotation = "";
			String className = Utils.getClassByTableName(table.getTableName(), beginIndex);			
			if(isSpring) {
				annotation = "@Service()";
				annotation += CommonConst.newLine;
			}
			
			annotation += "@Controller";
			_import = importBuilder.toString();
			// Example: with className User and base controller BaseController<T>, this adds an
			// import of entityPackageName.User. The next line yields BaseController<User>, so the
			// class becomes UserController extends BaseController<User>.
			if(isGenericType) {
				_import+=CommonConst.newLine;
				_import += "import "+entityPackageName+"."+className+";";
			}
			realBaseController = baseController.replace("<T>", "<"+className+">");
			realClassName = className + "Controller";
			saveFileName = String.format("%s/%s.java", outputPath, realClassName);
			// Existing controllers are left untouched; delete a file to regenerate it.
			if (new File(saveFileName).exists()) {
				System.err.println("生成数据表【" + table.getTableName() + "】 控制类【" + realClassName + ".java】已存在,跳过生成！");
				continue;
			}		
			// Argument order must match the template placeholders: package, imports, annotations,
			// class name, then base class.
			entityCode = String.format(template, 
					packageName,
					_import,
					annotation,
					realClassName,
					realBaseController);
			FileWriter fw = new FileWriter(saveFileName, false);
			BufferedWriter buffer = new BufferedWriter(fw);
			buffer.write(entityCode);
			buffer.close();
			fw.close();

			System.out.println("生成数据表【" + table.getTableName() + "】 控制类【" + realClassName + ".java】成功！");
		}
		System.out.println("数据实体控制类全部生成成功！");
	}

	/**
	 * Writes an empty class declared with the base controller name as configured, generic
	 * parameter included, into the controller package; the file name drops "<T>", and an existing
	 * file is kept.
	 */
	void builderCustomizController() throws IOException{
		StringBuilder sb = new StringBuilder();
		sb.append("package "+packageName+";");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);		
		sb.append("public class "+baseController+"{");
		sb.append(CommonConst.newLine);
		sb.append(CommonConst.newLine);
		sb.append("}");
		
		String filePath = String.format("%s/%s.java", outputPath, baseController.replace("<T>", ""));
		
		if (new File(filePath).exists()) {
			return;
		}
		FileWriter fw = new FileWriter(filePath, false);
		BufferedWriter buffer = new BufferedWriter(fw);
		buffer.write(sb.toString());
		buffer.close();
		fw.close();
	}
}
