package com.web.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.data.access.core.EntityContainer;
import com.web.exception.NotFoundException;
import com.web.id.generator.DBAutoIncrement;
import com.web.id.generator.NoneGenerator;
import com.web.id.generator.TimeAutoIncrement;
import com.web.id.generator.UUIDGenerator;
import org.junit.jupiter.api.Test;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import static com.web.example.ExampleServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 16: the primary key generator ObjectDefine picks from the key's type, as add and save use it. */
class ObjectDefineTest {
	private final String tag = "k" + System.nanoTime();

	static String added(String objectId, String... nameValues) throws Exception {
		JSONObject answer = post(objectId + "/add", nameValues);
		assertEquals(0, answer.getIntValue("code"), answer.toJSONString());
		return answer.getString("data");
	}

	@Test
	void keysOverHttp() throws Exception {
		// dbAutoIncrement (INT auto-increment), timeAutoIncrement (BIGINT), uuid (VARCHAR)
		int region = Integer.parseInt(added("region", "_objectId", "region", "regionName", tag));
		assertTrue(Integer.parseInt(added("region", "_objectId", "region", "regionName", tag)) > region);
		long customer = Long.parseLong(added("customer", "_objectId", "customer", "customerName", tag));
		assertTrue(Long.parseLong(added("customer", "_objectId", "customer", "customerName", tag)) > customer);
		UUID.fromString(added("contact", "_objectId", "contact", "contactName", tag));

		// save: a "_…" key of a uuid object is replaced; an auto-increment key is left to the database
		assertEquals(1, post("contact/save", "_objectId", "contact", "objectId", "contact",
				"newData", "{\"_1\":{\"contactId\":\"_1\",\"contactName\":\"" + tag + "\"}}").getIntValue("data"));
		assertEquals(1, post("region/save", "_objectId", "region", "objectId", "region",
				"newData", "{\"d1\":{\"regionId\":\"d1\",\"regionName\":\"" + tag + "\"}}").getIntValue("data"));
		String filter = JSON.toJSONString(List.of(JSON.parseObject("{\"dataKey\":\"contactName\",\"op\":\"Equal\",\"value\":[\"" + tag + "\"]}")));
		JSONArray contacts = post("contact/getDataList", "_objectId", "contact", "filter", filter).getJSONArray("data");
		assertEquals(2, contacts.size());
		for (int i = 0; i < 2; i++) {
			UUID.fromString(contacts.getJSONObject(i).getString("contactId"));
		}
		JSONArray regions = post("region/getDataList", "_objectId", "region", "filter", filter.replace("contactName", "regionName"),
				"order", "regionId:asc").getJSONArray("data");
		assertEquals(3, regions.size());
		assertTrue(regions.getJSONObject(2).getIntValue("regionId") > regions.getJSONObject(1).getIntValue("regionId"));
	}

	static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		Integer itemId;
		Long number;
		String code;
	}

	static class Tag implements Serializable {
		private static final long serialVersionUID = 1L;
		String code;
	}

	static class Serial implements Serializable {
		private static final long serialVersionUID = 1L;
		Long serialId;
	}

	@Test
	void generatorChosenByKeyType() {
		EntityContainer.register(Item.class, "item", "itemId", true);
		EntityContainer.register(Tag.class, "tag", "code", false);
		EntityContainer.register(Serial.class, "serial", "serialId", false);
		assertInstanceOf(DBAutoIncrement.class, new ObjectDefine("item", Item.class.getName(), "code").getPrimaryKeyGenerator());
		assertInstanceOf(UUIDGenerator.class, new ObjectDefine("tag", Tag.class.getName(), "code").getPrimaryKeyGenerator());
		assertInstanceOf(TimeAutoIncrement.class, new ObjectDefine(Serial.class).getPrimaryKeyGenerator());
		// a named generator wins over the type
		assertInstanceOf(NoneGenerator.class, new ObjectDefine("tag", "", Tag.class.getName(), "code", null, "none").getPrimaryKeyGenerator());
		// an Integer key that is not auto-increment has no generator
		EntityContainer.register(Item.class, "item", "itemId", false);
		assertThrows(NotFoundException.class, () -> new ObjectDefine("item", Item.class.getName(), "code"));
	}
}
