package com.brasavia.naaccrprep.gui.components;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser with a title, a dialog icon and an optional fall-back location.
 */
public class FileChooser extends JFileChooser {

    private final ImageIcon _icon;

    private File _fallBackFile;

    public FileChooser(int selectionMode, String titleMessage, ImageIcon icon) {
        setFileSelectionMode(selectionMode);
        setDialogTitle(titleMessage);
        _icon = icon;
    }

    public void setFallBackFile(File file) {
        _fallBackFile = file;
    }

    /**
     * Returns the current selection, so a caller can put it back on cancel. Selects the given file when it exists, else,
     * when asked and a fall-back was set, opens at the fall-back.
     */
    public File setAndGetSelectedFileOrDefault(File file, boolean useFallBack) {
        // The selection is read before anything changes, so the caller gets back what was chosen
        // before, even when neither branch below applies.
        File current = getSelectedFile();
        // A file that no longer exists is never selected. With no fall-back set, or useFallBack
        // false, the chooser stays where it last was.
        if (file != null && file.exists())
            setSelectedFile(file);
        else if (useFallBack && _fallBackFile != null)
            setCurrentDirectory(_fallBackFile);
        return current;
    }

    /**
     * The filter added last is the one selected, so a typed name gets its extension (see
     * UtilityFunctions.getSelectedFilePathWithExtension); "All Files" stays in the list.
     */
    @Override
    public void addChoosableFileFilter(FileFilter filter) {
        super.addChoosableFileFilter(filter);
        // Super only adds the filter to the list; setFileFilter also makes it the current one, so
        // each call moves the selection to the newest filter.
        setFileFilter(filter);
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        // With no icon the dialog keeps the default window icon.
        if (_icon != null)
            dialog.setIconImage(_icon.getImage());
        return dialog;
    }
}
