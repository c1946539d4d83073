/*
 * Writes error-level entries to the Android log under one fixed tag. Each entry starts with the
 * current thread id and the first stack frame that lies outside this class, shown as simple class
 * name, method and line, and ends with the throwable's stack trace when one is given. logError
 * sends an empty message through log.
 */
package jp.welvimex.android.mars.core.util;

import com.talbeza.android.util.DebugLogger;

import android.util.Log;

public final class MarsLog {
	public static void logError(Throwable e) {
		log(e, "");
	}

	public static void log(Throwable e, String format, Object... args) {
		// logError passes an empty format and no arguments, so its entries carry no text after the
		// location.
		String message = String.format(format, args);

		StringBuilder in = new StringBuilder();
		StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();
		// Skip this method's own frame
		int i = 1;
		String stack = "<unknown>";
		// Scanning continues past every frame of this class, so a call through logError still
		// reports the outside caller. If no such frame exists, the location stays "<unknown>".
		while (i < stacks.length) {
			String className = stacks[i].getClassName();
			if (!className.equals(MarsLog.class.getName())) {
				stack = DebugLogger.concatBuilder(DebugLogger.afterLast(DebugLogger.afterLast(className, '.', 1), '$', 1), ".").append(stacks[i].getMethodName()).append("(").append(stacks[i].getLineNumber()).append(")").toString();
				break;
			}
			i++;
		}

		in.append("[");
		in.append(Thread.currentThread().getId());
		in.append("] ");
		in.append(stack);
		in.append(": ");
		in.append(message);
		if (e != null) {
			in.append("\n");
			in.append(Log.getStackTraceString(e));
		}
		Log.println(Log.ERROR, "MarsLog", in.toString());
	}
}
