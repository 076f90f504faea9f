/*
 * Accumulates per-frame network and decode delay samples, tracking counts, sums and maxima, and
 * records the first 50 decode delays as text. stop persists the average network delay for later
 * use through BuPreference.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorDelayCalculator {

	private int mMaxNetDelay = 0;
	private int mMaxDecodeDelay = 0;
	private int mNetSumTime = 0;
	private int mNetCount = 0;
	private int mDecodeSumTime = 0;
	private int mDecodeCount = 0;

	private final int MAX_DECODE_DELAY = 50;
	private String mAVGDecodeDelay = "";

	public MirrorDelayCalculator() {
	}

	public void inputDelay(int netDelay, int decodeDelay) {
		SinkLog.i("MirrorDelayCalculator", "performance net:" + netDelay + " decode:" + decodeDelay);
		// Zero, negative and minute-or-longer network delays are ignored entirely, affecting
		// neither the count, the sum nor the maximum.
		if (netDelay > 0 && netDelay < 60 * 1000) { //1分钟内延迟才有用
			mNetCount++;
			mNetSumTime += netDelay;
			if (netDelay > mMaxNetDelay) {
				mMaxNetDelay = netDelay;
			}
		}
		if (decodeDelay > 0) {
			// Only the first 50 positive decode samples are appended, for example "12,15," with a
			// trailing comma. Every positive sample still counts toward the sum and the maximum.
			if (mDecodeCount < MAX_DECODE_DELAY) {
				mAVGDecodeDelay += decodeDelay + ",";
			}
			mDecodeCount++;
			mDecodeSumTime += decodeDelay;
			if (decodeDelay > mMaxDecodeDelay) {
				mMaxDecodeDelay = decodeDelay;
			}
		}

	}

	public int getMaxDecodeDelay() {
		return mMaxDecodeDelay;
	}

	/**
	 * Despite its name, returns the comma-joined sample string, not a computed average.
	 */
	public String getAvgDecodeDelay() {
		SinkLog.i("MirrorDelayCalculator", "getAvgDecodeDelay " + mAVGDecodeDelay);
		return mAVGDecodeDelay;
	}

	public int getMaxNetDelay() {
		return mMaxNetDelay;
	}

	/**
	 * Integer average, truncated. Samples 30 and 45 give 75 / 2 = 37. Returns 0 when no valid
	 * sample arrived.
	 */
	public int getAvgNetDelay() {
		if (mNetCount == 0) {
			return 0;
		}
		return mNetSumTime / mNetCount;
	}

	/**
	 * Stores the average only when it is positive, so a run with no valid samples leaves the saved
	 * value untouched.
	 */
	public void stop() {
		int avgNetDelay = getAvgNetDelay();
		if (avgNetDelay > 0) {
			BuPreference.setNetDelay(avgNetDelay);
		}

	}
}
