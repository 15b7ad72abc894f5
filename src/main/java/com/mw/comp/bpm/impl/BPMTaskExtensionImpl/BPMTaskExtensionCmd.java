/*
 * Empty base binding BPMCmd to BPMTaskExtension for task event commands.
 */
package com.mw.comp.bpm.impl.BPMTaskExtensionImpl;

import com.mw.comp.bpm.BPMTaskExtension;
import com.mw.comp.bpm.impl.BPMCmd;

public abstract class BPMTaskExtensionCmd extends BPMCmd<BPMTaskExtension>{


}
