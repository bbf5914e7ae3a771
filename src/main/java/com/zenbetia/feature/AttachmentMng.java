/*
 * Links file attachments to rows of a feature class or a plain table, keyed by each row's "guid"
 * column, which getGuid creates on first use. The relation table maps a guid to an attachment's
 * gid in the attachment table. Adds and deletes run between workspace startEdit and endEdit and
 * roll back on any exception. Errors are reported inside the response objects rather than thrown.
 * Listing copies stored bytes into workDir/output or points at files in workDir/attachments, and
 * returns virtual URLs built from virtualDirectory.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.util.ServerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public  class AttachmentMng implements IAttachmentMng
{
	protected String workDir;
	protected String virtualDirectory;
	protected String attachTableName = "Feature_Attach";
	protected String attachRelTableName = "Feature_AttachREL";
	protected IWorkspace workspace;
	/**
	 * Exactly one of featureClass and tableClass is set by a constructor, and getGuid picks its
	 * branch by testing tableClass for null.
	 */
	protected IFeatureClass featureClass = null;
	protected ITableClass tableClass = null;
	

	/**
	 * Chooses a feature class or a table class for layerId by asking workspace.isFeatureClass, so
	 * later guid reads and writes go to the right store.
	 */
	public  AttachmentMng (IWorkspace workspace,int layerId,String workDir,String virtualDirectory) throws EcityException
	{
		this.workDir = workDir;
		this.workspace = workspace;
		this.virtualDirectory = virtualDirectory;	
		if(this.workspace.isFeatureClass(layerId))
		{
			this.featureClass = this.workspace.getFeatureClass(layerId);
		}
		else
		{
			this.tableClass = this.workspace.getTableClass(layerId);			
		}
	}
	/**
	 * Always uses a table class, so getGuid takes its record branch.
	 */
	public  AttachmentMng (IWorkspace workspace,String tablename,String workDir,String virtualDirectory) throws EcityException
	{
		this.workDir = workDir;
		this.workspace = workspace;
		this.virtualDirectory = virtualDirectory;			
		this.tableClass = this.workspace.getTableClass(tablename);	
	}
	/**
	 * Reads the row's "guid" and, if it is null or empty, writes a fresh random UUID back through
	 * update before returning it. This means even read-only callers such as attachmentsInfo and
	 * getAttachmentIds can modify the row.
	 */
	private String getGuid(int objectId) throws EcityException
	{
		String guid = "";
		if(tableClass==null)
		{
			Feature feature = featureClass.getFeature(objectId, false);
			guid = feature.getStringValue("guid");
			if(guid==null||guid.isEmpty())
			{
				guid =  UUID.randomUUID().toString();
				feature.setValue("guid",guid);
				featureClass.update(objectId, feature);
			}			
		}			
		else
		{
			Record record = tableClass.getRecord(objectId);
			guid = record.getStringValue("guid");
			if(guid==null||guid.isEmpty())
			{
				guid =  UUID.randomUUID().toString();
				record.setValue("guid", guid);
				tableClass.update(objectId, record);
			}
		}
		return guid;		
	}
	public AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException
	{
		AttachmentEditResponse response = new AttachmentEditResponse();
		int attachmentId = 0;
		response.addAttachmentResult = new AttachmentEditResponse.ResultInfo();
		response.addAttachmentResult.success = false;
		int objectId = option.objectId;
		
		// The guid is fetched, and possibly written, before startEdit, so that write is not undone
		// by the rollback below.
		String guid = getGuid(objectId);

		try 
		{
			workspace.startEdit();
			// Type 2 is the file-on-disk mode that attachmentsInfo reads back from
			// workDir/attachments, so no bytes are passed for it.
			if(option.enumAttachmentDbType==2)
			{
				attachmentId = insertAAttachment(option,null);
			} else{
				attachmentId = insertAAttachment(option,option.data);				
			}
			String strSql = "insert into " + attachRelTableName + " (guid,attachmentid) values ('"
			+ guid + "'," + attachmentId + ") ";

			int result = workspace.getDb().executeSqlNoQuery(strSql);
			// Zero affected rows is turned into an exception so control reaches the catch and the
			// attachment insert is rolled back as well.
			if (result == 0) 
			{
				throw new EcityException("insert a attachmentrel fail!");
			}
			
			// objectId is set even when the id is not positive, but success and globalId are set
			// only for a positive id.
			response.addAttachmentResult.objectId=attachmentId;
			if(attachmentId>0)
			{
				response.addAttachmentResult.success = true;
				response.addAttachmentResult.globalId = attachmentId; 
			}

			workspace.endEdit();		
		}
		catch(Exception e)
		{
			// The exception message is returned with error code "0", and success stays false.
			workspace.rollbackEdit();

			AttachmentEditResponse.error err = new AttachmentEditResponse.error();
			err.code = "0";
			err.description = e.getMessage();
			response.addAttachmentResult.error = err;
			response.addAttachmentResult.success = false;	
		}
		return response;
	}
	protected int insertAAttachment(AttachmentOption option,byte[] data) throws EcityException
	{
		return 0;
	}
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException
	{
		AttachmentsInfoResponse response = new AttachmentsInfoResponse();		
		int objectId = option.objectId;		
		String guid = getGuid(objectId);

		// Joins each attachment to its relation row on gid = attachmentid and keeps only those for
		// this object's guid.
		String strSql = "select * from " + this.attachTableName + " t1, " + this.attachRelTableName + " t2 "
			+ "where t1.gid = t2.attachmentid and guid='" + guid + "'";
		
		DataTable dt = this.workspace.getDb().executeSql(strSql);
		for (int i = 0; i < dt.getRows().size(); i++) 
		{
			AttachmentsInfoResponse.ResultInfo res = new AttachmentsInfoResponse.ResultInfo();			
			DataRow row = dt.getRows().get(i);
			res.contentType = row.getString("content_type");
			res.id = row.getInt("gid");
			res.size = row.getInt("datasize");
			res.name = row.getString("name");
			res.type = row.getString("type");
			res.remark = row.getString("remark");
			res.adddate = row.getString("adddate");
			res.enumAttachmentDbType = row.getInt("dbtype");
			
			// Each row has its own try block: a missing file or a write failure only prints a
			// stack trace and skips that row, so the response can hold fewer entries than the
			// query matched.
			try 
			{
				String type = res.type;
				if(type==null||type.isEmpty())
				{
					type = "attach";
				}
				// The output directory is created on every row, even for type 2 rows, which never
				// use it.
				String url = workDir+File.separator+"output";
				File tempFile = new File(url);
				if(!tempFile.exists())
				{
					tempFile.mkdirs();
				}
				String filename = "";
				// For type 2 the file must already exist as workDir/attachments/filename, or the
				// row is skipped; the virtual URL always uses forward slashes.
				if(res.enumAttachmentDbType==2)
				{
					url = workDir+File.separator+"attachments";
					filename = row.getString("filename");
					url += File.separator+filename;
					tempFile = new File(url);
					if(!tempFile.exists())
					{
						throw new EcityException("附件 "+res.name+" 不存在!");
					}					
					res.virurl = virtualDirectory + "/attachments/"+filename;						
				}else
				{
					// Other types write the stored bytes to a new file named from System.nanoTime
					// plus an extension looked up from the content type. For example, 123456789
					// and extension "ext" give "123456789.ext". Every call writes a fresh copy.
					String ext = ServerUtil.getFileExtByContentType(res.contentType);
					filename = System.nanoTime() + "." + ext; 
					url += File.separator+filename;
					
					byte[] data = row.getBytes("data");
					try (FileOutputStream out = new FileOutputStream(url))
					{
						out.write(data);
						out.flush();
					}
					res.virurl = virtualDirectory + "/output/"+filename;	
				}	
				response.attachmentInfos.add(res);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return response;
	}
	/**
	 * attachmentIds is a comma-separated list, for example "3,7" deletes 3 and then 7. Each id
	 * gets its own edit and its own result entry.
	 */
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException
	{
		AttachmentEditResponse response = new AttachmentEditResponse();
		String attachmentIds = option.attachmentIds;
		String[] ids = attachmentIds.split(",");

		for (int i = 0; i < ids.length; i++) 
		{
			AttachmentEditResponse.ResultInfo result = new AttachmentEditResponse.ResultInfo();
			result.success = false;
			// This parse sits outside the try, so a non-numeric id throws out of the method and
			// drops the results for every id.
			int attachmentId = Integer.valueOf(ids[i]);
			try
			{
				workspace.startEdit();			
				
				// The relation row is deleted before the attachment row, and both deletes share
				// one edit.
				String strSql = "delete from " + attachRelTableName + " where attachmentid=" + attachmentId;
				workspace.getDb().executeSqlNoQuery(strSql);
				
				strSql = "delete from " + attachTableName + " where gid=" + attachmentId;
				workspace.getDb().executeSqlNoQuery(strSql);
				
				workspace.endEdit();
				// Success does not depend on affected row counts, so an id that matches nothing is
				// still reported as deleted.
				result.success = true;
			}
			catch(Exception e)
			{
				workspace.rollbackEdit();

				AttachmentEditResponse.error err = new AttachmentEditResponse.error();
				err.code = "0";
				err.description = e.getMessage();
				result.error = err;
			}
			result.objectId = attachmentId;
			result.globalId = attachmentId;
			response.deleteAttachmentResults.add(result);
		}
		return response;
	}
	/**
	 * Returns the attachmentid column of each relation row for the object's guid, in the order the
	 * database returns them; this can create the guid as a side effect.
	 */
	public List<Integer> getAttachmentIds(int objectId) throws EcityException
	{
		List<Integer> listNos = new ArrayList<Integer>();
		String guid = getGuid(objectId);

    	String strSql = "select attachmentid from " + attachRelTableName + " where guid='" + guid + "'";
		DataTable dt = workspace.getDb().executeSql(strSql);
		for (int i = 0; i < dt.getRows().size(); i++) 
		{
			listNos.add(dt.getRows().get(i).getInt(0));
		}
		return listNos;
	}
	/**
	 * Builds a SET clause only from option fields that are non-empty and binds each value as a
	 * prepared parameter. Unlike add and delete, it runs without startEdit or rollback.
	 */
	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException
	{
		AttachmentEditResponse response = new AttachmentEditResponse();
		int attachmentId = option.attachmentId;
        
        response.updateAttachmentResult = new AttachmentEditResponse.ResultInfo();
		response.updateAttachmentResult.success = false;
		
		try
		{
			String fields = "";
			
			List<String> types = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			
			// option.filename is a path readable by this process, and its byte size is taken from
			// FileInputStream.available.
			if(option.filename!=null&&option.filename.length()>0)
			{
				File file = new File(option.filename);
				FileInputStream fis = new FileInputStream(file);
				int size = fis.available();

				double sizeKB = size / 1024.0;
				option.size = size;
				option.enumAttachmentDbType = 1;
				
				// Files larger than maxsize KB switch to type 2 and leave the data column
				// untouched. For example, 3072000 bytes is 3000 KB, so with maxsize 2048 the
				// dbtype becomes 2.
				if (option.maxsize < sizeKB) 
				{
					option.enumAttachmentDbType = 2;
					try
					{
						fis.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				} 
				else
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try
					{
						byte[] buffer = new byte[size];
						fis.read(buffer);
						out.write(buffer);
					}
					catch(Exception e)
					{
						throw new EcityException("读取文件失败:" + e.getMessage());
					}
					finally
					{
						try
						{
							if(fis!=null)
							{
								fis.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					// types and values are parallel lists whose order must match the ?
					// placeholders as fields are appended.
					fields += ",data=?";				
					types.add("byte");
					values.add(out.toByteArray());
				}
				// Keeps only the text after the last File.separator; on a system where the
				// separator is "/", "/tmp/a/b.pdf" is stored as "b.pdf".
				String filename = option.filename.substring(option.filename.lastIndexOf(File.separator)+1);
				fields += ",datasize=?";
				fields += ",dbtype=?"; 
				fields += ",filename=?";
				types.add("int");
				types.add("int");
				types.add("string");
				values.add(size);
				values.add(option.enumAttachmentDbType);
				values.add(filename);			
			}
			if(option.ContentType!=null&&option.ContentType.length()>0)
			{
				fields += ",content_type=?";
				types.add("string");
				values.add(option.ContentType);			
			}
			if(option.name!=null&&option.name.length()>0)
			{
				fields += ",name=?";
				types.add("string");
				values.add(option.name);			
			}
			if(option.type!=null&&option.type.length()>0)
			{
				fields += ",type=?";
				types.add("string");
				values.add(option.type);			
			}
			if(option.remark!=null&&option.remark.length()>0)
			{
				fields += ",remark=?";
				types.add("string");
				values.add(option.remark);			
			}
			// Every clause starts with a comma, so the first one is dropped here. If no option was
			// set, fields is empty, substring(1) throws, and the catch reports that as an error.
			fields = fields.substring(1);
			String[] arrTypes = new String[types.size()];
			Object[] arrValues = new Object[values.size()];
			for (int i = 0; i < arrTypes.length; i++) 
			{
				arrTypes[i] = types.get(i);
				arrValues[i] = values.get(i);
			} 									
            String strSql = "update " + attachTableName + " set " +fields + " where gid=" + attachmentId;
            int result = workspace.getDb().executePreparedSqlNoQuery(strSql,arrTypes,arrValues);
        	if(result == 0)
        	{
        		throw new EcityException("update attachment fail!");
        	}
        	response.updateAttachmentResult.success = true;      
        }
        catch(Exception e)
        {
            AttachmentEditResponse.error err = new AttachmentEditResponse.error();
            err.code = "0";
            err.description = e.getMessage();
            response.updateAttachmentResult.error = err;
        }
        // Both ids echo the requested attachmentId whether or not the update succeeded.
        response.updateAttachmentResult.objectId = attachmentId;
        response.updateAttachmentResult.globalId = attachmentId;		

		return response;
	}
}
