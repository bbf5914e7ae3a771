/*
 * Holds one named value returned from a stored procedure call together with its data type. The
 * result is an untyped Object that stays null until it is set.
 */
package com.zenbetia.define.structs;

import com.zenbetia.define.enums.EnumDataType;

/**
 *  功能：存储存储过程返回结果
 *
 */
public class PRODUCE_RESULT
{
	/**
	 * 参数名称
	 */
	private String paramName = null;
	
	/**
	 * 参数值
	 */
	private Object result = null;
	
	/**
	 * Defaults to enumDATA_CHAR, matching PRODUCE_PARAM, until setParamType changes it.
	 */
	private EnumDataType paramType = EnumDataType.enumDATA_CHAR;



	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public EnumDataType getParamType() {
		return paramType;
	}

	public void setParamType(EnumDataType paramType) {
		this.paramType = paramType;
	}
}
