/*
 * Adds nothing to BaseEditor; getEditorType reports it as "SwitchBox".
 */
package com.web.ui;

public class SwitchBox extends BaseEditor {
}
