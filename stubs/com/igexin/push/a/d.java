// Stand-in for the push SDK's core task base (com.igexin, not served): a task the core runs, numbered by d_3.
package com.igexin.push.a;

public abstract class d {
    private static int count;
    protected final int d_3 = ++count;

    public abstract void a_() throws Exception;
}
