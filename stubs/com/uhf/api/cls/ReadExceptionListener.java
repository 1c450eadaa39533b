// Stand-in for the UHF module API's listener of errors in asynchronous (smart) inventory.
package com.uhf.api.cls;

public interface ReadExceptionListener {
    void tagReadException(Reader reader, Reader.READER_ERR re);
}
