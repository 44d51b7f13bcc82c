package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

/**
 * This class presents information in a browser-like environment that
 * shows the html files that come with the application
 */
public class HelpFrame extends JFrame implements TreeSelectionListener {

    /* A tree that allows one to select a topic */
    private final JTree _tree;

    /* HTML pane for writing the content out */
    private final JEditorPane _htmlPane;

    private final DefaultMutableTreeNode _root;

    private final HelpTopic _notFound = new HelpTopic("Topic Not Found", "help/pages/hlp-404.html");

    /* Counting the checkboxes so each can have a unique id-- needed for treeview */
    private int checkBoxCounter = 0;

    /* Managing the indentation to make the html file nice and legible */
    private int navIndent = 3;

    /* String to hold the contents of a stand-alone html file class version of treeview navigation settings */
    private String navHtml = "<html>\n" + "  <head>\n" + "    <link rel=\"stylesheet\" href=\"./pages/nav/nav.css\">\n" +
            "    <script src=\"./pages/nav/jquery.min.js\"></script>\n" + "    <script src=\"./pages/nav/nav.js\"></script>    \n" + "  </head>\n" +
            "  <body>\n" + "    <div class=\"treeview hover\" style=\"height:100%;\">";

    /* Closing tags for navHtml string */
    private String htmlEnd = "\n" + "    <div class=\"view\">\n" +
            "      <iframe class=\"scrollpane\" name=\"view\" src=\"./pages/hlp-about.html\" frameborder=\"0\"  width=\"100%\" height=\"100%\"> </iframe>\n" +
            "    </div>\n" + "  </body>\n" + "</html>";

