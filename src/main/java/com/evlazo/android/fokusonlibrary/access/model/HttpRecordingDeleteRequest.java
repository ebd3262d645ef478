/*
 * Request to delete one recording. deleteImmediately starts false and is sent as false unless
 * setDeleteImmediately(true) is called first.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Recording;

public class HttpRecordingDeleteRequest extends HttpBaseRequest {

	private Recording recording;
	private boolean deleteImmediately = false;

	public Recording getRecording() {
		return recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	public boolean isDeleteImmediately() {
		return deleteImmediately;
	}

	public void setDeleteImmediately(boolean deleteImmediately) {
		this.deleteImmediately = deleteImmediately;
	}
}
