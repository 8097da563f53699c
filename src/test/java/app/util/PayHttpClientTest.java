/*
 * Drives PayHttpClient's order calls against the local server that TestDevice.startServer returns;
 * tearDown undoes the client install and stops that server after each test. One test follows an
 * order from unpaid to paid through both query calls. The other posts orders for two devices and
 * reads back the list for one device.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import server.StandInClient;
import server.StandInServer;

/** The app's server calls, through PayHttpClient and the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PayHttpClientTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = com.calsatro.wx.TestDevice.startServer();
    }

    @After
    public void tearDown() {
        StandInClient.uninstall();
        server.stop();
    }

    @Test
    public void orderStaysUnpaidUntilThePaymentIsMade() {
        // Before markPaid each query call returns its own not-yet-paid status string;
        // wechatOrderQuery gets null as its first argument.
        assertEquals("WAIT_BUYER_PAY", PayHttpClient.aliOrderQuery("201700000000001"));
        assertEquals("NOTPAY", PayHttpClient.wechatOrderQuery(null, "201700000000001"));
        server.markPaid("201700000000001");
        assertEquals("TRADE_SUCCESS", PayHttpClient.aliOrderQuery("201700000000001"));
        assertEquals("SUCCESS", PayHttpClient.wechatOrderQuery(null, "201700000000001"));
        // A different order number keeps its own unpaid state, so markPaid changes only the order
        // it names.
        assertEquals("WAIT_BUYER_PAY", PayHttpClient.aliOrderQuery("201700000000002"));
    }

    @Test
    public void postedOrderIsListedForItsDevice() throws Exception {
        PayHttpClient.postJson("http://shop.example:8108/orders",
                "{\"orderNo\":\"201700000000003\",\"phoneId\":\"device-a\",\"payTime\":\"2025-03-04 10:20:30\",\"apkId\":20}");
        // One order is marked paid after it is posted and the other before, so both are paid when
        // the list is read; only phoneId decides which one appears.
        server.markPaid("201700000000003");
        server.markPaid("201700000000004");
        PayHttpClient.postJson("http://shop.example:8108/orders",
                "{\"orderNo\":\"201700000000004\",\"phoneId\":\"device-b\",\"payTime\":\"2025-03-04 10:20:30\",\"apkId\":20}");
        JSONArray orders = JSON.parseArray(PayHttpClient.getData("http://service.example:8108/orders/field/phoneId/device-a/20"));
        assertEquals(1, orders.size());
        JSONObject order = orders.getJSONObject(0);
        assertEquals("201700000000003", order.getString("orderNo"));
        // payTime is expected back as epoch milliseconds of the posted time string, parsed here
        // with the same pattern in the default time zone.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-03-04 10:20:30").getTime();
        assertEquals(millis, Long.parseLong(order.getString("payTime")));
        // A device with no orders gets the text of an empty JSON array.
        assertTrue(PayHttpClient.getData("http://service.example:8108/orders/field/phoneId/device-c/20").equals("[]"));
    }
}
