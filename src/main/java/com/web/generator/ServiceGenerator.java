/*
 * Generates one empty service class source file per data table from a fixed text template. init
 * reads the service settings from Properties and builds the template, validateConifg only checks
 * that a package name is set, and execute fills the template for each table and writes the file.
 * init must run first because the other two methods read the fields it sets. Existing files are
 * never overwritten.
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

/**
 * 为数据表生成服务类
 *
 */
public class ServiceGenerator implements IGenerator{
    
    /**
     * 生成代码的根路径
     */
    public String rootPath;
    /**
     * 服务类所在的包
     */
    public String packageName;

    /**
     * 去掉表名前缀的长度
     */
    public int beginIndex;

    /**
     * Directory the service sources are written to, built in init from rootPath and packageName;
     * it stays null when either is empty, and execute then does nothing.
     */
    public String outputPath;

    /**
     * Format string with four %s slots, filled in this order: package name, import lines, class
     * annotation, class name; the generated class body is empty.
     */
    String template;
    
    /**
     * True only when isUseSpring is "1" after trimming; it adds the Spring Service import and
     * annotation to every generated class.
     */
    boolean isSpring = false;
    
    /**
     * A missing serviceBeginIndex leaves beginIndex at 0, while a non-numeric one makes
     * Integer.parseInt throw NumberFormatException.
     */
    @Override
    public void init(Properties propertiers) {
        this.rootPath=propertiers.getProperty("serviceRootPath");
        this.packageName=propertiers.getProperty("servicePackageName");
        String entityBeginIndex =propertiers.getProperty( "serviceBeginIndex");
        String useSpring=propertiers.getProperty( "isUseSpring");

        if(!Utils.isEmpty(entityBeginIndex)){
            this.beginIndex = Integer.parseInt(entityBeginIndex);
        }
        if(!Utils.isEmpty(useSpring) && useSpring.trim().equals("1")){
            this.isSpring=true;
        }
        //不为空
        if(!Utils.isEmpty(rootPath) && !Utils.isEmpty(packageName)){
             outputPath = Utils.buildPackageOutputDir(this.rootPath,this.packageName);
        }

        // Newlines come from CommonConst.newLine, so every generated file uses the same line
        // separator.
        StringBuilder sb= new StringBuilder();
        sb.append("package %s;");
        sb.append(CommonConst.newLine);
        sb.append("%s");
        sb.append(CommonConst.newLine);
        sb.append(CommonConst.newLine);
        sb.append("%s");
        sb.append(CommonConst.newLine);
        sb.append("public class %s{");
        sb.append(CommonConst.newLine);
        sb.append(CommonConst.newLine);
        sb.append("}");
        this.template=sb.toString();
    }

    /**
     * Only the package name is checked here; an empty root path passes this check but makes
     * execute return early.
     */
    @Override
    public boolean validateConifg() {
        if( Utils.isEmpty(packageName)){
            System.err.println("没有配置服务类的包名(ServicePackageName),跳过生成！");
            return false;
        }
        return true;
    }

    /**
     * An IOException from writing propagates out and stops the remaining tables.
     */
    @Override
    public void execute(List<Table> tables) throws IOException {

        if(Utils.isEmpty(outputPath)){
            System.err.println("ServiceRootPath 配置为空，跳过 ServiceGenerator 生成......");
            return ;
        }

        System.out.println("开始生成数据实体服务类,数据表总数量["+tables.size()+"]...");
        String entityCode=null;
        //导入包
        StringBuilder importBuilder =new StringBuilder("");
        String annotation="";
        String realClassName="";
        String saveFileName=null;

        // The import text is the same for every table, so it is built once before the loop.
        if(isSpring){
            importBuilder.append("import org.springframework.stereotype.Service;");
        }

        for (Table table : tables) {
            if (CodeGenerator.isIgnore(table)) continue;
            // Reset for each table so that no annotation carries over; it stays empty when Spring
            // is off.
            annotation="";
            // The table name and beginIndex are passed to Utils.getClassByTableName; the class
            // name it returns is the base for the file name, the class name and the bean name.
            String className= Utils.getClassByTableName(table.getTableName(),this.beginIndex);
            if(isSpring){
                annotation="@Service(\""+Utils.firstLower(className)+"Service\")";
            }
            realClassName = className+"Service";
            // Example: the class name UserInfo gives the class UserInfoService, written to
            // outputPath/UserInfoService.java.
            saveFileName = String.format("%s/%s.java",outputPath,realClassName);
            //判断文件是否已经存在
            if(new File(saveFileName).exists()){
                // An existing file is left untouched, so edits made to a generated service survive
                // a rerun; the table is reported and skipped.
                System.err.println("生成数据表【"+table.getTableName()+"】 服务类【"+realClassName+".java】已存在,跳过生成！");
                continue;
            }

            // The argument order must match the four %s slots of template.
            entityCode = String.format(template, packageName,importBuilder.toString(),annotation,realClassName);
            // 生成服务类
            FileWriter fw = new FileWriter(String.format("%s/%s.java", outputPath, realClassName), false);
            BufferedWriter bufer = new BufferedWriter(fw);
            bufer.write(entityCode);
            // Closing the BufferedWriter flushes the generated code to the file.
            bufer.close();
            fw.close();
            System.out.println("生成数据表【"+table.getTableName()+"】 服务类【"+realClassName+".java】成功！");
        }
        
        System.out.println("数据实体服务类全部生成成功！");
    }
    
}
