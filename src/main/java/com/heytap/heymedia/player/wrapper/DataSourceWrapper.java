/*
 * Exposes a Java DataSource to native code through the NativeDataSource interface, forwarding each
 * call to the wrapped source. The calls open, seek, read, close and cancel catch exceptions, log
 * them with the URI and return -1, so the native side sees an error code. The remaining queries
 * are forwarded without a guard, so their exceptions reach the caller.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.datasource.DataSource;
import com.heytap.heymedia.player.jni.NativeDataSource;
import com.heytap.heymedia.player.jni.NativeMediaSpec;
import com.heytap.heymedia.player.jni.NativeWhence;
import com.heytap.heymedia.player.log.Logger;

public final class DataSourceWrapper extends NativeDataSource
{
	private static String TAG = "CacheDataSourceProxy";

	private DataSource realDataSource;

	private NativeMediaSpec nativeMediaSpec;

	/**
	 * The path is captured once at construction for log messages; getPath asks the wrapped source
	 * again on every call.
	 */
	private String mUri;

	public DataSourceWrapper(DataSource realDataSource, NativeMediaSpec nativeMediaSpec)
	{
		this.realDataSource = realDataSource;
		this.nativeMediaSpec = nativeMediaSpec;
		mUri = this.realDataSource.getPath();
	}

	@Override
	public int open()
	{
		try
		{
			return realDataSource.open();
		} catch (Exception exception)
		{
			Logger.e(TAG, "An error occurs when open data source: " + mUri, exception);
			return -1;
		}
	}

	@Override
	public boolean seekable()
	{
		return realDataSource.seekable();
	}

	@Override
	public long seek(long offset, NativeWhence whence)
	{
		try
		{
			return realDataSource.seek(offset);
		} catch (Exception exception)
		{
			Logger.e(TAG, "An error occurs when seek data source: " + mUri, exception);
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer)
	{
		try
		{
			return realDataSource.read(buffer);
		} catch (Exception exception)
		{
			Logger.e(TAG, "An error occurs when read data source: " + mUri, exception);
			return -1;
		}
	}

	@Override
	public int close()
	{
		try
		{
			return realDataSource.close();
		} catch (Exception exception)
		{
			Logger.e(TAG, "An error occurs when close data source: " + mUri, exception);
			return -1;
		}
	}

	@Override
	public boolean eof()
	{
		return realDataSource.eof();
	}

	@Override
	public long size()
	{
		return realDataSource.size();
	}

	@Override
	public boolean opened()
	{
		return realDataSource.opened();
	}

	@Override
	public String getPath()
	{
		return realDataSource.getPath();
	}

	@Override
	public NativeMediaSpec getMediaSpec()
	{
		// Returns the spec passed at construction; DataSourceFactoryWrapper passes null for
		// sources created from a path alone.
		return nativeMediaSpec;
	}

	/**
	 * Returns the unwrapped source, for Java callers that hold only the wrapper.
	 */
	public DataSource getDataSource()
	{
		return realDataSource;
	}

	@Override
	public int cancel()
	{
		try
		{
			return realDataSource.cancel();
		} catch (Exception exception)
		{
			Logger.e(TAG, "An error occurs when cancel: " + mUri , exception);
			return -1;
		}
	}
}
