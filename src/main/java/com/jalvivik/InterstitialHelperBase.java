/*
 * Base for an ad shown between screens: subclasses report their state through getState and do the
 * loading and showing, while show(action) parks an action to run when the ad flow ends.
 * finishAdClosed and finishAdFailed, called by subclasses, run that action depending on the state,
 * then ask AdLoader for the next ad. Static fields hold broadcast and audio state shared across
 * helpers, and AudioServiceReceiver fills currentItem.
 */
package com.jalvivik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

	static android.support.v4.content.LocalBroadcastManager broadcastManager;
	static AudioServiceReceiver serviceReceiver;
	static Context appContext;
	static boolean awaitingItem;
	static AudioItem currentItem;

	private Runnable pendingAction;

	public String getAdKey() {
		String defaultKey = "developer_forgot_about_this_one";
		return defaultKey;
	}

	boolean enabled = true;

	protected abstract int getState();

	protected abstract boolean isReady();

	protected abstract boolean isShowing();

	protected abstract void reset();

	protected abstract boolean showAd(Activity context);

	protected abstract boolean tryLoad();

	/**
	 * Runs the parked action at most once, then clears it.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected final void finishAdClosed() {

		if (getState() == AdState.LOADED || getState() == AdState.SHOWING)
			runPendingAction();

		AdLoader.requestNext();
	}

	protected final void finishAdFailed() {

		if (getState() == AdState.SHOWING)
			runPendingAction();

		AdLoader.requestNext();
	}

	/**
	 * With no ad loaded, or when tryLoad fails or the ad is still loading, the action runs right
	 * away instead of waiting for the ad.
	 */
	public final boolean show(Runnable action) {

		pendingAction = action;
		if (getState() == AdState.NOT_LOADED) {
			runPendingAction();
			AdLoader.requestNext();
		}

		boolean result = tryLoad();
		if (!result || getState() == AdState.LOADING) {
			runPendingAction();
			AdLoader.requestNext();
		}		

		return result;
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null || !"".equals(intent.getAction()))
				return;

			String stateString = intent.getStringExtra("");
			AudioPlayback.AudioState state = AudioPlayback.AudioState.valueOf(stateString);

			switch (state) {
			case Paused:
				// Only a pause while awaitingItem is set records the broadcast's item, and it does
				// so once.
				if (awaitingItem) {
					currentItem = intent.getParcelableExtra("");
					awaitingItem = false;
				}
				break;
			default:
				break;
			}
		}
	}

}
