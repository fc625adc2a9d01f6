/*
 * Contact record for a person, holding profile, role and friend-request fields plus UI state such
 * as selection and add/remove marking. It implements INamePinYin by deriving a pinyin spelling
 * from name on demand and caching it in the pinyin field, which getPinyin and getFirstPinYin
 * share. getFirstPinYin then reduces that spelling to one uppercase letter, or "#", for grouping.
 * isNotEnable answers from accid and isTitle from pyTitle.
 */
package com.garralin.cloudquery_cqhxjs.workmate.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Comparator.INamePinYin;

import java.io.Serializable;

/**
 * 通讯录 --》邀您入群联系人
 */
public class Personal implements INamePinYin, Serializable {
	private String name;
	private String pinyin;

	private String iconUrl;
	private String phone;
	private String sex;
	private String id;
	/**
	 * Overwritten on every getFirstPinYin call; it holds a result, not an input.
	 */
	private String firstPinYin;
	/**
	 * Any non-null value makes isTitle return true, even an empty string.
	 */
	private String pyTitle;
	private String depId; // 组织机构id
	private String roleIds;
	private String rName; // 用户的角色
	private String accid;
	private String business; // 专业
	private String post; // 职位
	private String desc; // 描述
	private long createTime; // 注册时间 毫秒值

	private String applyReason;// 申请理由

	private String refuseReason;// 拒绝理由

	private String friendConnectId; // 好友申请成功后的id

	/**
	 * Starts at 0 as an int default, which by the codes above reads as pending.
	 */
	private int friendApplyStatus; // 好友申请是否成功,0:申请中,1:申请成功,2:申请被拒绝，3：删除成功，主要针对已经存在的非好友
	
	/**
	 * Starts at 0, not -1, so an unset role reads as member.
	 */
	private int workGroupRole;//多人工作圈中的角色：-1-不存在 0-成员 1-管理员 2-创建人
	//自己添加的变量
	private boolean isMyFriend = false;//是否是我的好友
	private boolean isAdmin;//是否是管理员
	private boolean isLiaison;//是否是联络员
	private boolean isChosen = false;//是否选中
	/**
	 * Values 1 and 2 match TYPE_ADD and TYPE_REMOVE below; 0 has no named constant.
	 */
	private int typeAddRemove = 0;//0-默认状态，1-添加 2-删除
	
	public static final int TYPE_ADD = 1;
	public static final int TYPE_REMOVE = 2;

	public String getAccid() {
		return accid;
	}

	public String getApplyReason() {
		return applyReason;
	}

	public String getBusiness() {
		return business;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getDepId() {
		return depId;
	}

	public String getDesc() {
		return desc;
	}



	@Override
	public String getFirstPinYin() {
		// Computes pinyin from name only when it is not yet cached; once it is set, a later
		// setName does not refresh it.
		if (TextUtils.isEmpty(pinyin)) {
			pinyin = PinyinUtil.toPinyin(name);

		}

		// Example: pinyin "zhang" gives "Z". A first character outside A-Z after uppercasing, such
		// as a digit, gives "#", and an empty pinyin also gives "#".
		if (pinyin.length() > 0) {
			firstPinYin = pinyin.substring(0, 1).toUpperCase();
			if (!firstPinYin.matches("[A-Z]")) {
				firstPinYin = "#";
			}
		} else {
			firstPinYin = "#";
		}
		return firstPinYin;
	}

	public int getFriendApplyStatus() {
		return friendApplyStatus;
	}

	public String getFriendConnectId() {
		return friendConnectId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public String getPinyin() {
		// Same lazy fill as getFirstPinYin, writing into the shared pinyin field.
		if (TextUtils.isEmpty(pinyin)) {
			pinyin = PinyinUtil.toPinyin(name);
		}
		return pinyin;
	}

	public String getPost() {
		return post;
	}

	public String getPyTitle() {
		return pyTitle;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * 1-领导机关 2-单位负责人 3-网格员
	 */
	public String getrName() {
		return rName;
	}


	public boolean isAdmin() {
		return isAdmin;
	}

	public boolean isChosen() {
		return isChosen;
	}

	public boolean isLiaison() {
		return isLiaison;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	@Override
	public boolean isNotEnable() {
		boolean bNot = false;
		// A contact is not enabled when accid is null, empty, or the literal text "null"; any
		// other accid enables it.
		if (TextUtils.isEmpty(accid) || "null".equals(accid))
		{
			bNot = true;
		}
		return bNot;
	}

	@Override
	public boolean isTitle() {
		return pyTitle != null;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setChosen(boolean isChosen) {
		this.isChosen = isChosen;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFriendApplyStatus(int friendApplyStatus) {
		this.friendApplyStatus = friendApplyStatus;
	}

	public void setFriendConnectId(String friendConnectId) {
		this.friendConnectId = friendConnectId;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLiaison(boolean isLiaison) {
		this.isLiaison = isLiaison;
	}

	public void setMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public void setPyTitle(String pyTitle) {
		this.pyTitle = pyTitle;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTypeAddRemove(int typeAddRemove) {
		this.typeAddRemove = typeAddRemove;
	}

	/**
	 * 1-领导机关 2-单位负责人 3-网格员
	 */
	public void setrName(String rName) {
		this.rName = rName;
	}
	
	public int getTypeAddRemove() {
		return typeAddRemove;
	}

	public int getWorkGroupRole() {
		return workGroupRole;
	}

	public void setWorkGroupRole(int workGroupRole) {
		this.workGroupRole = workGroupRole;
	}

}
