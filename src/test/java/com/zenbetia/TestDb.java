package com.zenbetia;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DB_INFO;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The test database on this machine, named by settings (system property or environment):
 * ECITY_DB_HOST, ECITY_DB_PORT, ECITY_DB_NAME, ECITY_DB_USER, ECITY_DB_PASSWORD
 * (scripts/with-postgis.sh sets them).
 */
public class TestDb {

	public static String setting(String name, String def) {
		// A system property wins over the environment variable of the same name; an empty value
		// counts as unset and gives the default.
		String value = System.getProperty(name, System.getenv(name));
		return (value == null || value.isEmpty()) ? def : value;
	}

	public static String url() {
		// The result is host, port and name joined by colons, e.g. "localhost:5432:ecity". Callers
		// split it on ":" again, so none of the three parts may contain a colon.
		return setting("ECITY_DB_HOST", "localhost") + ":" + setting("ECITY_DB_PORT", "5432") + ":" + setting("ECITY_DB_NAME", "ecity");
	}

	public static String user() {
		return setting("ECITY_DB_USER", "ecity");
	}

	public static String password() {
		return setting("ECITY_DB_PASSWORD", "ecity");
	}

	public static IECityDb db() throws Exception {
		return EcityDbFactory.createDb("postgresql", url(), user(), password(), 1, 10);
	}

	/** Drops everything in the public schema and loads schema.sql and sample.sql again. */
	public static void loadSample() throws Exception {
		// parts[0], parts[1] and parts[2] are host, port and name, rebuilt here into a JDBC URL.
		String[] parts = url().split(":");
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://" + parts[0] + ":" + parts[1] + "/" + parts[2], user(), password());
				Statement stat = conn.createStatement()) {
			// Dropping the schema with cascade takes every table with it, so no data from an
			// earlier test survives. PostGIS is created in the new schema before schema.sql runs.
			stat.execute("drop schema if exists public cascade; create schema public; create extension postgis schema public");
			stat.execute(resource("/sql/schema.sql"));
			stat.execute(resource("/sql/sample.sql"));
		}
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = TestDb.class.getResourceAsStream(name)) {
			// getResourceAsStream gives null for a name it cannot find, so a wrong name fails
			// here.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A workspace on the sample, with the metadata read again (MetaManager keeps it static). */
	public static WorkspacePostgres workspace() throws Exception {
		ConnectionProperty conn = new ConnectionProperty();
		conn.dbInfo = new DB_INFO("postgresql", url(), user(), password(), 1, 10);
		WorkspacePostgres ws = new WorkspacePostgres(conn);
		// init(true) rereads the metadata from the tables that loadSample just replaced.
		ws.getMetaManager().init(true);
		return ws;
	}
}
