/*
 * Task that captures a flag and a string; when run, it makes one static call, then a second that
 * passes 50 or 49.
 */
package com.igexin.push.core.e;

import com.igexin.push.a.d;

public final class f$19
extends d {
    final f this$0;
    final boolean val$a;
    final String val$b;

    public f$19(f f2, boolean bl2, String string) {
        super();
        this.this$0 = f2;
        this.val$a = bl2;
        this.val$b = string;
    }

    @Override
    public final void a_() throws Exception {
        f.a();
        // True selects 50 and false selects 49; the captured string first goes through a static
        // helper.
        f.a(this.d_3, this.val$a ? 50 : 49, f.access$13300(this.val$b));
    }
}
