/*
 * Plain holder for one reverse-geocoding answer, filled through its setters and read through its
 * getters with no checks or derived values. Every string starts as an empty string and every
 * distance as zero, so an unset field reads as "" or 0 rather than null.
 */
package garralin.tdtlibrary.util.tdt;

/**
 * 逆地理编码结果：地址、最近的兴趣点和道路
 */
public class TGeoAddress {
	private String fullName = "";
	private String address = "";
	/**
	 * A distance left unset reads 0, the same as a real distance of zero; its unit is whatever the
	 * filling code stores.
	 */
	private int addrDistance;
	private String addrDirection = "";
	private String city = "";
	private String poiName = "";
	private int poiDistance;
	private String poiDirection = "";
	/**
	 * The road has a name and a distance but, unlike the address and the point of interest, no
	 * direction field.
	 */
	private String roadName = "";
	private int roadDistance;

	public String getFullName() {
		return fullName;
	}

	/**
	 * Setters store their argument as given, so a getter returns null after a setter was passed
	 * null.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddrDistance() {
		return addrDistance;
	}

	public void setAddrDistance(int addrDistance) {
		this.addrDistance = addrDistance;
	}

	public String getAddrDirection() {
		return addrDirection;
	}

	public void setAddrDirection(String addrDirection) {
		this.addrDirection = addrDirection;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public int getPoiDistance() {
		return poiDistance;
	}

	public void setPoiDistance(int poiDistance) {
		this.poiDistance = poiDistance;
	}

	public String getPoiDirection() {
		return poiDirection;
	}

	public void setPoiDirection(String poiDirection) {
		this.poiDirection = poiDirection;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public int getRoadDistance() {
		return roadDistance;
	}

	public void setRoadDistance(int roadDistance) {
		this.roadDistance = roadDistance;
	}
}
