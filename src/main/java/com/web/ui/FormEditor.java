package com.web.ui;

/**
 * 表单编辑器（目前未使用，getFormEditor返回null）
 */
public class FormEditor {
}
