package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class DeviceUtils2 {

    /**
     * Asks the MDID SDK for the OAID; when it arrives it becomes the device id (DeviceUtils).
     * With ad tracking limited the SDK hands out zeros, which every such phone shares, so that
     * value is not used.
     */
    public static void fetchOaid(Context context) {
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public String onOaidReceived(String oaid) {
                if (!TextUtils.isEmpty(oaid) && !oaid.replace("0", "").replace("-", "").isEmpty()) {
                    DeviceUtils.oaid = oaid;
                    SpHelper.putString(DeviceUtils.OAID_KEY, oaid);
                }
                return oaid;
            }
        }).requestOaid(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The vendor code native ExtractImags takes: the RomType position.
     */
    public static int getBrandId() {
        return RomDetector.getRomType().ordinal();
    }
}
