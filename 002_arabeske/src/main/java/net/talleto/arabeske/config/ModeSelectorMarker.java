/*
 * Empty type for the display-mode constructors' second parameter; ModeSelector passes null.
 */
package net.talleto.arabeske.config;

class ModeSelectorMarker {
}
