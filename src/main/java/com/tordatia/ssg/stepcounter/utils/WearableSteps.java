/*
 * Holds one step reading as three AtomicInteger counters for total, device and wearable steps,
 * keeping the caller's instances rather than copies.
 */
package com.tordatia.ssg.stepcounter.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class WearableSteps {
    public AtomicInteger totalSteps;
    public AtomicInteger deviceSteps;
    public AtomicInteger wearableSteps;

    WearableSteps(AtomicInteger total, AtomicInteger device, AtomicInteger watch) {
        totalSteps = total;
        deviceSteps = device;
        wearableSteps = watch;
    }
}
