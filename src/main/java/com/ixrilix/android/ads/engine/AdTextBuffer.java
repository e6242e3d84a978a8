package com.ixrilix.android.ads.engine;

/**
 * Holds a text buffer and a one-way flag that, once enabled, never resets.
 */
final class AdTextBuffer {
	
	private StringBuffer buffer = new StringBuffer();
	private boolean flag = false;
	
	public final StringBuffer getBuffer() {
		return buffer;
	}

	public final void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public final boolean getFlag() {
		return flag;
	}

	public final void enableFlag() {
		this.flag = true;
	}
	
}
