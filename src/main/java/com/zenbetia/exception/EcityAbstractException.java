/*
 * Base checked exception that carries a return code, a short error code and an error text
 * alongside the usual message and cause. Constructors taking a message or a cause set the return
 * code to FAIL, while the no-argument constructor and reset set it to OK. setErrStr only ever
 * moves it from OK to FAIL. toXml exposes the three values as a small DOM document.
 */
package com.zenbetia.exception;

import com.zenbetia.define.enums.EnumRetCode;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 异常基类
 * 
 * @see java.lang.Exception
 */
public abstract class EcityAbstractException extends Exception
{
	public static final long serialVersionUID = 186L;
	
	/**
	 * 返回码
	 */
	protected EnumRetCode m_RetCode;
	
	/**
	 * 错误代码
	 */
	protected short m_ErrCode;
	
	/**
	 * 错误描述
	 */
	protected String m_strErrStr;
	
	public EcityAbstractException()
	{
		m_RetCode = EnumRetCode.enumRET_CODE_OK;
		m_ErrCode = 0;
		m_strErrStr = "";
	}
	
	/**
	 * Uses refObj as the cause and copies its three codes, so wrapping keeps the original return
	 * code.
	 */
	public EcityAbstractException( EcityAbstractException refObj )
	{
		super(refObj);
		this.m_RetCode = refObj.m_RetCode;
		this.m_ErrCode = refObj.m_ErrCode;
		this.m_strErrStr = refObj.m_strErrStr;
	}
	
	public EcityAbstractException( String ErrStr )
	{
		super(ErrStr);
		m_RetCode = EnumRetCode.enumRET_CODE_FAIL;
		m_ErrCode = 0;
		m_strErrStr = ErrStr;
	}
	
	/**
	 * The error text is e.getMessage(), which is null when the wrapped exception has no message.
	 */
	public EcityAbstractException( Exception e )
	{
		super(e);
		m_RetCode = EnumRetCode.enumRET_CODE_FAIL;
		m_ErrCode = 0;
		m_strErrStr = e.getMessage();
	}
	public EcityAbstractException( Exception e, String ErrStr )
	{
		super(e);
		m_RetCode = EnumRetCode.enumRET_CODE_FAIL;
		m_ErrCode = 0;
		m_strErrStr = ErrStr;
	}
	
	/**
	 * 重置类，将返回码、错误代码、错误描述设置为默认值
	 */
	public void reset()
	{
		m_RetCode = EnumRetCode.enumRET_CODE_OK;
		this.m_ErrCode = 0;
		this.m_strErrStr = "";
	}

	/**
	 * 获取当前错误描述
	 * 
	 * @return 错误描述
	 */
	public String getErrStr()
	{
		return this.m_strErrStr;
	}

	/**
	 * 设置错误描述，非空描述会把返回码由成功改为失败
	 */
	public void setErrStr( String err )
	{
		this.m_strErrStr = err;

		// Any text other than the empty string, null included, turns OK into FAIL. Setting the
		// text back to empty never restores OK; only reset or setRetCode do that.
		if ( !"".equals(m_strErrStr) && m_RetCode == EnumRetCode.enumRET_CODE_OK )
		{
			m_RetCode = EnumRetCode.enumRET_CODE_FAIL;
		}
	}

    /**
	 * getErrCode:获取当前错误代码
	 * 
	 * @return m_ErrCode
	 */
	public short getErrCode()
	{
		return this.m_ErrCode;
	}


    /**
	 * setErrCode:设置当前错误代码
	 */
	public void setErrCode( short err )
	{
		this.m_ErrCode = err;
	}

	public EnumRetCode getRetCode() {
		return m_RetCode;
	}

	public void setRetCode( EnumRetCode val ) {
		this.m_RetCode = val;
	}
	

	/**
	 * Builds an ErrProc root element with ErrStr, ErrCode and RetCode children, in that order. If
	 * the parser cannot be configured, it prints the stack trace and returns null, so callers must
	 * check for null.
	 */
	public Document toXml()
    {
    	try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("ErrProc");
            Element errStr = doc.createElement("ErrStr");
            errStr.setTextContent(this.m_strErrStr);
            Element errCode = doc.createElement("ErrCode");
            errCode.setTextContent(Short.toString(this.m_ErrCode));
            Element retCode = doc.createElement("RetCode");
            retCode.setTextContent(this.m_RetCode.toString());
            root.appendChild(errStr);
            root.appendChild(errCode);
            root.appendChild(retCode);
            doc.appendChild(root);
            return doc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}
    }
}
