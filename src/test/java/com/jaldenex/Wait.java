package com.jaldenex;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Lets the app's AsyncTasks run against the stand-in backend: idles the main looper until the
 * condition holds, or fails after ten seconds.
 */
public class Wait {

	public static void until(BooleanSupplier condition) {
		until(condition, true);
	}

	/** How many AsyncTasks have ended their background work so far. */
	public static long ended() {
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
	}

	/** Waits, without running the main looper, until more than that many have: their results are yet to reach the screen. */
	public static void ended(long before) {
		until(() -> ended() > before, false);
	}

	private static void until(BooleanSupplier condition, boolean idle) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no AsyncTask runs or waits and their results have reached the screen. */
	public static void settled() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		// A result posted after the idle pass is still to reach the screen: the looper must be idle too.
		until(() -> (quiet[0] = handedOn() == null && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
				? quiet[0] + 1 : 0) > 2);
	}

	/** The task AsyncTask's serial executor has handed to the pool, until it ends: the pool may not have started it yet. */
	private static Object handedOn() {
		try {
			Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			return active.get(AsyncTask.SERIAL_EXECUTOR);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
