package com.brasavia.naaccrprep.shared;

import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.RoundBorder;
import com.brasavia.naaccrprep.gui.components.ui.FlatButtonUI;
import com.brasavia.naaccrprep.gui.components.ui.FlatComboBoxUI;
import com.brasavia.naaccrprep.gui.components.ui.FlatMenuItemUI;
import com.brasavia.naaccrprep.gui.components.ui.FlatScrollBarUI;
import com.brasavia.naaccrprep.gui.components.ui.GroupBorder;
import com.brasavia.naaccrprep.gui.components.ui.SplitPaneUI;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * A series of general support utilities.
 */
@SuppressWarnings({"OverlyLongMethod"})
public final class UtilityFunctions {

    //--------------------------------------------------------------------------
    // Global constants
    //--------------------------------------------------------------------------

    private static final String _BUILD_KEY_VERSION     = "build.version";

    //--------------------------------------------------------------------------
    // Map to store the properties from the build
    //--------------------------------------------------------------------------

    private static final Map<String,String> _BUILD_PROPS = new HashMap<>();

    //--------------------------------------------------------------------------
    // Static initializer to load the build properties
    //--------------------------------------------------------------------------

    static {

        //----------------------------------------------------------------------
        // Read the build properties file from the classpath
        //----------------------------------------------------------------------

        Properties props = new Properties();
        // The file is looked up through the context class loader. When it is absent the map stays
        // empty and getVersion returns "?".
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("naaccr-prep-build.properties");
        if (is != null) {
            try {
                props.load(is);
                is.close();
            } catch (IOException e1) {
                // A read failure drops any partly loaded keys, so the map never holds a half-read
                // file.
                props.clear();
            }
        }

        //----------------------------------------------------------------------
        // Convert the properties content into the global constructs
        //----------------------------------------------------------------------

        for (Map.Entry<Object,Object> entry : props.entrySet()) {
            // Properties.load only produces String keys and values, so these casts hold for
            // anything read from the file.
            _BUILD_PROPS.put((String)entry.getKey(), (String)entry.getValue());
        }

    }
    
    //--------------------------------------------------------------------------
    // Support methods
    //--------------------------------------------------------------------------
    
