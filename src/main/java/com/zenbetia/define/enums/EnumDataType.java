package com.zenbetia.define.enums;

/**
 * 存储过程参数的数据类型
 */
public enum EnumDataType {
	enumDATA_CHAR(1),		// 字符串
	enumDATA_INT(2),		// 整型
	enumDATA_LONG(3),		// 长整型
	enumDATA_FLOAT(4),		// 单精度
	enumDATA_DOUBLE(5),		// 双精度
	enumDATA_DATE(6),		// 日期
	enumDATA_BYTE(7),		// 字节
	enumDATA_BLOB(8),		// 二进制大对象
	enumDATA_CURSOR(9);		// 游标(结果集)

	private int iVal;

	EnumDataType(int iValue){
		this.iVal = iValue;
	}

	public int getValue(){
		return this.iVal;
	}
}
