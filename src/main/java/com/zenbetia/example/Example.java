/*
 * Opens a PostGIS workspace from environment settings and prints each layer's id and name. It then
 * queries layer 4 for features with gj='200' and prints their attributes. Finally it starts the
 * topology cache for the water network, waits until that cache is ready, and exits.
 */
package com.zenbetia.example;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.structs.DB_INFO;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.server.gisserver.IEcityGisServer;

import java.util.Arrays;

/**
 * 示例: 打开设置(ECITY_DB_HOST/PORT/NAME/USER/PASSWORD)指定的PostGIS数据库, 列出图层, 查询给水管线
 */
public class Example {

	/**
	 * Returns the environment variable, or def when it is unset or empty; for example, with
	 * ECITY_DB_PORT unset the port becomes 5432.
	 */
	private static String setting(String name, String def) {
		String value = System.getenv(name);
		return (value == null || value.isEmpty()) ? def : value;
	}

	public static void main(String[] args) throws Exception {
		ConnectionProperty conn = new ConnectionProperty();
		// Host, port and database name are joined with colons into one string, giving
		// localhost:5432:ecity when no variable is set.
		conn.dbInfo = new DB_INFO("postgresql", setting("ECITY_DB_HOST", "localhost") + ":" + setting("ECITY_DB_PORT", "5432")
				+ ":" + setting("ECITY_DB_NAME", "ecity"), setting("ECITY_DB_USER", "ecity"), setting("ECITY_DB_PASSWORD", "ecity"), 1, 5);
		WorkspacePostgres workspace = new WorkspacePostgres(conn);
		IEcityGisServer server = workspace.getGisServer();

		for (LayerInfo layer : server.mapService().layers) {
			System.out.println("layer " + layer.id + ": " + layer.name);
		}

		QueryOption opt = new QueryOption();
		opt.layerId = 4;	// 给水管线(water_lin, dno 5)
		opt.where = "gj='200'";
		opt.outFields = "*";
		QueryResponse res = server.query(opt);
		for (FeatureInfo feature : res.features) {
			StringBuilder line = new StringBuilder("pipe");
			for (AttributeValue att : feature.attributes) {
				line.append(" ").append(att.key).append("=").append(att.value);
			}
			System.out.println(line);
		}

		// 网络分析(爆管、沿线查询)前由调用者启动拓扑缓存, 缓存线程每小时刷新
		NetTopoCache.startCache(workspace, Arrays.asList("water"));
		// Polls in 100 ms steps with no timeout, so the program keeps waiting for as long as the
		// water cache is not reported as built.
		while (!NetTopoCache.isCache("water")) {
			Thread.sleep(100);
		}
		System.out.println("topology of water cached");
		// Ends the JVM outright, which also stops the refreshing cache thread started above.
		System.exit(0);
	}
}
