/*
 * Checks on the shared default bus that unregistering one subscriber leaves another of the same
 * class registered. Two Screen objects register, the first unregisters, and one posted event must
 * reach only the second. The finally block unregisters the second, so the bus holds nothing from
 * this test for later ones.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import org.junit.Test;

/** The app's event bus: events reach each registered screen until that screen unregisters. */
public class RxBusTest {

    /** A screen's event handler, as the app's activities declare it. */
    public static class Screen {
        int received;

        @Subscribe(threadMode = ThreadMode.CURRENT_THREAD)
        public void onEvent(EventEntity event) {
            received++;
        }
    }

    @Test
    public void aRecreatedScreenStillGetsEventsAfterTheOldOneUnregisters() {
        Screen old = new Screen();
        Screen recreated = new Screen();
        RxBus.getDefault().register(old);
        RxBus.getDefault().register(recreated);
        try {
            // the old screen is destroyed after the new one has started
            RxBus.getDefault().unregister(old);
            // The event's content does not matter here; Screen counts every EventEntity it
            // receives.
            RxBus.getDefault().post(new EventEntity(2912, null));
            assertEquals(0, old.received);
            assertEquals(1, recreated.received);
        } finally {
            RxBus.getDefault().unregister(recreated);
        }
    }
}
