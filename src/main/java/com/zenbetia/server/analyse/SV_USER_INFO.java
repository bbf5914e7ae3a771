package com.zenbetia.server.analyse;

/**
 * Plain public record for one user, filled by callers with no checks.
 */
public class SV_USER_INFO {
	public long	noRcd;			//user record id
	public long noNod;   		//the node that user disconnected from
	public long noType;			//not used
	public int minor;			//highlight field
	public String szNo;         //meter number
	public String szName;		//user name 
	public String szAddress;	//user address
	public String szDepart;		//meter reading group 
	public String szLevel;		//price level 
	public short flgExtern;		//not used
	public long noAuxType;		//not used
}
