/*
 * Holds the metadata of one layer together with the network features it contains, shaped for JAXB
 * binding and Java serialization. Fields are marshalled directly rather than through the getters,
 * in the order given by propOrder. Each DbMetaNetFeature in the net list carries its own
 * DbMetaField list, so the data forms a layer, feature, field tree.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "layername", "layerid", "descripe", "type", "code", "remark", "db_mode", "glnet", "geometrytype", "srid", "net" })
public class DbMetaInfo implements Serializable
{
	private String layername;

	// Starts at -1 rather than 0 until setLayerid is called.
	private int layerid = -1;

	private String descripe;

	private String code;

	private int type; // db_type

	private String remark;

	private int db_mode;

	private String glnet;
	
	private int geometrytype;	
	
	private int srid;

	private List<DbMetaNetFeature> net;

	// net starts empty, so getNet can be appended to without a null check; setNet can replace it,
	// null included.
	public DbMetaInfo()
	{
		net = new ArrayList<DbMetaNetFeature>();
	}

	public String getLayername()
	{
		return layername;
	}

	public void setLayername(String layername)
	{
		this.layername = layername;
	}

	public int getLayerid()
	{
		return layerid;
	}

	public void setLayerid(int layerid)
	{
		this.layerid = layerid;
	}

	public String getDescripe()
	{
		return descripe;
	}

	public void setDescripe(String descripe)
	{
		this.descripe = descripe;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public int getDb_mode()
	{
		return db_mode;
	}

	public void setDb_mode(int db_mode)
	{
		this.db_mode = db_mode;
	}

	public String getGlnet()
	{
		return glnet;
	}

	public void setGlnet(String glnet)
	{
		this.glnet = glnet;
	}

	public List<DbMetaNetFeature> getNet()
	{
		return net;
	}

	public void setNet(List<DbMetaNetFeature> net)
	{
		this.net = net;
	}

	public void setGeometrytype(int geometrytype) {
		this.geometrytype = geometrytype;
	}

	public int getGeometrytype() {
		return geometrytype;
	}

	public void setSrid(int srid) {
		this.srid = srid;
	}

	public int getSrid() {
		return srid;
	}

}
