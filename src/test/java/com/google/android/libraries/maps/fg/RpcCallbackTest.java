/*
 * Checks what the RPC callback does when a call ends. On success or failure it records one outcome
 * with the elapsed time, status and config string. On success it also passes a built object
 * holding the request, timing and config, together with the response, to the listener if there is
 * one, and sets the tracker's flag. The clock is a lambda over mNow, so each test sets the finish
 * time by writing mNow[0]. Every check also demands that the trace depth returns to 0.
 */
package com.google.android.libraries.maps.fg;

import static org.junit.Assert.*;

import com.google.android.libraries.maps.ey.zze;
import com.google.android.libraries.maps.ey.zzh;
import com.google.android.libraries.maps.ey.zzi;
import com.google.android.libraries.maps.fi.zzp;
import com.google.android.libraries.maps.ft.zza;
import com.google.android.libraries.maps.go.zzam;
import com.google.android.libraries.maps.lv.zzcd;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class RpcCallbackTest {
    /**
     * A one-element array lets the clock lambdas read a time the tests change; it starts at 1200,
     * the value set on mTiming.
     */
    private final long[] mNow = {1200};
    private final zzcd mRequest = new zzcd("req");
    private final zzh mTiming = new zzh();
    private final com.google.android.libraries.maps.iy.zzh mConfig = new com.google.android.libraries.maps.iy.zzh();

    public RpcCallbackTest() {
        mTiming.zza = 1200;
        mConfig.zzj = "cfg";
    }

    @Test
    public void successRecordsElapsedAndHandsResponseToListener() {
        zzc network = new zzc(() -> mNow[0]);
        List<Object> got = new ArrayList<>();
        zze listener = (request, response) -> { got.add(request); got.add(response); };
        mNow[0] = 1450;
        zzcd response = new zzcd("resp");
        zzp tracker = new zzp();
        new RpcCallback(network, mRequest, mTiming, tracker, mConfig, listener).zza((Object) response);

        // The elapsed time is 1450 - 1200 = 250.
        assertEquals(List.of(new zzc.Outcome(mRequest, 250, zzam.SUCCESS, "cfg")), network.mOutcomes);
        zzi built = (zzi) got.get(0);
        assertSame(mRequest, built.zza);
        assertSame(mTiming, built.zzb);
        assertEquals("cfg", built.zzc);
        assertSame(response, got.get(1));
        assertTrue(tracker.zzb);
        // A depth of 0 here means the trace begun for the call was closed.
        assertEquals(0, zza.depth());

        // A null listener only skips the listener.
        new RpcCallback(network, mRequest, mTiming, new zzp(), mConfig, null).zza((Object) response);
        // An outcome is still recorded without a listener, so the count rises from 1 to 2.
        assertEquals(2, network.mOutcomes.size());

        // A response of the wrong type throws before the trace begins or anything is recorded.
        RpcCallback cb = new RpcCallback(network, mRequest, mTiming, new zzp(), mConfig, listener);
        assertThrows(ClassCastException.class, () -> cb.zza((Object) "not a message"));
        assertEquals(2, network.mOutcomes.size());
        assertEquals(0, zza.depth());
    }

    @Test
    public void failureGoesToHandlerAndTraceStaysBalancedWhenItThrows() {
        zzc network = new zzc(() -> mNow[0]);
        mNow[0] = 1300;
        new RpcCallback(network, mRequest, mTiming, new zzp(), mConfig, null).zza(new RuntimeException("down"));
        // 1300 - 1200 = 100 ms elapsed, recorded as a failure with the same config string.
        assertEquals(List.of(new zzc.Outcome(mRequest, 100, zzam.FAILURE, "cfg")), network.mOutcomes);
        assertEquals(0, zza.depth());

        zzc broken = new zzc(() -> { throw new IllegalStateException("clock gone"); });
        RpcCallback cb = new RpcCallback(broken, mRequest, mTiming, new zzp(), mConfig, null);
        // The clock's exception reaches the caller, yet the depth is back at 0, so the trace is
        // also closed on this path.
        assertThrows(IllegalStateException.class, () -> cb.zza(new RuntimeException("down")));
        assertEquals(0, zza.depth());
    }
}
