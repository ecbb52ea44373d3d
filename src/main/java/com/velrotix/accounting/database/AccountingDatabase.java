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
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Room database for the app. One shared instance is handed out through Companion.getDatabase.
 */
@Database(entities = { AccountType.class, Account.class, AccountTransaction.class, AccountTransactionImage.class,
  ContactType.class, Contact.class, ContactTransaction.class, Cheque.class, ChequeTransaction.class,
  ClearBookOptions.class, DeletedTransaction.class, Customer.class }, version = 1)
@TypeConverters(TransactionTypeConverter.class)
public abstract class AccountingDatabase
  extends RoomDatabase
{
  public static final AccountingDatabase.Companion Companion = new AccountingDatabase.Companion(null);
  /**
   * Seed rows that the creation callback below writes to the database, one row for each
   * AccountEnum constant listed here.
   */
  private static final List<Account> accounts = CollectionsKt.listOf(new Account[] { new Account(AccountEnum.Cash), new Account(AccountEnum.Bank), new Account(AccountEnum.Wallet), new Account(AccountEnum.Cheque), new Account(AccountEnum.Receivable), new Account(AccountEnum.Sale), new Account(AccountEnum.Payable), new Account(AccountEnum.Purchase), new Account(AccountEnum.Salary), new Account(AccountEnum.Rent), new Account(AccountEnum.Other), new Account(AccountEnum.Investment), new Account(AccountEnum.Profit) });
  private static final List<AccountType> accountTypes = CollectionsKt.listOf(new AccountType[] { new AccountType(AccountTypeEnum.Asset), new AccountType(AccountTypeEnum.Income), new AccountType(AccountTypeEnum.Liabilities), new AccountType(AccountTypeEnum.Expense), new AccountType(AccountTypeEnum.Equity) });
  private static final List<ContactType> contactTypes = CollectionsKt.listOf(new ContactType[] { new ContactType(ContactTypeEnum.Customer), new ContactType(ContactTypeEnum.Vendor), new ContactType(ContactTypeEnum.Employee) });
  /**
   * Volatile so that a thread reading the instance outside the lock sees it only after it is fully
   * built.
   */
  private static volatile AccountingDatabase instance;
  
  public static final void access$setInstance$cp(AccountingDatabase paramAccountingDatabase)
  {
    instance = paramAccountingDatabase;
  }
  
  public static final AccountingDatabase access$getInstance$cp()
  {
    return instance;
  }
  
  public static final List access$getAccounts$cp()
  {
    return accounts;
  }
  
  public static final List access$getAccountTypes$cp()
  {
    return accountTypes;
  }
  
  public static final List access$getContactTypes$cp()
  {
    return contactTypes;
  }
  
  public abstract AccountDao accountingDao();
  
  public static AccountingDatabase getDatabase(Context paramContext)
  {
    return Companion.getDatabase(paramContext);
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public Companion(DefaultConstructorMarker paramDefaultConstructorMarker)
    {
      this();
    }
    
    private final AccountingDatabase buildDatabase(Context paramContext)
    {
      // The application context is used, for the database and its callback, so the shared
      // instance does not hold on to the caller's context.
      RoomDatabase localRoomDatabase = Room.databaseBuilder(paramContext.getApplicationContext(), AccountingDatabase.class, "clearbook_database").addCallback(new AccountingDatabase.Companion.DatabaseCallback(paramContext.getApplicationContext())).fallbackToDestructiveMigration().build();
      return (AccountingDatabase)localRoomDatabase;
    }
    
    // Lazily creates the single shared database instance (double-checked locking).
    public final AccountingDatabase getDatabase(Context paramContext)
    {
      AccountingDatabase localAccountingDatabase = AccountingDatabase.access$getInstance$cp();
      if (localAccountingDatabase == null) {
        synchronized (this)
        {
          // Read again under the lock, because another thread may have built the instance while
          // this one waited.
          localAccountingDatabase = AccountingDatabase.access$getInstance$cp();
          if (localAccountingDatabase == null)
          {
            localAccountingDatabase = buildDatabase(paramContext);
            // The instance is published only after build() returns, so readers never see a
            // half-built database.
            AccountingDatabase.access$setInstance$cp(localAccountingDatabase);
          }
        }
      }
      return localAccountingDatabase;
    }
    
    public final List<Account> getAccounts()
    {
      return AccountingDatabase.access$getAccounts$cp();
    }
    
    public final List<AccountType> getAccountTypes()
    {
      return AccountingDatabase.access$getAccountTypes$cp();
    }
    
    public final List<ContactType> getContactTypes()
    {
      return AccountingDatabase.access$getContactTypes$cp();
    }
    
    final class DatabaseCallback
      extends RoomDatabase.Callback
    {
      final Context context;
      
      DatabaseCallback(Context paramContext)
      {
        context = paramContext;
      }
      
      @Override
      public void onCreate(SupportSQLiteDatabase paramDatabase)
      {
        super.onCreate(paramDatabase);
        // Seeding runs on the single database thread rather than inside this callback.
        DatabaseExecutor.execute(new PopulateReferenceData());
      }
      
      // Fills the reference tables on a background thread.
      final class PopulateReferenceData
        extends Lambda<Unit>
        implements Function0<Unit>
      {
        PopulateReferenceData()
        {
          super(0);
        }
        
        @Override
        public Unit invoke()
        {
          populate();
          return Unit.INSTANCE;
        }
        
        public final void populate()
        {
          // The three seed lists are written one after another on the same thread, in this order.
          AccountingDatabase.Companion.getDatabase(context).accountingDao().insertAccountTypes(AccountingDatabase.Companion.getAccountTypes());
          AccountingDatabase.Companion.getDatabase(context).accountingDao().saveAccounts(AccountingDatabase.Companion.getAccounts());
          AccountingDatabase.Companion.getDatabase(context).accountingDao().insertContactTypes(AccountingDatabase.Companion.getContactTypes());
        }
      }
    }
  }
}
