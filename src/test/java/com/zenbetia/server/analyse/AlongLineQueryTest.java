package com.zenbetia.server.analyse;

import static com.zenbetia.server.analyse.AccidentAnalyTest.attr;
import static org.junit.Assert.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.response.IdentifyResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 沿线查询 (aLongLineQuery) on the sample net "water". */
public class AlongLineQueryTest {

	@Test
	public void pathFromSourceToUserGivesItsPointsAndLines() throws Exception {
		TestDb.loadSample();
		WorkspacePostgres ws = TestDb.workspace();
		// Reloading the sample and starting the cache here keeps this test independent of the
		// other classes.
		AccidentAnalyTest.startCache(ws);

		AlongLineQueryOption opt = new AlongLineQueryOption();
		opt.startLayerId = 2; // water dno 3: source S1, gid 1
		opt.startObjectId = 1;
		opt.endLayerId = 1; // water dno 2: user U3, gid 11
		opt.endObjectId = 11;
		IdentifyResponse res = ws.getGisServer().aLongLineQuery(opt);

		// S1 -L1- V1 -L2- J1 -L3- V2 -L4- J2 -L9- V4 -L10- U3: each point, then the line that led to it
		List<String> got = new ArrayList<String>();
		for (IdentifyResponse.ResultInfo info : res.results)
			got.add(info.layerId + ":" + attr(info, "bh") + ":" + info.geometry.getPoints().size());
		assertEquals(Arrays.asList("2:S1:1", "0:V1:1", "4:L1:2", "3:J1:1", "4:L2:2", "0:V2:1", "4:L3:2",
				"3:J2:1", "4:L4:2", "0:V4:1", "4:L9:2", "1:U3:1", "4:L10:2"), got);
	}
}
