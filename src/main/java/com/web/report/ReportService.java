/*
 * Turns a Report definition plus data into HTML, printable HTML or an HSSF Excel workbook. Data
 * arrives either as caller lists, which are converted to DataTables, or as a
 * DataSourceDescription, from which one parameterized SQL query is built per top-level data object
 * (selected fields, inner joins along relations, filter conditions, GROUP BY, ORDER BY) and run by
 * the injected IDataSourceLoader. Every entry point then drives the Report through the same stages
 * in order: setDataSoures, init, initDataSource, parse, preRender, merge, then render or export.
 * When loop is 1 and a data source is set, the report is first snapshotted as JSON, and one clone
 * is rendered or exported per row of that source. Filter values and #{name} placeholders become
 * "?" markers whose values are appended to a parameter list in the same order as the SQL text.
 */
package com.web.report;

import com.alibaba.fastjson.JSON;
import com.base.util.BaseUtils;
import com.google.common.collect.HashMultimap;
import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 解析报表生成Html
 */
@Service
public class ReportService {

    /**
     * Matches #{name} placeholders. Group 1 is the text between the braces, taken non-greedily and
     * without braces, so "#{a}-#{b}" yields "a" and then "b". A brace inside the name stops the
     * match.
     */
    public static Pattern filterExpressionRegex=Pattern.compile("#\\{([^}{]+?)\\}");//过滤正则

    /**
     * Operators a caller-supplied extra filter may use; loadReportDataSource reports any other
     * operator through report.error. parseFilter gives "range" and "in" their own SQL shapes and
     * writes every other operator verbatim between the column and a "?".
     */
    static List<String> filterOps=Arrays.asList("=","<>","!=",">",">=","<","<=","like","range","in");//调用方过滤条件可用的操作符

    /**
     * Single letters for column indexes 0 to 25; the two static Excel helpers at the end build
     * one- and two-letter names from it.
     */
    static String[] columnNames={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"} ;


    /**
     * Runs the generated SQL with its positional parameters and returns the rows as a DataTable;
     * loadDataSource is the only caller here.
     */
    @Resource(name="defaultDataSourceLoader")
    private IDataSourceLoader                 dataSourceLoader;


    /**
     * Stores the loader that loadDataSource uses to execute queries.
     */
    public  ReportService(IDataSourceLoader dataSourceLoader){

        this.dataSourceLoader=dataSourceLoader;
    }

    /**
     * 获取动态参数信息
     */
    public List<String> getReportParameterInfo(DataSourceDescription dataSourceDescripton) {

        // Names of declared filters that have no value; these are the parameters a caller must
        // supply. A name declared on several objects appears once per declaration, and
        // loadReportDataSource removes the duplicates before reporting missing names.
        List<String> params=new ArrayList<String>();
        // A missing or empty object list means the report has no parameters, so an empty list is
        // returned.
        if(dataSourceDescripton.getObjectList()==null || dataSourceDescripton.getObjectList().isEmpty())
            return params;

        for (DataSourceObject dataSourceObject:dataSourceDescripton.getObjectList()){
            if(dataSourceObject.getFilters()==null || dataSourceObject.getFilters().isEmpty())
                continue;

            for (DataSourceFilter dataSourceFilter:dataSourceObject.getFilters()){
                // StringUtils.isEmpty is true for both null and "", so either one marks the filter
                // as a required parameter.
                if(StringUtils.isEmpty(dataSourceFilter.getValue()))
                    params.add(dataSourceFilter.getName());
            }
        }

        return params;
    }

    /**
     * 渲染报表
     * @param dataResourceMap 数据源
     */
    public String  renderReport(Report report, Map<String, List<?>> dataResourceMap){


        // The initial capacity only reduces regrowth; all report output is appended to this one
        // builder.
        StringBuilder reportHtmlBuilder = new StringBuilder(10000);

        Map<String, DataTable> dataSources=new HashMap<String, DataTable>();

        // Each named list becomes a DataTable under the same key; convertDataTable accepts both
        // maps and beans.
        for(Map.Entry<String, List<?>> entry: dataResourceMap.entrySet()){
            dataSources.put(entry.getKey(), convertDataTable(entry.getValue()));
        }

        String tempJson=null;
        Report tempReport=null;


        // Loop mode renders one copy of the report per row of its own data source. It needs both
        // loop == 1 and a non-null data source; otherwise the single-report branch runs.
        if(report.getLoop()==1 && report.getDataSource()!=null){
            // The snapshot is taken before setDataSoures and builderDataSource run, so each clone
            // parsed from it starts from the report as it was passed in and is a separate object.
            tempJson=com.alibaba.fastjson.JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            // After this call the data source's DataTable is read as the list of rows to iterate.
            // If it stays null, nothing is rendered and an empty string is returned.
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    // Each clone gets loop 0 and no data source, so its own stages do not start
                    // looping again, and the current row becomes its data item. For example, 3
                    // rows give 3 clones whose HTML is appended one after another.
                    tempReport=com.alibaba.fastjson.JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                // All clones are built first and then run through the full stage sequence one by
                // one, so the output keeps the row order.
                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    report2.render(reportHtmlBuilder);
                }
            }

        }else{
            // Single-report path; the stages must run in this order, and render appends to the
            // shared builder.
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            report.merge();
            report.render(reportHtmlBuilder);
        }

