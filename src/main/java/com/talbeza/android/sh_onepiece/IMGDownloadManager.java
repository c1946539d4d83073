package com.talbeza.android.sh_onepiece;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the callback the download service reports through. The app hands one to
 * each IMGDownloadService request; the service calls it from its download thread. Transaction
 * code 1 and the order of arguments must match between Stub.onTransact and Proxy.
 */
public abstract interface IMGDownloadManager
  extends IInterface
{
  /**
   * One event of a content's download.
   *
   * @param paramString1 content id
   * @param paramString2 file of a start-file or finish-file event, else null
   * @param paramInt1 ObserverNotificationInfo.DownloadingInfo.NotifyType ordinal: 0 progress,
   *        1 download ended, 2 file started, 3 file finished
   * @param paramInt2 0 on success, -7 cancelled, -11 suspended until the connection returns,
   *        other codes failed
   * @param paramInt3 percent, 0 to 100
   * @param paramInt4 downloads still queued after this one
   */
  public abstract void onDownloadNotify(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMGDownloadManager
  {
    public Stub()
    {
      attachInterface(this, "com.talbeza.android.sh_onepiece.IMGDownloadManager");
    }
    
    /**
     * Returns null for a null binder, the local object when the binder lives in this process,
     * and otherwise a Proxy that sends each call as a transaction.
     */
    public static IMGDownloadManager asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.talbeza.android.sh_onepiece.IMGDownloadManager");
      if ((localIInterface != null) && ((localIInterface instanceof IMGDownloadManager))) {
        return (IMGDownloadManager)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    /**
     * This is null until something assigns Proxy.sDefaultImpl.
     */
    public static IMGDownloadManager getDefaultImpl()
    {
      return IMGDownloadManager.Stub.Proxy.sDefaultImpl;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Reads the arguments in the order Proxy.onDownloadNotify writes them.
     */
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // 1598968902 is the interface descriptor query
      if (paramInt1 != 1598968902)
      {
        switch (paramInt1)
        {
        default: 
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        case 1: 
          paramParcel1.enforceInterface("com.talbeza.android.sh_onepiece.IMGDownloadManager");
          // Wire order: string, string, int, int, int, int.
          onDownloadNotify(paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readInt(), paramParcel1.readInt(), paramParcel1.readInt(), paramParcel1.readInt());
          paramParcel2.writeNoException();
          return true;
        }
      }
      paramParcel2.writeString("com.talbeza.android.sh_onepiece.IMGDownloadManager");
      return true;
    }
    
    /**
     * Client side used when the callback binder belongs to another process.
     */
    private static class Proxy
      implements IMGDownloadManager
    {
      public static IMGDownloadManager sDefaultImpl;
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
      public void onDownloadNotify(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.talbeza.android.sh_onepiece.IMGDownloadManager");
          localParcel1.writeString(paramString1);
          localParcel1.writeString(paramString2);
          localParcel1.writeInt(paramInt1);
          localParcel1.writeInt(paramInt2);
          localParcel1.writeInt(paramInt3);
          localParcel1.writeInt(paramInt4);
          if ((!this.remote.transact(1, localParcel1, localParcel2, 0)) && (IMGDownloadManager.Stub.getDefaultImpl() != null)) {
            IMGDownloadManager.Stub.getDefaultImpl().onDownloadNotify(paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4);
            return;
          }
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
