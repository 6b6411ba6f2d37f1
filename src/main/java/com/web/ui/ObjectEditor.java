/*
 * Adds nothing to BaseEditor; getEditorType reports it as "ObjectEditor".
 */
package com.web.ui;

public class ObjectEditor extends BaseEditor {
}
