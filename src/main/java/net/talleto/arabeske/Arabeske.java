/*
 * Keeps the program's shared state in static fields: nodes, links, scene, settings, canvas and
 * undo manager. It builds the config frame and canvas window around that state, either as a
 * standalone program through main or as an applet through start. initialize creates every shared
 * object before the frames that use it, and startUp then loads preferences, sets the current path
 * and may open the file named by the first argument. serialize writes the settings and links as an
 * s-expression text, and loadFile reads such text back, routing each entry to a symbol control or
 * to settings.loadConfig before refreshing links and nodes. currentPath and currentFile hold the
 * document location used by the save and open dialogs, and settings.changed marks unsaved edits
 * that confirmDiscard asks about.
 */
package net.talleto.arabeske;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextField;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import net.talleto.arabeske.canvas.CanvasFrame;
import net.talleto.arabeske.canvas.CanvasPanel;
import net.talleto.arabeske.config.ConfigActions;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.exporter.EpsExporter;
import net.talleto.arabeske.exporter.POVExporter;
import net.talleto.arabeske.exporter.PngExporter;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.prefs.FlagTable;
import net.talleto.arabeske.prefs.PrefsManager;
import net.talleto.arabeske.undo.UndoManager;
import net.talleto.arabeske.util.PatternFileFilter;
import net.talleto.arabeske.util.SExpression;
import net.talleto.arabeske.util.Version;
import net.talleto.arabeske.util.WaitDialog;

public class Arabeske extends Applet {
    /** List model that keeps its links ordered by their id. */
    public static class LinkListModel extends DefaultListModel {
        /**
         * Scans for the first element whose id is greater than o's id. For ids 1, 3, 5 and a new
         * id 3 the index passes 1 and 3, stops at 5 and inserts at position 2.
         */
        public void insertSorted(Adjustable o) {
            int index = 0;
            // The <= places a new link after existing links with the same id, so equal ids
            // stay in insertion order. On an empty list the index stays 0.
            while (index < size() &&
            ((Adjustable)elementAt(index)).getId() <= o.getId())
            {
                index++;
            }
            add(index, o);
        }
    }

    static public Vector nodes;
    static public Vector polarLinks;
    static public Vector textures;
    static public LinkListModel linkList;
    static public SegmentSet scene;
    /**
     * Starts with room for 100 entries and grows by 100 at a time.
     */
    static public Vector polygons = new Vector(100,100);
    static public ConfigState settings;
    static public CanvasPanel canvas;
    
    
    /**
     * Filled by initialize only while the program is not an applet.
     */
    static public Vector exporters = new Vector();
    static public PrefsManager preferences;

    static public FlagTable messageFlags;
    static public ShapeTree shapeTree = ShapeTree.getInstance();
    /**
     * True only while loadFile is parsing; it is cleared on both the failure and the success path.
     */
    static public boolean loading = false;
    static public UndoManager undoManager;
    
    /**
     * Holds new File("") until startUp replaces it with the user.dir directory.
     */
    private static File workingDir = new File("");
    
    protected static ConfigActions frame;
    private static CanvasFrame canvasWindow;
    protected static String currentPath = "";
    /**
     * Starts as the same File object as the initial workingDir; setCurrentFile, saveAs and the
     * open paths replace it.
     */
    private static File currentFile = workingDir;
    
    /**
     * loadFile replaces this when a file has a Version entry; a file without one keeps the
     * previous value.
     */
    public static Version fileVersion = new Version("0.0.0");    // the version of current file format
    private static Version appVersion = new Version("2.1.0");     // the app version
    
    /**
     * start sets this before calling initialize, and destroy clears it again.
     */
    private static boolean applet = false;
    
    /**
     * Keyword codes that loadFile compares with isType to find the Arabeske head and the Version
     * entry.
     */
    private static final int nameKey = SExpression.keywordCode("Arabeske");
    private static final int versionKey = SExpression.keywordCode("Version");
    
