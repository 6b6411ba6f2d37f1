/*
 * Adds nothing to BaseEditor; getEditorType reports it as "CheckBoxList".
 */
package com.web.ui;

public class CheckBoxList extends BaseEditor {
}
