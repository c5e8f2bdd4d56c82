// Stand-in for the bundled maps library's type com.google.android.libraries.maps.lv.zzcd (a request or
// response message), which no registry serves; it carries a text so the host can tell messages apart.
package com.google.android.libraries.maps.lv;

public class zzcd {
    private final String mText;

    public zzcd(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
