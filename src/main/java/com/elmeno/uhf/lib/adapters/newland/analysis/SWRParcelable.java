/*
 * Turns a binary VSWR measurement into display strings for frequency, antenna, return loss and
 * VSWR, and carries them between Android components as a Parcelable. onCustomData fills the four
 * fields. writeToParcel and the Parcel constructor move them in the same fixed order. A fresh
 * instance has all four fields null until onCustomData gets past its zero check.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmeno.uhf.lib.PubFunc;

public class SWRParcelable implements Parcelable {

    public String getFreq() {
        return freq;
    }

    String freq;

    public String getAntNum() {
        return antNum;
    }

    String antNum;

    public String getRl() {
        return rl;
    }

    String rl;

    public String getvSwr() {
        return vSwr;
    }

    String vSwr;

    public SWRParcelable() {
    }

    /**
     * Polynomial coefficients, highest power first: term i multiplies the ADC reading raised to 5
     * − i, giving received power in dBm before the +11 offset.
     */
    static final double swr_fac[] = {
            6.04590606047625E-12,
            -1.046873136698087E-08,
            6.819862723682632E-06,
            -0.002066184626781256,
            0.3281724461271851,
            -29.86635936689919
    };

    /**
     * Must read in the order writeToParcel writes: freq, antNum, rl, vSwr.
     */
    protected SWRParcelable(Parcel in) {
        freq = in.readString();
        antNum = in.readString();
        rl = in.readString();
        vSwr = in.readString();
    }

    public static final Creator<SWRParcelable> CREATOR = new Creator<SWRParcelable>() {
        @Override
        public SWRParcelable createFromParcel(Parcel in) {
            return new SWRParcelable(in);
        }

        @Override
        public SWRParcelable[] newArray(int size) {
            return new SWRParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(freq);
        parcel.writeString(antNum);
        parcel.writeString(rl);
        parcel.writeString(vSwr);
    }


    /***
     *
     * 输入数据格式定义如下
     *
     * typedef struct
     *  {
     *  uint32_t frequency_khz; // Tx frequency in kHz.
     *  int16_t  tx_power_cdbm; // Tx power in centi-dBm
     *  uint16_t rx_power_adc[5]; // Rx power in ADC LSBs
     *  uint8_t antenna; // RFID antenna number
     *  } VSWR_RESULT_T;
     */
    public void onCustomData(byte[] data) {
        // The layout totals 17 bytes: 4 for frequency, 2 for power, five 2-byte ADC values, then
        // the antenna byte at index 16.
        VSWR_RESULT_T swr = new VSWR_RESULT_T();
        int idx = 0;
        swr.frequency_khz = PubFunc.Bytes4Int_LE(data, idx);
        idx += 4;
        swr.tx_power_cdbm = PubFunc.Bytes2Short_LE(data, idx);
        idx += 2;

        // A zero frequency or zero power ends the call before the ADC values are read, leaving
        // every field as it was.
        if (swr.frequency_khz == 0 || swr.tx_power_cdbm == 0) {
            return;
        }

        for (int i = 0; i < 5; i++) {
            swr.rx_power_adc[i] = PubFunc.Bytes2Short_LE(data, idx);
            idx += 2;
        }

        swr.antenna = data[idx];

        double dbm_pf = (double) swr.tx_power_cdbm / 100.f;
        double dbm_pr = 0.f;
        // Only the fifth ADC value feeds the polynomial, and any value above 650 is cut to 650.
        if (swr.rx_power_adc[4] > 650) swr.rx_power_adc[4] = 650;
        for (int i = 0; i < 6; i++) {
            dbm_pr += swr_fac[i] * Math.pow((double) swr.rx_power_adc[4], 5 - i);
        }
        dbm_pr += 11;

        // Converts dBm to watts. For example, 3000 cdBm gives 30 dBm and pf = 1 W; a dbm_pr of 20
        // gives pr = 0.1 W, so p ≈ 0.316, rl = 10.00 and VSWR ≈ 1.92.
        double pf = Math.pow(10.f, (dbm_pf - 30.f) / 10.f);
        double pr = Math.pow(10.f, (dbm_pr - 30.f) / 10.f);
        double p = Math.sqrt(pr / pf);
        double rl = -20.f * Math.log10(p);
        double s = (1 + p) / (1.f - p);
        this.rl = String.format("%.2f", rl);
        vSwr = String.format("%.2f", s);
        antNum = swr.antenna + "";
        freq = swr.frequency_khz + "";
    }

    @Override
    public String toString() {
        return "{" +
                "freq='" + freq + '\'' +
                ", antNum='" + antNum + '\'' +
                ", rl='" + rl + '\'' +
                ", vSwr='" + vSwr + '\'' +
                '}';
    }
}
