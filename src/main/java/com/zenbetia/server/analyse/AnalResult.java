/*
 * Holds three integer lists, clsvals, eptnds and eptpps, behind plain getters and setters.
 */
package com.zenbetia.server.analyse;

import java.util.ArrayList;
import java.util.List;

public class AnalResult {
	private List<Integer>	clsvals;
	private List<Integer>	eptnds;
	private List<Integer>	eptpps;
	
	/**
	 * Starts each list empty so callers can add to a getter's result without a null check.
	 */
	public AnalResult(){
		setClsvals(new ArrayList<Integer>());
		setEptnds(new ArrayList<Integer>());
		setEptpps(new ArrayList<Integer>());
	}
	
	public void setClsvals(List<Integer>	clsvals) {
		this.clsvals =clsvals;
	}

	public List<Integer>	getClsvals() {
		return this.clsvals;
	}
	
	public void setEptnds(List<Integer>	eptnds) {
		this.eptnds =eptnds;
	}

	public List<Integer>	getEptnds() {
		return this.eptnds;
	}
	
	public void setEptpps(List<Integer>	eptpps) {
		this.eptpps =eptpps;
	}

	public List<Integer>	getEptpps() {
		return this.eptpps;
	}
}
