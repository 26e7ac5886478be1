/*
 * Unchecked exception that carries a message, formatted or plain, with an optional cause, and with
 * an empty stack trace.
 */
package server.command;

public class RunException extends RuntimeException
{
	public RunException(String desc)
	{
		super(desc);
		this.setStackTrace(new StackTraceElement[0]);
	}
	
	public RunException(String fmt, Object... args)
	{
		super(String.format(fmt, args));
		this.setStackTrace(new StackTraceElement[0]);
	}
	
	public RunException(Throwable cause, String desc)
	{
		super(desc, cause);
		this.setStackTrace(new StackTraceElement[0]);
	}
	
	public RunException(Throwable cause, String fmt, Object... args)
	{
		super(String.format(fmt, args), cause);
		this.setStackTrace(new StackTraceElement[0]);
	}
	
	@Override
	public synchronized Throwable fillInStackTrace()
	{
		// Replaces the usual stack capture so the exception costs nothing to create and carries no
		// frames, whichever constructor is used.
		this.setStackTrace(new StackTraceElement[0]);
		return this;
	}
}
