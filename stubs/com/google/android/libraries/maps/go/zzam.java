// Stand-in for the bundled maps library's type com.google.android.libraries.maps.go.zzam (an RPC status),
// which no registry serves; only what RpcCallback and the fg.zzc stand-in use.
package com.google.android.libraries.maps.go;

public enum zzam {
    SUCCESS,
    FAILURE
}
