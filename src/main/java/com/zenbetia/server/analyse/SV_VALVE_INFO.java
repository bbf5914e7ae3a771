package com.zenbetia.server.analyse;

/**
 * Plain public record for one valve; no validation.
 */
public class SV_VALVE_INFO {
	public long clsid;
	public long noNod;     			//valve id
    public int noType;				//not used
    public int minor; 				//query field(int)
    public String 	szNo;   		//query field(string)
    public String 	szPos; 	    	//valve's position
    public double	diam;			//valve's diamter
    public short 	state;        	//valve's condition
}
