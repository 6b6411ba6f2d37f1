/*
 * Adds nothing to BaseEditor; getEditorType reports it as "TextBox".
 */
package com.web.ui;

public class TextBox extends BaseEditor {
}
