/*
 * Holds one TV channel as a mutable, serializable bean: catalogue data (names, ids, icon
 * references), list placement (channel and favourite sort order, favourite visibility), a now/next
 * programme snapshot with start, end and recording flags, and lock state. Beyond plain getters and
 * setters it has only a full-field toString and an equals/hashCode pair built over the same subset
 * of fields. Callers fill an instance field by field. Nothing here checks that ids are set, that
 * dates are in order or that the now and next programmes follow each other, so those rules fall to
 * whoever populates it.
 */
package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The Channel POJO
 * 
 * @desc This is the Channel POJO or "data item"
 * 
 */
public class Channel implements Serializable {
	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized earlier
	 * fail to deserialize with an InvalidClassException, while adding or removing fields without
	 * changing it is tolerated by default serialization.
	 */
	private static final long serialVersionUID = 5995249918636191725L;

	private String operatorRef;
	private String channelType;
	private String description;
	/**
	 * epgStationId, id and channelId are three separate long values, each compared on its own in
	 * equals, so two instances must agree on all three to be equal; all are 0 until set.
	 */
	private long epgStationId;
	private String name;
	private long id;
	private String iconImageRef;
	private String iconImageId;
	private String iconImageExt;
	private String iconImageUrl;
	private long channelId;
	/**
	 * Starts at 0 and takes part in equals and hashCode, so giving an otherwise unchanged copy a
	 * new timestamp makes it unequal to the old one and moves its hash.
	 */
	private long updateTimestamp = 0;
	private int sortOrderChannel;
	private int sortOrderFavorite;
	/**
	 * visibleFavorite and timeshiftable start true rather than the Java default false, and
	 * channelLock starts as UNDEFINED rather than null, so getChannelLock() returns a non-null
	 * value unless null is set explicitly.
	 */
	private boolean visibleFavorite = true;
	private String programNowTitle;
	/**
	 * The programme Date fields are stored and returned by reference in their setters and getters,
	 * so mutating a Date obtained from this object also changes the time the channel holds.
	 */
	private Date programNowStartTime;
	private Date programNowEndTime;
	private boolean programNowRecording = false;
	private String programNextTitle;
	private Date programNextStartTime;
	private Date programNextEndTime;
	private boolean programNextRecording = false;
	private boolean timeshiftable = true;
	private long unixTimeEndHour = 0;
	/**
	 * parentalLock and uiParentalLocked are independent flags; no method here keeps them in step
	 * with each other or with channelLock.
	 */
	private boolean parentalLock = false;
	/**
	 * ChannelLock is an enum, so Java serialization writes it by constant name; renaming a
	 * constant breaks reading channels serialized before the rename.
	 */
	private ChannelLock channelLock = ChannelLock.UNDEFINED;
	private long channelLockValidationTimestamp = 0;
	private boolean uiParentalLocked = false;

