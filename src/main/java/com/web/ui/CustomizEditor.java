/*
 * Adds nothing to BaseEditor; getEditorType reports it as "CustomizEditor".
 */
package com.web.ui;

public class CustomizEditor extends BaseEditor {
}
