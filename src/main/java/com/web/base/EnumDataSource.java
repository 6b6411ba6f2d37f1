/*
 * Holds named lists of display items in one static map from id to DataSource. Each addDataSource
 * overload first turns its input into a list of DataItem. It then appends that list to the source
 * already stored under the id, or creates a new source, so registering the same id twice merges
 * instead of replacing. Lookups return null for ids never registered, or leave them out.
 */
package com.web.base;

import com.web.domain.DataItem;
import com.web.domain.DataSource;
import com.web.inter.IDynamicDataSource;
import com.web.inter.IEnumDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumDataSource {
	private static final Map<String,DataSource> enumDataSourceMaps=new HashMap<String,DataSource>();
	/**
	 * Returns the live map itself, so changes made through it alter the registry.
	 */
	public static Map<String,DataSource> getAllEnumDataSourceMaps(){
		return enumDataSourceMaps;
	}
	
	public static  void addDataSource(String enumId,IEnumDataSource[]  enumValues){
		List<DataItem> dataItems=new ArrayList<DataItem>();
		for(IEnumDataSource enumValue:enumValues){
			dataItems.add(new DataItem(enumValue.value(),enumValue.displayName()));
		}
		DataSource ds= enumDataSourceMaps.get(enumId);
		if(ds!=null){
			ds.addItems(dataItems);
		}else{
			enumDataSourceMaps.put(enumId, new DataSource(enumId,dataItems));
		}
		
	}
	
	/**
	 * getDataSource is called once, at registration, and the list it returns is what gets stored
	 * or merged.
	 */
	public static  void addDataSource(String enumId,IDynamicDataSource  dynamicDataSource){
		List<DataItem> dataItems=dynamicDataSource.getDataSource();
		DataSource ds= enumDataSourceMaps.get(enumId);
		if(ds!=null){
			ds.addItems(dataItems);
		}else{
			enumDataSourceMaps.put(enumId, new DataSource(enumId,dataItems));
		}
		
	}
	
	public static  void addDataSource(String enumId,List<DataItem>  dataItems){
		
		DataSource ds= enumDataSourceMaps.get(enumId);
		if(ds!=null){
			ds.addItems(dataItems);
		}else{
			enumDataSourceMaps.put(enumId, new DataSource(enumId,dataItems));
		}
		
	}
	
	/**
	 * Each key takes the place an enum's value() takes above, and the entry's value, through
	 * toString, becomes the display text; a null map value throws NullPointerException here.
	 */
	public static  void addDataSource(String enumId,Map<String,Object>  dataMap){
		List<DataItem> dataItems=new ArrayList<DataItem>();
		 for(Map.Entry<String, Object> entry: dataMap.entrySet()){
		dataItems.add(new DataItem(entry.getKey(),entry.getValue().toString()));
		 }
		DataSource ds= enumDataSourceMaps.get(enumId);
		if(ds!=null){
			ds.addItems(dataItems);
		}else{
			enumDataSourceMaps.put(enumId, new DataSource(enumId,dataItems));
		}
		
	}
	public static DataSource getDataSource(String enumId) {
		return enumDataSourceMaps.get(enumId);
	}
	
	/**
	 * The result follows the order of the requested ids and leaves out unknown ones, so it can be
	 * shorter than the input; e.g. ids (a, x) with only a registered give one element.
	 */
	public static List<DataSource> getDataSourceList(String... enumIds) {
		List<DataSource> dataSourceList=new ArrayList<DataSource>();
		
		for(String enumId:enumIds){
			if(enumDataSourceMaps.containsKey(enumId)){
				dataSourceList.add(enumDataSourceMaps.get(enumId));
			}
		}
		return dataSourceList;
	}
	
	public static List<DataSource> getDataSourceList(List<String> enumIdList) {
		List<DataSource> dataSourceList=new ArrayList<DataSource>();
		for(String enumId:enumIdList){
			if(enumDataSourceMaps.containsKey(enumId)){
				dataSourceList.add(enumDataSourceMaps.get(enumId));
			}
		}
		return dataSourceList;
	}
	
}