	public String getOperatorRef() {
		return operatorRef;
	}
	public void setOperatorRef(String operatorRef) {
		this.operatorRef = operatorRef;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getEpgStationId() {
		return epgStationId;
	}
	public void setEpgStationId(long epgStationId) {
		this.epgStationId = epgStationId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getIconImageId() {
		return iconImageId;
	}
	public void setIconImageId(String iconImageId) {
		this.iconImageId = iconImageId;
	}
	public long getChannelId() {
		return channelId;
	}
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}
	public String getIconImageRef() {
		return iconImageRef;
	}
	public void setIconImageRef(String iconImageRef) {
		this.iconImageRef = iconImageRef;
	}
	public String getIconImageExt() {
		return iconImageExt;
	}
	public void setIconImageExt(String iconImageExt) {
		this.iconImageExt = iconImageExt;
	}
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	public int getSortOrderChannel() {
		return sortOrderChannel;
	}
	public void setSortOrderChannel(int sortOrderChannel) {
		this.sortOrderChannel = sortOrderChannel;
	}
	public int getSortOrderFavorite() {
		return sortOrderFavorite;
	}
	public void setSortOrderFavorite(int sortOrderFavorite) {
		this.sortOrderFavorite = sortOrderFavorite;
	}
	public boolean isVisibleFavorite() {
		return visibleFavorite;
	}
	public void setVisibleFavorite(boolean visibleFavorite) {
		this.visibleFavorite = visibleFavorite;
	}
	public String getIconImageUrl() {
		return iconImageUrl;
	}
	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}
	public String getProgramNowTitle() {
		return programNowTitle;
	}
	public void setProgramNowTitle(String programNowTitle) {
		this.programNowTitle = programNowTitle;
	}
	public Date getProgramNowStartTime() {
		return programNowStartTime;
	}
	public void setProgramNowStartTime(Date programNowStartTime) {
		this.programNowStartTime = programNowStartTime;
	}
	public String getProgramNextTitle() {
		return programNextTitle;
	}
	public void setProgramNextTitle(String programNextTitle) {
		this.programNextTitle = programNextTitle;
	}
	public Date getProgramNextStartTime() {
		return programNextStartTime;
	}
	public void setProgramNextStartTime(Date programNextStartTime) {
		this.programNextStartTime = programNextStartTime;
	}
	public Date getProgramNowEndTime() {
		return programNowEndTime;
	}
	public void setProgramNowEndTime(Date programNowEndTime) {
		this.programNowEndTime = programNowEndTime;
	}
	public Date getProgramNextEndTime() {
		return programNextEndTime;
	}
	public void setProgramNextEndTime(Date programNextEndTime) {
		this.programNextEndTime = programNextEndTime;
	}
	public boolean isProgramNowRecording() {
		return programNowRecording;
	}
	public void setProgramNowRecording(boolean programNowRecording) {
		this.programNowRecording = programNowRecording;
	}
	public boolean isProgramNextRecording() {
		return programNextRecording;
	}
	public void setProgramNextRecording(boolean programNextRecording) {
		this.programNextRecording = programNextRecording;
	}
	public boolean isTimeshiftable() {
		return timeshiftable;
	}
	public void setTimeshiftable(boolean timeshiftable) {
		this.timeshiftable = timeshiftable;
	}
	public long getUnixTimeEndHour() {
		return unixTimeEndHour;
	}
	public void setUnixTimeEndHour(long unixTimeEndHour) {
		this.unixTimeEndHour = unixTimeEndHour;
	}
	public boolean isParentalLock() {
		return parentalLock;
	}
	public void setParentalLock(boolean parentalLock) {
		this.parentalLock = parentalLock;
	}
	public ChannelLock getChannelLock() {
		return channelLock;
	}
	public void setChannelLock(ChannelLock channelLock) {
		this.channelLock = channelLock;
	}
	public long getChannelLockValidationTimestamp() {
		return channelLockValidationTimestamp;
	}
	public void setChannelLockValidationTimestamp(
			long channelLockValidationTimestamp) {
		this.channelLockValidationTimestamp = channelLockValidationTimestamp;
	}
	public boolean isUiParentalLocked() {
		return uiParentalLocked;
	}
	public void setUiParentalLocked(boolean uiParentalLocked) {
		this.uiParentalLocked = uiParentalLocked;
	}
	@Override
	public String toString() {
		// Prints every field, including those that equals ignores; String values are wrapped in
		// single quotes even when null, so an unset name shows as name='null', and Dates print
		// through Date.toString in the default time zone.
		return "Channel{operatorRef='" + operatorRef + "', channelType='"
				+ channelType + "', description='" + description
				+ "', epgStationId=" + epgStationId + ", name='" + name
				+ "', id=" + id + ", iconImageRef='" + iconImageRef
				+ "', iconImageId='" + iconImageId + "', iconImageExt='"
				+ iconImageExt + "', iconImageUrl='" + iconImageUrl
				+ "', channelId=" + channelId + ", updateTimestamp="
				+ updateTimestamp + ", sortOrderChannel=" + sortOrderChannel
				+ ", sortOrderFavorite=" + sortOrderFavorite
				+ ", visibleFavorite=" + visibleFavorite
				+ ", programNowTitle='" + programNowTitle
				+ "', programNowStartTime=" + programNowStartTime
				+ ", programNowEndTime=" + programNowEndTime
				+ ", programNowRecording=" + programNowRecording
				+ ", programNextTitle='" + programNextTitle
				+ "', programNextStartTime=" + programNextStartTime
				+ ", programNextEndTime=" + programNextEndTime
				+ ", programNextRecording=" + programNextRecording
				+ ", timeshiftable=" + timeshiftable + ", unixTimeEndHour="
				+ unixTimeEndHour + ", parentalLock=" + parentalLock
				+ ", channelLock=" + channelLock
				+ ", channelLockValidationTimestamp="
				+ channelLockValidationTimestamp + ", uiParentalLocked="
				+ uiParentalLocked + "}";
	}
	@Override
	public int hashCode() {
		// Combines exactly the fields that equals compares in a 31-multiplier chain, so equal
		// channels hash equally; programme, lock and favourite-order fields can change without
		// moving the hash, so a Channel stays findable in a HashSet while its schedule is updated.
		final int prime = 31;
		int result = 1;
		// Longs are folded into an int by xoring their high and low 32 bits: channelId 0x100000002
		// becomes 0x100000003, which casts to int 3.
		result = prime * result + (int) (channelId ^ (channelId >>> 32));
		result = prime * result + ((channelType == null) ? 0 : channelType.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (epgStationId ^ (epgStationId >>> 32));
		result = prime * result + ((iconImageExt == null) ? 0 : iconImageExt.hashCode());
		result = prime * result + ((iconImageId == null) ? 0 : iconImageId.hashCode());
		result = prime * result + ((iconImageRef == null) ? 0 : iconImageRef.hashCode());
		result = prime * result + ((iconImageUrl == null) ? 0 : iconImageUrl.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((operatorRef == null) ? 0 : operatorRef.hashCode());
		result = prime * result + sortOrderChannel;
		result = prime * result + (int) (updateTimestamp ^ (updateTimestamp >>> 32));
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (visibleFavorite ? 1231 : 1237);
		return result;
	}
	/**
	 * Only identity, channel type, description, icon, name, operator, channel sort order, favourite
	 * visibility, update timestamp and the ids are compared. Programme now/next data, lock state,
	 * favourite order and timeshift flags are ignored, so two snapshots of one channel with
	 * different schedules count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance never
		// equals a plain Channel, even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		Channel other = (Channel) obj;
		if (channelId != other.channelId)
			return false;
		// Each String field is compared null-safely: two nulls match, while null against a value
		// does not.
		if (channelType == null) {
			if (other.channelType != null)
				return false;
		} else if (!channelType.equals(other.channelType))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (epgStationId != other.epgStationId)
			return false;
		if (iconImageExt == null) {
			if (other.iconImageExt != null)
				return false;
		} else if (!iconImageExt.equals(other.iconImageExt))
			return false;
		if (iconImageId == null) {
			if (other.iconImageId != null)
				return false;
		} else if (!iconImageId.equals(other.iconImageId))
			return false;
		if (iconImageRef == null) {
			if (other.iconImageRef != null)
				return false;
		} else if (!iconImageRef.equals(other.iconImageRef))
			return false;
		if (iconImageUrl == null) {
			if (other.iconImageUrl != null)
				return false;
		} else if (!iconImageUrl.equals(other.iconImageUrl))
			return false;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (operatorRef == null) {
			if (other.operatorRef != null)
				return false;
		} else if (!operatorRef.equals(other.operatorRef))
			return false;
		if (sortOrderChannel != other.sortOrderChannel)
			return false;
		if (updateTimestamp != other.updateTimestamp)
			return false;
		if (visibleFavorite != other.visibleFavorite)
			return false;
		return true;
	}
	/**
	 * Static accessor for the serialization id; it reads the constant and is tied to no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
