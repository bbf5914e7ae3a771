/*
 * Describes one procedure parameter: its name, data type, value and whether it is input or output.
 * A parameter that is never configured is a character input with a null name and value.
 */
package com.zenbetia.define.structs;

import com.zenbetia.define.enums.EnumDataType;

public class PRODUCE_PARAM
{
	public PRODUCE_PARAM()
	{

	}
	
	/**
	 * 参数名称
	 */
	private String paramName = null;
	
	/**
	 * Stays enumDATA_CHAR until setParamType is called.
	 */
	private EnumDataType paramType = EnumDataType.enumDATA_CHAR;
	
	/**
	 * 参数值
	 */
	private Object value = null;
	
	/**
	 * 标记IN/OUT，默认为IN
	 */
	private EnumParamInOrOut paramInOrOut = EnumParamInOrOut.enumParam_IN;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}	

	public EnumDataType getParamType() {
		return paramType;
	}

	public void setParamType(EnumDataType paramType) {
		this.paramType = paramType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public EnumParamInOrOut getParamInOrOut() {
		return paramInOrOut;
	}

	public void setParamInOrOut(EnumParamInOrOut paramInOrOut) {
		this.paramInOrOut = paramInOrOut;
	}	
	
	/**
	 * Maps the IN and OUT directions to the integer codes 1 and 2.
	 */
	public static enum EnumParamInOrOut
	{
		enumParam_IN(1),    //输入参数
		enumParam_OUT(2);   //输出参数

		private int iVal;
		
		private EnumParamInOrOut(int iValue){iVal=iValue;}
		
		public int getValue()
		{
			return iVal;
		}
		/**
		 * Scans the constants in order. getEnum(2) returns enumParam_OUT, while any code other
		 * than 1 or 2, such as 0, throws IndexOutOfBoundsException.
		 */
		public static EnumParamInOrOut getEnum(int iValue)
		{
			for(EnumParamInOrOut p:EnumParamInOrOut.values())
			{
				if(p.getValue() == iValue)
					return p;
			}
			throw new IndexOutOfBoundsException("Invalid enum const");
		}
	}	
}
