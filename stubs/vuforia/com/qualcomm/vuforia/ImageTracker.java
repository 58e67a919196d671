/*
 * Stand-in for the Vuforia SDK, which no package registry serves: only the members that this
 * project calls, written from its callers. See README.md.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ImageTracker extends Tracker {
	private final List<DataSet> mActiveDataSets = new ArrayList<DataSet>();
	private final TargetFinder mTargetFinder = new TargetFinder();

	public static int getClassType() {
		return 1;
	}

	public DataSet createDataSet() {
		return new DataSet();
	}

	/** A data set can be destroyed only while it is not active. */
	public synchronized boolean destroyDataSet(DataSet dataSet) {
		// Frees nothing here. Vuforia's destroys the data set.
		return !mActiveDataSets.contains(dataSet);
	}

	/** Only a loaded data set can be activated. */
	public synchronized boolean activateDataSet(DataSet dataSet) {
		if (!dataSet.isLoaded() || mActiveDataSets.contains(dataSet)) {
			return false;
		}
		mActiveDataSets.add(dataSet);
		dataSet.mActive = true;
		return true;
	}

	public synchronized boolean deactivateDataSet(DataSet dataSet) {
		dataSet.mActive = false;
		return mActiveDataSets.remove(dataSet);
	}

	public TargetFinder getTargetFinder() {
		return mTargetFinder;
	}

	/** The target of that name in an active data set, else the cloud's, else null. */
	synchronized ImageTarget findTarget(String name) {
		for (DataSet dataSet : mActiveDataSets) {
			ImageTarget target = dataSet.getTarget(name);
			if (target != null) {
				return target;
			}
		}
		return mTargetFinder.getTrackedTarget(name);
	}
}
