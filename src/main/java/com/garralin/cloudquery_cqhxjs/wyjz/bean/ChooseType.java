/*
 * Integer codes for nine selectable attribute kinds on a survey parcel, with a lookup that turns a
 * code back into its Chinese display label.
 */
package com.garralin.cloudquery_cqhxjs.wyjz.bean;

/**
 * 选择类型定义
 */
public class ChooseType {
	public final static int TYPE_BGHDL_EXPAND = 1;//变更后地类
	public final static int TYPE_WBGYY = 2;//未变更原因
	public final static int TYPE_WJZLX = 3; //未举证类型
	public final static int TYPE_TBBJ = 4; //图斑边界
	public final static int TYPE_GDXHBZ = 5; //耕地细化标注
	public final static int TYPE_WYRDDL_EXPAND = 6; //外业认定地类
	public final static int TYPE_DCBZ_EXPAND = 7;//调查标注
	public final static int TYPE_CZCBS = 8;//城镇村标识
	public final static int TYPE_QSXZ = 9;//权属性质
	/**
	 * A switch maps codes 1 through 9 to their labels, for example 4 gives "图斑边界"; any other code,
	 * such as 0 or 10, falls to default and returns null, so callers must check for null.
	 */
	public static String getTypeStrByCode(int type){
		switch (type) {
		case TYPE_BGHDL_EXPAND:
			return "变更后地类";
		case TYPE_WBGYY:
			return "未变更原因";
		case TYPE_WJZLX:
			return "未举证类型";
		case TYPE_TBBJ:
			return "图斑边界";
		case TYPE_GDXHBZ:
			return "耕地细化标注";
		case TYPE_WYRDDL_EXPAND:
			return "外业认定地类";
		case TYPE_DCBZ_EXPAND:
			return "调查标注";
		case TYPE_CZCBS:
			return "城镇村标识";
		case TYPE_QSXZ:
			return "权属性质";
		default:
			break;
		}
		return null;
	}
}
