/*
 * Groups SelfCity entries under one province or hot-city set that has its own check state. Both
 * setSelfCities and setCities leave every city's parent pointing at this set, and both treat null
 * input as an empty list.
 */
package garralin.tdtlibrary.offline;

import java.util.ArrayList;

/**
 * 离线地图城市列表中的一个省（或热门城市集合）：名称、类型、勾选状态和其中的城市
 */
public class SelfMapAdminSet {
	private String name = "";
	/** TOfflineMapManager.MapAdminSet.MAP_SET_TYPE_* */
	private int type;
	private TOfflineMapInfo.CheckStatus checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
	private ArrayList<SelfCity> selfCities = new ArrayList<SelfCity>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TOfflineMapInfo.CheckStatus getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(TOfflineMapInfo.CheckStatus checkStatus) {
		this.checkStatus = checkStatus;
	}

	public ArrayList<SelfCity> getSelfCities() {
		return selfCities;
	}

	/**
	 * 设置城市，城市的所属集合设为本集合
	 */
	public void setSelfCities(ArrayList<SelfCity> selfCities) {
		// Keeps the caller's list rather than a copy, so any city added to that list later misses
		// the parent update below.
		this.selfCities = selfCities == null ? new ArrayList<SelfCity>() : selfCities;
		for (SelfCity c : this.selfCities) {
			c.setParent(this);
		}
	}

	/**
	 * 由离线地图管理的城市生成本集合的城市
	 */
	public void setCities(ArrayList<TOfflineMapManager.City> cities) {
		ArrayList<SelfCity> list = new ArrayList<SelfCity>();
		if (cities != null) {
			for (TOfflineMapManager.City c : cities) {
				list.add(new SelfCity(c, this));
			}
		}
		// Replaces the previous cities rather than appending to them.
		selfCities = list;
	}
}
