/*
 * Defines a Binder interface with two calls, setToken and setPushEnable, plus the Stub that serves
 * them and the Proxy that sends them. A client passes the binder from onBind to asInterface,
 * getting the Stub itself in the same process or a Proxy otherwise; each Proxy call writes the
 * descriptor and arguments into a Parcel, transacts, and reads the reply that Stub.onTransact
 * writes after dispatching on the transaction code.
 */
package com.tortavel.epo.service;

public interface ITokenService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.tortavel.epo.service.ITokenService {
		/**
		 * Written into every request and checked by enforceInterface, so both ends must use the
		 * same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.tortavel.epo.service.ITokenService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.tortavel.epo.service.ITokenService
		 * interface, generating a proxy if needed.
		 */
		public static com.tortavel.epo.service.ITokenService asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns the object only when it was attached in this process,
			// which skips marshalling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.tortavel.epo.service.ITokenService))) {
				return ((com.tortavel.epo.service.ITokenService) iin);
			}
			return new com.tortavel.epo.service.ITokenService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setToken: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _result = this.setToken(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_setPushEnable: {
				data.enforceInterface(DESCRIPTOR);

				// Booleans travel as ints: any nonzero value reads as true, and the reply writes 1
				// or 0.
				boolean _result = this.setPushEnable(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.tortavel.epo.service.ITokenService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public java.lang.String setToken(java.lang.String token)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(token);
					mRemote.transact(Stub.TRANSACTION_setToken, _data, _reply,
							0);
					// readException rethrows an exception the remote side wrote, before the result
					// is read.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					// Parcels come from a pool and go back in finally even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setPushEnable(boolean enable)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setPushEnable, _data,
							_reply, 0);
					_reply.readException();
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Stub and Proxy dispatch on these same values, offset from FIRST_CALL_TRANSACTION so they
		 * never collide with system codes such as INTERFACE_TRANSACTION.
		 */
		static final int TRANSACTION_setToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setPushEnable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public java.lang.String setToken(java.lang.String token)
			throws android.os.RemoteException;

	public boolean setPushEnable(boolean enable) throws android.os.RemoteException;
}
