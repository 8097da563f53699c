// Stand-in for the MSA OAID SDK (JLibrary). Not the real library:
// there is no native part to load, so this does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        // No-op.
    }
}
