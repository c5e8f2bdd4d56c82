// Stand-in for the bundled maps library's type com.google.android.libraries.maps.iy.zzh (an RPC config),
// which no registry serves; only the field RpcCallback reads.
package com.google.android.libraries.maps.iy;

public class zzh {
    public String zzj;
}
