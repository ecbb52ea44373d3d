/*
 * Runs queued Kotlin functions one at a time, in submission order, on a single background thread
 * shared by every caller.
 */
package com.velrotix.accounting.database;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DatabaseExecutor
{
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  
  public static final void execute(Function0<Unit> function)
  {
    executor.execute(new FunctionRunnable(function));
  }
}
