package cn.com.quameren.ws.util.complexquery;

/**
 * 针对复杂查询的操作类型
 * 
 * 
 */

public enum ComplexQueryOperType {
	// 查询总数
	COUNT,
	// 分页查询
	LIMIT;
}
