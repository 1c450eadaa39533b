/*
 * Builds the channel-list setting frame under one TLV tag. The no-argument constructor gives the
 * read form, whose value is left unset. The four-argument constructor gives the write form:
 * persistent flag, frequency count, list index and items are encoded by the channel-list payload
 * builder.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.bean.payload.ChannelListPayload;

import java.util.List;

public class ChannelListSettingMessage extends BaseSetting {
    private static final String TLV_TAG = "11";

    /**
     * For get: the TLV goes out with an empty value.
     */
    public ChannelListSettingMessage() {
        tagTLV = TLV_TAG;
    }

    public ChannelListSettingMessage(String persistent, String numFrequencies, String channelListIdx,
                                     List<ChannelListItem> itemList) {
        tagTLV = TLV_TAG;
        // numFrequencies and itemList are passed through without being compared, so any agreement
        // between the count and the list size must come from the caller.
        valueTLV = ChannelListPayload.ChannelListPayloadBuilder.aChannelListPayload()
                .withPersistent(persistent)
                .withNumFrequencies(numFrequencies)
                .withChannelListIdx(channelListIdx)
                .withItemList(itemList)
                .build().valueOfTLV2Bytes();
    }
}
