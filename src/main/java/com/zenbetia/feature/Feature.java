/*
 * Holds one feature's attribute row, its geometry and its owning feature class. setValue writes
 * into the DataRow and records changed column names in the public updateAtts list, which nothing
 * here clears. The getters delegate to the DataRow, with fixed decimal formatting for floating and
 * BigDecimal values.
 */
package com.zenbetia.feature;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Feature {
	
	private DataRow attributes = null;
	private Geometry geometry = null;
	private IFeatureClass featureClass = null;

	/**
	 * Changed column names are kept once each, compared case-insensitively, in the order of their
	 * first change.
	 */
	public List<String> updateAtts = new ArrayList<String>();

	private void setFieldToUpdate(String columnName) {
		for (int i = 0; i < updateAtts.size(); i++) {
			if (updateAtts.get(i).equalsIgnoreCase(columnName)) {
				return;
			}
		}
		updateAtts.add(columnName);
	}

	/**
	 * Requires setFeatureClass to have been called, since the OID column name comes from the
	 * feature class.
	 */
	public long getOID() throws EcityException {
		return this.getLongValue(featureClass.getOIDField());
	}

	/**
	 * Changes are detected by comparing string forms, so setting 5 over a stored "5" is written
	 * but not marked. A null or empty value is stored as null and marked only if the old string
	 * was non-empty.
	 */
	public void setValue(String columnName, Object value) throws EcityException {
		if (value != null && value.toString().length() > 0) {
			String strVal = value.toString();
			if (!strVal.equals(this.attributes.getString(columnName))) {
				setFieldToUpdate(columnName);
			}
		} else {
			String oldValue = this.attributes.getString(columnName);
			if (oldValue != null && oldValue.length() > 0) {
				setFieldToUpdate(columnName);
			}

			if (value != null) {
				value = null;
			}
		}

		try {
			this.attributes.setObject(columnName, value);
		} catch (EcityException e) {
			throw new EcityException("列" + columnName + "设值失败 " + e.getMessage());
		}
	}

	public void setAttribute(DataRow attribute) {
		this.attributes = attribute;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public DataRow getAttribute() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public String getStringValue(String column) throws EcityException {
		// Fails early for a column missing from the row's table instead of returning null.
		if (!this.attributes.getTable().getColumns().contains(column)) {
			throw new EcityException("输出字段中没有字段:" + column);
		}

		Object obj = this.attributes.getObject(column);
		// Double and Float values are formatted to three decimals, for example 1.23456 becomes
		// "1.235" and 2.0 becomes "2.000"; BigDecimal values get five decimals.
		if (obj instanceof Double || obj instanceof Float) {
			return new DecimalFormat("#0.000").format(Double.valueOf(obj.toString()));
		}

		else if (obj instanceof BigDecimal) {
			return new DecimalFormat("#0.00000").format(obj);
		} else {
			return this.attributes.getString(column);
		}
	}

	public boolean getBooleanValue(String column) throws EcityException {
		return this.attributes.getBoolean(column);
	}

	public byte getByteValue(String column) throws EcityException {
		return this.attributes.getByte(column);
	}

	public byte[] getBytesValue(String column) throws EcityException {
		return this.attributes.getBytes(column);
	}

	public Date getDateValue(String column) throws EcityException {
		return this.attributes.getDate(column);
	}

	public Double getDoubleValue(String column) throws EcityException {
		// BigDecimal.valueOf uses the double's decimal string, so half-up rounding to three places
		// turns 2.0005 into 2.001.
		BigDecimal bigval = BigDecimal.valueOf(this.attributes.getDouble(column));
		return bigval.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The column is read as a double and rounded like getDoubleValue before narrowing to float.
	 */
	public Float getFloatValue(String column) throws EcityException {
		BigDecimal bigval = BigDecimal.valueOf(this.attributes.getDouble(column));
		return bigval.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public Integer getIntValue(String column) throws EcityException {
		return this.attributes.getInt(column);
	}

	public Long getLongValue(String column) throws EcityException {
		return this.attributes.getLong(column);
	}

	public Short getShortValue(String column) throws EcityException {
		return this.attributes.getShort(column);
	}

	public Object getObjectValue(String column) throws EcityException {
		return this.attributes.getObject(column);
	}

	public IFeatureClass getFeatureClass() {
		return featureClass;
	}

	public void setFeatureClass(IFeatureClass featureClass) {
		this.featureClass = featureClass;
	}
}
