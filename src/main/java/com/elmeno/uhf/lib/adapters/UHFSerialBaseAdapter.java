/*
 * Base class for serial-port reader adapters; detectModuleType compares the runtime class's simple
 * name with two adapter classes and returns true.
 */
package com.elmeno.uhf.lib.adapters;

import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionUHFAdapter;

public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {
    protected boolean detectModuleType() {
        if (NLUrm500APIAdapter.class.getSimpleName().equals(getClass().getSimpleName())) {

        }
        if (SilionUHFAdapter.class.getSimpleName().equals(getClass().getSimpleName())) {

        }

        return true;
    }
}
