package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;

/**
 * Splits a payload into its TLVs, each element holding one whole TLV.
 */
public interface ITLVsSplitRule {
    ArrayList<byte[]> splitTLVs(byte[] srcBytes);
}
