/*
 * Binder interface with three remote calls: a key/value setting, a typed log entry and an upload.
 */
package com.obbevel.userclear.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface AIDLService extends IInterface{
	void setting(String pKey,String pValue) throws RemoteException;
	void saveLog(String pType,String pLog) throws RemoteException;
	void uploadLog() throws RemoteException;
}
