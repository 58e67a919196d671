/*
 * Contract for refreshing and updating content and for setting an update-event listener.
 */
package com.priraro;

public interface ContentManager {
	public void refresh();
	public void updateContent();
	public void setContentUpdateListener(UpdateEventListener listener);
}
