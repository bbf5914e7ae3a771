/*
 * Pairs one field name with its value as text; the two-argument constructor fills both, and the
 * empty one leaves both null.
 */
package com.zenbetia.define.server.response;

/**
 * 属性值（字段名-值）
 */
public class AttributeValue
{
    public String key;
    public String value;

    public AttributeValue()
    {
    }

    public AttributeValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
