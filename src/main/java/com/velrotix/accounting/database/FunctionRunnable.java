/*
 * Adapts a no-argument Kotlin function to a Runnable for an executor; the function's return value
 * is discarded.
 */
package com.velrotix.accounting.database;

import kotlin.jvm.functions.Function0;

final class FunctionRunnable
  implements Runnable
{
  private final Function0 function;
  
  FunctionRunnable(Function0 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    function.invoke();
  }
}
