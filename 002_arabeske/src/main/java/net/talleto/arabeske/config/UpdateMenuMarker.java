/*
 * Empty type for UpdateMenuListener's second constructor parameter; UpdateMenuItem passes null.
 */
package net.talleto.arabeske.config;

class UpdateMenuMarker {
}
