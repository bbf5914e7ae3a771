/*
 * Holds the start point (x0, y0) and end point (x1, y1) of a transect line as plain doubles.
 */
package com.zenbetia.define.server.option;

/**
 * 横断面分析参数：断面线的起点和终点
 */
public class TransectOption
{
    public double x0;
    public double y0;
    public double x1;
    public double y1;
}