    /**
     * Create an arrow button.
     * @param isRightFacing Facing direction, true if facing right, false if facing left.
     * @param action        Execute action command.
     * @param listener      Action listener.
     * @return              An arrow button.
     */
    public static JButton createArrowButton(boolean isRightFacing, String action, ActionListener listener) {
        // The tooltip goes to createButton, which sets it again each time the button is enabled.
        JButton btn = createButton("", action, "Move the selected field(s) to the " + (isRightFacing ? "right." : "left."), listener);
        // All three sizes are fixed so that layouts keep the arrow button at exactly 18x61.
        btn.setPreferredSize(new Dimension(18, 61));
        btn.setMinimumSize(new Dimension(18, 61));
        btn.setMaximumSize(new Dimension(18, 61));
        btn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_250, GroupBorder.Sides.ALL));
        btn.setIcon(createScaledIcon(isRightFacing ? GuiConstants.ICON_ARROW_RIGHT : GuiConstants.ICON_ARROW_LEFT, 6, 9));
        btn.setDisabledIcon(createScaledIcon(isRightFacing ? GuiConstants.ICON_ARROW_RIGHT_DISABLED : GuiConstants.ICON_ARROW_LEFT_DISABLED, 6, 9));
        // The 12 pixel top and bottom insets keep the small 6x9 icon centred vertically in the
        // tall button.
        btn.setBorder(BorderFactory.createEmptyBorder(12, 1, 12, 1));
        btn.setMargin(new Insets(1, 0, 1, 0));
        btn.setBorderPainted(false);
        return btn;
    }

    /**
     * A generic method for creating a button.
     * @param text      Button text.
     * @param action    Button action command.
     * @param tooltip   Button tooltip.
     * @param listener  Button action listener.
     */
    public static JButton createButton(String text, String action, String tooltip, ActionListener listener) {
        JButton btn = new JButton(text) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                // Any tooltip set later through setToolTipText is replaced on the next setEnabled
                // call by the tooltip captured here, or cleared while disabled, so callers must
                // pass the wanted tooltip in as the argument.
                setToolTipText(enabled ? tooltip : null);
            }
        };
        btn.setOpaque(false);
        btn.setActionCommand(action);
        btn.setToolTipText(tooltip);
        btn.addActionListener(listener);
        btn.setRolloverEnabled(true);
        btn.setBorderPainted(false);
        return btn;
    }

    /**
     * Create a compound border to render a text field.
     * @param c Border color.
     * @return  A compound border for a text field.
     */
    public static Border createBorderForTextField(Color c) {
        Border b1 = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        Border b2 = BorderFactory.createMatteBorder(1, 1, 1, 1, c);
        // The matte line is the outer border and the empty border the inner one, so the 3 pixel
        // padding sits inside the line, between the line and the text.
        return BorderFactory.createCompoundBorder(b2, b1);
    }

    /**
     * Create a browse button.
     * @param action    Button action command.
     * @param listener  Button action listener.                          
     * @return          A browse button. 
     */
    public static JButton createBrowseButton(String action, ActionListener listener) {
        JButton btn = createButton("...", action, "Browse", listener);
        btn.setPreferredSize(new Dimension(17, 20));
        btn.setMinimumSize(new Dimension(17, 20));
        btn.setMaximumSize(new Dimension(17, 20));
        btn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_250, GroupBorder.Sides.TB));
        btn.setMargin(new Insets(1, 0, 1, 0));
        btn.setBorderPainted(false);
        return btn;
    }

    /**
     * Create a clear button.
     * @param listener  Button action listener.
     * @param tooltip   Tooltip text.
     * @return          A clear button.
     */
    public static JButton createClearButton(ActionListener listener, String tooltip) {
        JButton btn = createButton("", "", tooltip, listener);
        btn.setPreferredSize(new Dimension(19, 20));
        btn.setMinimumSize(new Dimension(19, 20));
        btn.setMaximumSize(new Dimension(19, 20));
        btn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_250, GroupBorder.Sides.ALL));
        btn.setIcon(createScaledIcon(GuiConstants.ICON_X, 7, 7));
        btn.setDisabledIcon(createScaledIcon(GuiConstants.ICON_X_DISABLED, 7, 7));
        // The vertical insets of 5 centre the 7x7 icon in the 20 pixel high button.
        btn.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
        return btn;
    }

    /**
     * Create a default export file.
     * @param directory Directory location for the export file.
     * @return          A default export file instance.
     */
    public static File createDefaultFile(File directory) {
        String fileName = "Configuration", extension = GuiConstants.EXT_PREP;
        int i = 1;
        File defaultFile = new File(directory, fileName + "." + extension);
        while (defaultFile.exists()) {
            // Numbering starts at 2, so the candidates run "Configuration.prep", "Configuration
            // (2).prep", "Configuration (3).prep" until an unused name is found.
            defaultFile = new File(directory, fileName + " (" + ++i +  ")." + extension);
        }
        return defaultFile;
    }

    /**
     * Create a document with a maximum length.
     * @param maxLength The maximum length of the document.
     * @return          A document.
     */
    public static PlainDocument createDocument(int maxLength) {
        return new PlainDocument() {
            @Override
            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                // A null insert is ignored rather than passed on to the document.
                if (str == null) {
                    return;
                }
                // The whole insert is rejected when it would pass maxLength; nothing is truncated.
                // Example: with maxLength 100 and 98 characters present, pasting 5 characters
                // inserts none of them.
                if ((getLength() + str.length()) <= maxLength) {
                    super.insertString(offset, str, attr);
                }
            }
        };
    }

    /**
     * Create the file chooser.
     * @param selectionMode Selection mode (file or directory).
     * @param titleMessage  Title and message.
     * @param icon          Dialog icon.
     * @return              A file chooser.
     */
    public static FileChooser createFileChooser(int selectionMode, String titleMessage, ImageIcon icon) {
        return new FileChooser(selectionMode, titleMessage, icon);
    }

    /**
     * Create an empty label. Helpful with controlling structure within a UI.
     * @return  An empty label.
     */
    public static JLabel createLabel() {
        JLabel lbl = new JLabel();
        lbl.setOpaque(false);
        return lbl;
    }

    /**
     * Create a label of a specified text.
     * @param msg   Text.
     * @return      A label of a specified text.
     */
    public static JLabel createLabel(String msg) {
        JLabel lbl = createLabel();
        lbl.setText(msg);
        return lbl;
    }

    /**
     * Method for label specification.
     * @param msg   Text.
     * @param c     Text color.
     * @return      A label of a specified text color.
     */
    public static JLabel createLabel(String msg, Color c) {
        JLabel lbl = createLabel(msg);
        lbl.setForeground(c);
        return lbl;
    }

    /**
     * Method for label specification.
     * @param msg   Text.
     * @return      A label of a specified text.
     */
    public static JLabel createLabelBold(String msg) {
        JLabel lbl = createLabel(msg);
        lbl.setFont(GuiConstants.FONT_PRIMARY_BOLD);
        return lbl;
    }

    /**
     * Method for bold label specification.
     * @param msg   Text.
     * @param c     Text color.
     * @return      A bold label of a specified text color.
     */
    public static JLabel createLabelBold(String msg, Color c) {
        JLabel lbl = createLabelBold(msg);
        lbl.setForeground(c);
        return lbl;
    }

    /**
     * Create password field.
     * @return A password field.
     */
    public static JPasswordField createPasswordField() {
        JPasswordField pf = new JPasswordField();
        pf.setBackground(Color.WHITE);
        pf.setPreferredSize(new Dimension(20, 20));
        pf.setMinimumSize(new Dimension(20, 20));
        pf.setOpaque(true);
        pf.setBorder(UtilityFunctions.createBorderForTextField(GuiConstants.COLOR_COMPONENT_BORDER));
        // Password input is limited to 100 characters by the length-limited document.
        pf.setDocument(UtilityFunctions.createDocument(100));
        return pf;
    }

    /**
     * Create a rounded panel.
     * @return A rounded panel.
     */
    public static JPanel createRoundPanel() {
        JPanel pnl = SeerGuiUtils.createPanel(new BorderLayout());
        pnl.setBackground(GuiConstants.COLOR_GRAY_240);
        pnl.setOpaque(true);
        // The 10 passed to RoundBorder is a rounding value; the empty border leaves no top padding
        // and 8 pixels on the other sides.
        pnl.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(GuiConstants.COLOR_GRAY_192, 10), BorderFactory.createEmptyBorder(0, 8, 8, 8)));
        return pnl;
    }

    /**
     * Create a rounded panel with a specified cushion.
     * @param top    Top cushion.
     * @param left   Left cushion.
     * @param bottom Bottom cushion.
     * @param right  Right cushion.
     * @return       A rounded panel.
     */
    public static JPanel createRoundPanel(int top, int left, int bottom, int right) {
        JPanel pnl = SeerGuiUtils.createPanel(new BorderLayout());
        pnl.setBackground(GuiConstants.COLOR_GRAY_240);
        pnl.setOpaque(true);
        pnl.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(GuiConstants.COLOR_GRAY_192, 10), BorderFactory.createEmptyBorder(top, left, bottom, right)));
        return pnl;
    }

    /**
     * A generic method to create a tab button.
     * @param text          Button text.
     * @param action        Button action command.
     * @param tooltip       Button tooltip.
     * @param listener      Button action listener.
     * @param sides         Sides where borders should display.
     * @return              A tab button.
     */
    public static JButton createTabButton(String text, String action, String tooltip, ActionListener listener, GroupBorder.Sides sides) {
        JButton btn = new JButton(text);
        btn.setOpaque(false);
        btn.setActionCommand(action);
        btn.setToolTipText(tooltip);
        btn.addActionListener(listener);
        btn.setRolloverEnabled(true);
        btn.setBorderPainted(false);
        // Preferred, minimum and maximum sizes are all set to the same value so that no layout
        // stretches or shrinks the tab.
        btn.setPreferredSize(new Dimension(164, 22));
        btn.setMinimumSize(new Dimension(164, 22));
        btn.setMaximumSize(new Dimension(164, 22));
        // A null action marks a placeholder tab. It is drawn in gray, has no rollover, and starts
        // hidden.
        if (action != null) {
            btn.setUI(new FlatButtonUI(Color.WHITE, sides));
        } else {
            btn.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_220, new Color(217, 217, 231), sides));
            btn.setRolloverEnabled(false);
            btn.setVisible(false);
        }
        return btn;
    }

    /**
     * Create a text area.
     * @return A text area.
     */
    public static JTextArea createTextArea() {
        JTextArea ta = new JTextArea();
        ta.setMargin(new Insets(2, 6, 2, 6));
        ta.setBorder(BorderFactory.createMatteBorder(2, 3, 2, 3, Color.WHITE));
        ta.setBackground(Color.WHITE);
        ta.setOpaque(true);
        ta.setEditable(false);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setFont(GuiConstants.FONT_PRIMARY);
        return ta;
    }

    /**
     * Create a text field.
     * @return A text field.
     */
    public static JTextField createTextField() {
        JTextField tf = new JTextField();
        tf.setBackground(Color.WHITE);
        tf.setPreferredSize(new Dimension(20, 20));
        tf.setMinimumSize(new Dimension(20, 20));
        tf.setOpaque(true);
        // Fields from this method start read-only; callers that need input must enable editing
        // themselves.
        tf.setEditable(false);
        tf.setFont(GuiConstants.FONT_PRIMARY);
        tf.setBorder(UtilityFunctions.createBorderForTextField(GuiConstants.COLOR_COMPONENT_BORDER));
        return tf;
    }

    /**
     * Create a text field.
     * @param maxLength Maximum length of the string.
     * @return          A text field.
     */
    public static JTextField createTextField(int maxLength) {
        JTextField tf = createTextField();
        // Replacing the document discards any text already in the field.
        tf.setDocument(createDocument(maxLength));
        return tf;
    }

    /**
     * Retrieve a scaled icon from the resources directory.
     * @param img   Icon image name (w/ extension).
     * @param w     Scaled width.
     * @param h     Scaled height.
     * @return      Icon scaled to the width and height provided.
     */
    public static ImageIcon createScaledIcon(String img, int w, int h) { 
        // A new scaled image is built on every call; nothing is cached.
        Image i = SeerGuiUtils.createIcon(img).getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH);
        return new ImageIcon(i);
    }

    /**
     * Delete a file quietly.
     * @param file Target file.
     */
    public static void deleteQuietly(File file) {
        if (file != null) {
            try {
                if (file.isDirectory()) {
                    // The directory contents are emptied first because File.delete only removes an
                    // empty directory. Every failure is swallowed and the delete result is
                    // ignored, so the file or directory may still exist afterwards.
                    FileUtils.cleanDirectory(file);
                }
            } catch (Exception ignore) {}
            try {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Convenience method to parse an array of integers and generate a human-friendly range.
     * @param numbers           Number list.
     * @param breakpoints       Breakpoints for <br> HTML tag.
     * @return                  Collections of ranges as string objects.
     */
    public static List<String> generateRanges(List<Integer> numbers, List<Integer> breakpoints) {
        // Sorts a copy so the caller's list keeps its order. Example: numbers [5, 1, 2, 3, 7] with
        // breakpoints [5] give "#1-3", "<br>#5", "#7". An empty list gives an empty result, and a
        // repeated value such as [3, 3] gives "#3" twice.
        numbers = new ArrayList<>(numbers);
        Collections.sort(numbers);
        List<String> ranges = new ArrayList<>();
        // -99 in rEnd means no range is open yet, so nothing is emitted before the first value.
        int rBeg = -99, rEnd = -99;
        for (int i : numbers) {
            // A value that does not extend the open run by exactly one closes that run and starts
            // a new one at this value.
            if (i != (rEnd + 1)) {
                if (rBeg == rEnd && rEnd != -99) {
                    // A breakpoint is matched only against the first number of a range, never
                    // against the numbers inside it.
                    ranges.add(((breakpoints != null && breakpoints.contains(rBeg)) ? "<br>" : "") + "#"+ rBeg);
                } else if (rEnd != -99) {
                    ranges.add(((breakpoints != null && breakpoints.contains(rBeg)) ? "<br>" : "") + "#"+ rBeg + "-" + rEnd);
                }
                rBeg = i;
            }
            rEnd = i;
        }
        // The last open run is never closed inside the loop, so it is emitted here.
        if (rBeg == rEnd && rEnd != -99) {
            ranges.add(((breakpoints != null && breakpoints.contains(rBeg)) ? "<br>" : "") + "#"+ rBeg);
        } else if (rEnd != -99){
            ranges.add(((breakpoints != null && breakpoints.contains(rBeg)) ? "<br>" : "") + "#"+ rBeg + "-" + rEnd);
        }
        return ranges;
    }

    /**
     * Get a font pro resource.
     * @param name  Name of the font.
     * @param style Font style.
     * @param size  Size of the font.
     * @return      Font pro resource.
     */
    public static Font getFont(String name, int style, float size) {
        try {
            // These checks cannot both fire: BOLD is 1, ITALIC is 2, and the combined style 3
            // matches only the last check. PLAIN keeps the name unchanged, so the resource is
            // "fonts/<name>.ttf", "<name>b", "<name>i" or "<name>bi".
            if (style == Font.BOLD) {
                name += "b";
            }
            if (style == Font.ITALIC) {
                name += "i";
            }
            if (style == (Font.BOLD + Font.ITALIC)) {
                name += "bi";
            }
            try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("fonts/" + name + ".ttf")) {
                Font f = Font.createFont(Font.TRUETYPE_FONT, is);
                return f.deriveFont(size);
            }
        } catch (FontFormatException | IOException e) {
            // On a font error the default label font is returned at its own size; the requested
            // size is not applied.
            return new JLabel().getFont();
        }
    }

    /**
     * Get the icons of various sizes.
     * @return  A list of icons.
     */
    public static List<Image> getIconImages() {
        List<Image> images = new ArrayList<>();
        images.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app/app16.png")));
        images.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app/app32.png")));
        images.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app/app48.png")));
        images.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app/app256.png")));
        return images;
    }

    /**
     * Retrieve a random alpha-numeric string.
     * @return A random alpha-numeric string.
     */
    public static String getRandomString() {
        SecureRandom r = new SecureRandom();
        // 130 random bits written in base 32 give at most 26 characters from 0-9 and a-v. The
        // result can be shorter when the leading bits are zero.
        return new BigInteger(130, r).toString(32);
    }

    /**
     * Get the JFileChooser selected file with extension.
     * @param c JFileChooser.
     * @return  The file chosen by the file chooser, string value.
     */
    public static String getSelectedFilePathWithExtension(JFileChooser c) {
        File file = c.getSelectedFile();
        if (c.getFileFilter() != null && c.getFileFilter() instanceof FileNameExtensionFilter) {
            String[] exts = ((FileNameExtensionFilter)c.getFileFilter()).getExtensions();
            for (String ext : exts) {
                // The match is case-insensitive and includes the dot, so a name that merely ends
                // in "csv" without a dot does not count as having the extension.
                if (StringUtils.endsWithIgnoreCase(file.getName(), "." + ext)) {
                    return file.getAbsolutePath();
                }
            }
            // No allowed extension matched, so the filter's first extension is appended. Example:
            // with extensions {"csv", "txt"}, "data" becomes "data.csv", "data.TXT" is kept as is,
            // and "data.xml" becomes "data.xml.csv".
            file = new File(file.toString() + "." + exts[0]);
        }
        return file.getAbsolutePath();
    }

    /**
     * Retrieve the string value of the object. Commonly used with text field.
     * @param obj   Object..
     * @return      String value of the object.
     */
    public static String getStringValueOf(Object obj) {
        // The result is always trimmed, and null or blank input yields an empty string rather than
        // null.
        return isNullOrEmpty(obj) ? "" : obj.toString().trim();
    }

    /**
     * Retrieve the version.
     * @return Version number, "?" if unavailable.
     */
    public static String getVersion() {
        return _BUILD_PROPS.getOrDefault(_BUILD_KEY_VERSION, "?");
    }

    /**
     * Construct a basic dialog regarding an exception.
     * @param parent    Passive owner of the dialog.
     * @param e         Exception.
     */
    public static void handleException(Component parent, Exception e) {
        showMessageDialog(parent, GuiConstants.APP_ERROR + ExceptionUtils.getStackTrace(e), GuiConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Construct a basic dialog regarding an invalid file.
     * @param parent    Passive owner of the dialog.
     * @param filePath  File path.
     */
    public static void handleInvalidFile(Component parent, String filePath) {
        // An empty path adds no blank lines, so the message then starts directly with the
        // explanation.
        filePath = filePath + (filePath.isEmpty() ? "" : "\n\n");
        showMessageDialog(parent, filePath + GuiConstants.INVALID_FILE_MSG, GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Initialize the algorithms object.
     */
    public static void initializeAlgorithms() {
        try {
            // Every initialization failure is swallowed, so callers get no signal that the
            // algorithms are unavailable.
            Algorithms.initialize();
        } catch (Exception ignore) {}
    }

    /**
     * Test whether an object is blank or not.
     * @param o Object.
     * @return true if empty, false otherwise.
     */
    public static boolean isNullOrEmpty(Object o) {
        // Whitespace-only text counts as empty, as does an object whose toString returns null.
        return o == null || o.toString() == null || o.toString().trim().isEmpty();
    }

    /**
     * Load UI manager values.
     */
    public static void loadUIManagerResource() {
        // empty icon used to remove the default menu check icons
        class VoidIcon implements Icon, Serializable {

            private int width;
            private int height;

            /**
             * Width 0 hides the check icon without reserving horizontal space. The 22 pixel height
             * still sets the minimum menu row height.
             */
            public VoidIcon() { this(0, 22); }

            public VoidIcon(int width, int height) {
                this.width = width;
                this.height = height;
            }

            @Override
            public int getIconHeight() { return height; }

            @Override
            public int getIconWidth() { return width; }

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {}

        }

        // These UIManager defaults are read when a component installs its UI. Components created
        // before this method runs keep the previous look until their UI is updated.
        UIManager.put("Menu.checkIcon", new VoidIcon());
        UIManager.put("MenuItem.checkIcon", new VoidIcon());
        UIManager.put("RadioButtonMenuItem.checkIcon", new VoidIcon());
        UIManager.put("CheckBoxMenuItem.checkIcon", new VoidIcon());
        // Together with the empty check icons, a zero gap stops menu text from being indented.
        UIManager.put("Menu.afterCheckIconGap", 0);
        UIManager.put("MenuItem.afterCheckIconGap", 0);
        UIManager.put("RadioButtonMenuItem.afterCheckIconGap", 0);
        UIManager.put("CheckBoxMenuItem.afterCheckIconGap", 0);

        Border b0 = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        Border b1 = BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(130, 135, 144));
        Border b2 = BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(171, 173, 179));
        Border b3 = BorderFactory.createCompoundBorder(b2, b0);
        Border b4 = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_GRAY_176), b0);
        Border b5 = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        UIManager.put("CheckBoxMenuItem.border", b5);
        UIManager.put("ComboBox.border", b2);
        UIManager.put("FileChooser.listViewBorder", b1);
        UIManager.put("FormattedTextField.border", b2);
        UIManager.put("InternalFrame.borderLight", BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_GRAY_225));
        UIManager.put("MenuItem.border", b5);
        UIManager.put("PasswordField.border", b2);
        UIManager.put("PopupMenu.border", b4);
        UIManager.put("RadioButtonMenuItem.border", b5);
        UIManager.put("ScrollPane.border", b1);
        UIManager.put("Slider.focus", new ColorUIResource(105, 105, 105));
        UIManager.put("Spinner.border", b3);
        UIManager.put("Table.scrollPaneBorder", b1);
        UIManager.put("TextField.border", b2);
        UIManager.put("Menu.selectionBackground", new ColorUIResource(GuiConstants.COLOR_TOOL_BORDER));
        UIManager.put("Menu.selectionForeground", new ColorUIResource(Color.WHITE));
        UIManager.put("MenuItem.selectionBackground", new ColorUIResource(GuiConstants.COLOR_TOOL_BACKGROUND));
        UIManager.put("MenuItem.selectionForeground", new ColorUIResource(Color.BLACK));
        UIManager.put("MenuItem.acceleratorForeground", new ColorUIResource(Color.DARK_GRAY));
        UIManager.put("MenuItem.acceleratorSelectionForeground", new ColorUIResource(Color.DARK_GRAY));
        UIManager.put("ComboBox.disabledForeground", new ColorUIResource(GuiConstants.COLOR_DISABLED_TEXT));
        UIManager.put("ComboBox.disabledBackground", new ColorUIResource(GuiConstants.COLOR_GRAY_250));
        UIManager.put("Menu.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("MenuBar.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("MenuItem.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("PopupMenu.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("OptionPane.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("Panel.background", new ColorUIResource(GuiConstants.COLOR_GRAY_240));
        UIManager.put("ScrollBar.width", 17);
        // Each UI class is registered by name. Swing resolves it per component through that
        // class's static createUI method.
        UIManager.put("ButtonUI", FlatButtonUI.class.getCanonicalName());
        UIManager.put("ComboBoxUI", FlatComboBoxUI.class.getCanonicalName());
        UIManager.put("ScrollBarUI", FlatScrollBarUI.class.getCanonicalName());
        UIManager.put("SplitPaneUI", SplitPaneUI.class.getCanonicalName());
        UIManager.put("MenuItemUI", FlatMenuItemUI.class.getCanonicalName());
        UIManager.put("Button.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("CheckBox.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("EditorPane.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("FileChooser.listFont", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("Label.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("List.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("Menu.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("MenuItem.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("OptionPane.messageFont", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("OptionPane.buttonFont", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("RadioButton.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("Table.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("TableHeader.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("TextField.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("TextPane.font", GuiConstants.FONT_PRIMARY_RESOURCE);
        UIManager.put("FileChooser.readOnly", Boolean.TRUE);
    }

    /**
     * Construct a basic confirmation dialog.
     * @param parent    The dialog's parent.
     * @param msg       Dialog's message.
     * @param type      Dialog's option type (JOptionPane.YES_NO_OPTION, etc.).
     * @return          Integer of selected option (JOptionPane.YES_OPTION, etc.).
     */
    public static int showConfirmDialog(Component parent, String msg, int type) {
        try {
            // Only YES_NO_OPTION is titled as a confirmation; every other option type is titled as
            // a request to specify.
            String title = (type == JOptionPane.YES_NO_OPTION) ? "Please confirm..." : "Please specify...";
            JTextPane jtp = new JTextPane();
            Document doc = jtp.getDocument();
            doc.insertString(doc.getLength(), msg, new SimpleAttributeSet());
            JScrollPane jsp = new JScrollPane(jtp);
            jtp.setBackground(GuiConstants.COLOR_GRAY_240);
            // The scroll pane is fitted to the text plus padding and capped at 810x200. Example:
            // text measuring 300x40 gives 350x50, while 1000x500 is capped at 810x200 and scrolls.
            jsp.setPreferredSize(new Dimension(Math.min(810, jtp.getPreferredSize().width + 50), Math.min(200, jtp.getPreferredSize().height + 10)));
            jsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, jsp.getVerticalScrollBar().isVisible() ? 0 : 10));
            // After the insert the caret sits at the end, so it is moved back to the start and the
            // dialog opens scrolled to the top of the message.
            jtp.setCaretPosition(0);
            return JOptionPane.showConfirmDialog(parent, jsp, title, type);
        } catch (Exception ex) {
            // Fallback path: any failure building the styled pane shows the raw message in a
            // standard dialog with the same title rule.
            String title = (type == JOptionPane.YES_NO_OPTION) ? "Please confirm..." : "Please specify...";
            return JOptionPane.showConfirmDialog(parent, msg, title, type);
        }
    }

    /**
     * Construct a basic message dialog.
     * @param parent    The dialog's parent.
     * @param msg       Dialog's message.
     * @param title     Dialog's title.
     * @param type      Dialog's message type (information, warning, error, etc.).
     */
    public static void showMessageDialog(Component parent, String msg, String title, int type) {
        showMessageDialog(parent, msg, title, type, false);
    }

    /**
     * Construct a basic message dialog.
     * @param parent        The dialog's parent.
     * @param msg           Dialog's message.
     * @param title         Dialog's title.
     * @param type          Dialog's message type (information, warning, error, etc.).                          
     * @param monospaced    Put the message using monotype formatting for better human readability.
     */
    public static void showMessageDialog(Component parent, String msg, String title, int type, boolean monospaced) {
        showMessageDialog(parent, msg, title, type, monospaced, true);
    }

    /**
     * Construct a basic message dialog.
     * @param parent        The dialog's parent.
     * @param msg           Dialog's message.
     * @param title         Dialog's title.
     * @param type          Dialog's message type (information, warning, error, etc.).                          
     * @param monospaced    Put the message using monospace formatting for better human readability.
     * @param resizable     Allow dialog resizing.
     */
    public static void showMessageDialog(Component parent, String msg, String title, int type, boolean monospaced, boolean resizable) {
        try {
            JTextPane jtp = new JTextPane();
            jtp.setEditable(false);
            Document doc = jtp.getDocument();
            SimpleAttributeSet set = new SimpleAttributeSet();
            if (monospaced) {
                StyleConstants.setFontFamily(set, "Monospaced");
                StyleConstants.setFontSize(set, GuiConstants.FONT_PRIMARY.getSize());
            }
            doc.insertString(doc.getLength(), msg, set);
            JScrollPane jsp = new JScrollPane(jtp);
            jtp.setBackground(GuiConstants.COLOR_GRAY_240);
            jsp.setPreferredSize(new Dimension(Math.min(810, jtp.getPreferredSize().width + 50), Math.min(200, jtp.getPreferredSize().height + 10)));
            jsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, jsp.getVerticalScrollBar().isVisible() ? 0 : 10));
            jtp.setCaretPosition(0);
            if (resizable) {
                // JOptionPane builds its dialog internally. The listener catches the moment the
                // text pane is placed in that dialog and makes the dialog resizable there.
                jtp.addHierarchyListener(e -> {
                    Window window = SwingUtilities.getWindowAncestor(jtp);
                    if (window instanceof Dialog) {
                        Dialog dialog = (Dialog)window;
                        if (!dialog.isResizable()) {
                            dialog.setResizable(true);
                        }
                    }
                });
            }
            JOptionPane.showMessageDialog(parent, jsp, title, type);
        } catch (Exception ex) {
            // If the styled pane cannot be built, the plain message is shown instead, with no
            // monospacing and no resizing.
            JOptionPane.showMessageDialog(parent, msg, title, type);
        }
    }

}
