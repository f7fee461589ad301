/*
 * Sleeps the calling thread, printing and swallowing any interruption instead of throwing it.
 */
package com.alrarex.bbiservice.util;

public class ThreadSleeper {
    public static void sleep(int millis){
	try {
	    Thread.sleep(millis);
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}
    }
}
