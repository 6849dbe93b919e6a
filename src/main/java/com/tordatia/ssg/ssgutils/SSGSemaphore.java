package com.tordatia.ssg.ssgutils;

import java.util.concurrent.Semaphore;

/**
 * This file will contain an object which can be referred and used
 * across multiple java files, for synchronization.
 */
public class SSGSemaphore {

    // initializing all static semaphores for all synchronization purposes
    public static Semaphore stepsLock = new Semaphore(1, true);
    public static Semaphore resetLock = new Semaphore(1, true);
    public static Semaphore apiLock = new Semaphore(1, true);
    public static Semaphore dbLock = new Semaphore(1, true);
}
