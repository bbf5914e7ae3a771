/*
 * Concrete exception type that forwards every constructor unchanged to EcityAbstractException, so
 * its codes follow the base rules.
 */
package com.zenbetia.exception;

/**
 * 异常基类的子类 功能: 提供默认参数的异常
 * 
 * @see com.zenbetia.exception.EcityAbstractException
 */
public class EcityException extends EcityAbstractException
{
    /**
     * Relies on the base no-argument constructor, which gives OK, code 0 and empty text.
     */
    public  EcityException (  )
    {
    }
    
    public  EcityException ( EcityException refObj )
    {
        super(refObj);
    }

    public  EcityException ( String ErrStr )
    {
        super(ErrStr);
    }

    public  EcityException ( Exception e )
    {
        super(e);
    }
    public  EcityException ( Exception e, String ErrStr )
    {
        super(e, ErrStr);
    }
}
