/*
 * Holds an integer id and three integer start positions with plain getters and setters.
 */
package com.zenbetia.server.analyse;

public class ECityIU {
    private int id = 0;
    /**
     * The three starts begin at -1 and the id at 0 until a setter changes them.
     */
    private int iuNodeStart = -1;
    private int iuValStart = -1;
    private int iuArcStart = -1;

    public void setId(int id) {
    	this.id =id;
    }
    
    public int	getId() {
    	return this.id;
    }
    
    public void setIuNodeStart(int iuNodeStart) {
    	this.iuNodeStart =iuNodeStart;
    }
    
    public int	getIuNodeStart() {
    	return this.iuNodeStart;
    }
    
    public void setIuValStart(int iuValStart) {
    	this.iuValStart =iuValStart;
    }
    
    public int	getIuValStart() {
    	return this.iuValStart;
    }
    
    public void setIuArcStart(int iuArcStart) {
    	this.iuArcStart =iuArcStart;
    }
    
    public int	getIuArcStart() {
    	return this.iuArcStart;
    }
}
