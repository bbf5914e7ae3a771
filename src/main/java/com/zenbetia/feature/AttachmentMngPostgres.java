/*
 * Stores attachment rows for a PostgreSQL workspace. Both constructors pass straight to
 * AttachmentMng, and insertAAttachment writes one row with a prepared insert and reads back the
 * generated gid through RETURNING.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.exception.EcityException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PostgreSQL的附件管理
 */
public class AttachmentMngPostgres extends AttachmentMng {

	public AttachmentMngPostgres(IWorkspace workspace, int layerId, String workDir, String virtualDirectory) throws EcityException {
		super(workspace, layerId, workDir, virtualDirectory);
	}

	public AttachmentMngPostgres(IWorkspace workspace, String tablename, String workDir, String virtualDirectory) throws EcityException {
		super(workspace, tablename, workDir, virtualDirectory);
	}

	// 插入一条附件记录(dbtype 1: 内容存于data; 2: 只存文件名), 返回其gid
	@Override
	protected int insertAAttachment(AttachmentOption option, byte[] data) throws EcityException {
		// Keeps only the part after the last platform separator, so dir/a.jpg becomes a.jpg on
		// Unix; with no separator, lastIndexOf gives -1 and the whole name is kept.
		String filename = option.filename == null ? null : option.filename.substring(option.filename.lastIndexOf(File.separator) + 1);
		String strSql = "insert into " + attachTableName + " (name,content_type,datasize,type,remark,adddate,dbtype,filename,data)"
				+ " values (?,?,?,?,?,?,?,?,?) returning gid";
		String[] types = { "string", "string", "int", "string", "string", "string", "int", "string", "byte" };
		// datasize is the byte count of data when data is given, otherwise option.size; adddate is
		// the current local time as text; each value lines up with its entry in types and in the
		// column list.
		Object[] values = { option.name, option.ContentType, data == null ? option.size : data.length, option.type, option.remark,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), option.enumAttachmentDbType, filename, data };
		// The RETURNING clause makes the statement yield one row whose first column is the new
		// gid.
		return workspace.getDb().executePreparedSql(strSql, types, values).getRows().get(0).getInt(0);
	}
}
