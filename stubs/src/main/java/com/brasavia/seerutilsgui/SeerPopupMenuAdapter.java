// Stand-in for the maker's Swing utility library (not available): a popup menu listener that does nothing until overridden.
package com.brasavia.seerutilsgui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SeerPopupMenuAdapter implements PopupMenuListener {

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {}
}
