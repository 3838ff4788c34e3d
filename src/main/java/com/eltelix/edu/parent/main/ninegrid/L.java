/*
 * Static logging helper over android.util.Log at five levels. Every public v, d, i, w and e
 * overload passes its level, an optional Throwable and an optional format with arguments to the
 * private log method. log takes the calling frame from the current thread's stack and builds a tag
 * from the thread id, the simple class name and the line number. It prefixes the message with the
 * calling method's name, then sends it to the matching Log call, adding the Throwable when one is
 * given.
 */
package com.eltelix.edu.parent.main.ninegrid;

import android.util.Log;

/**
 * 日志记录工具类
 */
public final class L {
	/**
	 * The private constructor keeps the class usable only through its static methods.
	 */
	private L() {
	}

	public static void v(Throwable throwable) {
		// With a null format, the message is only the caller's method name and "(): ", and the
		// throwable carries the detail.
		log(Log.VERBOSE, throwable, null);
	}

	public static void v(final Object format, final Object... args) {
		log(Log.VERBOSE, null, format, args);
	}

	public static void v(Throwable throwable, final Object format, final Object... args) {
		log(Log.VERBOSE, throwable, format, args);
	}

	public static void d(Throwable throwable) {
		log(Log.DEBUG, throwable, null);
	}

	public static void d(final Object format, final Object... args) {
		log(Log.DEBUG, null, format, args);
	}

	public static void d(Throwable throwable, final Object format, final Object... args) {
		log(Log.DEBUG, throwable, format, args);
	}

	public static void i(Throwable throwable) {
		log(Log.INFO, throwable, null);
	}

	public static void i(final Object format, final Object... args) {
		log(Log.INFO, null, format, args);
	}

	public static void i(Throwable throwable, final Object format, final Object... args) {
		log(Log.INFO, throwable, format, args);
	}

	public static void w(Throwable throwable) {
		log(Log.WARN, throwable, null);
	}

	public static void w(final Object format, final Object... args) {
		log(Log.WARN, null, format, args);
	}

	public static void w(Throwable throwable, final Object format, final Object... args) {
		log(Log.WARN, throwable, format, args);
	}

	public static void e(Throwable throwable) {
		log(Log.ERROR, throwable, null);
	}

	public static void e(final Object format, final Object... args) {
		log(Log.ERROR, null, format, args);
	}

	public static void e(Throwable throwable, final Object format, final Object... args) {
		log(Log.ERROR, throwable, format, args);
	}

	/**
	 * type must be one of the five Log level constants; format may be null, and args is formatted
	 * into format only when args is not null.
	 */
	private static void log(int type, Throwable throwable, final Object format, final Object... args) {
		// Index 4 depends on a fixed number of frames between the runtime's stack capture, log and
		// exactly one public wrapper. Calling log through another layer, or directly, would report
		// the wrong frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String fileName = caller.getClassName();
		// This keeps only the simple class name: for a.b.Foo, lastIndexOf gives 3 and substring(4)
		// gives Foo. With no dot, -1 + 1 = 0 keeps the whole name, and nested classes keep their $
		// part, e.g. Outer$Inner.
		fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
		int lineNumber = caller.getLineNumber();
		String methodName = caller.getMethodName();
		// The tag has the form [12]MainActivity<57>: thread id, simple class name, then the
		// caller's line number.
		String tag = String.format("[%s]%s<%s>", Thread.currentThread().getId(), fileName, lineNumber);
		// 拼接log文字
		StringBuilder logMsg = new StringBuilder();
		logMsg.append(methodName).append("(): ");
		if (format != null) {
			try {
				// Varargs calls pass an empty array, not null, so format is normally cast to
				// String and formatted. A non-String format, or a %d with no matching argument,
				// throws and lands in the catch below.
				String msg = (args == null) ? format.toString() : String.format((String) format, args);
				logMsg.append(msg);
			} catch (Exception e) {
				// A bad format does not stop the log call: the raw format text is logged after a
				// notice prefix, and the exception's stack trace is printed to standard error.
				logMsg.append("日志格式化异常：").append(format.toString());
				e.printStackTrace();
			}
		}

		// For each level, the call chooses the Log overload with or without the Throwable.
		switch (type) {
		case Log.ERROR:
			if (throwable != null) {
				Log.e(tag, logMsg.toString(), throwable);
			}
			else {
				Log.e(tag, logMsg.toString());
			}
			break;
		case Log.DEBUG:
			if (throwable != null) {
				Log.d(tag, logMsg.toString(), throwable);
			}
			else {
				Log.d(tag, logMsg.toString());
			}
			break;
		case Log.VERBOSE:
			if (throwable != null) {
				Log.v(tag, logMsg.toString(), throwable);
			}
			else {
				Log.v(tag, logMsg.toString());
			}
			break;
		case Log.INFO:
			if (throwable != null) {
				Log.i(tag, logMsg.toString(), throwable);
			}
			else {
				Log.i(tag, logMsg.toString());
			}
			break;
		case Log.WARN:
			if (throwable != null) {
				Log.w(tag, logMsg.toString(), throwable);
			}
			else {
				Log.w(tag, logMsg.toString());
			}
			break;
		// Any other type value is dropped without output; the public methods pass only these five
		// levels.
		default:
			break;
		}
	}

}