        return reportHtmlBuilder.toString();
    }


    /**
     * Builds an .xls workbook from caller lists. isMultiSheet applies only in the single-report
     * branch; in loop mode each clone writes to a sheet created here.
     */
    public Workbook  exprotExcel(Report report, Map<String, List<?>> dataResourceMap,boolean isMultiSheet) {
        Map<String, DataTable> dataSources=new HashMap<String, DataTable>();

        for(Map.Entry<String, List<?>> entry: dataResourceMap.entrySet()){
            dataSources.put(entry.getKey(), convertDataTable(entry.getValue()));
        }

        String tempJson=null;
        Report tempReport=null;
        String tempNameString=null;

        HSSFWorkbook wb=new HSSFWorkbook();

        if(report.getLoop()==1 && report.getDataSource()!=null){
            tempJson=com.alibaba.fastjson.JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    tempReport=com.alibaba.fastjson.JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                Sheet sheet=null;
                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    // The clone writes into the one sheet it is handed, so its own multi-sheet
                    // mode is switched off.
                    report2.setMultiSheet(false);

                    // The sheet name comes from the template with #{field} replaced from the row.
                    // For example, "Dept #{dept.name}" with dept_name = Sales becomes "Dept
                    // Sales".
                    if(!StringUtils.isEmpty(report2.getSheetName()) && report2.getDataItem()!=null){
                        tempNameString =formatDynamicParams(report2.getSheetName(),report2.getDataItem());
                    }

                    HSSFSheet sheet1=null;

                    // Without a name, POI picks a default sheet name. With a name, two rows that
                    // yield the same text make createSheet throw IllegalArgumentException, because
                    // POI rejects duplicate sheet names.
                    if(tempNameString==null){
                        sheet1=wb.createSheet();
                    }else{
                        sheet1= wb.createSheet(tempNameString);
                    }

                    report2.export(wb,sheet1);
                }
            }

        }else{
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            report.merge();
            // The single report receives no sheet (null), so Report.export decides which sheets to
            // create, guided by isMultiSheet.
            report.setMultiSheet(isMultiSheet);
            report.export(wb,null);;
        }

        return wb;
    }

    /**
     * Like renderReport, but it also adds page-break markers, runs splitPage in the single-report
     * branch, sets the paper orientation and appends a script that opens the browser's print
     * dialog.
     */
    public String print(Report report, Map<String, List<?>> dataResourceMap) {
        StringBuilder reportHtmlBuilder = new StringBuilder(10000);

        Map<String, DataTable> dataSources=new HashMap<String, DataTable>();

        for(Map.Entry<String, List<?>> entry: dataResourceMap.entrySet()){
            dataSources.put(entry.getKey(), convertDataTable(entry.getValue()));
        }

        String tempJson=null;
        Report tempReport=null;


        if(report.getLoop()==1 && report.getDataSource()!=null){
            tempJson=JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    tempReport=JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    report2.render(reportHtmlBuilder);

                    // A pagerSymbol div follows a clone only when the clone has tables and its
                    // last table has isPagePrint equal to 0. The isEmpty check guards the lookup
                    // at index size - 1.
                    if(!report2.getTables().isEmpty() && report2.getTables().get(report2.getTables().size()-1).getIsPagePrint()==0){
                        reportHtmlBuilder.append("<div class=\"pagerSymbol\"></div>");
                    }
                }
            }

        }else{
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            // splitPage runs only here, between preRender and merge; the loop branch of print and
            // the render and export methods never call it.
            report.splitPage();
            report.merge();
            report.render(reportHtmlBuilder);
        }

        // 设置纸方向
        if (report.getPrintDir()==2) {
            // printDir 2 adds an A4 landscape @page rule and 1 adds A4 portrait. Any other value
            // adds no rule, leaving the browser default. The value is read from the report passed
            // in, even in loop mode.
            reportHtmlBuilder.append("<style type='text/css'>");
            reportHtmlBuilder.append("@page { size: A4 landscape; }");
            reportHtmlBuilder.append("</style>");
        } else if (report.getPrintDir()==1) {
            reportHtmlBuilder.append("<style type='text/css'>");
            reportHtmlBuilder.append("@page { size: A4 portrait; }");
            reportHtmlBuilder.append("</style>");
        }

        // The script comes last, after all report markup, so the browser's print dialog opens for
        // the whole page.
        reportHtmlBuilder.append("<script type='text/javascript'>");
        reportHtmlBuilder.append("window.print();");
        reportHtmlBuilder.append("</script>");
        return reportHtmlBuilder.toString();
    }

    /**
     * 渲染报表
     */
    public String  renderReport(Report report, DataSourceDescription dataSourceDescripton, List<DataSourceFilter> filters){

        // Holds the data objects and relations registered for this single call; it is never shared
        // across requests.
        ReportContext reportContext=new ReportContext();
        StringBuilder reportHtmlBuilder = new StringBuilder(10000);

        // Rows come from SQL built from the description and the caller's filters, not from caller
        // lists.
        Map<String, DataTable> dataSources= loadReportDataSource(reportContext,report,dataSourceDescripton,filters);

        String tempJson=null;
        Report tempReport=null;


        if(report.getLoop()==1 && report.getDataSource()!=null){
            tempJson=com.alibaba.fastjson.JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    tempReport=com.alibaba.fastjson.JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    report2.render(reportHtmlBuilder);
                }
            }

        }else{
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            report.merge();
            report.render(reportHtmlBuilder);
        }

        return reportHtmlBuilder.toString();
    }


    /**
     * Same flow as the list-based exprotExcel, with data loaded through loadReportDataSource.
     */
    public Workbook  exprotExcel(Report report, DataSourceDescription dataSourceDescripton, List<DataSourceFilter> filters,boolean isMultiSheet) {
        ReportContext reportContext=new ReportContext();
        Map<String, DataTable> dataSources= loadReportDataSource(reportContext,report,dataSourceDescripton,filters);

        String tempJson=null;
        Report tempReport=null;
        String tempNameString=null;

        HSSFWorkbook wb=new HSSFWorkbook();

        if(report.getLoop()==1 && report.getDataSource()!=null){
            tempJson=com.alibaba.fastjson.JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    tempReport=com.alibaba.fastjson.JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                Sheet sheet=null;
                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    report2.setMultiSheet(false);

                    if(!StringUtils.isEmpty(report2.getSheetName()) && report2.getDataItem()!=null){
                        tempNameString =formatDynamicParams(report2.getSheetName(),report2.getDataItem());
                    }

                    HSSFSheet sheet1=null;

                    if(tempNameString==null){
                        sheet1=wb.createSheet();
                    }else{
                        sheet1= wb.createSheet(tempNameString);
                    }

                    report2.export(wb,sheet1);
                }
            }

        }else{
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            report.merge();
            report.setMultiSheet(isMultiSheet);
            report.export(wb,null);;
        }

        return wb;
    }

    public String print(Report report, DataSourceDescription dataSourceDescripton, List<DataSourceFilter> filters) {
        // Same flow as the list-based print, with data loaded through loadReportDataSource.
        ReportContext reportContext=new ReportContext();
        StringBuilder reportHtmlBuilder = new StringBuilder(10000);

        Map<String, DataTable> dataSources= loadReportDataSource(reportContext,report,dataSourceDescripton,filters);

        String tempJson=null;
        Report tempReport=null;


        if(report.getLoop()==1 && report.getDataSource()!=null){
            tempJson=JSON.toJSONString(report);
            report.setDataSoures(dataSources);
            report.builderDataSource(report.getDataSource(),report);

            if(report.getDataSource().getDataTable()!=null){
                List<Report> multiReports=new ArrayList<Report>();
                DataTable<DataMap> currentDateTable=report.getDataSource().getDataTable();
                for (int i=0;i<currentDateTable.size();i++){
                    tempReport=JSON.parseObject(tempJson, Report.class);
                    tempReport.setLoop(0);
                    tempReport.setDataSource(null);
                    tempReport.setDataItem(currentDateTable.get(i));
                    multiReports.add(tempReport);
                }

                for (Report report2: multiReports){
                    report2.setDataSoures(dataSources);
                    report2.init();
                    report2.initDataSource();
                    report2.parse();
                    report2.preRender();
                    report2.merge();
                    report2.render(reportHtmlBuilder);

                    if(!report2.getTables().isEmpty() && report2.getTables().get(report2.getTables().size()-1).getIsPagePrint()==0){
                        reportHtmlBuilder.append("<div class=\"pagerSymbol\"></div>");
                    }
                }
            }

        }else{
            report.setDataSoures(dataSources);
            report.init();
            report.initDataSource();
            report.parse();
            report.preRender();
            report.splitPage();
            report.merge();
            report.render(reportHtmlBuilder);
        }

        // 设置纸方向
        if (report.getPrintDir()==2) {
            reportHtmlBuilder.append("<style type='text/css'>");
            reportHtmlBuilder.append("@page { size: A4 landscape; }");
            reportHtmlBuilder.append("</style>");
        } else if (report.getPrintDir()==1) {
            reportHtmlBuilder.append("<style type='text/css'>");
            reportHtmlBuilder.append("@page { size: A4 portrait; }");
            reportHtmlBuilder.append("</style>");
        }

        reportHtmlBuilder.append("<script type='text/javascript'>");
        reportHtmlBuilder.append("window.print();");
        reportHtmlBuilder.append("</script>");
        return reportHtmlBuilder.toString();
    }

    /**
     * Sorts the caller's filters into two kinds. A name that matches a declared valueless filter
     * is a parameter, and its value is copied into the declared filters. Any other filter that
     * names a sourceName is appended as an extra condition on that data object. Both the
     * description's filters and the caller's filters list are modified in place.
     */
    Map<String, DataTable> loadReportDataSource(ReportContext reportContext, Report report, DataSourceDescription dataSourceDescripton, List<DataSourceFilter> filters){

        // Required parameter names, possibly repeated.
        List<String> dynamicParams=getReportParameterInfo(dataSourceDescripton);
        Map<String, DataSourceFilter> dynamicParamValueMap= new HashMap<String, DataSourceFilter>();
        // Extra filters grouped by source object name; HashMultimap keeps an equal filter only
        // once per key.
        HashMultimap multimap=HashMultimap.create();
        DataSourceFilter[] tempFilters;
        if(filters!=null && !filters.isEmpty()){
            // The loop iterates over an array copy, so entries can be removed from the caller's
            // list inside it without breaking the iteration.
            tempFilters=filters.toArray(new DataSourceFilter[0]);

            for (int i=0;i<tempFilters.length;i++){
                // Every caller filter, whether parameter or extra condition, is recorded on the
                // report by name and value. The map keeps the last filter seen for each name.
                report.addFilterDataItem(tempFilters[i].getName(),tempFilters[i].getValue());
                dynamicParamValueMap.put(tempFilters[i].getName(), tempFilters[i]);

                // Parameter filters are removed from the caller's list. Non-parameter filters
                // without a sourceName stay only in the map and on the report, and add no SQL
                // condition.
                if(dynamicParams.contains(tempFilters[i].getName())){
                    filters.remove(tempFilters[i]);
                }else if(!StringUtils.isEmpty(tempFilters[i].getSourceName())){
                    multimap.put(tempFilters[i].getSourceName(), tempFilters[i]);
                }
            }
        }

        if(!dynamicParams.isEmpty()){
            DataSourceFilter tempValue=null;
            String paramsNames=null;
            // LinkedHashSet drops repeated names and keeps their first-seen order, so missing a
            // and c are listed once each as "a,c".
            for (String paramName: new LinkedHashSet<String>(dynamicParams)){
                tempValue=dynamicParamValueMap.get(paramName);

                if(tempValue==null){
                    if(paramsNames==null){
                        paramsNames=paramName;
                    }else{
                        paramsNames+="," + paramName;
                    }
                }
            }

            if(paramsNames!=null){
                report.error("报表参数:" + paramsNames + "不能为空");
            }

            //更改控件参数
            for (DataSourceObject dataSourceObject:dataSourceDescripton.getObjectList()) {

                if(dataSourceObject.getFilters()==null || dataSourceObject.getFilters().isEmpty())
                    continue;

                for (DataSourceFilter dataSourceFilter : dataSourceObject.getFilters()) {

                    // Filters of dataType -1 hold a SQL fragment with #{name} placeholders, which
                    // processDynamicParams resolves later, so their value is not overwritten here.
                    if(dataSourceFilter.getDataType()==-1)
                        continue;

                    if(!dynamicParamValueMap.containsKey(dataSourceFilter.getName()))
                        continue;

                    // Every declared filter whose name matches a caller filter gets the caller's
                    // value, including one that already had a value, so parseFilter emits a
                    // condition for it.
                    dataSourceFilter.setValue(dynamicParamValueMap.get(dataSourceFilter.getName()).getValue());
                }
            }
        }

        if(!multimap.isEmpty()){

            Collection<DataSourceFilter> dataSourceFilters=null;

            // With extra filters but no data objects, the method returns null instead of a map.
            if(dataSourceDescripton.getObjectList()==null ||dataSourceDescripton.getObjectList().isEmpty())
                return null;

            //调用方过滤条件只绑定值：字段须为数据对象声明的字段，操作符须为已知操作符
            HashMultimap<String, String> fieldNames=HashMultimap.create();
            // Allowed filter columns per object name, taken from the fields whose ext is not 1.
            // loadDataSource writes ext fields verbatim without a table prefix, so they are not
            // accepted as filter columns.
            for (DataSourceObject dataSourceObject:dataSourceDescripton.getObjectList()){
                if(dataSourceObject.getFields()==null)
                    continue;

                for (DataSourceField field:dataSourceObject.getFields()){
                    if(field.getExt()!=1)
                        fieldNames.put(dataSourceObject.getName(), field.getName());
                }
            }

            for (DataSourceObject dataSourceObject:dataSourceDescripton.getObjectList()){

                dataSourceFilters=multimap.get(dataSourceObject.getName());

                if(dataSourceFilters!=null && !dataSourceFilters.isEmpty()){
                    for (DataSourceFilter filter:dataSourceFilters){
                        // An extra filter is rejected if it is an expression filter (dataType -1),
                        // if its column is not a declared field of its source object, or if its
                        // operator is not in filterOps. The sourceName equals this object's name,
                        // because the multimap was read by that name.
                        if(filter.getDataType()==-1 || !fieldNames.containsEntry(filter.getSourceName(), filter.getName()) || !filterOps.contains(filter.getOp()))
                            report.error("数据源【" + filter.getSourceName() +"】参数【" + filter.getName() + "】不可用");
                    }

                    // The accepted filters join the object's own filters, so loadDataSource puts
                    // them into the WHERE or ON clause like declared ones.
                    if(dataSourceObject.getFilters()==null)
                        dataSourceObject.setFilters(new ArrayList<DataSourceFilter>(dataSourceFilters));
                    else
                        dataSourceObject.getFilters().addAll(dataSourceFilters);
                }
            }
        }

        // The parameter map is passed on so that expression filters can resolve #{name} values.
        return initDataSource(reportContext, dataSourceDescripton,dynamicParamValueMap);
    }



    /**
     * Registers every object by id (the name when the id is empty) and every relation by its rel
     * key in the context. It then runs one query per level-0 object and stores the result under
     * the object's id. Returns null when the description has no objects.
     */
    Map<String, DataTable>  initDataSource(ReportContext reportContext, DataSourceDescription dataSourceDescription, Map<String, DataSourceFilter> dynamicParamValueMap){
        if(dataSourceDescription==null || dataSourceDescription.getObjectList()==null || dataSourceDescription.getObjectList().isEmpty())
            return null;

        Map<String, DataTable> dataSoures=new HashMap<String, DataTable>();


        for (DataSourceObject dataSourceTable:dataSourceDescription.getObjectList()){
            if(StringUtils.isEmpty(dataSourceTable.getId()))
                dataSourceTable.setId(dataSourceTable.getName());

            reportContext.getDataSourceObjectMap().put(dataSourceTable.getId() ,dataSourceTable);
        }

        if(dataSourceDescription.getRefationList()!=null && !dataSourceDescription.getRefationList().isEmpty()) {
            for (DataSourceRelation relation : dataSourceDescription.getRefationList()) {
                // A relation is stored under its rel, the id of the object it joins from; a later
                // relation with the same rel replaces the earlier one.
                reportContext.getRefationMap().put(relation.getRel(),relation);
            }
        }

        DataTable<DataMap> tempDataSource=null;
        DataTable tempDataSource2=null;

        for (DataSourceObject dataSourceTable:dataSourceDescription.getObjectList()){
            // Only level-0 objects are queried directly; other objects enter the SQL as join
            // targets when loadDataSource follows relations.
            if(dataSourceTable.getLevel()==0){
                tempDataSource= loadDataSource(reportContext,dataSourceTable,dynamicParamValueMap);
                dataSoures.put(dataSourceTable.getId(), tempDataSource);

                // group2 lists comma-separated row keys, and each row is also added to a sub-table
                // keyed by the id plus those values. For example, id order with group2
                // "region,type" and row values North and A goes under "order_North_A". The row
                // keys come from the SELECT aliases, so group2 names must use that form. Rows keep
                // their order, and each DataMap is shared by the full table and its sub-table.
                if(!StringUtils.isEmpty(dataSourceTable.getGroup2()) && dataSourceTable!=null){

                    String[] groupNames=dataSourceTable.getGroup2().split(",");
                    DataMap dataItem=null;
                    String  groupKey=null;

                    for(int i=0; i<tempDataSource.size(); i++){
                        dataItem=tempDataSource.get(i);
                        groupKey=dataSourceTable.getId();

                        for(int j=0;j<groupNames.length;j++){
                            groupKey+="_" + dataItem.getString(groupNames[j]);
                        }

                        tempDataSource2=dataSoures.get(groupKey);

                        if(tempDataSource2==null){
                            tempDataSource2=new DataTable();
                            dataSoures.put(groupKey,tempDataSource2);
                        }

                        tempDataSource2.add(dataItem);
                    }
                }
            }
        }

        return dataSoures;
    }

    /**
     * 加载数据源
     */
    DataTable loadDataSource(ReportContext reportContext,DataSourceObject dataSourceTable, Map<String, DataSourceFilter> dynamicParamValueMap) {
        // Builds one SELECT for this object. It adds the object's fields and the fields of every
        // object reached by following relations, written as INNER JOIN ... ON clauses. Filter
        // values go into paramObjects in the same order as the "?" markers, and the GROUP BY and
        // ORDER BY parts of all chained objects are joined with commas.
        StringBuilder selectFieldSql=new StringBuilder();
        StringBuilder innerSql=new StringBuilder();
        StringBuilder groupSql=new StringBuilder();
        StringBuilder orderSql=new StringBuilder();
        List<Object> paramObjects=new ArrayList<Object>();

        for (DataSourceField field:dataSourceTable.getFields()){

            // Fields with ext 1 are written as they are, without a table prefix or an alias.
            if(field.getExt()==1){
                selectFieldSql.append(field.getName());
                selectFieldSql.append(",");
                continue;
            }

            // Normal fields are aliased as table_field, so two joined tables with the same column
            // name stay distinct. For example, amount on order gives "order.amount as
            // order_amount", and with aggName sum it gives "sum(order.amount) as order_amount".
            if(StringUtils.isEmpty(field.getAggName())){
                selectFieldSql.append(dataSourceTable.getName());
                selectFieldSql.append(".");
                selectFieldSql.append(field.getName());
            }else{
                selectFieldSql.append(field.getAggName());
                selectFieldSql.append("(");
                selectFieldSql.append(dataSourceTable.getName());
                selectFieldSql.append(".");
                selectFieldSql.append(field.getName());
                selectFieldSql.append(")");
            }

            selectFieldSql.append(" as ");
            selectFieldSql.append(dataSourceTable.getName());
            selectFieldSql.append("_");
            selectFieldSql.append(field.getName());
            selectFieldSql.append(",");
        }

        // FROM starts with this object's name; join clauses are appended after it.
        innerSql.append(dataSourceTable.getName());


        if(!StringUtils.isEmpty(dataSourceTable.getGroup())){
            groupSql.append(dataSourceTable.getGroup());
        }

        if(!StringUtils.isEmpty(dataSourceTable.getOrder())){
            orderSql.append(dataSourceTable.getOrder());
        }

        // A relation keyed by this object's id means the object is joined onward. The chain
        // continues through the relation keyed by each ref in turn.
        DataSourceRelation tempRel=reportContext.getRefationMap().get(dataSourceTable.getId());
        DataSourceObject tempRelDataSourceObject=null;
        boolean isAppend=false;

        // Without a relation, the filters form a WHERE clause, and skipAnd true keeps the first
        // condition from starting with "and". With a relation, they are added to the first ON
        // clause instead.
        if(tempRel==null && dataSourceTable.getFilters()!=null && !dataSourceTable.getFilters().isEmpty()){
            innerSql.append(" where ");
            parseFilter(innerSql,paramObjects,dataSourceTable,true,dynamicParamValueMap);
        }

        // On the first pass, rel equals the starting id, so dataSourceTable stays the starting
        // object; later passes move to the previous ref. With relations A to B and B to C, this
        // yields "A inner join B on (A.x = B.y ...) inner join C on (B.p = C.q ...)".
        while (tempRel!=null){
            dataSourceTable=reportContext.getDataSourceObjectMap().get(tempRel.getRel());
            tempRelDataSourceObject=reportContext.getDataSourceObjectMap().get(tempRel.getRef());

            innerSql.append(" inner join ");
            innerSql.append(tempRelDataSourceObject.getName());
            innerSql.append(" on (");

            innerSql.append(dataSourceTable.getName());
            innerSql.append(".");
            innerSql.append(tempRel.getRelName());
            innerSql.append(" = ");

            innerSql.append(tempRelDataSourceObject.getName());
            innerSql.append(".");
            innerSql.append(tempRel.getRefName());

            // isAppend adds the starting object's filters only in the first ON clause. On later
            // passes dataSourceTable is the object joined just before, whose filters were already
            // added as a join target, so they are not repeated.
            if(!isAppend && dataSourceTable.getFilters()!=null && !dataSourceTable.getFilters().isEmpty()){
                isAppend=true;
                parseFilter(innerSql,paramObjects,dataSourceTable,false,dynamicParamValueMap);
            }

            // The joined object's own filters are attached to its ON clause, each condition
            // prefixed with " and ".
            if(tempRelDataSourceObject.getFilters()!=null && !tempRelDataSourceObject.getFilters().isEmpty()){
                parseFilter(innerSql,paramObjects,tempRelDataSourceObject,false,dynamicParamValueMap);
            }

            innerSql.append(") ");

            // The joined object's fields are selected with the same rules and aliases as the
            // starting object's.
            for (DataSourceField field:tempRelDataSourceObject.getFields()){

                if(field.getExt()==1){
                    selectFieldSql.append(field.getName());
                    selectFieldSql.append(",");
                    continue;
                }

                if(StringUtils.isEmpty(field.getAggName())){
                    selectFieldSql.append(tempRelDataSourceObject.getName());
                    selectFieldSql.append(".");
                    selectFieldSql.append(field.getName());
                }else{
                    selectFieldSql.append(field.getAggName());
                    selectFieldSql.append("(");
                    selectFieldSql.append(tempRelDataSourceObject.getName());
                    selectFieldSql.append(".");
                    selectFieldSql.append(field.getName());
                    selectFieldSql.append(")");
                }

                selectFieldSql.append(" as ");
                selectFieldSql.append(tempRelDataSourceObject.getName());
                selectFieldSql.append("_");
                selectFieldSql.append(field.getName());
                selectFieldSql.append(",");
            }


            // Group and order parts of joined objects follow the starting object's parts,
            // separated by commas.
            if(!StringUtils.isEmpty(tempRelDataSourceObject.getGroup())){

                if(groupSql.length()>0){
                    groupSql.append(",");
                }

                groupSql.append(tempRelDataSourceObject.getGroup());
            }

            if(!StringUtils.isEmpty(tempRelDataSourceObject.getOrder())){

                if(orderSql.length()>0){
                    orderSql.append(",");
                }

                orderSql.append(tempRelDataSourceObject.getOrder());
            }

            // Moves on to the relation that starts at the object just joined; the loop ends when
            // that object has no outgoing relation.
            tempRel=reportContext.getRefationMap().get(tempRel.getRef());
        }

        StringBuilder querySql=new StringBuilder();

        querySql.append(" SELECT ");
        // Drops the trailing comma. At least one field must have been added in total, otherwise
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        querySql.append(selectFieldSql.toString().substring(0,selectFieldSql.length()-1));
        querySql.append(" FROM ");
        querySql.append(innerSql.toString());

        if(groupSql.length()>0){
            querySql.append(" GROUP BY ");
            querySql.append(groupSql.toString());
        }

        if(orderSql.length()>0){
            querySql.append(" ORDER BY ");
            querySql.append(orderSql.toString());
        }
        System.out.println(querySql.toString());
        // paramObjects lists the values in the same order as the "?" markers in querySql.
        return dataSourceLoader.getDataSourceResult(querySql.toString(),paramObjects);
    }

    /**
     * Appends one condition per filter that has a value, joined by " and ", with no leading "and"
     * when skipAnd is true. Values are split on commas: range needs exactly 2 and becomes BETWEEN
     * ? AND ?, in takes any count, and every other operator needs exactly 1. dataType 1 binds
     * Integer, 2 binds Long and anything else binds String. For example, in with "3,5,8" and
     * dataType 1 gives "T.col in (?,?,?) " and the values 3, 5, 8.
     */
    void parseFilter(StringBuilder sql ,List<Object> params, DataSourceObject dataSourceTable, boolean skipAnd, Map<String, DataSourceFilter> dynamicParamValueMap){
        String[] tempValues=null;

        for (DataSourceFilter dataSourceFilter:dataSourceTable.getFilters()){

            // Filters without a value, such as parameters the caller did not supply, add no
            // condition at all.
            if(StringUtils.isEmpty(dataSourceFilter.getValue()))
                continue;

            tempValues=dataSourceFilter.getValue().split(",");

            // skipAnd is a local copy; it is cleared after the first condition emitted here.
            if(!skipAnd){
                sql.append(" and ");
            }else{
                skipAnd=false;
            }

            // For an expression filter, the value itself is the condition: its placeholders become
            // "?" markers, and the filter's own column and operator are not used.
            if(dataSourceFilter.getDataType()==-1){
                sql.append(processDynamicParams(dataSourceFilter.getValue(),dynamicParamValueMap,params));
                continue;
            }

            sql.append(dataSourceTable.getName()) ;
            sql.append(".");
            sql.append(dataSourceFilter.getName());

            if("range".equals(dataSourceFilter.getOp())){

                // The format checks run after the column name is written; the exception abandons
                // the whole query build.
                if(tempValues.length!=2)
                    throw new RuntimeException("数据源【" + dataSourceTable.getName() +"】参数【" + dataSourceFilter.getName() + "】格式有误");

                sql.append(" BETWEEN ");
                sql.append("? ");
                sql.append(" AND ");
                sql.append(" ? ");
            } else if("in".equals(dataSourceFilter.getOp())) {
                sql.append(" in (");

                for (int i=0;i<tempValues.length;i++){
                    if(i!=0)
                        sql.append(",");

                    sql.append("?");
                }

                sql.append(") ");
            }else{
                sql.append(" ");
                sql.append(dataSourceFilter.getOp());
                sql.append(" ? ");

                if(tempValues.length!=1)
                    throw new RuntimeException("数据源【" + dataSourceTable.getName() +"】参数【" + dataSourceFilter.getName() + "】格式有误");
            }

            // Non-numeric text with dataType 1 or 2 makes valueOf throw NumberFormatException.
            for (String val: tempValues){

                if(dataSourceFilter.getDataType()==1){
                    params.add(Integer.valueOf(val));
                }else if(dataSourceFilter.getDataType()==2){
                    params.add(Long.valueOf(val));
                }else{
                    params.add(val);
                }
            }
        }
    }

    /**
     * Replaces each #{name} with one "?" per comma-separated value of the named caller filter and
     * adds the typed values in order. For example, "status in (#{st})" with st = "1,2" and
     * dataType 1 gives "status in (?,?)" with parameters 1 and 2. An unknown name throws, and null
     * or empty input returns "".
     */
    String processDynamicParams(String orgString, Map<String, DataSourceFilter> dynamicParamValueMap, List<Object> params){

        if(StringUtils.isEmpty(orgString))
            return "";

        Matcher m=filterExpressionRegex.matcher(orgString);
        DataSourceFilter paramValue=null;
        String[] tempArraysString=null;

        StringBuilder sb=new StringBuilder();
        StringBuffer returnBuffer=new StringBuffer();
        while (m.find()) {
            sb=new StringBuilder();
            paramValue=dynamicParamValueMap.get(m.group(1));
            if(paramValue==null){

               throw new  RuntimeException("报表参数【" + m.group(1) + "】不存在");
            }

            tempArraysString=paramValue.getValue().split(",");
            for(int i=0;i<tempArraysString.length;i++){
                if(sb.length()>0)
                    sb.append(",");

                sb.append("?");

                if(paramValue.getDataType()==1){
                    params.add(Integer.valueOf(tempArraysString[i]));
                }else if(paramValue.getDataType()==2){
                    params.add(Long.valueOf(tempArraysString[i]));
                }else{
                    params.add(tempArraysString[i]);
                }
            }

            // The replacement holds only "?" and ",", so it needs no quoting for
            // appendReplacement.
            m.appendReplacement(returnBuffer, sb.toString());

        }

        // Copies the text after the last placeholder.
        m.appendTail(returnBuffer);

        return returnBuffer.toString();

    }


    List<String> getDynamicParams(String filter){

        // Placeholder names in order of appearance, duplicates included; null or empty input gives
        // an empty list.
        List<String> dynamicParams=new ArrayList<String>();

        if(StringUtils.isEmpty(filter))
            return dynamicParams;

        Matcher m=filterExpressionRegex.matcher(filter);

        while (m.find()) {
            dynamicParams.add(m.group(1));
        }

        return dynamicParams;
    }

    /**
     * 转数据源
     */
    DataTable convertDataTable(List<?> objectList) {

        // A new table is always returned, empty for null or empty input. The first element decides
        // the path: if it is a Map, every element is cast to Map, so a later non-Map throws
        // ClassCastException; otherwise each element is turned into a map by
        // BaseUtils.transBean2Map. Each row is a fresh DataMap holding the copied entries.
        DataTable dataTable=new DataTable();

        if (objectList == null || objectList.isEmpty())
            return dataTable;

        boolean isMap=(objectList.get(0) instanceof Map);
        Map<String, Object> tempMap=null;
	    DataMap row=null;
        if(isMap){
        	for (Object dataItem:objectList){
        		tempMap=(Map<String, Object>)dataItem;
        		row=new DataMap();
		        for(Map.Entry<String, Object> entry:tempMap.entrySet()){
			        row.put(entry.getKey(),entry.getValue());
		        }
           		dataTable.add(row);
            }

            return dataTable;
        }

        for (Object dataItem:objectList){

            tempMap=BaseUtils.transBean2Map(dataItem);
		    row=new DataMap();
		    for(Map.Entry<String, Object> entry:tempMap.entrySet()){
			    row.put(entry.getKey(),entry.getValue());
		    }
            dataTable.add(row);
        }

        return dataTable;
    }

	/**
	 * Fills #{name} from the row, turning dots into underscores to match the table_field aliases.
	 * A missing or null value leaves the bare name without braces. For example, "Sheet
	 * #{emp.dept}" gives "Sheet QA" when emp_dept is QA, and "Sheet emp.dept" when it is absent.
	 * quoteReplacement keeps any $ or \ in values literal.
	 */
	public static String formatDynamicParams(String expression, DataMap dataItem) {
		if(StringUtils.isEmpty(expression)) {
			return expression;
		}
		Matcher m = filterExpressionRegex.matcher(expression);
		StringBuffer sb = new StringBuffer();
		Object tempValue = null;
		while(m.find()) {
			tempValue = dataItem.get(m.group(1).replaceAll("\\.", "_"));
			if(tempValue ==null)  {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));
			}else {
				m.appendReplacement(sb, Matcher.quoteReplacement(tempValue.toString()));
			}
			
		}
		
		m.appendTail(sb);
		
		return sb.toString();
	}

	/**
	 * Zero-based index to spreadsheet letters. For example, 0 gives A, 25 gives Z, 26 gives 26/26
	 * = 1 and 26%26 = 0, so "AA", 27 gives "AB", and 701 gives "ZZ". Indexes from 702 up, or
	 * negative ones, throw ArrayIndexOutOfBoundsException.
	 */
	public static String GetExecelColumnNameByColumnIndex(int columnIndex){
		int tempIndex1=0;
		int tempIndex2=0;
		if(columnIndex<26) {
			return columnNames[columnIndex];
		}else {
			tempIndex1=columnIndex/26;
			tempIndex2=columnIndex%26;
			return columnNames[tempIndex1-1] +""+ columnNames[tempIndex2];
		}
	}


	/**
	 * Names for the first columnCount columns with the same mapping; for example, 28 gives A to Z,
	 * AA and AB, and zero or a negative count gives an empty list.
	 */
	public static List<String> GetExcelColumnNamesByColumnCount(int columnCount){
		List<String> retColumnNames=new ArrayList<String>();
		int tempIndex1=0;
		int tempIndex2=0;
		for (int i=0;i<columnCount;i++){
			if(i<26) {
				retColumnNames.add(columnNames[i]);
			}else {
				tempIndex1=i/26;
				tempIndex2=i%26;
				retColumnNames.add(columnNames[tempIndex1-1] +""+ columnNames[tempIndex2]);
			}
		}

		return retColumnNames;
	}
}
