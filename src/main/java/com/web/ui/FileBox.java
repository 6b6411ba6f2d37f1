/*
 * Adds nothing to BaseEditor; getEditorType reports it as "FileBox".
 */
package com.web.ui;

public class FileBox extends BaseEditor {
}
