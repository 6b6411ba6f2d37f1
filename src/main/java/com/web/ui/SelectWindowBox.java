/*
 * Adds nothing to BaseEditor; getEditorType reports it as "SelectWindowBox".
 */
package com.web.ui;

public class SelectWindowBox extends BaseEditor {
}
