/*
 * Serves UI endpoints under "common": object metadata, grid, tree, column and data-source lookups,
 * and file upload. Most lookups only delegate to WebService. upload stores files in the static
 * uploadDir and builds their URLs from uploadWebBaseUrl. Both static settings get a trailing slash
 * from their setters, because file names are appended to them directly.
 */
package com.web.common.controller;

import com.base.util.FileUtils;
import com.base.util.ImageUtils;
import com.base.util.StringUtils;
import com.base.util.VideoUtils;
import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.exception.BizException;
import com.netty.web.server.inter.IFile;
import com.netty.web.server.inter.IRequest;
import com.web.base.ObjectDefines;
import com.web.base.WebService;
import com.web.domain.DataItem;
import com.web.domain.DataSource;
import com.web.domain.ObjectDefine;
import com.web.ui.DataGrid;
import com.web.ui.DataGridColumn;
import com.web.ui.FormEditor;
import com.web.ui.TreeGrid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc ui 所需的的接口
 */
@Controller
@RequestMapping(value="common")
public class UiController {
	//文件上传目录
	static String uploadDir = "/data/upload/";
	//文件上传后的访问网址基地址
	static String uploadWebBaseUrl = "";
	//判断目录是否存在，不存在的话创建
	static {
	    // The default upload directory is created when the class is loaded.
	    File file = new File(uploadDir);
	    if (!file.exists()) {
	    	file.mkdirs();
	    }
	}
	/**
	 * @desc <b>描述</b>：设置文件上传目录
	 */
	public static void setUploadDir(String dir) {
        // "files" becomes "files/", so later concatenation with a file name stays inside the
        // directory.
        if(!dir.endsWith("/")) {
        	dir += "/";
        }
        File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
        UiController.uploadDir = dir;
	}

    public static void setUploadWebBaseUrl(String webBaseUrl) {
        // A base URL is given a trailing slash so the stored file name can be appended directly.
        if (!webBaseUrl.endsWith("/")) {
            webBaseUrl += "/";
        }
        UiController.uploadWebBaseUrl = webBaseUrl;
    }

