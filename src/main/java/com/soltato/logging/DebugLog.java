/*
 * Prints debug messages to standard output, prefixed with the caller's class name, while the
 * static enabled flag is true.
 */
package com.soltato.logging;

public final class DebugLog
{
        private static boolean	enabled = true;
        
        public static void log( Object from, String message )
        {
                if( enabled )
                {
                        System.out.println( "[" + from.getClass().getName() + "]" + message );
                }
        }
}
