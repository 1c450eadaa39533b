// Stand-in for the UHF module API's listener of tags read in asynchronous (smart) inventory.
package com.uhf.api.cls;

public interface ReadListener {
    void tagRead(Reader r, Reader.TAGINFO[] tag);
}
