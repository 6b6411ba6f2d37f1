package com.web.inter;

import com.netty.web.server.inter.IRequest;

import java.util.List;

/**
 * 数据导入导出接口
 *
 */
public interface IDataImportExport {

    /**
     * 导出，函数内导出数据
     *
     * @param request        网络请求
     * @param objectCodeName 对象编码名称
     * @param title          excel标题
     */
    void export(IRequest request, String objectCodeName, String title);

    /**
     * Counterpart to export: receives the request and the list of data objects to import.
     */
    void importData(IRequest request,List<Object> dataList);

}