    /**
     * Constructor
     */
    public HelpFrame() {
        // Initialized before navHtml and navIndent, so the list item its constructor appends is
        // replaced when navHtml is assigned below. This topic never appears in the generated
        // navigation page.
        setTitle(GuiConstants.APP_TITLE + " User's Guide");
        setIconImages(UtilityFunctions.getIconImages());
        setName("help-frame");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // set the layout for this frame
        getContentPane().setLayout(new BorderLayout());

        // initialize the small tooltip popups to appear faster
        ToolTipManager.sharedInstance().setInitialDelay(10);

        setPreferredSize(new Dimension(1020, 600));
        setMinimumSize(new Dimension(1020, 600));

        // The root list and its checkbox open here and are closed at the end of createNodes. As
        // the first checkbox, it is the only one marked checked.
        tag("<ul>");
        tag("<li>");
        createCheckBox(GuiConstants.APP_TITLE + " User's Guide");

        // Create the nodes.
        _root = new DefaultMutableTreeNode(GuiConstants.APP_TITLE + " User's Guide");
        // This must run after the opening tags above and before the tree is built, because it both
        // fills the nodes and appends the matching navigation markup.
        createNodes(_root);

        // Create a tree that allows one selection at a time.
        _tree = new JTree(_root);
        _tree.getSelectionModel().setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

        // Listen for when the selection changes.
        _tree.addTreeSelectionListener(this);

        _tree.setCellRenderer(getRenderer());
        // When showURL selects a nested topic, its collapsed parents are opened.
        _tree.setExpandsSelectedPaths(true);

        // create the html text pane
        _htmlPane = new JEditorPane();
        _htmlPane.setFont(GuiConstants.FONT_PRIMARY);
        _htmlPane.setEditable(false);
        _htmlPane.setOpaque(false);
        _htmlPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, GuiConstants.COLOR_GRAY_240));

        // Links starting with "#" scroll within the page, links starting with "http" (which
        // includes "https") go to the system browser, and anything else is treated as a topic name
        // for showURL.
        _htmlPane.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                String reference = e.getDescription();
                if (reference != null) {
                    if (reference.startsWith("#"))
                        _htmlPane.scrollToReference(reference.substring(1));
                    else if (StringUtils.startsWithIgnoreCase(reference, "http")) {
                        // With no desktop that can browse, the link does nothing, and browse
                        // failures are ignored as well.
                        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                desktop.browse(URI.create(reference));
                            }
                            catch (Exception e1) {
                                // just ignore
                            }
                        }
                    }
                    else
                        showURL(reference);
                }
            }
        });

        JScrollPane htmlView = new JScrollPane(_htmlPane);
        htmlView.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
        JScrollPane treeView = new JScrollPane(_tree);
        treeView.setFont(GuiConstants.FONT_PRIMARY);

        // Create a split pane with the two scroll panes in it.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, htmlView);
        splitPane.setDividerSize(10);
        splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        splitPane.setDividerLocation(377);

        add(splitPane, BorderLayout.CENTER);

        Dimension minimumSize = new Dimension(200, 200);
        treeView.setMinimumSize(minimumSize);
        htmlView.setMinimumSize(minimumSize);

        // Select the first topic to prevent an empty html pane
        _tree.setSelectionRow(1);

    }

    /**
     * Appends a checkbox with id "cb-N" and a label bound to it. The ids run 0, 1, 2 in call
     * order, and only cb-0 starts checked.
     */
    private void createCheckBox(String label) {
        navHtml += "\n" + StringUtils.repeat("  ", navIndent) + "<input type=\"checkbox\" id=\"cb-" + checkBoxCounter + "\"" +
                (checkBoxCounter == 0 ? " checked" : "") + ">";
        navHtml += "\n" + StringUtils.repeat("  ", navIndent) + "<label for=\"cb-" + checkBoxCounter + "\">";
        navHtml += "\n" + StringUtils.repeat("  ", navIndent + 1) + "<span>" + label + "</span>";
        navHtml += "\n" + StringUtils.repeat("  ", navIndent) + "</label>";
        checkBoxCounter++;
    }

    /**
     * Create the nodes.
     */
    private void createNodes(DefaultMutableTreeNode root) {
        // The HelpTopic constructor writes the About topic's list item, so the topic must be
        // created between these two tags.
        tag("<ul>");
        DefaultMutableTreeNode about = new DefaultMutableTreeNode(new HelpTopic("About " + GuiConstants.APP_TITLE, "help/pages/hlp-about.html"));
        root.add(about);
        tag("</ul>");

        // Each createTreeNode opens three tags and each closeTreeNode closes three. Calls must
        // pair up in nesting order for navIndent to return to where it started.
        DefaultMutableTreeNode inputFileSetup = createTreeNode("Input File Setup");
        root.add(inputFileSetup);
        DefaultMutableTreeNode dateFormats = createTreeNode("Date Formats Supported by NAACCR*Prep");
        inputFileSetup.add(dateFormats);
        closeTreeNode();
        closeTreeNode();

        DefaultMutableTreeNode dataValidation = createTreeNode("Data Validation");
        root.add(dataValidation);
        DefaultMutableTreeNode validationConfiguration = createTreeNode("Validation Configuration");
        dataValidation.add(validationConfiguration);
        closeTreeNode();
        DefaultMutableTreeNode validationReview = createTreeNode("Conducting a Review of Validation Results");
        dataValidation.add(validationReview);
        closeTreeNode();
        closeTreeNode();

        DefaultMutableTreeNode generalTopics = createTreeNode("General Help Topics");
        root.add(generalTopics);
        closeTreeNode();

        tag("</li>");
        tag("</ul>");
        tag("</div>");
        navHtml += htmlEnd;
    }

    /**
     * Closes, in reverse order, the ul, li and ul opened by createTreeNode.
     */
    private void closeTreeNode () {
        tag("</ul>");
        tag("</li>");
        tag("</ul>");
    }

    /**
     * Section nodes hold a plain String, so selecting one never loads a page.
     */
    private DefaultMutableTreeNode createTreeNode(String node) {
        tag("<ul>");
        tag("<li>");
        createCheckBox(node);
        tag("<ul>");
        return new DefaultMutableTreeNode(node);
    }

    /**
     * Displays the HTML and scrolls to the location specified by the reference.
     * A null URL will result in a default topic that says the topic is not
     * found.
     *
     * @param url the location of the HTML page to display.
     * @param reference the id of the tag to scroll to.
     */
    private void displayURL(URL url, String reference) {
        try {
            if (url != null) {
                _htmlPane.setPage(url);
                if (reference != null && reference.startsWith("#"))
                    _htmlPane.scrollToReference(reference.substring(1));
            }
            else
                displayURL(_notFound._url, null);
        }
        catch (IOException e) {
            // A bad URL is only printed here, and the previous page stays shown. Other failures go
            // to the shared handler.
            System.err.println("Attempted to read a bad URL: " + url);
        }
        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private DefaultTreeCellRenderer getRenderer() {
        // set up some nice icons for the treenodes and set them visible
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setClosedIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_HELP_BOOK_CLOSED, 15, 15));
        renderer.setOpenIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_HELP_BOOK_OPEN, 15, 15));
        renderer.setLeafIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_HELP_BOOK_PAGE, 15, 15));
        renderer.setFont(GuiConstants.FONT_PRIMARY);
        return renderer;
    }

    /**
     * Shows the specified HTML page as per the documented cross reference
     *
     * @param reference is the full or relative reference marker for the HTML page.
     */
    public void showURL(String reference) {
        // Only the text after the first "#" is matched, so "page.html#Data Validation" looks for
        // "Data Validation". reference must not be null.
        if (reference.contains("#"))
            reference = reference.substring(reference.indexOf("#") + 1);

        // depthFirstEnumeration visits children before parents. Every node whose toString matches,
        // ignoring case, is selected in turn, and with single selection the last one visited stays
        // selected.
        Enumeration<TreeNode> traversal = _root.depthFirstEnumeration();
        while (traversal.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)traversal.nextElement();
            if (node.toString().equalsIgnoreCase(reference)) {
                TreePath path = new TreePath(node.getPath());
                _tree.setSelectionPath(path);
                _tree.scrollPathToVisible(path);
            }
        }
    }

    private void tag(String tag) {
        // Opening tags are written at the current depth and then deepen it, while closing tags are
        // written one level shallower. For example, "<ul>" at depth 3 and its "</ul>" both land at
        // indent 3.
        int indent = (tag.startsWith("</")) ? navIndent - 1 : navIndent;
        navHtml += "\n" + StringUtils.repeat("  ", indent) + tag;

        if (tag.startsWith("</"))
            navIndent--;
        else
            navIndent++;
    }

    /**
     * React to the user selecting a different help topic. Load the corresponding HTML.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // This is null when the selection is cleared.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)_tree.getLastSelectedPathComponent();

        if (node == null) {
            return;
        }

        Object nodeInfo = node.getUserObject();
        // leaves created as plain sections hold a String, not a topic
        if (node.isLeaf() && nodeInfo instanceof HelpTopic) {
            HelpTopic topic = (HelpTopic)nodeInfo;
            displayURL(topic._url, topic._reference);
        }
    }

    private class HelpTopic {
        String _name;
        URL _url;
        String _reference;

        HelpTopic(String name, String filename) {
            // Drops a leading "help/" so the link is relative to the navigation page, which refers
            // to "./pages/...". For example, "help/pages/hlp-about.html" becomes
            // "./pages/hlp-about.html".
            String substr = StringUtils.startsWithIgnoreCase(filename, "help/") ? filename.substring("help/".length()) : filename;
            navHtml += "\n" + StringUtils.repeat("  ", navIndent) + "<li><span><a href=\"./" + substr + "\" target=\"view\">" + name + "</a></span></li>";
            initialize(name, filename, null);
        }

        @Override
        public String toString() {
            // The only constructor always leaves _reference null, so both the display text and the
            // showURL match key are the topic name.
            return (_reference == null) ? _name : _reference.substring(1);
        }

        private void initialize(String name, String filename, String reference) {
            _name = name;
            // The file is resolved through the context class loader, so it must be on the class
            // path. A missing file leaves _url null, and displayURL then falls back to the
            // not-found topic.
            _url = Thread.currentThread().getContextClassLoader().getResource(filename);
            _reference = reference;
            if (_url == null)
                System.err.println("Couldn't find file: " + filename);
        }
    }
}
