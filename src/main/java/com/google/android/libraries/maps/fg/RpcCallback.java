/*
 * Handles the outcome of an asynchronous call made for one zzcd request, with every path wrapped
 * between ft.zza.zzc() and zzd(). Failure goes to zzc.handleFailure with the same request,
 * tracker, config and timing. Success updates timing, tracker and network, then forwards the
 * response to an optional listener.
 */
package com.google.android.libraries.maps.fg;

import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.jj.zzx;
import com.google.android.libraries.maps.lv.zzcd;

final class RpcCallback implements zzx {
    private final zzc network;
    private final zzcd request;
    private final com.google.android.libraries.maps.ey.zzh timing;
    private final com.google.android.libraries.maps.fi.zzp tracker;
    private final com.google.android.libraries.maps.iy.zzh config;
    private final com.google.android.libraries.maps.ey.zze listener;

    RpcCallback(zzc network, zzcd request, com.google.android.libraries.maps.ey.zzh timing,
                com.google.android.libraries.maps.fi.zzp tracker, com.google.android.libraries.maps.iy.zzh config,
                com.google.android.libraries.maps.ey.zze listener) {
        this.network = network;
        this.request = request;
        this.timing = timing;
        this.tracker = tracker;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void zza(Throwable t) {
        // zzd() sits in finally so it runs even if the handler throws.
        com.google.android.libraries.maps.ft.zza.zzc();
        try {
            zzc.handleFailure(network, t, request, tracker,
                    config.zzj, listener, timing);
        } finally {
            com.google.android.libraries.maps.ft.zza.zzd();
        }
    }

    @Override
    public void zza(Object response) {
        // A response that is not a zzcd fails this cast before zzc() runs.
        zzcd message = (zzcd) response;
        com.google.android.libraries.maps.ft.zza.zzc();
        try {
            timing.zza(network.zza);
            tracker.zza();
            // The reported duration, timing.zzb minus timing.zza, is read only after
            // timing.zza(network.zza) has run.
            network.zza(request, timing.zzb - timing.zza, zzam.SUCCESS,
                    config.zzj);
            // With no listener, only timing, tracker and network see the success.
            if (listener != null) {
                com.google.android.libraries.maps.ey.zzi requestBuilder = new com.google.android.libraries.maps.ey.zzi();
                requestBuilder.zza = request;
                com.google.android.libraries.maps.ey.zzi configuredRequest = requestBuilder.zza(config.zzj);
                configuredRequest.zzb = timing;
                // The value built here carries request, config.zzj and timing.
                listener.zza(configuredRequest.zza(), message);
            }
        } finally {
            com.google.android.libraries.maps.ft.zza.zzd();
        }
    }
}
