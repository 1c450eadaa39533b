/*
 * Holds a configuration record as seven hex-text pieces and converts between those pieces and one
 * combined string.
 */
package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

public class NLSCfgCustom {
    private String enOTP;
    private String enPwm;
    private String enCycleTrig;
    private String idxCodingAndCoding;
    private String logLevel;
    private String incRoundStatistics;
    private String reserve;

    public NLSCfgCustom(String enOTP, String enPwm, String enCycleTrig, String idxCodingAndCoding, String logLevel, String incRoundStatistics, String reserve) {
        this.enOTP = enOTP;
        this.enPwm = enPwm;
        this.enCycleTrig = enCycleTrig;
        this.idxCodingAndCoding = idxCodingAndCoding;
        this.logLevel = logLevel;
        this.incRoundStatistics = incRoundStatistics;
        this.reserve = reserve;
    }

    /**
     * Splits a string of at least 32 characters: characters 0 to 5 give one character to each of
     * the first six fields, and characters 6 to 31 form reserve; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    public NLSCfgCustom(String allInOrder) {
        this.enOTP = allInOrder.substring(0,1);
        this.enPwm = allInOrder.substring(1,2);
        this.enCycleTrig = allInOrder.substring(2,3);
        this.idxCodingAndCoding = allInOrder.substring(3,4);
        this.logLevel = allInOrder.substring(4,5);
        this.incRoundStatistics = allInOrder.substring(5,6);
        this.reserve = allInOrder.substring(6,32);
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenates in constructor order, so a 32-character input comes back unchanged.
        return enOTP + enPwm + enCycleTrig + idxCodingAndCoding + logLevel + incRoundStatistics + reserve;

    }
}
