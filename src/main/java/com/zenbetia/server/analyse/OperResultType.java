package com.zenbetia.server.analyse;

/**
 * Operation result codes. DONE (0) means success; every other code from 1 to 13 names the
 * condition that stopped the operation.
 */
public class OperResultType {
	public static final short DONE = 0; 		 	// Operation is done successfully.
    public static final short NOADJVAL = 1;         // No valves found on the adjacent networks.
    public static final short NOCLSVAL = 2;         // No valve controlled the break.
    public static final short MEMERROR = 3;         // Fail to allocate memory.
    public static final short FILEERROR = 4;        // Fail to open file.
    public static final short DATAERROR = 5;        // Data error.
    public static final short NOWATERSOURCE = 6;    // No water source.
    public static final short CLSTOSOUR = 7;   	 	// Closed valve connect to source.
    public static final short NOSUIT = 8;           // The position of the break is not suitable (in open valve ring or in valuable place).
    public static final short INSERT_NODE_ERROR = 9;// Fail to insert new node in pipeline.
    public static final short INSERT_PIPE_ERROR = 10;// Fail to insert new pipeline.
    public static final short NOCUTS = 11;	 	    // No pipes/FilitingNode will be closed. 
    public static final short UVGERROR = 12;    	// Valve ring connect to more than 2 gates.
    public static final short NOLEAKIUS = 13;       // No leaking iu condition.
}
