/*
 * Asks the user for a password in one of three forms: lock, entering a new password twice and
 * optionally the current one; unlock, entering the current one; or unlocking the configuration tab
 * with a single field. Each field's document listener rechecks the input on every edit and enables
 * OK only when it is valid, and pressing Enter in a field acts as OK only while OK is enabled.
 * showDialog blocks while the modal dialog is open and returns the result recorded by the OK or
 * cancel handlers. After OK, the caller reads the entered values through the two getters.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class PasswordDialog extends Dialog {
    private final JPanel _body;
    private final JTextField _oldPasswordTb;
    private final JTextField _newPasswordTb;
    private final JTextField _newPasswordAgainTb;
    /**
     * True in lock mode: OK then needs a matching non-empty new password, and getPassword returns
     * the new password, not the current one.
     */
    private final boolean _showAgain;
    /**
     * Empty until OK is pressed, so after a cancel both getters return "".
     */
    private String _password = "";
    private String _oldPassword = "";
    /**
     * Starts as CANCEL, so a dialog disposed without OK reports CANCEL.
     */
    private DialogResult _dialogResult = DialogResult.CANCEL;

    public PasswordDialog(MainFrame parent, boolean showAgain, boolean showOld) {
        // The height adds 62 for the two new-password rows and removes 31 for a missing
        // current-password row. For example, lock with current password gives 135+62=197, lock
        // without it gives 166, and unlock gives 135.
        super(parent, "", 300, 135 + (showAgain ? 62 : 0) - (!showOld ? 31 : 0));

        setTitle((showAgain ? "Lock" : "Unlock") + " Configuration");
        setIconImage(UtilityFunctions.createScaledIcon(showAgain ? GuiConstants.ICON_LOCK : GuiConstants.ICON_UNLOCK, 16, 16).getImage());
        _showAgain = showAgain;
        HeaderPanel header = new HeaderPanel("Enter the Password");

        JLabel oldPassLbl = UtilityFunctions.createLabel((_showAgain ? "Current " : "") + "Password", Color.DARK_GRAY);
        // All three fields exist in every mode, but only the rows added below are shown; unshown
        // fields stay empty, and passwordsMatch relies on that.
        _oldPasswordTb = UtilityFunctions.createPasswordField();
        _oldPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _oldPasswordTb.addActionListener(createActionListener());

        JLabel newPassLbl = UtilityFunctions.createLabel((showOld ? "New " : "") + "Password", Color.DARK_GRAY);
        _newPasswordTb = UtilityFunctions.createPasswordField();
        _newPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordTb.addActionListener(createActionListener());

        JLabel newPassAgainLbl = UtilityFunctions.createLabel((showOld ? "New " : "") + "Password (again)", Color.DARK_GRAY);
        _newPasswordAgainTb = UtilityFunctions.createPasswordField();
        _newPasswordAgainTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordAgainTb.addActionListener(createActionListener());

        JPanel container = SeerGuiUtils.createPanel();
        container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel round = UtilityFunctions.createRoundPanel(0, 7, 6, 8);
        _body = SeerGuiUtils.createPanel(new GridBagLayout());
        round.add(header, BorderLayout.NORTH);
        round.add(_body, BorderLayout.CENTER);

        container.add(round, BorderLayout.CENTER);

        add(container, BorderLayout.CENTER);

        if (showOld)
            addControls(1, oldPassLbl, _oldPasswordTb, _showAgain ? 2 : 0);
        if (_showAgain) {
            addControls(2, newPassLbl, _newPasswordTb, 1);
            addControls(3, newPassAgainLbl, _newPasswordAgainTb, 0);
        }

        // Disabled until the document listeners find valid input.
        _okBtn.setEnabled(false);

        pack(false);
    }

    /**
     * Single-field variant for unlocking the configuration tab, with the same 135 height as the
     * unlock form.
     */
    public PasswordDialog(MainFrame parent) {
        super(parent, "", 300, 135);

        setTitle("Unlock the Configuration Tab");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16).getImage());

        // With _showAgain false only the Password row is added below, and OK needs any non-empty
        // text in it.
        _showAgain = false;
        HeaderPanel header = new HeaderPanel("Enter the Password");

        JLabel oldPassLbl = UtilityFunctions.createLabel("Password", Color.DARK_GRAY);
        _oldPasswordTb = UtilityFunctions.createPasswordField();
        _oldPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _oldPasswordTb.addActionListener(createActionListener());

        JLabel newPassLbl = UtilityFunctions.createLabel("Password", Color.DARK_GRAY);
        _newPasswordTb = UtilityFunctions.createPasswordField();
        _newPasswordTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordTb.addActionListener(createActionListener());

        JLabel newPassAgainLbl = UtilityFunctions.createLabel("Password (again)", Color.DARK_GRAY);
        _newPasswordAgainTb = UtilityFunctions.createPasswordField();
        _newPasswordAgainTb.getDocument().addDocumentListener(createDocumentListener());
        _newPasswordAgainTb.addActionListener(createActionListener());

        JPanel container = SeerGuiUtils.createPanel();
        container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel round = UtilityFunctions.createRoundPanel(0, 7, 6, 8);
        _body = SeerGuiUtils.createPanel(new GridBagLayout());
        round.add(header, BorderLayout.NORTH);
        round.add(_body, BorderLayout.CENTER);

        container.add(round, BorderLayout.CENTER);

        add(container, BorderLayout.CENTER);

        addControls(1, oldPassLbl, _oldPasswordTb, _showAgain ? 2 : 0);
        if (_showAgain) {
            addControls(2, newPassLbl, _newPasswordTb, 1);
            addControls(3, newPassAgainLbl, _newPasswordAgainTb, 0);
        }

        _okBtn.setEnabled(false);

        pack(false);
    }

    /**
     * Places a label and field on GridBag row y of the body. The label keeps its natural width
     * with a 12-pixel gap to its right, and the field fills the remaining width. remaining > 0
     * adds a 12-pixel bottom gap so rows stay separated but the last row sits flush.
     */
    private void addControls(int y, JLabel lbl, JTextField txt, int remaining) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;

        c.insets.bottom = remaining > 0 ? 12 : 0;
        c.insets.right = 12;

        c.gridy = y;

        c.anchor = GridBagConstraints.WEST;

        c.gridx = 0;
        c.weightx = 0;
        _body.add(lbl, c);

        c.insets.right = 0;

        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        _body.add(txt, c);
    }

    private void cancelOrClose() {
        _dialogResult = DialogResult.CANCEL;
        dispose();
    }

    /**
     * Wired to Enter in each field. The enabled check keeps Enter from accepting input the
     * listeners have rejected.
     */
    private Action createActionListener() {
        return new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (_okBtn.isEnabled())
                    eventOKClick();
            }
        };
    }

    /**
     * Recomputes OK's state on every insert, removal or attribute change, so OK follows the text
     * as it is typed.
     */
    private DocumentListener createDocumentListener() {
        return new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                _okBtn.setEnabled(passwordsMatch());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _okBtn.setEnabled(passwordsMatch());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                _okBtn.setEnabled(passwordsMatch());
            }
        };
    }

    @Override
    protected void eventCancelClick() {
        cancelOrClose();
    }

    @Override
    protected void eventOKClick() {
        _oldPassword = _oldPasswordTb.getText();
        // Lock mode returns the new password; the unlock modes return the single field's text.
        _password = _showAgain ? _newPasswordTb.getText() : _oldPasswordTb.getText();

        _dialogResult = DialogResult.OK;
        dispose();
    }

    @Override
    protected void eventWindowClosing() {
        cancelOrClose();
    }

    public String getOldPassword() {
        return _oldPassword;
    }

    public String getPassword() {
        return _password;
    }

    /**
     * Unlock modes need only a non-empty current password. Lock mode needs a non-empty new
     * password equal to its repeat: "abc"/"abc" enables OK, while "abc"/"ab" or ""/"" does not. In
     * lock mode the current-password field is not part of the check.
     */
    private boolean passwordsMatch() {
        String pw1 = _oldPasswordTb.getText();
        String pw2 = _newPasswordTb.getText();
        String pw3 = _newPasswordAgainTb.getText();

        if (!_showAgain)
            return pw1.length() > 0;
        else
            return pw2.length() > 0 && pw2.equals(pw3);
    }

    /**
     * Returns only after the dialog is disposed, because the modal setVisible(true) blocks until
     * then.
     */
    public DialogResult showDialog() {
        setVisible(true);
        return _dialogResult;
    }
}
