/*
 * Abstract base for commands whose service type is BPMProcessExtension, through BPMCmd.
 */
package com.mw.comp.bpm.impl.BPMProcessExtensionImpl;

import com.mw.comp.bpm.BPMProcessExtension;
import com.mw.comp.bpm.impl.BPMCmd;

public abstract class BPMProcessExtensionCmd extends BPMCmd<BPMProcessExtension> {

}
