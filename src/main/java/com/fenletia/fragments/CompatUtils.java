package com.fenletia.fragments;

import android.os.Build;
import android.os.LocaleList;

import com.fenletia.dataprovider.FileExplorerDataProvider;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Case-insensitive file name comparators and small executor and locale helpers.
 */
public abstract class CompatUtils {
    /**
     * Orders providers by getFileName() ignoring case, so "apple" sorts before "Banana". A null
     * file name throws NullPointerException during the sort.
     */
    public static Comparator<FileExplorerDataProvider> byFileName(FileNameFunction keyExtractor) {
        return Comparator.comparing(keyExtractor, String.CASE_INSENSITIVE_ORDER);
    }

    public static Comparator<FileExplorerDataProvider> byFileNameIgnoreCase(FileNameFunction keyExtractor) {
        return Comparator.comparing(keyExtractor, String.CASE_INSENSITIVE_ORDER);
    }

    public static Comparator<FileExplorerDataProvider> byFileNameNoCase(FileNameFunction keyExtractor) {
        return Comparator.comparing(keyExtractor, String.CASE_INSENSITIVE_ORDER);
    }

    public static Comparator<FileExplorerDataProvider> byFileNameFold(FileNameFunction keyExtractor) {
        return Comparator.comparing(keyExtractor, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Shuts the executor down and waits until it has terminated. The common pool is left alone
     * above API 23. If the wait is interrupted, the executor is stopped at once and the thread's
     * interrupt flag is restored afterwards.
     */
    public static void shutdownAndAwait(ExecutorService service) {
        // The common pool never terminates, so waiting on it would loop forever. The SDK test runs
        // first, so commonPool() is only reached on API 24 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && service == ForkJoinPool.commonPool()) {
            return;
        }
        boolean isTerminated = service.isTerminated();
        if (!isTerminated) {
            service.shutdown();
            boolean interrupted = false;
            // The loop repeats until the executor reports termination. A one-day wait that returns
            // false just starts another wait.
            while (!isTerminated) {
                try {
                    isTerminated = service.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt calls shutdownNow. Later interrupts simply resume
                    // waiting.
                    if (!interrupted) {
                        service.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                // Catching InterruptedException cleared the thread's flag, so it is set again here
                // for callers.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Delegates to LocaleList.equals. The list must be non-null, while other may be any object or
     * null.
     */
    public static boolean localeListEquals(Object other, LocaleList list) {
        return list.equals(other);
    }
}
