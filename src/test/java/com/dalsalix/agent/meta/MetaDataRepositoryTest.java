/*
 * Writes a metadata file into a temporary home with one good line, a NODATA marker, a line with
 * too few fields, a line with an empty TTL and a line with a TTL that is not a number. It loads
 * the file through Meta.data and checks which keys exist and what fields they hold. A second test
 * reads fields by name on the singleton repository and copies them from another bean.
 */
package com.dalsalix.agent.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetaDataRepositoryTest {

	@Test
	void loadsMetadataFileSkippingNodataAndBadLines() throws Exception {
		Path home = Files.createTempDirectory("hs");
		Path db = Files.createDirectories(home.resolve("hyperspace/conf/db"));
		// The file name follows from the agent name meta; each line is key, map id, SQL id,
		// primary TTL and secondary TTL, separated by pipes.
		Files.write(db.resolve("agent-meta_metadata.txt"), Arrays.asList(
				"k1|user|selectById|5|6", "NODATA", "bad|line", "k2|user|selectAll||7", "k3|user|x|notanumber|1"), StandardCharsets.UTF_8);
		System.setProperty("hyperspace.home", home.toString());
		System.setProperty("hyperspace.agent.name", "meta");
		System.setProperty("mananger.server.tcp.host", "127.0.0.1");
		System.setProperty("mananger.server.tcp.port", "1");

		new Meta(MetaDataRepository.getInstance());
		// load reads the file written above into the repository.
		Meta.data.load();

		MetaData k1 = Meta.data.getMetaData("k1");
		assertEquals("user", k1.getMapId());
		assertEquals("selectById", k1.getSqlId());
		assertEquals(5L, k1.getPcTtl());
		assertEquals(6L, k1.getScTtl());
		// 비어 있는 TTL 은 기본값(번들 default_ttl_info.conf)으로 채운다.
		assertEquals(60L, Meta.data.getMetaData("k2").getPcTtl());
		assertEquals(7L, Meta.data.getMetaData("k2").getScTtl());
		// The NODATA marker, the line with too few fields and the line with a bad number are each
		// skipped without stopping the load.
		assertNull(Meta.data.getMetaData("NODATA"));
		assertNull(Meta.data.getMetaData("bad"));
		assertNull(Meta.data.getMetaData("k3"));
	}

	@Test
	@SuppressWarnings("deprecation")
	void fieldsAreReadAndCopiedByName() throws Exception {
		MetaDataRepository repo = MetaDataRepository.getInstance();
		MetaData md = new MetaData();
		md.setPcTtl(5);
		md.setEvictionValueMap("eviction_value01", "name");
		repo.setMetaData("f1", md);
		assertEquals(5L, repo.getFieldLong("f1", "pcTtl"));
		// A new MetaData reads as primary cache enabled without any setter being called.
		assertTrue(repo.getFieldBoolean("f1", "sqlPrimaryCacheEnable"));
		assertEquals("name", ((Map<?, ?>) repo.getFieldValue("f1", "evictionValueMap")).get("eviction_value01"));

		// 있는 key 에는 주어진 bean 의 필드 값만 옮긴다.
		MetaData change = new MetaData();
		change.setScTtl(9);
		change.setCacheRefreshOnOff(true);
		// Only the named field is copied from change into the stored bean for f1.
		repo.setFieldValue("f1", "scTtl", change);
		repo.setFieldValue("f1", "cacheRefreshOnOff", change);
		// The stored instance stays the same, and its pcTtl of 5 is untouched.
		assertSame(md, repo.getMetaData("f1"));
		assertEquals(5L, md.getPcTtl());
		assertEquals(9L, md.getScTtl());
		assertTrue(md.isCacheRefreshOnOff());
	}
}
