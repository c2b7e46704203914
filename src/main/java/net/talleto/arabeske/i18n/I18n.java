/*
 * Supplies the English user-interface text as a resource bundle: the static contents table pairs
 * each key with its string, getContents hands that table to ListResourceBundle, and loadBundle
 * looks the bundle up once through ResourceBundle.getBundle and keeps the result in a static field
 * for later calls. The keys are flat strings. The nesting under entries such as Menu-File is only
 * indentation in the source, and the hyphenated prefix groups keys by the window, panel or message
 * that uses them. Some values are HTML fragments meant to be joined in sequence. For example,
 * Exception-HTML-Default1 opens the html and font tags, Default2 opens a code element, and
 * Default3 closes them, so each fragment is only well formed once the three are joined.
 */
package net.talleto.arabeske.i18n;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * This class serves as the English version of the resource bundle.
 */

public class I18n extends ListResourceBundle {
    
    static final Object[][] contents = {
	
	// about text
	{"About-Text",
	 "A symmetric patterns editor.\n" +
	 "Written by Jean Exemple (c) 1997-2003\n\n" +
	 "This programme is free software, distributed\n" +
	 "under the terms of the GNU General Public License.\n" +
	 "Consult the documentation for more details."},
	
	// menus
	{"Menu-File", "File"},
	    {"Menu-File-New", "New"},
	    {"Menu-File-Load", "Open..."},
	    {"Menu-File-SaveAs", "Save as..."},
	    {"Menu-File-Save", "Save"},
	    {"Menu-File-MRU", "Recent"},
	    {"Menu-File-Export", "Export"},
	    {"Menu-File-ReloadImages", "Reload images"},
	    {"Menu-File-Quit", "Quit"},
	{"Menu-Edit", "Edit"},
	    {"Menu-Edit-Undo", "Undo"},
	    {"Menu-Edit-Redo", "Redo"},
	    {"Menu-Edit-Snapshot", "Snapshot"},
	    {"Menu-Edit-SnapAdd", "Add"},
	{"Menu-Prefs", "Preferences"},
	    {"Menu-Prefs-Settings", "Settings"},
	{"Menu-Help", "Help"},
	    {"Menu-Help-About", "About"},
	    {"Menu-Help-Demo", "Demo"},
	    {"Menu-Help-DemoNadia", "Nadia's Demo"},
	
	// canvas window title
	{"Canvas-WindowTitle", "Image"},
	
	// common texture leaking messages
	{"Canvas-Msg-Leak", "Texture leak"},
	{"Canvas-HTML-Leak1", 
	 "<HTML><font face=\"lucida-bright\">" +
	 "Arabeske detected a probable leak" +
         "<BR>while attempting to use the following" +
	 "<BR>textures to paint the same location:" +
	 "</font><UL><LI>"},
	{"Canvas-HTML-Leak2", 
	 "<font face=\"lucida-bright\">" +
	 "This leakage may be caused by the following" +
         "<BR>objets, which are close but do not intersect:" +
	 "</FONT><UL><LI>"},
	{"Canvas-HTML-Leak3", 
	 "</UL><font face=\"lucida-bright\">" +
	 "Please check your pattern" +
         "<BR>and consult the documentation." + 
         "<BR>Disabling this message will bypass this check and speed-up the rendering."+
	 "</FONT></HTML>"},

	// configuration panel
	{"Config-WindowTitle", "Configuration"}, 
	{"Config-Mode", "Mode:"}, 
	    {"Config-Mode-Blueprint", "Blueprint"},
	    {"Config-Mode-Preview", "Preview"},
	    {"Config-Mode-Help", "Help"},
	    {"Config-Mode-Final", "Final"},
	    {"Config-Mode-Interlace", "Interlace"},
	{"Config-Symmetry", "Symmetry:"},
	{"Config-Thickness", "Thickness:"},
	{"Config-Engrave", "Engrave:"},
	{"Config-Zoom", "Zoom:"},
	{"Config-Wysiwyg", "Wysiwyg:"},
	    {"Config-Wysiwyg-Full", "Full/Slow"},
	    {"Config-Wysiwyg-Fast", "Fast"},	    
	{"Config-Segments", "segments"},

	// editing mode buttons
	{"Config-Select", "Select"},
	{"Config-New", " New "},
	{"Config-Node", "Node"},
	{"Config-Polar", "Polar"},
	{"Config-Rect", "Rect"},
	{"Config-Kill", "Kill"},
	
	// selected object window 
	{"SelectedObject-WindowTitle", "Object properties"},
	{"SelectedObject-NoObject", "No object selected"},
	
	// Polar link panel
	{"Link-PanelTitle", "Polar link"}, 
	{"Link-Enabled", "Enabled:"},
	{"Link-From", "From "},
	{"Link-Angle", "Angle "},
	{"Link-To", "To "},
	{"Link-Target", "Target "},
	{"Link-String-Title", "Polar "},
	{"Link-String-Target", "target "},
	{"Link-String-Self","SELF"},
	{"Link-Bezier", "B\u00E9zier Spline"},
	{"Link-Bezier-C1U", "Control point 1: U="},
	{"Link-Bezier-C2U", "Control point 2: U="},
	
	// link target errors
	{"Link-Msg-Illegal-Target", "Illegal link target value"},   // title
	{"Link-HTML-Illegal-Target", // message 
	 "<html><font face=\"lucida-bright\">" +
	 "The types of node for the <b>start</b> and <b>end nodes</b>" +
	 "<BR>are inconsistent with the <b>target angle</b> value" +
	 "<BR>&nbsp;" +
	 "<BR>Please consult the documentation." +
	 "<br></font></html>"},
	    
	// Rectangular link panel
	{"LinkR-PanelTitle", "Rectangular link"}, 
	{"LinkR-Enabled", "Enabled:"},
	{"LinkR-FromX", "From X=  "},
	{"LinkR-ToX", "To X=  "},
	{"LinkR-Bezier", "B\u00E9zier Spline"},
	{"LinkR-Bezier-C1X", "Control point 1: X="},
	{"LinkR-Bezier-C2X", "Control point 2: X="},
	{"LinkR-String", "Rect "},

	// Node panel
	{"Node-PanelTitle", "Node"},
	{"Node-Type", "Type: "},
	{"Node-Type_1", "Primary"},
	{"Node-Type_2", "Secondary"},
	{"Node-Radius", "Radius: "},
	{"Node-String-Title", "Node "},
	{"Node-String-Primary", " primary"},
	{"Node-String-Secondary", " secondary"},

	// file chooser filter
	{"Filter-AraDescription", "Arabeske files (*.ara)"},
	{"SaveAs-ConfirmOverwrite", "Confirm overwrite\n"},
	{"SaveAs-ConfirmOverwriteTitle", "Confirm overwrite"},
	{"New-ConfirmLoss", "The current work was not stored. Do you want to save it?\n"},
	{"New-ConfirmLossTitle", "Confirm loss"},

	// loading errors
	{"Error-ParsingError", "Error parsing input file."},
	{"Error-ParsingErrorTitle", "Error"},
	{"Saving-ErrorTitle", "File saving"},
	{"Loading-ErrorTitle", "File opening"},		
	
	// status line
	{"StatusLine-Ready", "Ready"},
	{"StatusLine-Interlacing", "Interlacing"},
	{"StatusLine-Texturing", "Texturing"},
	{"StatusLine-Drawing", "Drawing"},
	{"StatusLine-Generating", "Generating"},
	
	// background image choice panel
	{"BgImage-FactoryButton", "Background"},
	{"BgImage-PanelTitle", "Background image"},
	{"BgImage-Enabled", "Enabled"},
	{"BgImage-C1X", "Primary center X"},
	{"BgImage-C2X", "Secondary center X"},
	{"BgImage-ListName", "Background Image"},
	{"BgImage-Error-ParsingError", "Could not open background image"},
	{"BgImage-Error-ParsingErrorTitle", "Warning"},
	
	// user settings
	{"Prefs-Title","Settings"},

	{"Prefs-Display-TabName", "Display"},
	{"Prefs-Display-ColorDialog", "Colour"},
	{"Prefs-Display-Wysiwyg", "Wysiwyg"},
	{"Prefs-Display-Grid", "Grid"},
	{"Prefs-Display-GridDisplayed", "Displayed"},
	{"Prefs-Display-GridColour", "Colour"},
	{"Prefs-Display-GridLinear", "Linear spacing"},
	{"Prefs-Display-GridAngular", "Angular spacing"},
	{"Prefs-Display-Sensitivity", "Selection sensitivity"},
	{"Prefs-Display-Autoselect", "Input field auto selection"},
	{"Prefs-Display-Autosize", "Automatic window sizing (EXPERIMENTAL)"},

	// anti aliasing
	{"Prefs-Display-AA-Name", "Anti aliasing"},
	{"Prefs-Display-AA-On", "On"},
	{"Prefs-Display-AA-Off", "Off"},	
	{"Prefs-Display-AA-Auto", "Auto"},	

	{"Prefs-Messages-TabName", "Messages"},
	{"Prefs-Messages-Remove-Msg", "Do not display this message again"},
	{"Prefs-Messages-Reallow-Msg", "You can enable this message again through the \"Messages\" tab in the user settings."},
	{"Prefs-Messages-Msg-Removed", "Message removed"},

	{"Prefs-Files-TabName", "Files"},
	{"Prefs-Files-AutoFNExt", "Auto export filename extension"},
	{"Prefs-Files-Paths", "Paths"},
	{"Prefs-Files-PATHS-ImageMaps", "Image maps"},
	
	// preferences storage/loading errors
	{"Prefs-Storage-ErrorTitle", "Configuration storage"},
	{"Prefs-Loading-ErrorTitle", "Configuration loading"},

	// wait message titles
	{"WaitMessage-Title","Disk operation in progress"},
	{"WaitMessage-Text","Disk operation in progress. Please wait."},	
	
	// texture panel
	{"Pollock-FactoryButton","Texture"},
	{"Pollock-PanelTitle","Texture"},
	{"Pollock-Enabled", "Enabled"},
	{"Pollock-ColorDialog", "Colour"}, 
	{"Pollock-ColorButton", "Colour"}, 
	{"Pollock-Bitmap-Button", "Bitmap"}, 
	{"Pollock-Bitmap-ErrorMsg", "Could not open image map file:\n"}, 
	{"Pollock-Bitmap-ErrorProceed", "\nProceed ?"}, 
	{"Pollock-Bitmap-ErrorTitle", "Error opening image map"}, 
	{"Pollock-Bitmap-ErrorSkipOne", "Skip image"}, 
	{"Pollock-Bitmap-ErrorSkipAll", "Skip all missing"}, 
	{"Pollock-Bitmap-ErrorAlternate", "Open alternate"}, 
	{"Pollock-Bitmap-ErrorAbort", "Abort"}, 
	{"Pollock-String", "Texture"}, 
	{"Pollock-String-Background", " background"}, 
	{"Pollock-String-Lines", " lines"}, 
	{"Pollock-String-Groove", " groove"}, 
	{"Pollock-Index", "Index"}, 
	{"Pollock-Type", "Type"}, 
	{"Pollock-Type-Standard", "Standard"}, 
	{"Pollock-Type-Background", "Background"}, 
	{"Pollock-Type-Lines", "Lines"}, 
	{"Pollock-Type-Groove", "Groove"}, 
	{"Pollock-Symmetry", "Symmetry"}, 
	{"Pollock-Symmetry-Standard", "Standard"}, 
	{"Pollock-Symmetry-NoSym", "No Symmetry"}, 
	{"Pollock-Symmetry-TransOnly", "Translations Only"}, 

	// export stuff
	{"Export-POV-File-Title", "Persistence of Vision export"},
	{"Export-POV-Type-Select", "Select export type"},
	{"Export-POV-Type-Basic", "Basic"},
	{"Export-POV-Type-Expert", "Expert"},
	{"Export-POV-Type-DialogTitle", "POV-Ray export parameters"},
	{"Export-POV-ErrorTitle", "POV-Ray export"},	
	{"Export-PNG-File-Title", "Portable Network Graphics export"},
	{"Export-PNG-Size-Select", "Select export size"},
	{"Export-PNG-Size-Default", "Default"},
	{"Export-PNG-Size-Custom", "Custom"},
	{"Export-PNG-Size-DialogTitle", "PNG export parameters"},
	{"Export-PNG-ErrorTitle", "PNG export"},			
	{"Export-EPS-File-Title", "Encapsulated PostScript(TM) export"},
	{"Export-EPS-ErrorTitle", "EPS export"},			
	
	// version check window
	{"Update-MenuName", "Check updates"},
	{"Update-WindowTitle", "Checking updates"},
	{"Update-CurrentVersion", "Version being used: "},
	{"Update-Status-Connecting", "Connecting"},
	{"Update-Status-Connected", "Connected"},
	{"Update-Status-Failed", "Connection failed"},

	// default exception handling
	{"Exception-HTML-Default1",
	 "<html><font face=\"lucida-bright\">The "},
	{"Exception-HTML-Default2",
	 " process reported the following exception:<br><code>"},
	{"Exception-HTML-Default3",
	 "</code><br>This is likely to come from a bug: please contact the author</font></html>"},
	{"Exception-Title-Default", " failed"},

	// FileNotFound exception
	{"Exception-HTML-FileNotFound1",
	 "<html><font face=\"lucida-bright\">The "},
	{"Exception-HTML-FileNotFound2",
	 " process could not open the requested file:<br><code>"},
	{"Exception-HTML-FileNotFound3",
	 "</code></font></html>"},
	{"Exception-Title-FileNotFound", "File not found"},
	
	// I/O exception
	{"Exception-HTML-IO1",
	 "<html><font face=\"lucida-bright\">The "},
	{"Exception-HTML-IO2",
	 " process failed to read or write data:<br><code>"},
	{"Exception-HTML-IO3",
	 "</code></font></html>"},
	{"Exception-Title-IO", "I/O error"}

    };
    
 
    /**
     * ListResourceBundle calls this to obtain its key/value pairs and keeps its own lookup table
     * after the first call. The method therefore returns the shared static array itself, not a
     * fresh copy.
     */
    public Object[][] getContents() {
	// Because the array is static, every instance of this bundle class hands back the same table.
	return contents;
    }
    

    /** return the resource bundle either by loading it, or by 
	returning the cached one
    */
    public static final ResourceBundle loadBundle() {
	// The null test makes only the first successful call perform the lookup, and every later call
	// reuses the stored bundle. The bundle is therefore tied to the default locale in force at
	// that first call. Changing Locale.getDefault afterwards has no effect on what this method
	// returns.
	if (cachedBundle == null) {
	    // getBundle treats the argument as a base name. It first tries locale-specific variants of
	    // it, such as a class or properties file with a language suffix for the default locale,
	    // and falls back to this English class when none exists. If nothing at all can be found,
	    // it throws MissingResourceException and the field stays null, so the next call tries the
	    // lookup again.
	    cachedBundle = ResourceBundle.getBundle("net.talleto.arabeske.i18n.I18n");
	}
	// Callers receive the ResourceBundle type, not I18n, so any locale variant that getBundle
	// chose can be returned the same way.
	return cachedBundle;
    }

    // the cached instance of the resource bundle
    private static ResourceBundle cachedBundle = null;
    
}
