/*
 * Adds nothing to BaseEditor; getEditorType reports it as "TextArea".
 */
package com.web.ui;

public class TextArea extends BaseEditor {
}
