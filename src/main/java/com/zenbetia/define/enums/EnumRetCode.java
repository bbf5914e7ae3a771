/*
 * Maps success and failure to the integer codes 0 and 1 that getValue returns.
 */
package com.zenbetia.define.enums;

/**
 * 返回码
 */
public enum EnumRetCode {
	enumRET_CODE_OK(0),		// 成功
	enumRET_CODE_FAIL(1);	// 失败

	private int iVal;

	EnumRetCode(int iValue){
		this.iVal = iValue;
	}

	public int getValue(){
		return this.iVal;
	}
}
