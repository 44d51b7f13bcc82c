/*
 * Supplies a shared base for the application's modal dialogs: a content pane of a requested
 * preferred size with a footer holding right-aligned OK and Cancel buttons. Subclasses add their
 * body to the centre and implement three event hooks that the buttons and the window close control
 * call. Closing the window does nothing by itself; the subclass hook decides whether to dispose.
 * Subclasses call pack(boolean) last, after building their content, so sizing and initial focus
 * take that content into account.
 */
package com.brasavia.naaccrprep.gui.dialog;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.ui.FlatButtonUI;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class Dialog extends JDialog {

    /**
     * Kept so subclasses can use the owning frame, for example as the parent of message dialogs.
     */
    protected final MainFrame _owner;
    protected final JButton _okBtn;
    protected final JButton _cancelBtn;
    private final JPanel _btnPnl;

    /**
     * Outcome values subclasses can report to callers.
     */
    public enum DialogResult {
        OK, CANCEL, ERROR
    }

    /**
     * w and h set the content pane's preferred size, which pack() uses; the footer is laid out
     * inside that area.
     */
    public Dialog(MainFrame owner, String title, int w, int h) {
        super(owner, title);
        _owner = owner;
        // DOCUMENT_MODAL blocks input to the owner's window hierarchy while shown, so
        // setVisible(true) does not return until the dialog is hidden or disposed.
        setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(title);
        setName("dialog");

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setPreferredSize(new Dimension(w, h));
        // Default closing is off so the window close control only reaches eventWindowClosing
        // below, and each subclass decides what closing means.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                eventWindowClosing();
            }
        });

        setIconImages(UtilityFunctions.getIconImages());

        _cancelBtn = UtilityFunctions.createButton("Cancel", "", null, e -> eventCancelClick());
        _cancelBtn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_225));
        _cancelBtn.setPreferredSize(new Dimension(74, 22));
        _cancelBtn.setMaximumSize(new Dimension(74, 22));
        _cancelBtn.setMinimumSize(new Dimension(74, 22));

        _okBtn = UtilityFunctions.createButton("OK", "", null, (e) -> eventOKClick());
        // OK copies Cancel's fixed 74x22 size so both buttons stay identical.
        _okBtn.setPreferredSize(_cancelBtn.getPreferredSize());
        _okBtn.setMaximumSize(_cancelBtn.getMaximumSize());
        _okBtn.setMinimumSize(_cancelBtn.getMinimumSize());
        _okBtn.setUI(new FlatButtonUI(GuiConstants.COLOR_BTN_BLUE));
        _okBtn.setForeground(Color.WHITE);

        _btnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        Border white = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE);
        Border gray = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY);
        // Gray line over white line gives an etched separator along the top of the footer.
        Border border = BorderFactory.createCompoundBorder(gray, white);
        _btnPnl.setBorder(border);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(9, 10, 9, 10);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        // An empty label with weightx 1 in the first column takes all spare width, pushing OK and
        // Cancel to the right edge.
        _btnPnl.add(new JLabel(), c);
        c.insets = new Insets(11, 0, 12, 12);
        c.weightx = 0;
        c.gridx = 2;
        _btnPnl.add(_okBtn, c);
        c.gridx = 3;
        _btnPnl.add(_cancelBtn, c);

        JPanel footer = SeerGuiUtils.createPanel(new BorderLayout());
        footer.setOpaque(true);
        footer.setBackground(GuiConstants.COLOR_GRAY_250);
        // Transparent so the footer's gray background shows behind the buttons.
        _btnPnl.setOpaque(false);
        footer.add(_btnPnl, BorderLayout.NORTH);
        add(footer, BorderLayout.SOUTH);
    }

    protected void hideCancelButton() {
        _cancelBtn.setVisible(false);
    }

    protected abstract void eventCancelClick();

    protected abstract void eventOKClick();

    protected abstract void eventWindowClosing();

    /**
     * Packs, then for resizable dialogs fixes the packed size as the minimum so the user cannot
     * shrink below the content. Focus goes to Cancel when visible, otherwise OK, so Enter or Space
     * acts on that button.
     */
    public void pack(boolean isResizable) {
        pack();

        if (isResizable)
            setMinimumSize(getSize());

        setResizable(isResizable);

        if (_cancelBtn.isVisible())
            _cancelBtn.requestFocus();
        else
            _okBtn.requestFocus();
    }

    /**
     * Sets the cursor on the glass pane and shows the pane for any non-default cursor so it
     * appears over the whole dialog; passing Cursor.DEFAULT_CURSOR hides the pane again.
     */
    protected void updateCursor(int type) {
        Component glassPane = getGlassPane();
        glassPane.setCursor(new Cursor(type));
        glassPane.setVisible(type != Cursor.DEFAULT_CURSOR);
    }
}
