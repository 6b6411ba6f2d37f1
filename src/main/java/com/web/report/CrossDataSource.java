/*
 * Pivots a grouped query into a cross table with one row per distinct combination of group values,
 * where the aggregates for each cross-column value go into their own columns. The constructor runs
 * init right away, so crossTable, crossNameMap and crossDataMap are filled once from the data
 * source in CrossInfo. It also records the distinct cross values and, for each one, the first
 * query row that had it.
 */
package com.web.report;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CrossDataSource {

	private DataTable crossTable;
	/**
	 * Holds, under the cross field name, the distinct cross values in the order they are first
	 * seen.
	 */
	private Multimap<String, String> crossNameMap;
	/**
	 * Maps each distinct cross value to the first query row that had that value.
	 */
	private Map<String, DataMap> crossDataMap;

	private CrossInfo crossInfo;

	public CrossDataSource(CrossInfo _crossInfo) {
		this.crossInfo = _crossInfo;
		init();
	}

	public DataTable getCrossTable() {
		return crossTable;
	}

	public void setCrossTable(DataTable crossTable) {
		this.crossTable = crossTable;
	}

	public Multimap<String, String> getCrossNameMap() {
		return crossNameMap;
	}

	public Map<String, DataMap> getCrossDataMap() {
		return crossDataMap;
	}

	void init() {

		crossNameMap = ArrayListMultimap.create();
		crossDataMap = new HashMap<String, DataMap>();

		String tempString = null;
		String realGroupNames = crossInfo.getGroup() + "," + crossInfo.getCross();
		String tempCrossAggFieldName = null;

		List<String> crossAggKeys = new ArrayList<String>();
		StringBuilder summaryFieldsBuilder = new StringBuilder();
		for (String item : crossInfo.getAggFeilds()) {
			// Each aggregate gets an alias with its first "(" turned into "_" and its first ")"
			// removed, so sum(amount) becomes sum_amount and the select text holds "sum(amount) as
			// sum_amount,".
			tempCrossAggFieldName = item.replaceFirst("\\(", "_").replaceFirst("\\)", "");
			summaryFieldsBuilder.append(item);
			summaryFieldsBuilder.append(" as ");
			summaryFieldsBuilder.append(tempCrossAggFieldName);
			summaryFieldsBuilder.append(",");
			crossAggKeys.add(tempCrossAggFieldName);
		}
		// The group and cross columns come after the aggregates and also serve as the group-by
		// list.
		summaryFieldsBuilder.append(realGroupNames);

		DataTable<DataMap> table = crossInfo.getDataSoure().select(summaryFieldsBuilder.toString(), crossInfo.getFilter(), crossInfo.getOrder(), realGroupNames);

		// LinkedHashMap keeps the output rows in query order; its keys are lists of group values,
		// compared element by element.
		Map<List<Object>, DataMap> group2crossMap = new LinkedHashMap<List<Object>, DataMap>();
		DataMap crossRow = null;
		String[] groupNames = crossInfo.getGroup().split(",");

		List<Object> rowName = null;

		String crossPrefix = null;
		for (int i = 0; i < table.size(); i++) {
			rowName = new ArrayList<Object>();
			for (int z = 0; z < groupNames.length; z++) {
				rowName.add(table.get(i).get(groupNames[z]));
			}
			crossRow = group2crossMap.get(rowName);
			if (crossRow == null) {
				crossRow = new DataMap();
				group2crossMap.put(rowName, crossRow);
			}

			for (int z = 0; z < groupNames.length; z++) {
				crossRow.put(groupNames[z], table.get(i).get(groupNames[z]));
			}

			// A null cross value becomes the empty string and forms a column of its own.
			tempString = Objects.toString(table.get(i).get(crossInfo.getCross()), "");
			if (!crossNameMap.get(crossInfo.getCross()).contains(tempString)) {
				crossNameMap.put(crossInfo.getCross(), tempString);
				this.crossDataMap.put(tempString, table.get(i));
			}

			// The column name joins cross field, cross value and alias with underscores; cross
			// month, value 01 and alias sum_amount give month_01_sum_amount.
			crossPrefix = crossInfo.getCross() + "_" + tempString;
			for (int z = 0; z < crossAggKeys.size(); z++) {
				crossRow.put(crossPrefix + "_" + crossAggKeys.get(z), table.get(i).get(crossAggKeys.get(z)));
			}
		}

		crossTable = new DataTable();

		for (DataMap row : group2crossMap.values()) {
			crossTable.add(row);
		}
	}

}