    /**
     * A single filter shared by the open and save choosers, built from the pattern "\\.ara".
     */
    private static javax.swing.filechooser.FileFilter araFilter =
        new PatternFileFilter(
        "\\.ara", I18n.loadBundle().getString("Filter-AraDescription"));
        
    /**
     * Listeners are called by fireStateChanged in the order they were added.
     */
    private static Vector changeListeners = new Vector();
    
    /**
     * invokeAndWait blocks the main thread until startUp has finished. An exception thrown inside
     * startUp reaches main wrapped in an InvocationTargetException, which the throws clause lets
     * through.
     */
    public static void main(final String[] args) throws Exception {
        // The frames are built on the event thread: the status timer already updates the panel
        // there while they are packed, and building them on the main thread deadlocks.
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                startUp(args);
            }
        });
    }
    
    /**
     * initialize must run first, because the following lines use the frame, canvasWindow and
     * preferences that it creates.
     */
    private static void startUp(String[] args) {
        workingDir = new File(System.getProperty("user.dir"));
        initialize();
        frame.addWindowListener(new WindowCloseHandler());
        canvasWindow.addWindowListener(new WindowCloseHandler());
        preferences.loadSettings();
        // Points currentPath and currentFile at the working directory, so the first chooser opens
        // there. Because that path is not a file, a plain save also goes to saveAs.
        setCurrentFile(workingDir.getAbsolutePath());
        // Only the first argument is used; any further arguments are ignored.
        if (args.length!=0) { openInitialFile(args[0]); }
        preferences.saveSettings();
    }
    
    /**
     * Only hides the windows, so start can show them again later with their state intact.
     */
    public void stop() {
        if (applet) {
            frame.setVisible(false);
            settings.setSelectedObjectWindowVisible(false);
            canvasWindow.setVisible(false);
        }
    }
    
    /**
     * Clears the applet flag, so a later start goes through the initialize branch again and builds
     * new objects.
     */
    public void destroy() {
        settings = null;
        polarLinks = null;
        nodes = null;
        preferences = null;
        textures = null;
        scene = null;
        linkList = null;
        frame = null;
        canvas = null;
        canvasWindow = null;
        applet = false;
    }
    
    /**
     * Each call runs checkJavaVersion, which adds a status field to the applet. The first call
     * initializes; later calls only show and restore the existing windows.
     */
    public void start() {
        if (!checkJavaVersion()) { return; }
        if (isApplet()) {
            frame.setVisible(true);
            frame.setState(Frame.NORMAL);
            settings.setSelectedObjectWindowVisible(true);
            canvasWindow.setVisible(true);
            canvasWindow.setState(Frame.NORMAL);
        }
        else {
            // applet is set before initialize(), so initialize() skips registering the exporters
            // on this path. Only a call made while not an applet adds them.
            applet = true;
            initialize();
        }
    }
    
    private static void initialize() {
        nodes = new Vector(10,10);
        polarLinks = new Vector(10,10);
        linkList = new LinkListModel();
        scene = new SegmentSet();
        messageFlags = new FlagTable();
        preferences = new PrefsManager();
        canvas = new CanvasPanel();
        undoManager = new UndoManager();
        
        // settings is created before frame because it becomes the frame's content and is packed
        // with it.
        settings = new ConfigState();
        if (!applet) {
            exporters.add(new PngExporter());
            exporters.add(new EpsExporter());
            exporters.add(new POVExporter());
        }
        frame = new ConfigActions();
        frame.getContentPane().add(settings);
        frame.pack();
        // The frame is registered so that fireStateChanged reaches it.
        addChangeListener(frame);
        
        // The canvas starts drawing as soon as its window shows, so it needs the scene first.
        canvas.scene = scene;
        canvasWindow = new CanvasFrame(
            canvas, frame);
        canvas.setBackground(Color.black);
        // Refreshed before the frame is shown, so the first paint shows current values.
        settings.refresh();
        frame.setVisible(true);
        canvas.setVisible(true);
    }
    
    public static boolean isApplet() { return applet; }
    
    
    
    /**
     * The comparison is done on strings, character by character. For "1.3.1" against "1.4" the
     * third character '3' comes before '4', so the version is reported as too old.
     */
    private boolean checkJavaVersion() {
        // report in the applet whether the Java runtime is recent enough
        TextField text = new TextField();
        text.setEditable(false);
        add(text);

        if (System.getProperty("java.version")
        .compareToIgnoreCase("1.4")<0) {
            text.setText("Java version too old. Please upgrade to Java 1.4 or later.");
            return false;
        } else {
            text.setText("Applet ok.");
        }
        return true;
    }
    
    /**
     * count must not be negative: Java's % keeps the sign, so a negative remainder would be an
     * invalid index. A count of 7 gives 7 % 6 = 1, the second color.
     */
    public static Color getSeriesColor(int count) {
        final Color palette[] = new Color[] {
            new Color(140,60,60), new Color(60,160,60),
            new Color(60,60,160), new Color(160,160,40),
            new Color(60,140,140), new Color(140,60,140)
        };
        
        return palette[count % palette.length];
    }
    
    /**
     * Rounds to the nearest multiple of base, with halves rounded away from zero. The offset
     * depends on the sign because the long cast truncates toward zero. For 7 and base 5, 1.4 + 0.5
     * = 1.9 gives 1, so the result is 5. For -7.5 and base 5, -1.5 - 0.5 = -2 gives -10. A base of
     * 0 returns value unchanged.
     */
    public static double roundTo(double value, double base) {
        if (base == 0) { return value; }
        long tmp;
        if (value > 0) {
            tmp = (long)(value/base + 0.5);
        } else {
            tmp = (long)(value/base - 0.5);
        }
        return tmp * base;
    }
    
    /**
     * Snaps an angle in degrees to a multiple of step and wraps the result into 0..360.
     * A step of 0 only wraps the angle.
     */
    public static double snapAngle(double angle, double step) {
        // For -100 and step 45, roundTo gives -90 because -2.22 - 0.5 truncates to -2. The
        // remainder stays -90, and adding 360 gives 270.
        double snapped = roundTo(angle, step) % 360.0;
        if (snapped < 0) { snapped += 360.0; }
        return snapped;
    }
    
    public static File getWorkingDir() {
        return workingDir;
    }
    
    public static void repackWindow() {
        frame.pack();
    }

    public static void refresh() {
        frame.refresh();
    }
    
    /**
     * Only deselects the selected object; the selection itself is not cleared here.
     */
    public static void clearSelection() {
        if (settings.getSelectedCp()!=null) {
            settings.getSelectedCp().deselect();
        }
    }

    /**
     * Calls update on every node in list order, after a load has changed the links.
     */
    static public void refreshNodes() {
        for (int i = 0; i< nodes.size(); i++) {
            ((Node)nodes.elementAt(i)).update();
        }
    }
    
    static public Node findNode(int id) {
        for (int i = 0; i<nodes.size(); i++) {
            // Matches the index field of entries in nodes and returns the first match, or null
            // when none matches.
            if (((Node)nodes.elementAt(i)).index==id) {
                return (Node)nodes.elementAt(i);
            }
        }
        return null;
    }
    
    /** Returns one more than the highest link id (modulo 10000) below 9999. **/
    static public int nextFreeId() {
        int maxId = -1;
        for (int i = 0; i<linkList.size(); i++) {
            // Ids are taken modulo 10000, and 9999 is never counted. For ids 3, 10005 and 9999
            // the ids are 3 and 5, so 6 is returned. An empty list returns 0.
            int id = ((Adjustable)linkList.elementAt(i)).getId() % 10000;
            if (id < 9999 && id > maxId) {
                maxId = id;
            }
        }
        return maxId + 1;
    }
    
    /**
     * Writes the application version, not fileVersion, so a saved file carries the version of the
     * program that saved it. Links are written in list order, which insertSorted keeps sorted by
     * id. A link whose describe returns an empty buffer adds nothing.
     */
    static public String serialize() {
        StringBuffer builder = new StringBuffer();
        builder.append("(Arabeske \n");
        builder.append("    (Version " + Arabeske.getAppVersion() + ")\n");
        builder.append(settings.toConfigString());
        for (int i = 0; i< linkList.size(); i++) {
            builder.append(((Adjustable)linkList.elementAt(i)).describe());
        }
        builder.append(")\n");
        return new String(builder);
    }
    
    public static boolean loadFile(String data) {
        SExpression exp = new SExpression(data);
        // A text whose first element is not an Arabeske form is rejected before any state changes.
        if (!exp.getLeft().isType(nameKey)) { return false; }
        exp = exp.getLeft().getRight();
        SExpression line = null;
        
        loading = true;
        // The option is set before any entry is read, so it is already in effect while the entries
        // are applied.
        settings.getModeState().setOption('i', true);
        // A final or interlace mode is replaced by mode 'b' for the load.
        if (settings.getModeState().isFinal() || settings.getModeState().isInterlace()) {
            settings.setMode('b');
        }
        
        while (exp != null) {
            line = exp.getLeft();
            exp = exp.getRight();
            if (line.isEmpty()) { break; } // closing bracket of expression

            // The Version entry takes the text of its second element.
            if (line.isType(versionKey)) {
                fileVersion = new Version(line.getRight().getText());
                continue;
            }
            
            boolean handled = false;
            // An entry accepted by any SelectControl in settings.symbols is not passed on to
            // settings.loadConfig.
            for (int i=0; i<settings.symbols.size(); i++) {
                if (((SelectControl)settings.symbols.elementAt(i)).accepts(line)) {
                    handled = true;
                    break;
                }
            }
            if (handled) { continue; }
            
            // On failure the entry is printed and loading is cleared, but the refresh and redraw
            // steps below are skipped.
            if (!settings.loadConfig(line)) {
                System.out.println("Failure: " + line);
                loading = false;
                return false;
            }
        }
        // These steps run once, after all entries are applied, so links, nodes and the canvas are
        // rebuilt a single time.
        clearSelection();
        Link.refreshAll();
        refreshNodes();
        settings.upToDate = false;
        loading = false;
        canvas.redraw();
        // This must come last: every LinkModel setter sets settings.changed, so without it a
        // freshly loaded document would count as modified.
        clearModified();
        return true;
    }
    
    protected static void clearModified() {
        settings.changed = false;
    }
    
    /** Check if the document was modified, and allow saving data before discard.
     * @return true if the document can be discarded. */
    public static boolean confirmDiscard(boolean synchronous) {
        if (settings.changed) {
            int confirm = JOptionPane.showConfirmDialog(frame,
                I18n.loadBundle().getString("New-ConfirmLoss"),
                I18n.loadBundle().getString("New-ConfirmLossTitle"),
                JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel keeps the document. Any answer other than Cancel or Yes, No included, returns
            // true without saving.
            if (confirm == JOptionPane.CANCEL_OPTION) {
                return false;
            }
            if (confirm != JOptionPane.YES_OPTION) {
                return true;
            }
            // With synchronous false the save runs on a new SaveThread, so this returns before the save
            // has finished.
            saveToFile(null, synchronous);
            return true;
        }
       return true;
    }
    
    public static void setCurrentFile(String name) {
        currentPath = name;
        // currentPath is always updated, but currentFile only changes while not an applet.
        if (isApplet()) { return; }
        currentFile = new File(name);
        if (name.equals("") && currentFile.isFile()) {
            currentFile = currentFile.getParentFile();
        }
    }
    
    public static void saveToFile(String name, boolean synchronous) {
        if (isApplet()) { return; }
        String fileName;
        if (name != null) {
            fileName = name;
        } else {
            // The path starts as the working directory, which is not a file, so the first plain
            // save goes through the Save As dialog.
            if (currentPath.equals("") || !new File(currentPath).isFile()) {
                saveAs(synchronous);
                return;
            }
            fileName = currentPath;
        }
        WaitDialog.setWaiting(true);
        // SaveThread.saveFile takes no file name, so the target is stored here before the save
        // starts.
        currentPath = fileName;
        // With synchronous true SaveThread.saveFile() is called on this thread; with false a new
        // SaveThread is started.
        if (synchronous) {
            SaveThread.saveFile();
            WaitDialog.setWaiting(false);
        } else {
            (new SaveThread()).start();
        }
    }
    
    /**
     * Opens the chooser at currentFile: it preselects the file if it is one, or otherwise uses it
     * as the start directory.
     */
    public static void saveAs(boolean synchronous) {
        if (isApplet()) { return; }
        JFileChooser chooser = new JFileChooser();
        chooser.addChoosableFileFilter(araFilter);
        chooser.setFileFilter(araFilter);
        if (currentFile != null) {
            if (currentFile.isFile()) {
                chooser.setSelectedFile(currentFile);
            } else {
                chooser.setCurrentDirectory(currentFile);
            }
        }
        
        // confirm overwrite
        boolean goAhead = false;
        // The dialog is shown again whenever an overwrite is declined by any answer except Cancel.
        // Cancel in either dialog returns without saving.
        while (!goAhead) {
            goAhead = true;
            int option = chooser.showSaveDialog(frame);
            if (option == JFileChooser.APPROVE_OPTION) {
                // currentFile takes the selection even if the overwrite is then refused, so the
                // next dialog starts from it.
                currentFile = chooser.getSelectedFile();
                if (currentFile.exists()) {
                    int confirm = JOptionPane.showConfirmDialog(frame,
                        I18n.loadBundle().getString("SaveAs-ConfirmOverwrite")
                        + currentFile.getAbsolutePath(),
                        I18n.loadBundle().getString("SaveAs-ConfirmOverwriteTitle"),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                    if (confirm == JOptionPane.CANCEL_OPTION) { return; }
                    if (confirm != JOptionPane.YES_OPTION) { goAhead = false; }
                }
                if (goAhead) {
                    // Passes a name that is not null, so saveToFile saves directly and never calls
                    // back into saveAs.
                    saveToFile(currentFile.getAbsolutePath(), synchronous);
                }
            }
            else {
                return;
            }
        }
    }
    
    private static void openInitialFile(String fileName) {
        File file = new File(fileName);
        // A name that does not exist is ignored without any message.
        if (file == null || !file.exists()) { return; }
        
        file = file.getAbsoluteFile();
        currentFile = file;
        currentPath = file.getAbsolutePath();
        // With false, openFile skips the chooser, so currentPath has to be set beforehand.
        openFile(false);
    }
    
    /**
     * The load runs on a ConfigLoader thread, so this returns before the file has been read. A
     * cancelled chooser leaves currentFile and currentPath unchanged.
     */
    public static void openFile(boolean showBrowser) {
        if (isApplet()) { return; }
        if (showBrowser) {
            JFileChooser chooser = new JFileChooser();
            chooser.addChoosableFileFilter(araFilter);
            chooser.setFileFilter(araFilter);
            if (currentFile != null) {
                if (currentFile.isFile()) {
                    chooser.setSelectedFile(currentFile);
                } else {
                    chooser.setCurrentDirectory(currentFile);
                }
            }
            int option = chooser.showOpenDialog(frame);
            if (option != JFileChooser.APPROVE_OPTION) { return; }

            currentFile = chooser.getSelectedFile();
            currentPath = currentFile.getAbsolutePath();
        }
        WaitDialog.setWaiting(true);
        (new ConfigLoader()).start();
    }

    public static void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }
    
    /**
     * Each listener gets its own ChangeEvent whose source is the current path string.
     */
    protected static void fireStateChanged() {
        Enumeration it = changeListeners.elements();
        while (it.hasMoreElements()) {
            ((ChangeListener)it.nextElement()).stateChanged(new ChangeEvent(currentPath));
        }
    }
    
    public static Version getAppVersion() {
        return appVersion;
    }
    
    protected static File getCurrentFile() {
        return currentFile;
    }
}
