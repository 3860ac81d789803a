/*
 * Serializes a Throwable and its whole cause chain into an Android Parcel, and rebuilds an
 * equivalent Throwable from it by reflection. writeToParcel and readFromParcel must stay in
 * lockstep. Each record holds the class name, the message and the frame count, then the class,
 * method, file and line of each frame, then a flag byte. For a RuntimeException("x") caused by
 * IOException("y"), the parcel holds the RuntimeException record, flag 1, the IOException record,
 * then flag 0.
 */
package com.heytap.heymedia.player.util;

import android.os.Parcel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class ThrowableUtils
{
	/**
	 * Marker bytes written after each record; readFromParcel treats only FIELD_EXIST as meaning
	 * that another cause record follows.
	 */
	private static byte FIELD_EXIST = 1;
	
	private static byte FIELD_NOT_EXIST = 0;

	public static void writeToParcel(Throwable throwable, Parcel out)
	{
		out.writeString(throwable.getClass().getName());
		out.writeString(throwable.getMessage());

		StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		if (stackTraceElements == null)
		{
			out.writeInt(0);
		} else
		{
			out.writeInt(stackTraceElements.length);
			for (StackTraceElement stackTraceElement : stackTraceElements)
			{
				out.writeString(stackTraceElement.getClassName());
				out.writeString(stackTraceElement.getMethodName());
				out.writeString(stackTraceElement.getFileName());
				out.writeInt(stackTraceElement.getLineNumber());
			}
		}

		Throwable cause = throwable.getCause();
		if (cause != null)
		{
			out.writeByte(FIELD_EXIST);
			writeToParcel(cause, out);
		} else
		{
			out.writeByte(FIELD_NOT_EXIST);
		}
	}

	@SuppressWarnings("unchecked")
	public static Throwable readFromParcel(Parcel parcel) throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException, InstantiationException, InvocationTargetException
	{
		String className = parcel.readString();
		String message = parcel.readString();

		StackTraceElement[] stackTraceElements = null;
		int stackLength = parcel.readInt();
		if (stackLength > 0)
		{
			stackTraceElements  = new StackTraceElement[stackLength];
			for (int i = 0; i < stackLength; ++i)
			{
				String declaringClass = parcel.readString();
				String methodName = parcel.readString();
				String fileName = parcel.readString();
				int lineNumber = parcel.readInt();
				StackTraceElement element = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
				stackTraceElements[i] = element;
			}
		}

		Class<? extends Throwable> throwableClass = (Class<? extends Throwable>) Class.forName(className);
		Throwable throwable;
		// Only a Class.forName failure escapes. A class without a public (String) constructor, or
		// one that is not a Throwable, ends in the catch. There it becomes an IOException if it is
		// an IOException subclass, and an Exception otherwise, which keeps the message but loses
		// the exact type.
		try
		{
			throwable = throwableClass.getConstructor(String.class).newInstance(message);
		} catch (Throwable throwable1)
		{
			if (IOException.class.isAssignableFrom(throwableClass))
			{
				throwable = new IOException(message);
			} else
			{
				throwable = new Exception(message);
			}
		}
		// With a frame count of 0 the exception keeps the stack trace captured when it was
		// constructed here.
		if (stackTraceElements != null)
		{
			throwable.setStackTrace(stackTraceElements); 
		}

		boolean hasCause = (parcel.readByte() == FIELD_EXIST);
		if (hasCause)
		{
			Throwable cause = readFromParcel(parcel);
			throwable.initCause(cause);
		}
		return throwable;
	}
}
