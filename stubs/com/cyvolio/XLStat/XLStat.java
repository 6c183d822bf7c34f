// Stand-in for the closed XLStat statistics SDK's com.cyvolio.XLStat.XLStat. Only the static
// calls StatHelper makes are declared; they report nothing, and initXLStat gives no stat object
// (null), so StatHelper drops its events.
package com.cyvolio.XLStat;

import android.content.Context;

import java.util.ArrayList;

public class XLStat {

    public static Object initXLStat(Context context, CommonStruct.XLStatInitStruct initStruct) {
        return null;
    }

    public static void traceEvent(Object statObject, String eventName) {
    }

    public static void traceEventAttributes(Object statObject, String eventName, String attr1, String attr2) {
    }

    public static void traceEventCost(Object statObject, String eventName, String attr1, String attr2,
                                      long cost1, long cost2, long cost3, long cost4,
                                      ArrayList<String> extData) {
    }
}
