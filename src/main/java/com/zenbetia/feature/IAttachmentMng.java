/*
 * Declares the attachment operations, add, list, update, delete and id lookup for one object, that
 * AttachmentMng implements over a workspace database.
 */
package com.zenbetia.feature;

import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.exception.EcityException;

import java.util.List;

public interface IAttachmentMng 
{
	AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException;
	AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException;
	AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException;
	AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException;
	List<Integer> getAttachmentIds(int objectId) throws EcityException;
}
