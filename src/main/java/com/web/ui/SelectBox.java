/*
 * Adds nothing to BaseEditor; getEditorType reports it as "SelectBox".
 */
package com.web.ui;

public class SelectBox extends BaseEditor {
}
