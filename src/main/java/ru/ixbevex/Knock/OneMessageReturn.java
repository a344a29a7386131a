/*
 * Holds a message's text and file parts, each an empty string by default.
 */
package ru.ixbevex.Knock;

public class OneMessageReturn {
    String textMessage = "";
    String fileMessage = "";
}
