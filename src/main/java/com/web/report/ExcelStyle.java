/*
 * Maps CSS-like style properties to Apache POI cell style settings for .xls workbooks. Each
 * constant carries a numeric code, a display name and an IStyleConvert that applies one style
 * value to a CellStyle. Callers find a constant by code or by constant name and then call
 * getConvert().format(wb, style, value). The colour and font converters edit the font already
 * attached to the style, so several properties can build up on one style.
 */
package com.web.report;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;

public enum ExcelStyle {
	background_color(1, "背景色", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			// Expects a hex RGB string with an optional "#", e.g. "#FF8000" gives r=255, g=128,
			// b=0; findSimilarColor then picks the closest palette entry, because .xls styles
			// refer to palette indexes rather than raw RGB.
			styleValue = styleValue.replace("#", "");
			int color = Integer.parseInt(styleValue, 16);

			HSSFPalette palette = wb.getCustomPalette();
			int r = (color & 0xFF0000) >> 16;
			int g = (color & 0xFF00) >> 8;
			int b = color & 0xFF;
			HSSFColor newColor = palette.findSimilarColor(r, g, b);
			cellStyle.setFillForegroundColor(newColor.getIndex());
			// The fill colour only shows when a solid fill pattern is set.
			cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}
	}), 
	color(2, "字体颜色", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			// 设置字体，样式已有字体时在其上修改
			HSSFFont font = cellStyle.getFontIndex() == 0 ? wb.createFont() : wb.getFontAt(cellStyle.getFontIndex());

			// Uses the same hex parsing and nearest palette match as background_color, but applies
			// the result to the font colour.
			styleValue = styleValue.replace("#", "");
			int color = Integer.parseInt(styleValue, 16);

			HSSFPalette palette = wb.getCustomPalette();
			int r = (color & 0xFF0000) >> 16;
			int g = (color & 0xFF00) >> 8;
			int b = color & 0xFF;
			HSSFColor newColor = palette.findSimilarColor(r, g, b);
			font.setColor(newColor.getIndex());
			cellStyle.setFont(font);
		}
	}), 
	font_size(3, "字体大小", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			// 设置字体，样式已有字体时在其上修改
			HSSFFont font = cellStyle.getFontIndex() == 0 ? wb.createFont() : wb.getFontAt(cellStyle.getFontIndex());
			// A trailing "px" is stripped and the number is used as points, e.g. "14px" gives
			// 14pt; text that is not an integer after stripping throws NumberFormatException.
			font.setFontHeightInPoints((short) Integer.parseInt(styleValue.replace("px", "")));
			cellStyle.setFont(font);
		}
	}), 
	font_family(4, "字体类型", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			// 设置字体，样式已有字体时在其上修改
			HSSFFont font = cellStyle.getFontIndex() == 0 ? wb.createFont() : wb.getFontAt(cellStyle.getFontIndex());
			font.setFontName(styleValue);
			cellStyle.setFont(font);
		}
	}),
	text_align(7, "水平对齐", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			// Values missing from the map are ignored, leaving the alignment unchanged.
			if(alignMap.containsKey(styleValue)){
				cellStyle.setAlignment(alignMap.get(styleValue));
			}
		}
	}), 
	vertical_align(8, "垂直对齐", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
			if(valignMap.containsKey(styleValue)){
				cellStyle.setVerticalAlignment(valignMap.get(styleValue));
			}
		}
	}), 
	/**
	 * The four border converters do nothing, so border properties are accepted but have no effect
	 * on the export.
	 */
	border_top(9, "上边框", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
		}
	}), 
	border_left(10, "左边框", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
		}
	}),
	border_right(11, "右边框", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
		}
	}), 
	border_bottom(12, "下边框", new IStyleConvert() {
		@Override
		public void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue) {
		}
	}),;

	private int value;
	private String displayName;
	private IStyleConvert convert;

	/**
	 * The static block below fills these maps after the constants are built; the converters read
	 * them only when format is called, and by then the maps are filled.
	 */
	static Map<String,Short> alignMap = new HashMap<String,Short>();
	static Map<String,Short> valignMap = new HashMap<String,Short>();
	
	static{
		
		alignMap.put("left", CellStyle.ALIGN_LEFT);
		alignMap.put("right", CellStyle.ALIGN_RIGHT);
		alignMap.put("center", CellStyle.ALIGN_CENTER);
		
		// Vertical names are mapped separately, so "center" means horizontal centring in alignMap
		// and vertical centring here.
		valignMap.put("top", CellStyle.VERTICAL_TOP);
		valignMap.put("bottom", CellStyle.VERTICAL_BOTTOM);
		valignMap.put("center", CellStyle.VERTICAL_CENTER);
		valignMap.put("justify", CellStyle.VERTICAL_JUSTIFY);
	}
	
	
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	private ExcelStyle(Integer value, String _displayName, IStyleConvert _convert) {
		this.value = value;
		this.displayName = _displayName;
		this.setConvert(_convert);
	}

	/**
	 * Scans every constant by code and returns null when none matches; codes 5 and 6 are not
	 * assigned to any constant.
	 */
	public static ExcelStyle getItemByValue(Integer value) {
		ExcelStyle[] items = ExcelStyle.values();
		for (ExcelStyle item : items) {
			if (item.value == value.intValue()) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Matches the constant name exactly, e.g. "font_size" matches but "font-size" does not.
	 */
	public static ExcelStyle getItemByValue(String value) {
		ExcelStyle[] items = ExcelStyle.values();
		for (ExcelStyle item : items) {
			if (item.toString().equals(value)) {
				return item;
			}
		}
		return null;
	}

	public IStyleConvert getConvert() {
		return convert;
	}

	public void setConvert(IStyleConvert convert) {
		this.convert = convert;
	}
	
	

}
