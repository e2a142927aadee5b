/*
 * Prints error messages to standard output, tagged with the caller's class name; logException also
 * prints the exception's stack trace to standard error.
 */
package com.soltato.logging;

public final class ErrorLog
{
        public static void logError( Object from, String message )
        {
                System.out.println( "[errLog - " + from.getClass().getName() + "]" + message );
        }

        public static void logException( Object from, String message, Exception ex )
        {
                System.out.println( "[errLog - " + from.getClass().getName() + "]" + message );
                ex.printStackTrace();
        }
}
