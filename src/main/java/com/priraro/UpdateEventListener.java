/*
 * Callbacks for content updates: state changes, errors, integer progress and completion. Each
 * state carries a numeric code, negative for the failure-like states.
 */
package com.priraro;

public interface UpdateEventListener {

	public enum ArStat {
		DOWNLOAD_STARTED(101),		
		DOWNLOAD_SUCCEEDED(102),
		DOWNLOAD_FAILED(-102),
		DOWNLOAD_CANCELLED(-110),
		UNZIP_STARTED(103),		
		UNZIP_SUCCEEDED(104),
		DEFAULTCONTENT_LOADED(105),
		UNZIP_FAILED(-104),
		/**
		 * Shares code 105 with DEFAULTCONTENT_LOADED, so the code alone cannot tell these two
		 * states apart.
		 */
		UP_TO_DATE(105),
		OLD_CONTENT_LOADED(-105);
		
		private final int code;
	
		ArStat(int code){
			this.code = code;
		}
		
		public final int getStatusCode(){
			return code;
		}
	}

	public void onStateUpdate(ArStat state);

	public void onErrorOccurred(ArStat error);

	public void onProgressUpdate(int progress);

	public void onUpdateFinished();

}
