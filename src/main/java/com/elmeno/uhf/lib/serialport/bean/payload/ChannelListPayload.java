/*
 * Holds a channel list: a one-byte persistent flag, frequency count and list index, followed by
 * 12-byte ChannelListItem entries. valueOfTLV2Bytes joins the three header fields and each item's
 * toString into value hex for sending. toBean validates the payload with getTLVs, then for each
 * TLV reads the three header bytes after the TLV header and cuts the rest into 12-byte items
 * appended to itemList.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPayload extends AbsPayload{

    private final static String TAG = ChannelListPayload.class.getSimpleName();

    String persistent;
    String numFrequencies;

    String channelListIdx;

    /**
     * Starts as an empty list so toBean can append; toBean never clears it, so calling it again
     * adds the same entries a second time.
     */
    List<ChannelListItem> itemList;

    {
        itemList = new ArrayList<>();
    }

    public ChannelListPayload() {
    }

    public String getPersistent() {
        return persistent;
    }

    public void setPersistent(String persistent) {
        this.persistent = persistent;
    }

    public String getNumFrequencies() {
        return numFrequencies;
    }

    public void setNumFrequencies(String numFrequencies) {
        this.numFrequencies = numFrequencies;
    }

    public String getChannelListIdx() {
        return channelListIdx;
    }

    public void setChannelListIdx(String channelListIdx) {
        this.channelListIdx = channelListIdx;
    }

    public List<ChannelListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ChannelListItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public String valueOfTLV2Bytes() {

        StringBuilder sb = new StringBuilder();

        Log.i(TAG, String.format("itemList size: %s",itemList == null? "null" : itemList.size()));

        // A null list adds nothing, leaving only the three header bytes.
        if (itemList != null) {
            for(ChannelListItem channelListItem: itemList) {
                sb.append(channelListItem.toString());
            }
        }
        // The three header bytes are six hex characters and each item adds 24, so two items give
        // 54 characters.
        String rst =  persistent + numFrequencies + channelListIdx
                + sb.toString();

        Log.i(TAG, String.format("channelList valueOfTLV2Bytes: %s", rst ));

        return rst;
    }

    @Override
    public void toBean() {

        ArrayList<byte[]> tlVs = getTLVs();

        if (tlVs != null) {

            // Each TLV overwrites the header fields, so the last TLV's values remain, while items
            // from every TLV accumulate in itemList.
            for(byte[] tlv: tlVs) {
                persistent = HexUtil.byte2HexString( tlv[tl + 0]);
                numFrequencies = HexUtil.byte2HexString( tlv[tl+ 1]);
                channelListIdx = HexUtil.byte2HexString( tlv[tl+ 2]);

                Log.i(TAG, String.format("channel-list len : %s,tlv:%s", tlv.length,HexUtil.bytes2HexString(tlv)));
                // Items start after the TLV header and the three header bytes: with tl at 2 and a
                // 41-byte TLV, list holds bytes 5 to 40, which is three items.
                byte[] list = subOfOriginByte(tl + 3, tlv.length - 3 - tl,tlv);

                //每12bytes 一组数据
                for(int i = 0; i < list.length; i += 12) {
                    // Within each entry the frequency is bytes 0 to 3, the parameters 4 to 9 and
                    // the reserved bytes 10 and 11; for the second entry i is 12, so the frequency
                    // comes from bytes 12 to 15.
                    String freq = HexUtil.bytes2HexString(subOfOriginByte( 0 + i, 4, list));

                    String cps = HexUtil.bytes2HexString(subOfOriginByte(4 + i ,6,list));

                    String rfu1 = HexUtil.bytes2HexString(subOfOriginByte(10 + i,1,list));
                    String rfu2 =  HexUtil.bytes2HexString(subOfOriginByte(11 + i,1,list));

                    // cps holds 12 hex characters; the first six become caps1 and the next six
                    // caps2, two characters each, so 0102030A0B0C gives caps1 01, 02, 03 and caps2
                    // 0A, 0B, 0C.
                    int oneCapStrLen = 6;

                    ChannelListItem item = ChannelListItem.ChannelListItemBuilder.aChannelListItem()
                            .withFreq(freq)
                            .withCaps1(new Caps(
                                    cps.substring(0, 2),
                                    cps.substring(2, 4),
                                    cps.substring(4, 6)))
                            .withCaps2(new Caps(
                                    cps.substring(0 + oneCapStrLen, 2 + oneCapStrLen),
                                    cps.substring(2 + oneCapStrLen, 4 + oneCapStrLen),
                                    cps.substring(4 + oneCapStrLen, 6 + oneCapStrLen)
                            ))
                            .withRfu1(rfu1)
                            .withRfu2(rfu2)
                            .build();

                    itemList.add(item);
                }

            }

        }

    }


    public static final class ChannelListPayloadBuilder {
        private String persistent;
        private String numFrequencies;
        private String channelListIdx;
        private List<ChannelListItem> itemList;

        private ChannelListPayloadBuilder() {
        }

        public static ChannelListPayloadBuilder aChannelListPayload() {
            return new ChannelListPayloadBuilder();
        }

        public ChannelListPayloadBuilder withPersistent(String persistent) {
            this.persistent = persistent;
            return this;
        }

        public ChannelListPayloadBuilder withNumFrequencies(String numFrequencies) {
            this.numFrequencies = numFrequencies;
            return this;
        }

        public ChannelListPayloadBuilder withChannelListIdx(String channelListIdx) {
            this.channelListIdx = channelListIdx;
            return this;
        }

        public ChannelListPayloadBuilder withItemList(List<ChannelListItem> itemList) {
            this.itemList = itemList;
            return this;
        }

        /**
         * Fields are assigned directly; when withItemList is not called, null replaces the initial
         * empty list, and valueOfTLV2Bytes skips a null list.
         */
        public ChannelListPayload build() {
            ChannelListPayload channelListPayload = new ChannelListPayload();
            channelListPayload.persistent = this.persistent;
            channelListPayload.channelListIdx = this.channelListIdx;
            channelListPayload.itemList = this.itemList;
            channelListPayload.numFrequencies = this.numFrequencies;
            return channelListPayload;
        }
    }
}
