/*
 * Pairs a class id with an object id as a plain public record.
 */
package com.zenbetia.server.analyse;

public class AnalyFeature {
	public int	clsid;
	public int	objectid;
}
