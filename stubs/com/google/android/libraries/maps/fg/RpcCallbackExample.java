// Example host for RpcCallback, standing in for the part of the bundled maps library that creates it:
// one RPC succeeds and one fails, then it prints what the network recorded and what the listener got.
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.lv.zzcd;

public final class RpcCallbackExample {
    public static void main(String[] args) {
        long[] now = {1200};
        zzc network = new zzc(() -> now[0]);
        com.google.android.libraries.maps.iy.zzh config = new com.google.android.libraries.maps.iy.zzh();
        config.zzj = "maps-tiles";
        com.google.android.libraries.maps.ey.zze listener = (request, response) ->
                System.out.println("listener got request " + request.zza + " (config " + request.zzc
                        + ") and response " + response);

        zzh okTiming = new zzh();
        okTiming.zza = now[0];
        RpcCallback ok = new RpcCallback(network, new zzcd("tile 1"), okTiming, new zzp(), config, listener);
        now[0] = 1450;
        ok.zza((Object) new zzcd("tile 1 data"));

        zzh failTiming = new zzh();
        failTiming.zza = now[0];
        RpcCallback fail = new RpcCallback(network, new zzcd("tile 2"), failTiming, new zzp(), config, listener);
        now[0] = 1530;
        fail.zza(new java.io.IOException("connection reset"));

        for (zzc.Outcome o : network.mOutcomes) {
            System.out.println("network recorded " + o.request() + ": " + o.status() + " after "
                    + o.elapsedMs() + " ms");
        }
    }
}
