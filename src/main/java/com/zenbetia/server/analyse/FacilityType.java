/*
 * Defines short flag constants, 0 for the general case and then distinct powers of two from 1 to
 * 128, so several flags can be OR-ed into one value and tested with AND.
 */
package com.zenbetia.server.analyse;

public class FacilityType{
	public static final short UNDEFINED = 0;		// 通用
	public static final short NODTYPE_PROP_SWITCH = 1;		// 开关设施
	public static final short NODTYPE_PROP_SWIEFFECT = 2;	// 关阀影响评估
	public static final short NODTYPE_PROP_RESCENTER = 4;	// 应急抢修中心	
	public static final short NODTYPE_PROP_ATTACH = 8;              // 附属设施
	public static final short NODTYPE_PROP_RESSTOP = 16;			// 抢修停水
	
	public static final short NODTYPE_PROP_HYDRANT = 32; // 消火栓
	public static final short NODTYPE_PROP_BOOSTER = 64;   // 加压站
	public static final short NODTYPE_PROP_MONITOR = 128;   // 监测点
}
