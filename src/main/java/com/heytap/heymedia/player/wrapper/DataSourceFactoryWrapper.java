/*
 * Adapts a Java DataSourceFactory to the native factory interface. Native code asks for a source
 * by path, optionally with a media spec. It gets back a DataSourceWrapper around the Java
 * DataSource, or null when the factory returns none or throws.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.datasource.DataSource;
import com.heytap.heymedia.player.datasource.DataSourceFactory;
import com.heytap.heymedia.player.jni.NativeDataSourceFactory;
import com.heytap.heymedia.player.jni.NativeMediaSpec;
import com.heytap.heymedia.player.log.Logger;

public final class DataSourceFactoryWrapper extends NativeDataSourceFactory 
{
	private static final String TAG = "DataSourceFactoryWrapper";

	private DataSourceFactory realDataSourceFactory;

	public DataSourceFactoryWrapper(DataSourceFactory realDataSourceFactory)
	{
		this.realDataSourceFactory = realDataSourceFactory;
	}

	@Override
	public DataSourceWrapper create(String path)
	{
		try
		{
			DataSource dataSource = realDataSourceFactory.create(path);
			if (dataSource == null)
			{
				return null;
			}
			DataSourceWrapper dataSourceWrapper = new DataSourceWrapper(dataSource, null);
			// Following SWIG's ownership convention, this releases Java-side ownership, so the
			// native caller rather than the Java garbage collector governs the lifetime of the
			// native object.
			dataSourceWrapper.swigReleaseOwnership();
			return dataSourceWrapper;
		} catch (Throwable throwable)
		{
			// Any Throwable, errors included, is logged here and turned into a null result.
			Logger.e(TAG, throwable);
			return null;
		}
	}

	@Override
	public DataSourceWrapper create(String path, NativeMediaSpec nativeMediaSpec)
	{
		try
		{
			// If nativeMediaSpec is null, or its original object is not a MediaSpecWrapper, this
			// line throws and the catch below returns null.
			MediaSpecWrapper mediaSpecWrapper = (MediaSpecWrapper) nativeMediaSpec.swigOriginalObject();
			MediaSpec mediaSpec = (mediaSpecWrapper != null) ? mediaSpecWrapper.getMediaSpec() : null;
			
			DataSource dataSource = realDataSourceFactory.create(path, mediaSpec);
			if (dataSource == null)
			{
				return null;
			}
			DataSourceWrapper dataSourceWrapper = new DataSourceWrapper(dataSource, nativeMediaSpec);
			dataSourceWrapper.swigReleaseOwnership();
			return dataSourceWrapper;
		} catch (Throwable throwable)
		{
			Logger.e(TAG, throwable);
			return null;
		}
	}

	public DataSourceFactory getDataSourceFactory()
	{
		return realDataSourceFactory;
	}
}
