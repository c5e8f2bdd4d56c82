// Stand-in for the bundled maps library's type com.google.android.libraries.maps.ft.zza (trace sections),
// which no registry serves; zzc() begins a section and zzd() ends one, and the depth of open sections is
// kept per thread.
package com.google.android.libraries.maps.ft;

public final class zza {
    private static final ThreadLocal<int[]> sDepth = ThreadLocal.withInitial(() -> new int[1]);

    public static void zzc() {
        sDepth.get()[0]++;
    }

    public static void zzd() {
        sDepth.get()[0]--;
    }

    /** Sections begun and not yet ended on this thread. */
    public static int depth() {
        return sDepth.get()[0];
    }
}
