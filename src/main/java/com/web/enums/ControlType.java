/*
 * Maps each kind of form control to a factory that builds a fresh BaseEditor for it. Callers pick
 * a constant, often by its exact name through getByName, then call getDefaultEditor().newInstane()
 * to get a new editor. Some factories also preset the editor, such as the value type of a check
 * box or the validator of an integer box.
 */
package com.web.enums;

import com.web.inter.INew;
import com.web.ui.BaseEditor;
import com.web.ui.CheckBox;
import com.web.ui.CheckBoxList;
import com.web.ui.CustomizEditor;
import com.web.ui.DateBox;
import com.web.ui.FileBox;
import com.web.ui.MapBox;
import com.web.ui.NumberBox;
import com.web.ui.ObjectEditor;
import com.web.ui.SelectBox;
import com.web.ui.SelectWindowBox;
import com.web.ui.SwitchBox;
import com.web.ui.TextArea;
import com.web.ui.TextBox;

public enum ControlType{
	/**
	 * 布尔复选框
	 */
	BoolCheckBox(new INew<BaseEditor>() {
		
		@Override
		public BaseEditor newInstane() {
			// Both check box constants build the same CheckBox class and differ only in the value
			// type string set here, taken from ValueType.Bool or ValueType.Int.
			CheckBox ck=new CheckBox();
			ck.setValueType(ValueType.Bool.getValue());
			return ck;
		}
	}),
	/**
	 * 整型复选框
	 */	
	IntCheckBox(new INew<BaseEditor>() {
		
		@Override
		public BaseEditor newInstane() {
			CheckBox ck=new CheckBox();
			ck.setValueType(ValueType.Int.getValue());
			return ck;
		}
	}),
	/**
	 * 多值复选框
	 */
	CheckBoxList(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new CheckBoxList();
		}
	}),
	/**
	 *  日期框
	 */
	DateBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new DateBox("yyyy-MM-dd hh:mm:ss");
		}
	}),
	/**
	 * 数字框
	 */
	IntBox(new INew<BaseEditor>() {
		
		@Override
		public BaseEditor newInstane() {
			NumberBox numberBox=new NumberBox();
			// The integer box is a NumberBox with a validator pattern attached; the NumberBox
			// constant below leaves the validator unset.
			numberBox.setValidator("/^\\\\d+$/g");
			return numberBox;
		}
	}),
	/**
	 * 小数框
	 */
	NumberBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new NumberBox();
		}
	}),
	/**
	 *  下拉选择框
	 */
	SelectBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new SelectBox();
		}
	}),
	SwitchBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new SwitchBox();
		}
	}),
	/**
	 *  多行文本框
	 */
	TextArea(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new TextArea();
		}
	}),
	/**
	 * 文本框
	 */
	TextBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new TextBox();
		}
	}),
	/**
	 *  选择窗口
	 */
	SelectWindowBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new SelectWindowBox();
		}
	}),
	/**
	 *  文件上传
	 */
	FileBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new FileBox();
		}
	}),	
	/**
	 * 地图 
	*/
	MapBox(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new MapBox();
		}
	}),
	/**
	 *  对象
	 */
	ObjectEditor(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new ObjectEditor();
		}
	}),
	/**
	 *  自定义扩展
	 */
	CustomizEditor(new INew<BaseEditor>() {
		@Override
		public BaseEditor newInstane() {
			return new CustomizEditor();
		}
	});

	/**
	 * Holds a factory rather than a ready editor, so each newInstane call yields a separate
	 * instance instead of one shared object.
	 */
	private INew<BaseEditor> defaultEditor;

	ControlType(INew<BaseEditor> editor){
		this.defaultEditor=editor;
	}

	public INew<BaseEditor> getDefaultEditor(){
		return this.defaultEditor;
	}

	/**
	 * Scans values() and compares with name(), so the match is case-sensitive; an unknown or null
	 * name returns null rather than throwing, unlike valueOf.
	 */
	public static ControlType getByName(String controlTypeName) {
		ControlType[] controlTypes=values();
		for (ControlType controlType : controlTypes) {
			if(controlType.name().equals(controlTypeName)) return controlType;
		}
		return null;
	}
}
