/*
 * Holds a list of DbMetaInfo entries that JAXB serializes by field; the constructor starts it
 * empty and the getter hands out that same list for callers to fill.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 元数据集：所有图层和网的元数据
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DbMetaSet implements Serializable
{
	private List<DbMetaInfo> listDbMetaInfo;

	public DbMetaSet()
	{
		listDbMetaInfo = new ArrayList<DbMetaInfo>();
	}

	public List<DbMetaInfo> getListDbMetaInfo()
	{
		return listDbMetaInfo;
	}
}
