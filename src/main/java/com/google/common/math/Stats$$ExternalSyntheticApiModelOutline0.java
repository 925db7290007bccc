/*
 * Static wrappers that each build one exception type from the given argument, while the two
 * parameterless methods have empty bodies and do nothing when called.
 */
package com.google.common.math;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.time.DateTimeException;

public final /* synthetic */ class Stats$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ DirectoryIteratorException m(IOException exception) {
        return new DirectoryIteratorException(exception);
    }

    public static /* synthetic */ DateTimeException m(String message) {
        return new DateTimeException(message);
    }
}
