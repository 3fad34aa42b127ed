/*
 * Checks that ServiceChannelList reports start and then failure, both for an error status and for
 * a server that is no longer there. Callback names are recorded in order and compared as one
 * string.
 */
package com.minovo.chalermkrungtv;

import static org.junit.Assert.assertEquals;

import com.minovo.chalermkrungtv.service.ServiceChannelList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceChannelListTest {
    private final List<String> events = new ArrayList<>();

    private void request() throws InterruptedException {
        events.clear();
        // Requests the URL named by service_channel_list, which is where TestHost listens on
        // 127.0.0.1.
        new ServiceChannelList(RuntimeEnvironment.getApplication().getString(R.string.service_channel_list), new ServiceChannelList.ServiceChannelListCallback() {
            @Override
            public void onServiceChannelListStart() {
                events.add("start");
            }

            @Override
            public void onServiceChannelListSuccess(String json) {
                events.add("success");
            }

            @Override
            public void onServiceChannelListFailed(String error) {
                events.add("failed");
            }
        });
        // Start is recorded at once on this thread; the second event is posted to the main looper,
        // which waitFor runs until it appears.
        TestHost.waitFor(() -> events.size() == 2);
    }

    @Test
    public void errorStatusAndUnreachableServerFail() throws Exception {
        TestHost host = new TestHost();
        // A 500 fails on the status check, before any body is read.
        host.status = 500;
        request();
        assertEquals("[start, failed]", events.toString());

        // With the server stopped nothing listens on the port, so the request fails through the
        // IOException path.
        host.stop();
        request();
        assertEquals("[start, failed]", events.toString());
    }
}
