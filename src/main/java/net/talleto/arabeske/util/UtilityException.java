/*
 * Checked exception carrying no message or state of its own.
 */
package net.talleto.arabeske.util;

public class UtilityException extends Exception {
}
