/*
 * Two Robolectric checks: an activity resolved by its class name must keep its launch intent and
 * be finishing after setup, and each of two tasks must queue exactly one entry.
 */
package com.garviren.tencentimpro;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import com.igexin.push.core.e.f;
import com.igexin.push.core.e.f$19;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryAndPushTaskTest {
    @Test
    @SuppressWarnings("unchecked")
    public void wxEntryStartsByClassNameAndFinishes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(ctx, "uni.UNID680B25.wxapi.WXEntryActivity").putExtra("_wxapi_command_type", 1);
        // If no declared activity matches the class name, resolveActivity returns null and this
        // line throws a NullPointerException before any activity is built.
        String name = ctx.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        assertSame(intent, a.getIntent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushTaskQueuesCommandWithString() throws Exception {
        f core = f.a();
        // Clearing first keeps earlier entries out of the polls below.
        core.outgoing.clear();
        // Per the asserts below, true yields 50 and false yields 49 in element 1, and the string
        // is passed through to element 2.
        new f$19(core, true, "cid-1").a_();
        new f$19(core, false, "cid-2").a_();
        Object[] p1 = core.outgoing.poll(), p2 = core.outgoing.poll();
        assertEquals(Arrays.asList(50, "cid-1"), Arrays.asList(p1[1], p1[2]));
        assertEquals(Arrays.asList(49, "cid-2"), Arrays.asList(p2[1], p2[2]));
        assertNotEquals(p1[0], p2[0]);
        assertNull(core.outgoing.poll());
    }
}
