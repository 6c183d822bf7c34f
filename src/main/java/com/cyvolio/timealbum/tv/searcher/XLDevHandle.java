/*
 * Abstract record of a found device: identity, address, name and router values, several integer
 * settings, and a byte-array round trip. Subclasses choose which fields the encoding carries.
 */
package com.cyvolio.timealbum.tv.searcher;

public abstract class XLDevHandle {
	public abstract String getID();

	public abstract boolean isOnline();
	public abstract void setOnline(boolean online);
	public abstract int getXctlPort();
	public abstract int getHttpPort();
	public abstract int getMpsPort();
	public abstract int getTerminal();
	public abstract int getRomVersion();
	public abstract void setRomVersion(int romVersion);
	public abstract int getComponent();

	public abstract String getIP();
	public abstract void setIP(String ip);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getMac();

	public abstract String getRouterName();

	public abstract byte[] toByteArray();
	/**
	 * Decodes len bytes of buff starting at offset and returns whether decoding succeeded.
	 */
	public abstract boolean fromByteArray(byte[] buff, int offset, int len);
}
