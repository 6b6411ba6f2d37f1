package com.web.common.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.data.access.core.EntityContainer;
import com.web.base.ObjectDefines;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.example.ExampleServer;
import com.web.id.generator.IdGenerators;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiControllerTest {
	static final File UPLOAD_DIR = new File("target/test-upload/");

	/** A test object whose id generator the rule test chooses. */
	public static class Note implements Serializable {
		private static final long serialVersionUID = 1L;
		private Integer noteId;
		private String noteName;
	}

	static JSONObject ok(JSONObject answer) {
		assertEquals(0, answer.getIntValue("code"), answer.toJSONString());
		return answer;
	}

	static JSONArray data(String path, String... nameValues) throws Exception {
		return ok(ExampleServer.post(path, nameValues)).getJSONArray("data");
	}

	static List<String> dataKeys(JSONArray columns) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			keys.add(columns.getJSONObject(i).getString("dataKey"));
		}
		return keys;
	}

	static JSONObject column(JSONArray columns, String dataKey) {
		return columns.getJSONObject(dataKeys(columns).indexOf(dataKey));
	}

	static String addRegion(String name) throws Exception {
		return ok(ExampleServer.post("region/add", "_objectId", "region", "regionName", name)).getString("data");
	}

	static String addCustomer(String name, String grade, String regionId) throws Exception {
		return ok(ExampleServer.post("customer/add", "_objectId", "customer", "customerName", name, "grade", grade,
				"regionId", regionId)).getString("data");
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static String upload(String fileName, byte[] content) throws Exception {
		return ok(ExampleServer.upload("common/upload", "file", fileName, content)).getJSONObject("data").getString("file");
	}

	@Test
	void metadataOfTheExampleObjects() throws Exception {
		JSONArray defines = data("common/getObjectDefines", "objectIds", "region,customer,nothing");
		assertEquals(2, defines.size());
		assertEquals("parentId", defines.getJSONObject(0).getString("pidFieldName"));
		assertEquals("customerId", defines.getJSONObject(1).getString("idFieldName"));
		assertNull(defines.getJSONObject(1).getString("pidFieldName"));

		JSONArray columns = data("common/getDataColumns", "_objectId", "customer");
		assertEquals(List.of("customerName", "grade", "regionId", "remark"), dataKeys(columns));
		assertEquals("customerGrade", column(columns, "grade").getString("enumId"));
		assertEquals(4, column(columns, "grade").getIntValue("type"));
		assertEquals("region", column(columns, "regionId").getString("objectId"));
		assertEquals("SelectWindowBox", column(columns, "regionId").getJSONObject("editor").getString("editorType"));

		JSONObject grid = ok(ExampleServer.post("common/getDataGrid", "_objectId", "customer")).getJSONObject("data");
		assertEquals("customerName", grid.getString("displayFieldName"));
		assertEquals(4, grid.getJSONArray("columns").size());

		JSONObject tree = ok(ExampleServer.post("common/getTreeGrid", "_objectId", "region")).getJSONObject("data");
		assertEquals("parentId", tree.getString("pidFieldName"));
		assertEquals(List.of("regionName", "parentId"), dataKeys(tree.getJSONArray("columns")));
		JSONObject flat = ExampleServer.post("common/getTreeGrid", "_objectId", "customer");
		assertEquals(-1, flat.getIntValue("code"));
		assertEquals("com.web.example.entity.Customer parentKeyField is not found！", flat.getString("message"));

		assertNull(ok(ExampleServer.post("common/getFormEditor", "_objectId", "customer")).get("data"));
	}

	@Test
	void dataSourcesOfTheExampleObjects() throws Exception {
		JSONArray enums = data("common/getEnumDataSource", "enumIds", "customerGrade,dataFilterType");
		assertEquals("customerGrade", enums.getJSONObject(0).getString("dataSourceId"));
		assertEquals("[{\"text\":\"Normal\",\"value\":\"1\"},{\"text\":\"VIP\",\"value\":\"2\"}]",
				enums.getJSONObject(0).getJSONArray("items").toJSONString());
		assertTrue(enums.getJSONObject(1).getJSONArray("items").toJSONString()
				.contains("{\"text\":\"By region\",\"value\":\"regionFilter\"}"));

		String north = addRegion("UiNorth");
		String south = addRegion("UiSouth");
		JSONArray objects = data("common/getObjectDataSource", "_objectId", "customer", "objectIds", "region",
				"region", north + "," + south);
		assertEquals("region", objects.getJSONObject(0).getString("dataSourceId"));
		assertEquals("[{\"text\":\"UiNorth\",\"value\":\"" + north + "\"},{\"text\":\"UiSouth\",\"value\":\"" + south
				+ "\"}]", objects.getJSONObject(0).getJSONArray("items").toJSONString());

		String ann = addCustomer("Ann", "2", north);
		String bob = addCustomer("Bob", "1", north);
		addCustomer("Cid", "2", south);
		String filter = "[{\"dataKey\":\"regionId\",\"op\":\"Equal\",\"value\":[\"" + north + "\"]}]";
		assertEquals("[{\"text\":\"Bob\",\"value\":\"" + bob + "\"},{\"text\":\"Ann\",\"value\":\"" + ann + "\"}]",
				data("common/getSimpleDataSource", "_objectId", "customer", "filter", filter, "order",
						"customerName:desc").toJSONString());
	}

	@Test
	void uploadStoresFilesWithoutOverwriting() throws Exception {
		String name = "ui" + System.nanoTime();
		assertTrue(upload(name + ".txt", "one".getBytes()).endsWith("/" + name + ".txt"));
		assertTrue(upload(name + ".txt", "two".getBytes()).endsWith("/" + name + "1.txt"));
		assertEquals("one", Files.readString(new File(UPLOAD_DIR, name + ".txt").toPath()));
		assertEquals("two", Files.readString(new File(UPLOAD_DIR, name + "1.txt").toPath()));

		assertTrue(upload(name + ".mp4", "v".getBytes()).endsWith("/" + name + ".mp4?ot=2"));
		assertTrue(upload(name + ".mp4", "v".getBytes()).endsWith("/" + name + "1.mp4?ot=2"));
		assertTrue(new File(UPLOAD_DIR, name + ".jpg").isFile());
		assertTrue(new File(UPLOAD_DIR, name + "1.jpg").isFile());
	}

	@Test
	void primaryKeyColumnIsDroppedUnlessTheIdGeneratorIsNone() throws Exception {
		ExampleServer.base();
		EntityContainer.register(Note.class, "ui_note", "noteId", false);
		ObjectDefine note = ObjectDefines.addObjectDefine("uiNote", "Note", Note.class.getName(), "noteName", "none",
				null, null);
		assertEquals(List.of("noteId", "noteName"), dataKeys(data("common/getDataColumns", "_objectId", "uiNote")));
		note.setPrimaryKeyGenerator(IdGenerators.getGeneratoryByName("dbAutoIncrement"));
		assertEquals(List.of("noteName"), dataKeys(data("common/getDataColumns", "_objectId", "uiNote")));
		// a FieldDefine naming the key keeps it
		ObjectDefines.addObjectDefine("uiNote", "Note", Note.class.getName(), "noteName", "dbAutoIncrement", null,
				List.of(new FieldDefine("noteId", "customerGrade", 0)));
		JSONArray columns = data("common/getDataColumns", "_objectId", "uiNote");
		assertEquals(List.of("noteId", "noteName"), dataKeys(columns));
		assertEquals("customerGrade", column(columns, "noteId").getString("enumId"));
	}

	@Test
	void joinFeildAddsAJoinedColumnAndJoinData() throws Exception {
		JSONArray columns = data("common/getDataColumns", "_objectId", "contact");
		assertEquals(List.of("customerId", "contactName", "phone", "customer:grade"), dataKeys(columns));
		assertEquals("customerId", column(columns, "customer:grade").getString("joinFieldName"));

		String region = addRegion("UiJoin");
		String vip = addCustomer("Vic", "2", region);
		String normal = addCustomer("Nora", "1", region);
		JSONArray items = data("common/getObjectDataSource", "_objectId", "contact", "objectIds", "customer",
				"customer", vip + "," + normal).getJSONObject(0).getJSONArray("items");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			texts.add(item.getString("text") + "=" + item.getJSONObject("joinData").getString("customer:grade"));
		}
		Collections.sort(texts);
		assertEquals(List.of("Nora=Normal", "Vic=VIP"), texts);
	}

	@Test
	void enumIdsUnknownToTheRegistryAreLeftOut() throws Exception {
		assertEquals(0, data("common/getEnumDataSource", "enumIds", "noSuchEnum").size());
		JSONArray enums = data("common/getEnumDataSource", "enumIds", "noSuchEnum,customerGrade");
		assertEquals(1, enums.size());
		assertEquals("customerGrade", enums.getJSONObject(0).getString("dataSourceId"));
	}

	@Test
	void anImageGetsItsSizeAndAPlainFileDoesNot() throws Exception {
		String name = "ui" + System.nanoTime();
		assertTrue(upload(name + ".png", png(3, 2)).endsWith("/" + name + ".png?ow=3&oh=2"));
		assertTrue(upload(name + "b.png", "not an image".getBytes()).endsWith("/" + name + "b.png"));
		assertTrue(upload(name + ".dat", png(5, 4)).endsWith("/" + name + ".dat?ow=5&oh=4"));
		assertFalse(new File(UPLOAD_DIR, name + ".jpg").exists());
	}
}
