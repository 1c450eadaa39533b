package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * A four-part version number, each part one byte as 2-digit hex text.
 */
public class VersionNumber {
    String major;
    String minor;
    String micro;
    String nano;

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMicro() {
        return micro;
    }

    public void setMicro(String micro) {
        this.micro = micro;
    }

    public String getNano() {
        return nano;
    }

    public void setNano(String nano) {
        this.nano = nano;
    }

    @NonNull
    @Override
    public String toString() {
        // The wire encoding: major, minor, micro, nano.
        return major + minor + micro + nano;
    }
}
