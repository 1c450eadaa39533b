// Stand-in for the UHF module API's detailed error record (what GetLastDetailError fills in).
package com.uhf.api.cls;

public class ErrInfo {
    public int derrcode;
    public String errstr;
}
