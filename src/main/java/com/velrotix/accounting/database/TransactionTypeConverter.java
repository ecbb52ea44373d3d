/*
 * Lets Room store TransactionType by constant name and read it back; neither direction accepts
 * null, and an unknown name makes valueOf throw.
 */
package com.velrotix.accounting.database;

import androidx.room.TypeConverter;

import com.velrotix.accounting.entity.TransactionType;

public final class TransactionTypeConverter
{
  @TypeConverter
  public final String fromTransactionType(TransactionType transactionType)
  {
    return transactionType.name();
  }
  
  @TypeConverter
  public final TransactionType toTransactionType(String name)
  {
    return TransactionType.valueOf(name);
  }
}
