/*
 * Holds two feature switches for an EPG update service, both on by default, so a new instance
 * enables both until a setter turns one off.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * Configuration to control number of features in EPG update service
 */
public class UpdateServiceConfiguration {

	private boolean updateChannelNowNext = true;
	private boolean removeProgramsPassedEndtime = true;
	
	public UpdateServiceConfiguration(){
		
	}
	
	public boolean isUpdateChannelNowNext() {
		return updateChannelNowNext;
	}
	public void setUpdateChannelNowNext(boolean updateChannelNowNext) {
		this.updateChannelNowNext = updateChannelNowNext;
	}
	public boolean isRemoveProgramsPassedEndtime() {
		return removeProgramsPassedEndtime;
	}
	public void setRemoveProgramsPassedEndtime(boolean removeProgramsPassedEndtime) {
		this.removeProgramsPassedEndtime = removeProgramsPassedEndtime;
	}
}
