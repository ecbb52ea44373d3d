/*
 * Declares the app's Room database over twelve entity tables and hands out one shared instance,
 * built on first request with the application context. When the database file is first created, a
 * callback queues a task on DatabaseExecutor that seeds the account type, account and contact type
 * tables from fixed lists. That task reaches the DAO through getDatabase, so seeding uses the
 * shared instance rather than the raw database the callback receives. Transaction types are stored
 * through TransactionTypeConverter.
 */
package com.velrotix.accounting.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.velrotix.accounting.entity.Account;
import com.velrotix.accounting.entity.AccountEnum;
import com.velrotix.accounting.entity.AccountTransaction;
import com.velrotix.accounting.entity.AccountTransactionImage;
import com.velrotix.accounting.entity.AccountType;
import com.velrotix.accounting.entity.AccountTypeEnum;
import com.velrotix.accounting.entity.Cheque;
import com.velrotix.accounting.entity.ChequeTransaction;
import com.velrotix.accounting.entity.ClearBookOptions;
import com.velrotix.accounting.entity.Contact;
import com.velrotix.accounting.entity.ContactTransaction;
import com.velrotix.accounting.entity.ContactType;
import com.velrotix.accounting.entity.ContactTypeEnum;
import com.velrotix.accounting.entity.Customer;
import com.velrotix.accounting.entity.DeletedTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Arrays;
import java.util.List;

/**
 * Room database for the app. One shared instance is handed out through getDatabase.
 */
@Database(entities = { AccountType.class, Account.class, AccountTransaction.class, AccountTransactionImage.class,
  ContactType.class, Contact.class, ContactTransaction.class, Cheque.class, ChequeTransaction.class,
  ClearBookOptions.class, DeletedTransaction.class, Customer.class }, version = 1)
@TypeConverters(TransactionTypeConverter.class)
public abstract class AccountingDatabase
  extends RoomDatabase
{
  // Thirteen fixed account rows, one per listed AccountEnum constant, inserted once when the
  // database is created.
  private static final List<Account> accounts = Arrays.asList(new Account(AccountEnum.Cash), new Account(AccountEnum.Bank), new Account(AccountEnum.Wallet), new Account(AccountEnum.Cheque), new Account(AccountEnum.Receivable), new Account(AccountEnum.Sale), new Account(AccountEnum.Payable), new Account(AccountEnum.Purchase), new Account(AccountEnum.Salary), new Account(AccountEnum.Rent), new Account(AccountEnum.Other), new Account(AccountEnum.Investment), new Account(AccountEnum.Profit));
  private static final List<AccountType> accountTypes = Arrays.asList(new AccountType(AccountTypeEnum.Asset), new AccountType(AccountTypeEnum.Income), new AccountType(AccountTypeEnum.Liabilities), new AccountType(AccountTypeEnum.Expense), new AccountType(AccountTypeEnum.Equity));
  private static final List<ContactType> contactTypes = Arrays.asList(new ContactType(ContactTypeEnum.Customer), new ContactType(ContactTypeEnum.Vendor), new ContactType(ContactTypeEnum.Employee));
  // volatile lets a thread that sees a non-null value also see the fully built database.
  private static volatile AccountingDatabase instance;
  
  public abstract AccountDao accountingDao();
  
  // With fallbackToDestructiveMigration, a version change that has no migration drops and
  // recreates the tables instead of failing, and the stored rows are lost.
  private static AccountingDatabase buildDatabase(Context context)
  {
    // The application context is used, for the database and its callback, so the shared
    // instance does not hold on to the caller's context.
    return Room.databaseBuilder(context.getApplicationContext(), AccountingDatabase.class, "clearbook_database").addCallback(new DatabaseCallback(context.getApplicationContext())).fallbackToDestructiveMigration().build();
  }
  
  // Lazily creates the single shared database instance (double-checked locking).
  public static AccountingDatabase getDatabase(Context context)
  {
    // Reads the field once into a local, so the common already-built path costs one volatile read
    // and takes no lock.
    AccountingDatabase database = instance;
    if (database == null) {
      synchronized (AccountingDatabase.class)
      {
        // Checked again under the lock because another thread may have built the database between
        // the first check and entering the block.
        database = instance;
        if (database == null)
        {
          database = buildDatabase(context);
          instance = database;
        }
      }
    }
    return database;
  }
  
  private static final class DatabaseCallback
    extends RoomDatabase.Callback
  {
    final Context context;
    
    DatabaseCallback(Context context)
    {
      this.context = context;
    }
    
    @Override
    public void onCreate(SupportSQLiteDatabase database)
    {
      super.onCreate(database);
      // Seeding is queued rather than run here, so onCreate returns at once; the work runs later
      // on the single executor thread.
      DatabaseExecutor.execute(new PopulateReferenceData());
    }
    
    // Fills the reference tables on a background thread.
    final class PopulateReferenceData
      implements Function0<Unit>
    {
      @Override
      public Unit invoke()
      {
        populate();
        return Unit.INSTANCE;
      }
      
      public final void populate()
      {
        // Account types go in first, then accounts, then contact types; each call goes back
        // through getDatabase for the shared instance.
        getDatabase(context).accountingDao().insertAccountTypes(accountTypes);
        getDatabase(context).accountingDao().saveAccounts(accounts);
        getDatabase(context).accountingDao().insertContactTypes(contactTypes);
      }
    }
  }
}
