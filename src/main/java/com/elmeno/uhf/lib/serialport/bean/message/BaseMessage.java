/*
 * Builds outgoing frames as hex text and keeps the raw bytes of received ones. A frame is header
 * 55AA, a two-byte flow id, status 0000, a two-byte command type from subclasses, a two-byte
 * payload length, then the payload, which is one TLV from tagTLV and valueTLV or nothing.
 * Subclasses fill cmdTp, tagTLV and valueTLV before bean2Msg; received bytes enter through
 * setOriginByte and are read with subOfOriginByte.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public abstract class BaseMessage implements IMessage {
    private static final String TAG = BaseMessage.class.getSimpleName();

    protected String mode;

    protected String id;

    protected String status;

    protected String cmdTp;

    protected String payLoadLen;

    private String payLoad;

    protected String tagTLV = "";

    protected String valueTLV = "";

    /**
     * Static, so every message shares one counter; genIdFlow increments it before use, giving the
     * first frame built the id 01FE.
     */
    protected static byte idFlowFirstByte = 0x00;

    protected static byte idFlowSecondByte;

    private byte[] originByte;


    public void setOriginByte(byte[] originByte) {
        this.originByte = originByte;
    }

    protected byte[] getOriginByte() {
        Log.i(TAG, "getOriginByte: " + HexUtil.bytes2HexString(originByte));
        return originByte;
    }

    {
        mode = "55AA";

        status = "0000";
    }


    /**
     * bean to message
     *
     * @return
     */
    @Override
    public String bean2Msg() {
        genPayloadIfTagNotEmpty();
        return genMessage();
    }

    /*** generate payload
     *   and tlv must be generated before value.
     */
    private void genPayloadIfTagNotEmpty() {
        int lOfTLV = valueTLV.length() / 2;

        String lenTLV ;
        // Value lengths above 127 bytes use the two-byte form passed through setHighest1, which
        // getTLVs reads back with setHighestBit0; 16 bytes gives the single byte 10.
        if (lOfTLV > 0x7f) {
            byte[] bytesLen = HexUtil.intTo2Bytes(lOfTLV);
            bytesLen = HexUtil.setHighest1(bytesLen);
            lenTLV = HexUtil.bytes2HexString(bytesLen);
        } else {
            lenTLV = HexUtil.byte2HexString((byte) lOfTLV);
        }

        // With tagTLV left at its empty default the payload is empty and the length field becomes
        // 0000.
        payLoad = tagTLV == "" ? "" : tagTLV + lenTLV + valueTLV;

        Log.i(TAG, String.format("valueTLVH:%s,valueTLVD:%d,valueTLV:%s,", lenTLV, lOfTLV, valueTLV));

    }

    /***generate message from bean
     * @return
     */
    private String genMessage() {
        byte[] bytesLen = HexUtil.intTo2Bytes(payLoad.length() / 2);

        payLoadLen = HexUtil.bytes2HexString(bytesLen);

        Log.i(TAG, String.format("payloadLenH:%s,payloadLenD:%d,payload:%s,", payLoadLen, payLoad.length() / 2, payLoad));
        return mode + genIdFlow() + status + cmdTp + payLoadLen + payLoad;
    }

    private String genIdFlow() {
        // The second byte is 0xFF minus the first, so the two always sum to FF, and the first byte
        // wraps to 00 after FF.
        idFlowSecondByte = (byte) (0xFF - (++idFlowFirstByte));
        byte[] bytes = {idFlowFirstByte, idFlowSecondByte};
        return HexUtil.bytes2HexString(bytes);
    }

    /***message to bean
     * @param msg
     */
    @Override
    public void msg2Bean(byte[] msg) {

    }


    protected byte[] subOfOriginByte(int idxS, int len) {

        // Returns null rather than throwing when the range falls outside originByte, so callers
        // must check the result.
        if (idxS < 0 || len <= 0 || (len + idxS) > originByte.length) {
            return null;
        }

        byte[] toReturn = new byte[len];

        System.arraycopy(originByte, idxS, toReturn, 0, len);

        return toReturn;
    }

}
