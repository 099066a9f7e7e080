/*
 * Lifecycle events that AndroidPlayer, VitamioPlayer and their listeners report to the screen.
 */
package com.lanmeto.anyshare.preview.player;

public interface PlayerCallback {
	void onPrepared();
	void onCompletion();
	void onError(int what);
	void onPause();
	void onStart();
	
}
