/*
 * Wraps one offline-map city for the city picker with a check state, which starts as NOTCHECK, and
 * a back reference to its owning SelfMapAdminSet.
 */
package garralin.tdtlibrary.offline;

/**
 * 离线地图城市列表中的一个城市：城市、勾选状态和所属的省（集合）
 */
public class SelfCity {
	private TOfflineMapManager.City city;
	private TOfflineMapInfo.CheckStatus checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
	private SelfMapAdminSet parent;

	public SelfCity() {
	}

	/**
	 * Does not add itself to the parent's list; SelfMapAdminSet.setCities builds cities this way
	 * and collects them itself.
	 */
	public SelfCity(TOfflineMapManager.City city, SelfMapAdminSet parent) {
		this.city = city;
		this.parent = parent;
	}

	public TOfflineMapManager.City getCity() {
		return city;
	}

	public void setCity(TOfflineMapManager.City city) {
		this.city = city;
	}

	public TOfflineMapInfo.CheckStatus getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(TOfflineMapInfo.CheckStatus checkStatus) {
		this.checkStatus = checkStatus;
	}

	public SelfMapAdminSet getParent() {
		return parent;
	}

	public void setParent(SelfMapAdminSet parent) {
		this.parent = parent;
	}
}
