/*
 * Adds nothing to BaseEditor; getEditorType reports it as "MapBox".
 */
package com.web.ui;

public class MapBox extends BaseEditor {
}
