// Stand-in for the bundled maps library's type com.google.android.libraries.maps.jj.zzx (an RPC callback),
// which no registry serves; only the members RpcCallback implements.
package com.google.android.libraries.maps.jj;

public interface zzx {
    void zza(Throwable t);

    void zza(Object response);
}
