/*
 * Gives the same flag values as FacilityType as enum constants. getEnum maps an int back to a
 * constant by scanning values() and throws IndexOutOfBoundsException for any value that is not
 * exactly one constant, so a combined value such as 3 throws.
 */
package com.zenbetia.server.analyse;

public enum enumBaseProp {
	UNDEFINED(0), 		        // 通用
	NODTYPE_PROP_SWITCH(1),		// 开关设施
	NODTYPE_PROP_SWIEFFECT(2),	// 关阀影响评估
	NODTYPE_PROP_RESCENTER(4),	// 应急抢修中心	
	NODTYPE_PROP_ATTACH(8),		// 附属设施
	NODTYPE_PROP_RESSTOP(16),	// 抢修停水	
	NODTYPE_PROP_HYDRANT(32),   // 消火栓
	NODTYPE_PROP_BOOSTER(64),   // 加压站
	NODTYPE_PROP_MONITOR(128); // 监测点
	
	private int iVal;
	
	enumBaseProp(int iValue){
		this.iVal = iValue;
	}
	
	public int getValue(){
		return this.iVal;
	}
	
	public static enumBaseProp getEnum(int iValue) {
		for(enumBaseProp p : enumBaseProp.values()){
			if(p.getValue() == iValue)
				return p;
		}
		throw new IndexOutOfBoundsException("Invalid enum const");
	}
}
