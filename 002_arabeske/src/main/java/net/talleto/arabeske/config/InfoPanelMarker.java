/*
 * Empty type serving as StatusBarTimerListener's constructor parameter; InfoPanel passes null.
 */
package net.talleto.arabeske.config;

class InfoPanelMarker {
}
