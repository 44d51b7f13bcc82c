// Stand-in for the maker's NAACCR XML library (not available): the exception its readers and writers throw.
package com.brasavia.naaccrxml;

import java.io.IOException;

public class NaaccrIOException extends IOException {

    public NaaccrIOException(String message) {
        super(message);
    }

    public NaaccrIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
