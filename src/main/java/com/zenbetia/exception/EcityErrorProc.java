/*
 * Holds an error as a return code, an integer error code, a message and a stack text, kept as
 * plain mutable state rather than thrown. Every constructor except the copy constructor ends in
 * the three-argument one, which leaves the return code null. Only the copy constructor,
 * setM_nRetCode and Reset assign the return code.
 */
package com.zenbetia.exception;

import java.util.Arrays;

import com.zenbetia.define.enums.EnumRetCode;

public class EcityErrorProc
{

	/**
	 * 返回码
	 */
	private EnumRetCode m_nRetCode;

	/**
	 * 错误代码
	 */
	private int m_nErrCode;

	/**
	 * 错误信息
	 */
	private String m_strErrStr;

	/**
	 * 错误栈
	 */
	private String m_strErrStack;

	public EnumRetCode getM_nRetCode ()
	{
		return m_nRetCode;
	}

	public void setM_nRetCode (EnumRetCode retCode)
	{
		m_nRetCode = retCode;
	}

	public EcityErrorProc ()
	{
		this(EcityErrCode.SYS_UNKNOW, "", "");
	}
	
	/**
	 * Uses the message both as the error text and as the stack text, with code SYS_UNKNOW.
	 */
	public EcityErrorProc (String errMsg)
	{
		this(EcityErrCode.SYS_UNKNOW, errMsg, errMsg);
	}
	
	public EcityErrorProc (int errCode)
	{
		this(errCode, "", "");
	}

	public  EcityErrorProc ( Exception ex )
	{
		this(EcityErrCode.SYS_UNKNOW, ex);	    
	}

	public  EcityErrorProc ( int errCode,Exception ex )
	{
		// The stack text is Arrays.toString of the trace frames, which gives one bracketed,
		// comma-separated string.
		this(errCode,ex.getMessage(),Arrays.toString(ex.getStackTrace()));
	}
	
	public EcityErrorProc ( int errCode, String errMsg )
	{
		this(errCode, errMsg, errMsg);
	}
	
	public EcityErrorProc ( int errCode, String errMsg, String errStack )
	{
		this.m_nErrCode = errCode;
		this.m_strErrStr = errMsg;
		this.m_strErrStack = errStack;
	}
	
	public EcityErrorProc (EcityErrorProc refObj)
	{
		this.m_nRetCode = refObj.getM_nRetCode();
		this.m_nErrCode = refObj.getM_nErrCode();
		this.m_strErrStr = refObj.getM_strErrStr();
		this.m_strErrStack = refObj.getM_strErrStack();
	}

	public int getM_nErrCode ()
	{
		return m_nErrCode;
	}

	public void setM_nErrCode (int errCode)
	{
		m_nErrCode = errCode;
	}

	public String getM_strErrStr ()
	{
		return m_strErrStr;
	}

	public void setM_strErrStr (String errStr)
	{
		m_strErrStr = errStr;
	}

	public String getM_strErrStack ()
	{
		return m_strErrStack;
	}

	public void setM_strErrStack (String errStack)
	{
		m_strErrStack = errStack;
	}

	/**
	 * Sets the return code to OK, the code to 0 and the message to empty; the stack text is kept.
	 */
	public void Reset ()
	{
		m_nRetCode = EnumRetCode.enumRET_CODE_OK;
		m_nErrCode = 0;
		m_strErrStr = "";
	}
}
