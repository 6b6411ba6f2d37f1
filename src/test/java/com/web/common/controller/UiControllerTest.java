/*
 * Checks the common controller's UI endpoints on the example server: object metadata, column and
 * grid definitions, enum and object data sources, and file uploads. Helpers unwrap answers, with
 * ok asserting code 0 and data returning the data array. Some tests register extra objects at
 * runtime through EntityContainer and ObjectDefines, then change a define in place, so later calls
 * see the change. Upload tests read the stored files back from UPLOAD_DIR, relative to the working
 * directory.
 */
package com.web.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.data.access.core.EntityContainer;
import com.web.base.ObjectDefines;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.enums.ObjectType;
import com.web.example.ExampleServer;
import com.web.id.generator.IdGenerators;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/** A team of regions: regionIds holds region keys joined by commas. */
	public static class Team implements Serializable {
		private static final long serialVersionUID = 1L;
		private Long teamId;
		private String teamName;
		private String regionIds;
	}

	static JSONObject ok(JSONObject answer) {
		// On failure the assertion message shows the whole answer.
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
		// An absent dataKey makes indexOf return -1, so the lookup throws instead of returning a
		// wrong column.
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
		// The unknown id "nothing" is left out, so two defines come back in request order: the
		// tree object region has a parent field, customer has none.
		JSONArray defines = data("common/getObjectDefines", "objectIds", "region,customer,nothing");
		assertEquals(2, defines.size());
		assertEquals("parentId", defines.getJSONObject(0).getString("pidFieldName"));
		assertEquals("customerId", defines.getJSONObject(1).getString("idFieldName"));
		assertNull(defines.getJSONObject(1).getString("pidFieldName"));

		JSONArray columns = data("common/getDataColumns", "_objectId", "customer");
		// customerId is not among the columns, while grade carries its enum id with type 4 and
		// regionId points to region with a SelectWindowBox editor.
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
		// customer has no parent field, so getTreeGrid answers code -1 with a message naming the
		// entity class.
		JSONObject flat = ExampleServer.post("common/getTreeGrid", "_objectId", "customer");
		assertEquals(-1, flat.getIntValue("code"));
		assertEquals("com.web.example.entity.Customer parentKeyField is not found！", flat.getString("message"));

		assertNull(ok(ExampleServer.post("common/getFormEditor", "_objectId", "customer")).get("data"));
	}

	@Test
	void dataSourcesOfTheExampleObjects() throws Exception {
		// Enum item values come back as strings, e.g. grade 1 as "1", and dataFilterType includes
		// the regionFilter item.
		JSONArray enums = data("common/getEnumDataSource", "enumIds", "customerGrade,dataFilterType");
		assertEquals("customerGrade", enums.getJSONObject(0).getString("dataSourceId"));
		assertEquals("[{\"text\":\"Normal\",\"value\":\"1\"},{\"text\":\"VIP\",\"value\":\"2\"}]",
				enums.getJSONObject(0).getJSONArray("items").toJSONString());
		assertTrue(enums.getJSONObject(1).getJSONArray("items").toJSONString()
				.contains("{\"text\":\"By region\",\"value\":\"regionFilter\"}"));

		String north = addRegion("UiNorth");
		String south = addRegion("UiSouth");
		// objectIds names the sources, and each source reads its keys from the parameter of the
		// same name, here region.
		JSONArray objects = data("common/getObjectDataSource", "_objectId", "customer", "objectIds", "region",
				"region", north + "," + south);
		assertEquals("region", objects.getJSONObject(0).getString("dataSourceId"));
		assertEquals("[{\"text\":\"UiNorth\",\"value\":\"" + north + "\"},{\"text\":\"UiSouth\",\"value\":\"" + south
				+ "\"}]", objects.getJSONObject(0).getJSONArray("items").toJSONString());

		String ann = addCustomer("Ann", "2", north);
		String bob = addCustomer("Bob", "1", north);
		addCustomer("Cid", "2", south);
		// The Equal filter keeps the two north customers, so Cid is left out, and descending order
		// puts Bob first.
		String filter = "[{\"dataKey\":\"regionId\",\"op\":\"Equal\",\"value\":[\"" + north + "\"]}]";
		assertEquals("[{\"text\":\"Bob\",\"value\":\"" + bob + "\"},{\"text\":\"Ann\",\"value\":\"" + ann + "\"}]",
				data("common/getSimpleDataSource", "_objectId", "customer", "filter", filter, "order",
						"customerName:desc").toJSONString());
	}

	@Test
	void uploadStoresFilesWithoutOverwriting() throws Exception {
		// nanoTime names keep files from earlier runs from clashing with this one.
		String name = "ui" + System.nanoTime();
		assertTrue(upload(name + ".txt", "one".getBytes()).endsWith("/" + name + ".txt"));
		// A second upload with the same name gets "1" before the extension instead of overwriting,
		// so both contents remain.
		assertTrue(upload(name + ".txt", "two".getBytes()).endsWith("/" + name + "1.txt"));
		assertEquals("one", Files.readString(new File(UPLOAD_DIR, name + ".txt").toPath()));
		assertEquals("two", Files.readString(new File(UPLOAD_DIR, name + "1.txt").toPath()));

		// An .mp4 URL gets ?ot=2, and a .jpg with the same base name appears beside each stored
		// video.
		assertTrue(upload(name + ".mp4", "v".getBytes()).endsWith("/" + name + ".mp4?ot=2"));
		assertTrue(upload(name + ".mp4", "v".getBytes()).endsWith("/" + name + "1.mp4?ot=2"));
		assertTrue(new File(UPLOAD_DIR, name + ".jpg").isFile());
		assertTrue(new File(UPLOAD_DIR, name + "1.jpg").isFile());
	}

	@Test
	void primaryKeyColumnIsDroppedUnlessTheIdGeneratorIsNone() throws Exception {
		// This test registers directly, so the server must already be up before the define is
		// added.
		ExampleServer.base();
		EntityContainer.register(Note.class, "ui_note", "noteId", false);
		ObjectDefine note = ObjectDefines.addObjectDefine("uiNote", "Note", Note.class.getName(), "noteName", "none",
				null, null);
		// With generator "none" the key column noteId stays among the columns.
		assertEquals(List.of("noteId", "noteName"), dataKeys(data("common/getDataColumns", "_objectId", "uiNote")));
		// Changing the generator on the same define object changes the next answer, which now
		// drops noteId.
		note.setPrimaryKeyGenerator(IdGenerators.getGeneratoryByName("dbAutoIncrement"));
		assertEquals(List.of("noteName"), dataKeys(data("common/getDataColumns", "_objectId", "uiNote")));
		// a FieldDefine naming the key keeps it
		ObjectDefines.addObjectDefine("uiNote", "Note", Note.class.getName(), "noteName", "dbAutoIncrement", null,
				List.of(new FieldDefine("noteId", "customerGrade", 0)));
		// Re-adding the define with a FieldDefine for noteId keeps the column despite
		// dbAutoIncrement, and that FieldDefine's enum id shows on it.
		JSONArray columns = data("common/getDataColumns", "_objectId", "uiNote");
		assertEquals(List.of("noteId", "noteName"), dataKeys(columns));
		assertEquals("customerGrade", column(columns, "noteId").getString("enumId"));
	}

	@Test
	void joinFeildAddsAJoinedColumnAndJoinData() throws Exception {
		JSONArray columns = data("common/getDataColumns", "_objectId", "contact");
		// A joined column is named object:field; its joinFieldName names the local field holding
		// the joined object's key.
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
			// Each item's joinData carries the joined field's text, so grade shows as its enum
			// text; the texts are sorted because item order is not checked.
			texts.add(item.getString("text") + "=" + item.getJSONObject("joinData").getString("customer:grade"));
		}
		Collections.sort(texts);
		assertEquals(List.of("Nora=Normal", "Vic=VIP"), texts);
	}

	static FieldDefine joined(String joinFeild) {
		// The attribute key is spelled joinFeild, as the code reads it.
		return new FieldDefine("teamId", Map.<String, Object>of("joinFeild", joinFeild));
	}

	/** "text|region:regionName|region:regionId|uiTeam:regionIds" of each team item, by its value. */
	static Map<String, String> teamItems(String objectId, String teamIds) throws Exception {
		JSONArray items = data("common/getObjectDataSource", "_objectId", objectId, "objectIds", "uiTeam",
				"uiTeam", teamIds).getJSONObject(0).getJSONArray("items");
		Map<String, String> texts = new HashMap<String, String>();
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			// An item without joinData gives "null" in each of its join slots.
			JSONObject join = item.containsKey("joinData") ? item.getJSONObject("joinData") : new JSONObject();
			texts.put(item.getString("value"), item.getString("text") + "|" + join.getString("region:regionName") + "|"
					+ join.getString("region:regionId") + "|" + join.getString("uiTeam:regionIds"));
		}
		return texts;
	}

	@Test
	void objectDataSourceJoinsEachFieldApartAndLeavesMissingRowsOut() throws Exception {
		ExampleServer.base();
		// The table is created by hand so the runtime-registered Team entity has storage to read
		// from.
		ExampleServer.execute("CREATE TABLE IF NOT EXISTS ui_team (teamId BIGINT PRIMARY KEY, teamName VARCHAR(64), regionIds VARCHAR(64))");
		EntityContainer.register(Team.class, "ui_team", "teamId", false);
		// A list-object field pointing to region, with "," as its join character, so one value
		// holds several region keys.
		FieldDefine regionIds = new FieldDefine("regionIds", "region", ObjectType.dataListObject.getIntValue());
		regionIds.setEditorAttributes(Map.<String, Object>of("joinChar", ","));
		// the display field holds region keys; uiTeamJoin shows them as a joined column too
		ObjectDefines.addObjectDefine("uiTeam", "Team", Team.class.getName(), "regionIds", null, null,
				List.of(regionIds, joined("region:regionName"), joined("region:regionId")));
		// uiTeamJoin shows teamName and joins uiTeam:regionIds, so its items also carry a team's
		// text through uiTeam.
		ObjectDefines.addObjectDefine("uiTeamJoin", "Team", Team.class.getName(), "teamName", null, null,
				List.of(joined("uiTeam:regionIds"), joined("region:regionName"), joined("region:regionId")));
		String a = addRegion("UiA");
		String b = addRegion("UiB");
		long t = System.nanoTime();
		// two regions, a region and a missing one, a missing one alone, one region
		String[] teams = { a + "," + b, a + ",0", "0", a };
		String[] texts = { "UiA,UiB|UiA,UiB|" + a + "," + b, "UiA|UiA|" + a, "|null|null", "UiA|UiA|" + a };
		String[] joinedTexts = { "UiA,UiB", "UiA", "", "UiA" };
		Map<String, String> shown = new HashMap<String, String>();
		Map<String, String> joined = new HashMap<String, String>();
		for (int i = 0; i < teams.length; i++) {
			ExampleServer.execute("INSERT INTO ui_team VALUES (" + (t + i) + ", 'team', '" + teams[i] + "')");
			// uiTeam has no uiTeam:regionIds join, so its last slot is "null"; uiTeamJoin fills it
			// with the joined text.
			shown.put(String.valueOf(t + i), texts[i] + "|null");
			joined.put(String.valueOf(t + i), texts[i] + "|" + joinedTexts[i]);
		}
		String teamIds = t + "," + (t + 1) + "," + (t + 2) + "," + (t + 3);
		assertEquals(shown, teamItems("uiTeam", teamIds));
		assertEquals(joined, teamItems("uiTeamJoin", teamIds));
	}

	@Test
	void enumIdsUnknownToTheRegistryAreLeftOut() throws Exception {
		// An unknown enum id gives an empty array rather than an error, and in a mixed list only
		// the known id is answered.
		assertEquals(0, data("common/getEnumDataSource", "enumIds", "noSuchEnum").size());
		JSONArray enums = data("common/getEnumDataSource", "enumIds", "noSuchEnum,customerGrade");
		assertEquals(1, enums.size());
		assertEquals("customerGrade", enums.getJSONObject(0).getString("dataSourceId"));
	}

	@Test
	void anImageGetsItsSizeAndAPlainFileDoesNot() throws Exception {
		String name = "ui" + System.nanoTime();
		// An image's width and height are appended as ow and oh: 3x2 gives ?ow=3&oh=2.
		assertTrue(upload(name + ".png", png(3, 2)).endsWith("/" + name + ".png?ow=3&oh=2"));
		// Bytes that do not decode as an image get a plain URL even with a .png name.
		assertTrue(upload(name + "b.png", "not an image".getBytes()).endsWith("/" + name + "b.png"));
		// PNG bytes under .dat still get their size, so the check follows the content rather than
		// the extension; no .jpg is written, unlike for video.
		assertTrue(upload(name + ".dat", png(5, 4)).endsWith("/" + name + ".dat?ow=5&oh=4"));
		assertFalse(new File(UPLOAD_DIR, name + ".jpg").exists());
	}

	@Test
	void severalFilesUnderOneFieldNameAreAllAnswered() throws Exception {
		String name = "ui" + System.nanoTime();
		// The multipart body is built by hand so two parts can share the field name "file"; the
		// unique name doubles as the boundary.
		StringBuilder body = new StringBuilder();
		for (String file : new String[] { name + "a.txt", name + "b.txt" }) {
			body.append("--" + name + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file
					+ "\"\r\nContent-Type: text/plain\r\n\r\n" + file + "\r\n");
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(ExampleServer.base() + "common/upload"))
				.header("Content-Type", "multipart/form-data; boundary=" + name)
				.POST(HttpRequest.BodyPublishers.ofString(body + "--" + name + "--\r\n")).build();
		String urls = ok(JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
				.body())).getJSONObject("data").getString("file");
		// The answer joins both URLs with a comma, in part order.
		assertTrue(urls.matches(".*/" + name + "a\\.txt,.*/" + name + "b\\.txt"), urls);
		assertEquals(name + "b.txt", Files.readString(new File(UPLOAD_DIR, name + "b.txt").toPath()));
	}
}