    //获取对象定义的基本信息
    @RequestMapping(value = "getObjectDefines")
	public List<Map<String,String>> getObjectDefines(String[] objectIds){
		ObjectDefine define = null;
		List<Map<String,String>> defines = new ArrayList<Map<String,String>>();
		Map<String,String> map = null;
		// Unknown object ids are skipped. "pidFieldName" is included only for objects that have a
		// parent-key field.
		for (String id : objectIds) {
			define = ObjectDefines.getObjectDefine(id);
			if(define != null) {
				map = new HashMap<String, String>();
				map.put("objectId", define.getObjectId());
				map.put("objectName", define.getObjectName());
				map.put("idFieldName", define.getPrimaryKeyField().fieldName());
				if(define.getParentKeyField() != null) {
					map.put("pidFieldName", define.getParentKeyField().fieldName());
				}
				defines.add(map);
			}
		}
		return defines;
	}
	/**
	 * @desc <b>描述</b>：获取列
	 */
	@RequestMapping(value="getDataColumns")
	public List<DataGridColumn> getDataColumns(IRequest request){
		return WebService.getDataColumns(request);
	}
	/**
	 * @desc <b>描述</b>：获取表单
	 */
	@RequestMapping(value="getFormEditor")
	public FormEditor getFormEditor(){
		return null;
	}
	/**
	 * @desc <b>描述</b>：获取数据表格
	 */
	@RequestMapping(value="getDataGrid")
	public DataGrid getDataGrid(IRequest request){
		return WebService.getDataGrid(request);
	}
	/**
	 * @desc <b>描述</b>：获取树
	 */
	@RequestMapping(value="getTreeGrid")
	public TreeGrid getTreeGrid(IRequest request) {
		return WebService.getTreeGrid(request);
	}
	/**
	 * @desc <b>描述</b>：获取枚举数据源
	 */
	@RequestMapping(value="getEnumDataSource")
	public List<DataSource> getEnumDataSource(IRequest request) {
		String enumIdsString = request.getParameter("enumIds");
		// The "enumIds" parameter is required and holds comma-separated enum ids.
		String[] enumIds = enumIdsString.split(",");
		return WebService.getEnumDataDataSource(enumIds);
	}
	/**
	 * @desc <b>描述</b>：获取对象数据源
	 */
	@RequestMapping(value="getObjectDataSource")
	public List<DataSource> getObjectDataSource(IRequest request) {
		String objectIdsString = request.getParameter("objectIds");
		String[] objectIds = objectIdsString.split(",");
		Map<String,List<String>> parameterMap = request.getParameterMap();
		List<String> tempValues = null;
		Map<String, String[]> objectIdToIdMap = new HashMap<String, String[]>();
		// Each object id names a request parameter whose first value lists ids separated by
		// commas. With objectIds=dept,role and dept=1,2, the map is {dept:[1,2]}, and role is left
		// out.
		for (String objectId : objectIds) {
			tempValues = parameterMap.get(objectId); 
			if(tempValues != null && tempValues.size() > 0) {
				objectIdToIdMap.put(objectId, tempValues.get(0).split(","));
			}
		}
		// The join info comes from the object define that WebService resolves from the same
		// request.
		ObjectDefine objectDefine = WebService.getObjectDefine(request);
		return WebService.getObjectDataSource(objectIdToIdMap,objectDefine.getObjectJoinInfo());
	}
	/**
	 * @desc <b>描述</b>：获取数据源
	 * @return <b>返回值</b>:数据项列表
	 */
	@RequestMapping(value="getSimpleDataSource")
	public List<DataItem> getSimpleDataSource(IRequest request) {
		return WebService.getSimpleDataSource(request);
	}
	/**
	 * @desc <b>描述</b>：上传文件
	 */
	@RequestMapping(value="upload")
	public Map<String,String> upload(IRequest request){
		List<IFile> files = request.getFiles();
		// Having no files returns null rather than an empty map.
		if(files == null || files.size() <= 0) {
			return null;
		}
		Map<String,String> returnMap = new HashMap<String,String> ();
		boolean isSuccess = false;
		File tempFile = null;
		String[] values = null;
		String httpUrl = null;
		int[] wh = null;
		String videoCaptureImg = null;
		try {
			//上传文件名
			for (IFile file : files) {
				//只取文件名部分，防止写到上传目录之外
				String fileName = file.getFileName() == null ? null : new File(file.getFileName()).getName();
				tempFile = new File(uploadDir+fileName);
				// While the name is taken, a "1" is inserted between the two name parts FileUtils
				// returns, until an unused name is found.
				while(tempFile.exists()) {
					values = FileUtils.getFileNameInfo(tempFile.getName());
					tempFile = new File(uploadDir+values[0]+"1"+values[1]);
				}
				// The URL uses the final stored name, which may differ from the uploaded name
				// after collision renaming.
				isSuccess = file.renameTo(tempFile);
				httpUrl = uploadWebBaseUrl+tempFile.getName();
				if(isSuccess) {
					if(ImageUtils.isImage(tempFile)) {
						wh = ImageUtils.getResolution(tempFile.getAbsolutePath());
						// Images get their width and height appended as the ow and oh query
						// parameters.
						if (wh.length > 0) {
							httpUrl +=  "?ow="+wh[0]+"&oh="+wh[1];
						}
					} else if(VideoUtils.isVideo(tempFile)) {
                        // Videos get a frame captured to a .jpg with the same base name in the
                        // upload directory, and the URL is tagged with ot=2.
                        videoCaptureImg = uploadDir + StringUtils.getFileNameWithoutExtName(tempFile.getName()) + ".jpg";
                        VideoUtils.capture(1,tempFile.getAbsolutePath(),videoCaptureImg,null);
						httpUrl +=  "?ot=2";
					}
					//同一字段名的多个文件以逗号连接
					returnMap.merge(file.getName(), httpUrl, (a, b) -> a + "," + b);
				} else {
					System.out.println("uploadFail->"+file+":"+tempFile.getAbsolutePath());
					// A failed move is recorded as "-1" under the field name, merged with any
					// other results for that field.
					returnMap.merge(file.getName(), "-1", (a, b) -> a + "," + b);//上传失败
				}
			}
		} catch (IOException e) {
			// Any IOException aborts the whole upload with a BizException of code -1, including
			// files already processed.
			throw new BizException(-1,"上传失败！");
		}
		return returnMap;
	}
}
