/*
 * Defines a cross-process contract for a download service, plus the Binder plumbing that carries
 * it. A client passes the IBinder it received to Stub.asInterface. In the same process it gets the
 * local object back directly; otherwise it gets a Proxy, which writes each argument into a Parcel
 * in a fixed order, sends it under a numbered transaction code and reads a status and a result
 * from the reply. On the service side, Stub.onTransact reads the arguments back in that same
 * order, calls the matching abstract method and writes the result back. Codes 1 to 8 pair each
 * method between Proxy and onTransact, so changing a code or an argument order on one side alone
 * breaks the other.
 */
package com.talbeza.android.sh_onepiece;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * When called through a Proxy, each method crosses a process boundary, which is why every one
 * declares RemoteException.
 */
public abstract interface IMGDownloadService
  extends IInterface
{
  /**
   * Out-parameter style: the caller supplies a list that is filled from the reply, and the int
   * result travels separately. Over Binder the elements are rebuilt with Parcel.readList, so they
   * must be types a Parcel can write.
   */
  public abstract int listDownloadItems(IMGDownloadManager paramIMGDownloadManager, List paramList)
    throws RemoteException;
  
  /**
   * Both booleans travel as the ints 1 or 0, and the manager travels as its binder, which may be
   * null. The argument order here must match both Proxy.startDownload and onTransact case 2.
   */
  public abstract int startDownload(String paramString1, String paramString2, long paramLong, String paramString3, String paramString4, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt)
    throws RemoteException;
  
  public abstract int stopDownload(String paramString, boolean paramBoolean)
    throws RemoteException;
  
  /**
   * The byte array is sent whole inside the request parcel with writeByteArray and rebuilt with
   * createByteArray on the service side (transaction code 3).
   */
  public abstract int startDownloadWithData(String paramString1, byte[] paramArrayOfByte, int paramInt1, String paramString2, String paramString3, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt2, int paramInt3)
    throws RemoteException;
  
  public abstract boolean checkDownload(String paramString)
    throws RemoteException;
  
  public abstract boolean checkDownloadFile(String paramString1, String paramString2)
    throws RemoteException;
  
  /**
   * Fills the caller's string list from the reply and returns the int result separately
   * (transaction code 1).
   */
  public abstract int listDownloads(IMGDownloadManager paramIMGDownloadManager, List<String> paramList)
    throws RemoteException;
  
  public abstract boolean checkQueued(String paramString)
    throws RemoteException;
  
  /**
   * Service implementations extend Stub. Because Stub is itself a Binder, handing it out as an
   * IBinder lets remote clients reach onTransact.
   */
  public static abstract class Stub
    extends Binder
    implements IMGDownloadService
  {
    public Stub()
    {
      // Registering the descriptor is what lets queryLocalInterface in asInterface return this
      // same object within the process, skipping parceling entirely.
      attachInterface(this, "com.talbeza.android.sh_onepiece.IMGDownloadService");
    }
    
    /**
     * A null binder yields null. A binder whose local interface is an IMGDownloadService is
     * returned as that object. Any other binder is wrapped in a new Proxy.
     */
    public static IMGDownloadService asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
      if ((localIInterface != null) && ((localIInterface instanceof IMGDownloadService))) {
        return (IMGDownloadService)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    /**
     * Returns Proxy.sDefaultImpl, which stays null until something assigns it. Proxy methods
     * consult it only when transact returns false.
     */
    public static IMGDownloadService getDefaultImpl()
    {
      return IMGDownloadService.Stub.Proxy.sDefaultImpl;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Service-side dispatcher. paramInt1 is the transaction code, paramParcel1 the request and
     * paramParcel2 the reply. Each case first checks the interface token the Proxy wrote, then
     * reads arguments in the Proxy's write order. It returns true for every handled code.
     */
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // 1598968902 is the interface descriptor query
      if (paramInt1 != 1598968902)
      {
        boolean bool;
        int j;
        IMGDownloadManager localIMGDownloadManager;
        switch (paramInt1)
        {
        default: 
          // Codes outside 1 to 8 go to Binder.onTransact, which handles the platform's own
          // transactions or returns false.
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        case 8: 
          // enforceInterface throws a SecurityException when the token at the start of the request
          // is not this descriptor, so a misrouted parcel is rejected before any argument is read.
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          bool = checkDownload(paramParcel1.readString());
          // writeNoException must come before the result, because the Proxy calls readException
          // before it reads the int. A true result is then written as 1, and the Proxy turns it
          // back into true with != 0.
          paramParcel2.writeNoException();
          paramParcel2.writeInt(bool ? 1 : 0);
          return true;
        case 7: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          bool = checkQueued(paramParcel1.readString());
          paramParcel2.writeNoException();
          paramParcel2.writeInt(bool ? 1 : 0);
          return true;
        case 6: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          bool = checkDownloadFile(paramParcel1.readString(), paramParcel1.readString());
          paramParcel2.writeNoException();
          paramParcel2.writeInt(bool ? 1 : 0);
          return true;
        case 5: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          // A boolean sent as 1 comes back as true here; 0 comes back as false. Any non-zero int
          // would also count as true.
          j = stopDownload(paramParcel1.readString(), paramParcel1.readInt() != 0);
          paramParcel2.writeNoException();
          paramParcel2.writeInt(j);
          return true;
        case 4: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localIMGDownloadManager = IMGDownloadManager.Stub.asInterface(paramParcel1.readStrongBinder());
          // A fresh empty list that the implementation fills. After the count it is written with
          // writeList, matching the Proxy's readInt followed by readList.
          ArrayList localArrayList1 = new ArrayList<>();
          j = listDownloadItems(localIMGDownloadManager, localArrayList1);
          paramParcel2.writeNoException();
          paramParcel2.writeInt(j);
          paramParcel2.writeList(localArrayList1);
          return true;
        case 3: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          // Reads arguments strictly in the Proxy's order: string, byte array, int, two strings,
          // boolean, manager binder, boolean, then two ints. Reordering any read shifts every
          // later value.
          j = startDownloadWithData(paramParcel1.readString(), paramParcel1.createByteArray(), paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readInt() != 0, IMGDownloadManager.Stub.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readInt() != 0, paramParcel1.readInt(), paramParcel1.readInt());
          paramParcel2.writeNoException();
          paramParcel2.writeInt(j);
          return true;
        case 2: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          j = startDownload(paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readLong(), paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readInt() != 0, IMGDownloadManager.Stub.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readInt() != 0, paramParcel1.readInt());
          paramParcel2.writeNoException();
          paramParcel2.writeInt(j);
          return true;
        case 1: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localIMGDownloadManager = IMGDownloadManager.Stub.asInterface(paramParcel1.readStrongBinder());
          ArrayList<String> localArrayList2 = new ArrayList<>();
          j = listDownloads(localIMGDownloadManager, localArrayList2);
          paramParcel2.writeNoException();
          paramParcel2.writeInt(j);
          paramParcel2.writeStringList(localArrayList2);
          return true;
        }
      }
      // Answers the descriptor query by writing the descriptor string into the reply.
      paramParcel2.writeString("com.talbeza.android.sh_onepiece.IMGDownloadService");
      return true;
    }
    
    private static class Proxy
      implements IMGDownloadService
    {
      /**
       * Shared by every Proxy. It is used only when transact reports that the remote side did not
       * handle the code.
       */
      public static IMGDownloadService sDefaultImpl;
      public IBinder remote;
      
      public Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public int startDownload(String paramString1, String paramString2, long paramLong, String paramString3, String paramString4, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt)
        throws RemoteException
      {
        // Both parcels come from the platform pool. The finally block returns them on every path,
        // including the fallback return and a thrown exception.
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeLong(paramLong);
          localParcel1.writeString(paramString3);
          localParcel1.writeString(paramString4);
          localParcel1.writeInt(paramBoolean1 ? 1 : 0);
          localParcel1.writeStrongBinder(paramIMGDownloadManager != null ? paramIMGDownloadManager.asBinder() : null);
          localParcel1.writeInt(paramBoolean2 ? 1 : 0);
          localParcel1.writeInt(paramInt);
          // Flag 0 makes this a synchronous call that waits for the reply. The fallback is taken
          // only when transact returns false and a default implementation has been set.
          if ((!this.remote.transact(2, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().startDownload(paramString1, paramString2, paramLong, paramString3, paramString4, paramBoolean1, paramIMGDownloadManager, paramBoolean2, paramInt);
          }
          // readException rethrows any exception the service wrote into the reply. Only after that
          // is the int result read.
          localParcel2.readException();
          return localParcel2.readInt();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public int listDownloads(IMGDownloadManager paramIMGDownloadManager, List<String> paramList)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int j;
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeStrongBinder(paramIMGDownloadManager != null ? paramIMGDownloadManager.asBinder() : null);
          // Transaction code 1. The manager is sent as its binder, or as null when no manager is
          // given.
          if ((!this.remote.transact(1, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().listDownloads(paramIMGDownloadManager, paramList);
          }
          localParcel2.readException();
          j = localParcel2.readInt();
          // The reply carries the int before the list, so the reads must stay in this order. The
          // caller's list is filled in place rather than returned.
          localParcel2.readStringList(paramList);
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
        return j;
      }
      
      @Override
      public int listDownloadItems(IMGDownloadManager paramIMGDownloadManager, List paramList)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeStrongBinder(paramIMGDownloadManager != null ? paramIMGDownloadManager.asBinder() : null);
          if ((!this.remote.transact(4, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().listDownloadItems(paramIMGDownloadManager, paramList);
          }
          localParcel2.readException();
          int j = localParcel2.readInt();
          // The Proxy's class loader is handed to readList so that any Parcelable elements in the
          // reply can be instantiated.
          localParcel2.readList(paramList, getClass().getClassLoader());
          return j;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public boolean checkQueued(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString);
          if ((!this.remote.transact(7, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().checkQueued(paramString);
          }
          localParcel2.readException();
          // Booleans arrive as ints; any non-zero value is treated as true.
          return localParcel2.readInt() != 0;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public int startDownloadWithData(String paramString1, byte[] paramArrayOfByte, int paramInt1, String paramString2, String paramString3, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt2, int paramInt3)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString1);
          localParcel1.writeByteArray(paramArrayOfByte);
          localParcel1.writeInt(paramInt1);
          localParcel1.writeString(paramString2);
          localParcel1.writeString(paramString3);
          localParcel1.writeInt(paramBoolean1 ? 1 : 0);
          localParcel1.writeStrongBinder(paramIMGDownloadManager != null ? paramIMGDownloadManager.asBinder() : null);
          localParcel1.writeInt(paramBoolean2 ? 1 : 0);
          localParcel1.writeInt(paramInt2);
          localParcel1.writeInt(paramInt3);
          if ((!this.remote.transact(3, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().startDownloadWithData(paramString1, paramArrayOfByte, paramInt1, paramString2, paramString3, paramBoolean1, paramIMGDownloadManager, paramBoolean2, paramInt2, paramInt3);
          }
          localParcel2.readException();
          return localParcel2.readInt();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public int stopDownload(String paramString, boolean paramBoolean)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramBoolean ? 1 : 0);
          if ((!this.remote.transact(5, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().stopDownload(paramString, paramBoolean);
          }
          localParcel2.readException();
          return localParcel2.readInt();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public boolean checkDownloadFile(String paramString1, String paramString2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          if ((!this.remote.transact(6, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().checkDownloadFile(paramString1, paramString2);
          }
          localParcel2.readException();
          return localParcel2.readInt() != 0;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public boolean checkDownload(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadService");
          localParcel1.writeString(paramString);
          if ((!this.remote.transact(8, localParcel1, localParcel2, 0)) && (IMGDownloadService.Stub.getDefaultImpl() != null)) {
            return IMGDownloadService.Stub.getDefaultImpl().checkDownload(paramString);
          }
          localParcel2.readException();
          return localParcel2.readInt() != 0;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
  
  /**
   * Returns 0, false or a null binder for every call, without touching the arguments or the
   * caller's lists.
   */
  public static class Default
    implements IMGDownloadService
  {
    @Override
    public int startDownload(String paramString1, String paramString2, long paramLong, String paramString3, String paramString4, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt)
      throws RemoteException
    {
      return 0;
    }
    
    @Override
    public int stopDownload(String paramString, boolean paramBoolean)
      throws RemoteException
    {
      return 0;
    }
    
    @Override
    public int startDownloadWithData(String paramString1, byte[] paramArrayOfByte, int paramInt1, String paramString2, String paramString3, boolean paramBoolean1, IMGDownloadManager paramIMGDownloadManager, boolean paramBoolean2, int paramInt2, int paramInt3)
      throws RemoteException
    {
      return 0;
    }
    
    @Override
    public boolean checkDownload(String paramString)
      throws RemoteException
    {
      return false;
    }
    
    @Override
    public boolean checkDownloadFile(String paramString1, String paramString2)
      throws RemoteException
    {
      return false;
    }
    
    @Override
    public IBinder asBinder()
    {
      return null;
    }
    
    @Override
    public int listDownloads(IMGDownloadManager paramIMGDownloadManager, List<String> paramList)
      throws RemoteException
    {
      return 0;
    }
    
    @Override
    public int listDownloadItems(IMGDownloadManager paramIMGDownloadManager, List paramList)
      throws RemoteException
    {
      return 0;
    }
    
    @Override
    public boolean checkQueued(String paramString)
      throws RemoteException
    {
      return false;
    }
  }
}
