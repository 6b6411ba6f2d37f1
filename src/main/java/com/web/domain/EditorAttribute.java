/*
 * Declares the editor settings a form control can carry, and tags each one with FeildAttribute to
 * give it a display label and an order. There are no accessors or constructors, so outside code
 * can reach these fields only through reflection. The class is Serializable with a fixed version
 * id.
 */
package com.web.domain;

import com.netty.web.server.annotaction.FeildAttribute;

import java.io.Serializable;

public class EditorAttribute implements Serializable {
    /**
     * A fixed version id keeps earlier serialized forms readable as long as the id itself is left
     * unchanged when fields are edited.
     */
    private static final long serialVersionUID = 23242342342L;

    /**
     * Every field uses order 1, so the order value does not distinguish them; each label pairs
     * text with the field name in brackets.
     */
    @FeildAttribute(displayName = "全局变量[global]", order = 1)
    private String global;

    @FeildAttribute(displayName = "多选[multiple]", order = 1)
    private String multiple;

    @FeildAttribute(displayName = "级联模式[cascadeMode]", order = 1)
    private Integer cascadeMode;

    @FeildAttribute(displayName = "同级反选[sameLevelSingle]", order = 1)
    private String sameLevelSingle;

    @FeildAttribute(displayName = "展开层级[expandLevel]", order = 1)
    private Integer expandLevel;

    @FeildAttribute(displayName = "连接字符[joinChar]", order = 1)
    private String joinChar;

    @FeildAttribute(displayName = "过滤条件[fitler]", order = 1)
    private String fitler;

    /**
     * echoMode is a primitive int, so unlike the Integer fields it defaults to 0 and can never be
     * null.
     */
    @FeildAttribute(displayName = "输入类型[echoMode]", order = 1)
    private int echoMode;

    /**
     * The same key name, joinFeild, is what ObjectDefine reads from FieldDefine editor attribute
     * maps, where it expects an "object:field" string.
     */
    @FeildAttribute(displayName = "连接字段[joinFeild]", order = 1)
    private String joinFeild;

    @FeildAttribute(displayName = "控件类型[controlType]", order = 1)
    private String controlType;

    @FeildAttribute(displayName = "经度子段[LatFieldName]", order = 1)
    private String latFieldName;

    @FeildAttribute(displayName = "纬度字段[LngFieldName]", order = 1)
    private String lngFieldName;

    @FeildAttribute(displayName = "禁用状态[enable]", order = 1)
    private String enable;

    @FeildAttribute(displayName = "隐藏状态[hidden]", order = 1)
    private String hidden;

    @FeildAttribute(displayName = "外键对象[objectAlias]", order = 1)
    private String objectAlias;

    @FeildAttribute(displayName = "数值字段[valueFieldName]", order = 1)
    private String valueFieldName;

    @FeildAttribute(displayName = "文本字段[displayFieldName]", order = 1)
    private String displayFieldName;

    @FeildAttribute(displayName = "外键类型[objectType]", order = 1)
    private Integer objectType;

    @FeildAttribute(displayName = "前置输入[preposeInput]", order = 1)
    private String preposeInput;

    @FeildAttribute(displayName = "自定义窗口名称[customizWindowName]", order = 1)
    private String customizWindowName;
}
