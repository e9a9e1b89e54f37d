package com.ixvano.lang;

/**
 * The base class of the platform's opaque value classes such as XString, whose contents the
 * application can pass on but not read.
 */
public class XObject {
    /**
     * Only classes of this package create such objects.
     */
    XObject() {
    }
}
