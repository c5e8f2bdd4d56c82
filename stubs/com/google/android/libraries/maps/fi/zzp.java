// Stand-in for the bundled maps library's type com.google.android.libraries.maps.fi.zzp (an RPC tracker),
// which no registry serves; only the member RpcCallback and the fg.zzc stand-in call.
package com.google.android.libraries.maps.fi;

public class zzp {
    /** True once zza() has marked the RPC done. */
    public boolean zzb;

    public void zza() {
        zzb = true;
    }
}
