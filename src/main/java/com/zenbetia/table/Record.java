/*
 * Wraps one DataRow of a table and tracks which columns have changed, so that TableClass.update
 * writes only those columns. The ITableClass reference is set by TableClass when it creates or
 * loads records, and it gives getOID the name of the OID column; the numeric getters round to
 * fixed decimal places.
 */
package com.zenbetia.table;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.exception.EcityException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Record {
	private DataRow attributes = null;
	/**
	 * Column names changed through setValue, each kept once ignoring case; TableClass.update reads
	 * this list to pick the columns it writes.
	 */
	public List<String> updateAtts = new ArrayList<String>();

	private ITableClass tableClass = null;

	private void setFieldToUpdate(String strColname) {
		for (int i = 0; i < updateAtts.size(); ++i) {
			if (updateAtts.get(i).equalsIgnoreCase(strColname))
				return;
		}
		updateAtts.add(strColname);
	}


	/**
	 * Requires setTableClass first, because the column name comes from the owning table's
	 * getOIDField.
	 */
	public long getOID() throws EcityException {
		return getLongValue(this.tableClass.getOIDField());
	}

	/**
	 * Marks a column only when its value really changes: a null or empty value marks it only if
	 * the stored text is non-empty, and an empty string is stored as null. Example: stored 'abc'
	 * set to '' marks the column and stores null, while stored null set to null marks nothing.
	 */
	public void setValue(String column, Object value) throws EcityException {
		//若输入值为空,先判断数据库值长度大于0,大于0,则设置要修改的值
		if (value == null || value.toString().length() <= 0) {
			String oldValue = attributes.getString(column);
			if (oldValue != null && oldValue.length() > 0) {
				this.setFieldToUpdate(column);
			}
			if (value != null) {
				value = null;
			}

		} else {
			String strVal = value.toString();
			if (!strVal.equals(attributes.getString(column))) {
				this.setFieldToUpdate(column);
			}
		}
		try {
			attributes.setObject(column, value);
		} catch (EcityException e) {
			throw new EcityException("列" + column + "设值失败 " + e.getMessage());
		}
	}

	public void setAttribute(DataRow attribute) {
		this.attributes = attribute;
	}

	public DataRow getAttribute() {
		return this.attributes;
	}

	/**
	 * Double and Float are printed with three decimals (2.5 gives 2.500) and BigDecimal with five;
	 * any other type uses the row's own string form.
	 */
	public String getStringValue(String column) throws EcityException {
		Object obj=attributes.getObject(column);
		if(obj instanceof Double || obj instanceof Float){
			return new DecimalFormat("#0.000").format(Double.valueOf(obj.toString()));
		}else if (obj instanceof BigDecimal){
			return new DecimalFormat("#0.00000").format(obj);
		}
		return this.attributes.getString(column);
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

	//保留3位小数
	public Double getDoubleValue(String column) throws EcityException {
		// Rounds HALF_UP after BigDecimal.valueOf, so 1.23456 gives 1.235.
		java.math.BigDecimal bigval = java.math.BigDecimal.valueOf(this.attributes.getDouble(column));
		return bigval.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	//保留3位小数
	public Float getFloatValue(String column) throws EcityException {
		java.math.BigDecimal bigval = java.math.BigDecimal.valueOf(this.attributes.getDouble(column));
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

	public ITableClass getTableClass() {
		return tableClass;
	}

	public void setTableClass(ITableClass tableClass) {
		this.tableClass = tableClass;
	}
}
