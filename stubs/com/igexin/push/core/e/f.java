// Stand-in for the push SDK's core and its connection (com.igexin, not served): packets handed to the core
// wait in its outgoing queue; nothing is encoded, decoded or sent.
package com.igexin.push.core.e;

import java.util.ArrayDeque;
import java.util.Queue;

public class f {
    private static final f core = new f();
    public final Queue<Object[]> outgoing = new ArrayDeque<>();

    public static f a() {
        return core;
    }

    public static void a(int task, int command, String data) {
        core.outgoing.add(new Object[]{task, command, data});
    }

    static String access$13300(String s) {
        return s;
    }
}
