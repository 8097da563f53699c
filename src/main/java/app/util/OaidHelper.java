/*
 * Obtains the device OAID asynchronously. requestOaid starts the identifier SDK with this object
 * as its listener, and the SDK later calls OnSupport, which forwards the id to the callback given
 * at construction.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    public OaidCallback callback;

    public interface OaidCallback {
        String onOaidReceived(final String oaid);
    }

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public final int initSdk(Context context) {
        // requestOaid only logs the returned code.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    // 获取到OAID后回调
    @Override
    public void OnSupport(boolean supported, IdSupplier supplier) {
        // The supported flag is not consulted; only a null supplier stops delivery.
        if (supplier == null) {
            return;
        }
        final String device_oaid_str = supplier.getOAID();
        if(callback != null) {
            // The String returned by the callback is ignored.
            callback.onOaidReceived(device_oaid_str);
        }
    }

    public void requestOaid(Context context) {
        int errCode = initSdk(context);
        Log.d(OaidHelper.class.getSimpleName(), "return value: " + String.valueOf(errCode));
    }
}
