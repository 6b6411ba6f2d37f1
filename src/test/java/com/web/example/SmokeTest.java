package com.web.example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SmokeTest {
	@Test
	void addsRegion() throws Exception {
		assertEquals(0, ExampleServer.post("region/add", "_objectId", "region", "regionName", "North").getIntValue("code"));
		assertEquals(0, ExampleServer.upload("common/upload", "file", "a.txt", "hi".getBytes()).getIntValue("code"));
	}
}
