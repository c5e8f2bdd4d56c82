// Stand-in for the bundled maps library's type com.google.android.libraries.maps.ey.zzi (a request builder),
// which no registry serves; only the members RpcCallback uses. zza() builds a copy the builder no longer
// changes.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.lv.zzcd;

public class zzi {
    public zzcd zza;
    public zzh zzb;
    /** The config value given to zza(String). */
    public String zzc;

    public zzi zza(String config) {
        zzc = config;
        return this;
    }

    public zzi zza() {
        zzi built = new zzi();
        built.zza = zza;
        built.zzb = zzb;
        built.zzc = zzc;
        return built;
    }
}
