/*
 * Callback contract for the host of an AR screen: it supplies a layout, receives scanning and
 * tracking state changes, and switches the flash.
 */
package com.priraro;

public interface ArActivityControl {
	
	public enum ArActivityState {

		OK_SCANNING(106),
		/**
		 * The only negative code here, used for the one error state.
		 */
		ERROR_NO_INTERNET_CONNECTION(-106),
		TRACKING_LOST(107),
		TRACKING_STARTED(108);
		
		private final int code;
	
		ArActivityState(int code){
			this.code = code;
		}
		
		public final int getStatusCode(){
			return code;
		}
	}
		
    public int getLayout();
    public void onArActivityState(ArActivityState state);
	public void toggleFlash(boolean isFlashOn);

}
