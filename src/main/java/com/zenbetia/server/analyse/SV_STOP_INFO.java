package com.zenbetia.server.analyse;

/**
 * Plain public record for one stop, with no validation.
 */
public class SV_STOP_INFO {
	public long 	clsid;			//pipeline id that stop valve belongs to
    public long  	noNod;			//stop's id
    public long 	noType;			//not used
    public int 		minor;		    //query field(int)
    public String 	szNo;    	    //query field(string)
    public String 	szPos;			//stop's position
    public double	diam;		 	//stop's diameter
    public short 	state;			//stop condition
}
