// Stand-in for the bundled maps library's type com.google.android.libraries.maps.fg.zzc (the network that
// runs RPCs), which no registry serves; only the members RpcCallback uses. It records each outcome given.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.lv.zzcd;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

public class zzc {
    /** One recorded RPC outcome. */
    public record Outcome(zzcd request, long elapsedMs, zzam status, String config) {
    }

    /** The network's clock, in ms. */
    public final LongSupplier zza;
    public final List<Outcome> mOutcomes = new ArrayList<>();

    public zzc(LongSupplier clock) {
        zza = clock;
    }

    public void zza(zzcd request, long elapsedMs, zzam status, String config) {
        mOutcomes.add(new Outcome(request, elapsedMs, status, config));
    }

    /** Stamps the end of a failed RPC, marks it done and records it as a failure. */
    static void handleFailure(zzc network, Throwable t, zzcd request, zzp tracker, String config,
                              zze listener, zzh timing) {
        timing.zza(network.zza);
        tracker.zza();
        network.zza(request, timing.zzb - timing.zza, zzam.FAILURE, config);
    }
}
