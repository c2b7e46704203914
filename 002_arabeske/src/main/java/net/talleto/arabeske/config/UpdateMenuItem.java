/*
 * Menu item whose action, an UpdateMenuListener, starts or reuses an update check when chosen.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.i18n.I18n;

public class UpdateMenuItem extends javax.swing.JMenuItem {
    public UpdateMenuItem() {
        super(I18n.loadBundle().getString("Update-MenuName"));
        addActionListener(new UpdateMenuListener(this, null));
    }
}
