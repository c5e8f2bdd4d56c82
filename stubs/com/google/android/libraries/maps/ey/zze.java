// Stand-in for the bundled maps library's type com.google.android.libraries.maps.ey.zze (the listener of an
// RPC's response), which no registry serves; only the member RpcCallback calls.
package com.google.android.libraries.maps.ey;

import com.google.android.libraries.maps.lv.zzcd;

public interface zze {
    void zza(zzi request, zzcd response);
}
