/*
 * Holds a column type name with precision and scale and renders it as type text.
 */
package com.zenbetia.define.structs;

public class DB_TYPES 
{
	public String name;
	public int	  presicion;
	public int	  scale;
	public DB_TYPES(String name, int presicion, int scale)
	{
		this.name = name;
		this.presicion = presicion;
		this.scale = scale;
	}
	public String toString()
	{

		// ("NUMBER",10,2) gives NUMBER(10,2), scale 0 gives NUMBER(10), and precision 0 gives
		// NUMBER even when scale is set.
		if(this.presicion > 0)
		{
			if(this.scale > 0)
				return this.name+"("+this.presicion+","+this.scale+")";
			else
				return this.name+"("+this.presicion+")";
		}
		else
			return this.name;
	}
}
