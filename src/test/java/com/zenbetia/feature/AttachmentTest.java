/*
 * Tests the GIS server's attachment calls against a freshly loaded sample database and a new
 * scratch directory for each test. Every option starts from option(), so adds, listings, updates
 * and deletes all meet on the same feature. Byte attachments are kept in the row and listed with a
 * URL under output. File attachments keep only a file name and are listed under attachments.
 * fileOf turns a listed URL back into a local file so the test can read what the server produced.
 */
package com.zenbetia.feature;

import static org.junit.Assert.*;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.server.gisserver.IEcityGisServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Attachments of a valve of the sample net (layer 0 = water dno 1, gid 2 = V1) through EcityGisServer. */
public class AttachmentTest {
	private static final String VDIR = "/ecity/work";
	private WorkspacePostgres ws;
	private IEcityGisServer gis;
	private File workDir;

	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
		gis = ws.getGisServer();
		workDir = Files.createTempDirectory(new File("target").toPath(), "att").toFile().getAbsoluteFile();
	}

	/**
	 * Each call gets a new option for layer 0 and object 2, so fields set for one call never carry
	 * over into the next.
	 */
	private AttachmentOption option() {
		AttachmentOption opt = new AttachmentOption();
		opt.layerId = 0;
		opt.objectId = 2;
		opt.workDir = workDir.getPath();
		opt.virtualDirectory = VDIR;
		return opt;
	}

	// the file behind a virurl
	private File fileOf(String virurl) {
		// For example, /ecity/work/attachments/plan.pdf maps to workDir/attachments/plan.pdf; a
		// URL outside the virtual directory fails with the URL as the message.
		assertTrue(virurl, virurl.startsWith(VDIR + "/"));
		return new File(workDir, virurl.substring(VDIR.length() + 1));
	}

	private DataRow attachRow(int gid) throws Exception {
		// Reads the row directly by gid; get(0) throws when no row has that gid.
		return ws.getDb().executeSql("select * from Feature_Attach where gid=" + gid).getRows().get(0);
	}

	@Test
	public void addListUpdateDeleteBytes() throws Exception {
		AttachmentOption add = option();
		add.name = "阀门照片";
		add.ContentType = "image/png";
		add.type = "photo";
		add.remark = "安装";
		add.data = new byte[] { 1, 2, 3, 4 };
		add.enumAttachmentDbType = 1;
		AttachmentEditResponse added = gis.addAttachment(add);
		assertTrue(added.addAttachmentResult.success);
		int id = added.addAttachmentResult.objectId;

		// the valve got a guid, and the relation points at the new row
		String guid = ws.getDb().executeSql("select guid from water_nod where gid=2").getRows().get(0).getString(0);
		// The first attachment gives the valve a guid of 36 characters, the length of a hyphenated
		// UUID string, and one relation row ties that guid to the new id.
		assertEquals(36, guid.length());
		assertEquals(1, ws.getDb().executeSql("select * from Feature_AttachREL where guid='" + guid + "' and attachmentid=" + id).getRows().size());
		DataRow row = attachRow(id);
		assertEquals(4, row.getInt("datasize"));
		assertEquals(1, row.getInt("dbtype"));
		assertArrayEquals(add.data, row.getBytes("data"));

		AttachmentsInfoResponse info = gis.attachmentsInfo(option());
		assertEquals(1, info.attachmentInfos.size());
		AttachmentsInfoResponse.ResultInfo res = info.attachmentInfos.get(0);
		assertEquals(id, res.id);
		assertEquals("阀门照片", res.name);
		assertEquals("image/png", res.contentType);
		assertEquals("photo", res.type);
		assertEquals("安装", res.remark);
		assertEquals(4, res.size);
		// The listing points under output, and the file behind that URL holds the same four bytes
		// that were stored in the row.
		assertTrue(res.virurl, res.virurl.startsWith(VDIR + "/output/"));
		assertArrayEquals(add.data, Files.readAllBytes(fileOf(res.virurl).toPath()));

		AttachmentOption upd = option();
		upd.attachmentId = id;
		upd.name = "阀门井照片";
		upd.remark = "维修";
		// Only name and remark are set; type still reads photo afterwards, so fields left unset
		// are not overwritten.
		assertTrue(gis.updateAttachment(upd).updateAttachmentResult.success);
		row = attachRow(id);
		assertEquals("阀门井照片", row.getString("name"));
		assertEquals("维修", row.getString("remark"));
		assertEquals("photo", row.getString("type"));

		AttachmentOption del = option();
		del.attachmentIds = String.valueOf(id);
		AttachmentEditResponse deleted = gis.deleteAttachment(del);
		assertEquals(1, deleted.deleteAttachmentResults.size());
		assertTrue(deleted.deleteAttachmentResults.get(0).success);
		// Both tables end up empty, so the delete removes the relation row as well as the
		// attachment row; the sample starts with no attachments.
		assertEquals(0, ws.getDb().executeSql("select * from Feature_Attach").getRows().size());
		assertEquals(0, ws.getDb().executeSql("select * from Feature_AttachREL").getRows().size());
		assertEquals(0, gis.attachmentsInfo(option()).attachmentInfos.size());
	}

	// dbtype 2: only the file name is stored, the file lies in workDir/attachments
	@Test
	public void addFileAttachmentStoresOnlyName() throws Exception {
		File dir = new File(workDir, "attachments");
		dir.mkdirs();
		Files.write(new File(dir, "plan.pdf").toPath(), new byte[] { 9 });
		AttachmentOption add = option();
		add.name = "图纸";
		add.ContentType = "application/pdf";
		// The full path is passed, but the row keeps only plan.pdf and no bytes.
		add.filename = new File(dir, "plan.pdf").getPath();
		add.size = 1;
		add.enumAttachmentDbType = 2;
		int id = gis.addAttachment(add).addAttachmentResult.objectId;
		DataRow row = attachRow(id);
		assertEquals("plan.pdf", row.getString("filename"));
		assertNull(row.getBytes("data"));

		AttachmentsInfoResponse.ResultInfo res = gis.attachmentsInfo(option()).attachmentInfos.get(0);
		assertEquals(2, res.enumAttachmentDbType);
		// A type 2 URL points into attachments, so fileOf finds the file written above.
		assertEquals(VDIR + "/attachments/plan.pdf", res.virurl);
		assertTrue(fileOf(res.virurl).isFile());
	}

	@Test
	public void updateMissingAttachmentGivesError() throws Exception {
		AttachmentOption upd = option();
		upd.attachmentId = 9999;
		upd.name = "x";
		AttachmentEditResponse.ResultInfo res = gis.updateAttachment(upd).updateAttachmentResult;
		// An unknown id yields success false with a description rather than an exception.
		assertFalse(res.success);
		assertEquals("update attachment fail!", res.error.description);
	}
}
