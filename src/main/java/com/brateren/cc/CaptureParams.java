/*
 * Passed whole to Capture.setParams; CamActivity fills mValue and mOri from its own fields and
 * always sends mBlend as 0.
 */
package com.brateren.cc;

/**
 * The mirror effect's settings, read by name by the Capture library: mValue places the line at a
 * percentage along the axis mOri picks (0: x, 1: y), and mBlend mixes that percent of the original
 * back into the reflected part.
 */
public class CaptureParams {
	public int mValue, mOri, mBlend;
}
