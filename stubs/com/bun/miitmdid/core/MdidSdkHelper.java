// Stand-in for the MSA OAID SDK (MdidSdkHelper). Not the real library:
// it acts like a device whose identifier service is not supported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /**
     * Error code returned by InitSdk in this stand-in: the device is not supported.
     * The stand-in always returns this value.
     */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    /**
     * Reports "not supported" to the listener, synchronously and with a null supplier,
     * then returns INIT_ERROR_DEVICE_NOSUPPORT.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (listener != null) {
            // Here the answer is always unsupported and is given synchronously, whatever the
            // device; the real SDK can report support and give an OAID supplier.
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
