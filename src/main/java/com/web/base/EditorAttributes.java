/*
 * Collects the string keys that name editor attributes, so every caller shares one spelling for
 * each key.
 */
package com.web.base;

public class EditorAttributes {
/**
 * Each value equals its constant's name, except the two map field keys below.
 */
public static  final String global="global";
public static  final String multiple	="multiple";
public static  final String cascadeMode	="cascadeMode";
public static  final String sameLevelSingle	="sameLevelSingle";
public static  final String expandLevel	="expandLevel";
public static  final String joinChar	="joinChar";
/**
 * Spelled fitler in both the name and the value, so a key written as filter will not match it.
 */
public static  final String fitler	="fitler";
public static  final String echoMode="echoMode";
/**
 * 是否是多级枚举
 */
public static  final String dynamicCascade	="dynamicCascade";

public static  final String joinFeild= "joinFeild";

public static  final String controlType	="controlType";

/**
 * These two drop the mapBox prefix: their keys are latFieldName and lngFieldName, so match on the
 * value, not the constant name.
 */
public static  final String mapBoxLatFieldName="latFieldName";
public static  final String mapBoxLngFieldName="lngFieldName";
public static  final String enable="enable";
public static  final String objectAlias= "objectAlias";
public static  final String valueFieldName="valueFieldName";
public static  final String displayFieldName= "displayFieldName";
public static  final String objectType= "objectType";
/**
 * 是否是前置输入
 */
public static  final String preposeInput= "preposeInput";
/**
 * 隐含该编辑器
 */
public static  final String hidden= "hidden";
public static  final String customizWindowName= "customizWindowName";
}
