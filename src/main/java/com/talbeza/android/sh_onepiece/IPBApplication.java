/*
 * Declares the lifecycle and status operations that an application object extending PBContext must
 * provide; no call order is enforced here.
 */
package com.talbeza.android.sh_onepiece;

public abstract interface IPBApplication
  extends PBContext
{
  public abstract void update(String paramString);
  
  public abstract boolean isReady();
  
  public abstract void initialize();
  
  public abstract String getName();
  
  public abstract void onCreate();
  
  public abstract void onTerminate();
  
  public abstract void release();
}
