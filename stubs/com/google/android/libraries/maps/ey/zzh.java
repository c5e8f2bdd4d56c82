// Stand-in for the bundled maps library's type com.google.android.libraries.maps.ey.zzh (an RPC's timing),
// which no registry serves; only the members RpcCallback and the fg.zzc stand-in use.
package com.google.android.libraries.maps.ey;

import java.util.function.LongSupplier;

public class zzh {
    /** Start time in ms, set by whoever starts the RPC. */
    public long zza;
    /** End time in ms, stamped by zza(clock). */
    public long zzb;

    public void zza(LongSupplier clock) {
        zzb = clock.getAsLong();
    }
}
