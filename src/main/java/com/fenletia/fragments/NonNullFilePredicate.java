/*
 * Passes any non-null File reference; whether the file exists is not checked.
 */
package com.fenletia.fragments;

import java.io.File;
import java.util.function.Predicate;

public final class NonNullFilePredicate implements Predicate<File> {
    @Override
    public final boolean test(File file) {
        return file != null;
    }
}
