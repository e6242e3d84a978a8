package com.ixrilix.android.ads.engine;

/**
 * Holds a text buffer and an expired flag that, once set, never resets.
 */
final class AdTextBuffer {
	
	private StringBuffer buffer = new StringBuffer();
	private boolean expired = false;
	
	public final StringBuffer getBuffer() {
		return buffer;
	}

	public final void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public final boolean isExpired() {
		return expired;
	}

	public final void expire() {
		this.expired = true;
	}
	
}
