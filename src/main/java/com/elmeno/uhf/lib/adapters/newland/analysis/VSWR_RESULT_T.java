package com.elmeno.uhf.lib.adapters.newland.analysis;

/**
 * Mirrors the VSWR_RESULT_T struct described in SWRParcelable.onCustomData, with the 16-bit fields
 * widened to int.
 */
class VSWR_RESULT_T
{
    int  frequency_khz; // Tx frequency in kHz.
    int tx_power_cdbm; // Tx power in centi-dBm
    int rx_power_adc[] = new int[5]; // Rx power in ADC LSBs
    byte antenna; // RFID antenna number
}
