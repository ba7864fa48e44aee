/*
 * Key extractor giving each provider's file name, used by the CompatUtils comparators; a null
 * provider throws NullPointerException.
 */
package com.fenletia.fragments;

import com.fenletia.dataprovider.FileExplorerDataProvider;

import java.util.function.Function;

public final class FileNameFunction implements Function<FileExplorerDataProvider, String> {
    @Override
    public final String apply(FileExplorerDataProvider it) {
        return it.getFileName();
    }
}
