/*
 * Writes the current arabesque to a POV-Ray scene file, in one of two layouts the user picks.
 * promptAndStartExport captures the canvas zoom, asks for basic or expert output, raises the wait
 * indicator and starts a worker thread. That thread's run method calls writeSweepScene or
 * writePolygonScene. The sweep scene is complete on its own: camera, lights, one extruded prism
 * per polygon with its children's outlines appended, and, in final mode, the line segments. The
 * polygon scene writes only constants, vertex arrays and calls to Ara* macros that the output does
 * not define. Both writers share the point formatters and the view size derived from viewScale.
 */
package net.talleto.arabeske.exporter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Bezier;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.DataFileWriter;
import net.talleto.arabeske.util.ExceptionHandler;
import net.talleto.arabeske.util.PatternFileFilter;
import net.talleto.arabeske.util.WaitDialog;

/**  Exports arabesque as a Persistence of Vision ray-tracer source file (<code>.pov</code>).
  *
  */
public class POVExporter implements FileExporter, Runnable {
  /**
   * Starts as the working directory and is replaced by setOutputFile; both writers open whatever
   * file is held here when the worker runs.
   */
  private File outputFile = null;
  private FileFilter fileFilter = null;
  /**
   * 0 selects the sweep scene and 1 the polygon scene. Set from the dialog in promptAndStartExport.
   */
  private int exportType = 0;
  /**
   * Canvas zoom copied when the export dialog opens. Every viewWidth and viewHeight call in both
   * writers uses it, so the camera, clip boxes and culling all agree on one view size.
   */
  private double viewScale;
  /**
   * Thread created in promptAndStartExport; run compares the current thread against it before
   * exporting.
   */
  private Thread worker;


  public POVExporter() {
    // Initialize file chooser
    this.outputFile = Arabeske.getWorkingDir();
    this.fileFilter = new PatternFileFilter("\\.(inc)|(pov)", "POV-Ray (*.pov;*.inc)");
    }


  public String formatName() {
    return("POV-Ray");
    }


  public boolean canExport() {
    // Export is refused in blueprint, preview and help modes. It is also refused when the chosen
    // mode has nothing to draw.
    if (Arabeske.settings.getModeState().isBlueprint()) {
      return(false);
      }
    if (Arabeske.settings.getModeState().isPreview()) {
      return(false);
      }
    if (Arabeske.settings.getModeState().isHelp()) {
      return(false);
      }
    // Interlace mode needs at least one polygon.
    if (Arabeske.settings.getModeState().isInterlace() && (Arabeske.polygons.size() == 0)) {
      return(false);
      }

    // Final mode needs either line segments in the scene or polygons; either one alone is enough.
    if (Arabeske.settings.getModeState().isFinal() && (Arabeske.scene.size() == 0) && (Arabeske.polygons.size() == 0)) {
      return(false);
      }
    return(true);
    }


  public FileFilter getFileFilter() {
    return(this.fileFilter);
    }


  public String getDialogTitle() {
    return(I18n.loadBundle().getString("Export-POV-File-Title"));
    }


  public File getOutputFile() {
    return(this.outputFile);
    }


  public void setOutputFile(File f) {
    // POV has 2 different file extensions
    if (Arabeske.preferences.isAutoExtension()) {
      // The whole absolute path is searched, so ".pov" or ".inc" anywhere in it counts. For
      // example, "design" becomes "design.pov", while "design.inc" is kept as is.
      String name = f.getAbsolutePath();
      if ((name.indexOf(".pov") == -1) && (name.indexOf(".inc") == -1)) {
        f = new File(name + ".pov");
        }
      }
    this.outputFile = f;
    }


  public boolean promptAndStartExport() {
    // Read before the dialog opens, so the zoom in effect at the prompt is the one exported.
    viewScale = Arabeske.canvas.getZoom();
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JPanel panel2 = new JPanel();
    panel2.add( new JLabel( I18n.loadBundle().getString("Export-POV-Type-Select"),
                            JLabel.CENTER ) );
    panel.add( panel2 );
    ButtonGroup group = new ButtonGroup();
    JPanel basicPanel = new JPanel();
    JRadioButton basicButton = new JRadioButton(
        I18n.loadBundle().getString("Export-POV-Type-Basic") );
    basicPanel.add( basicButton );
    group.add(basicButton);
    panel.add(basicPanel);
    JPanel expertPanel = new JPanel();
    JRadioButton expertButton = new JRadioButton(
        I18n.loadBundle().getString("Export-POV-Type-Expert") );
    group.add(expertButton);
    expertPanel.add(expertButton);
    panel.add( expertPanel );
    // Basic is preselected, so exportType stays 0 unless expert is chosen.
    basicButton.setSelected(true);
    // With null options the dialog shows the standard OK and Cancel buttons. Cancel or closing the
    // window gives a value other than OK_OPTION and reaches the default branch, which starts
    // nothing.
    int choice = JOptionPane.showOptionDialog(null, panel,
        I18n.loadBundle().getString("Export-POV-Type-DialogTitle"), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE, null, null, null);
    switch (choice) {
      case JOptionPane.OK_OPTION:
        // The indicator is raised before the thread starts and is lowered only at the end of run,
        // after success or after a caught exception.
        WaitDialog.setWaiting(true);
        if (basicButton.isSelected()) {
          this.exportType = 0;
          }
        else if (expertButton.isSelected()) {
          this.exportType = 1;
          }
        // Start export thread
        this.worker = new Thread( this, "pov export" );
        this.worker.start();
        return(true);

      default:
        return(false);
      }
    }


  public void run() {
    // Only the thread started in promptAndStartExport may export. A direct call to run() from any
    // other thread returns at once.
    if ( Thread.currentThread() != this.worker ) {
      return;
      }
    try {
      // Any other exportType value writes nothing, but the wait indicator is still cleared below.
      switch (this.exportType) {
        case 0:
          writeSweepScene();
          break;
        case 1:
          writePolygonScene();
          break;
        }
      }
    catch (Exception e) {
      (new ExceptionHandler()).handle(I18n.loadBundle().getString("Export-POV-ErrorTitle"), e);
      }
    // Stop 'eye candy'
    WaitDialog.setWaiting(false);
    }


  /**
   * Emits every vertex as a 2D POV vector, one per line, and then repeats vertex 0 to close the
   * outline. A polygon with n vertices therefore yields n+1 points, which matches the xs.size()+1
   * counts in both writers. Callers skip polygons with no vertices, because elementAt(0) needs at
   * least one.
   */
  private StringBuffer formatVertices(Polygon p, boolean comma) {
    StringBuffer buf = new StringBuffer("");
    double x, y;
    for (int i = 0; i < p.xs.size(); i++) {
      x = ((Double) p.xs.elementAt(i)).doubleValue();
      y = ((Double) p.ys.elementAt(i)).doubleValue();
      buf.append("<" + x + ", " + y + ">" + (comma ? "," : "") + "\n");
      }
    // Close polygon
    x = ((Double) p.xs.elementAt(0)).doubleValue();
    y = ((Double) p.ys.elementAt(0)).doubleValue();
    // The closing point never gets a comma, whatever the comma flag says.
    buf.append("<" + x + ", " + y + "> ");
    return(buf);
    }


  /**
   * Writes four points per segment, matching the segments.size()*4 count in writePolygonScene.
   * Points are start, first control, second control and end.
   */
  private StringBuffer formatSegments(Polygon p, boolean comma) {
    StringBuffer buf = new StringBuffer("");
    for (int i = 0; i < p.segments.size(); i++) {
      Segment s = (Segment) p.segments.elementAt(i);
      buf.append("  <" + s.startX + ", " + s.startY + ">,\n");
      // A straight segment repeats its start as the first control point and its end as the second.
      // The resulting cubic traces the straight line.
      if (s.isStraight()) {
        buf.append("  <" + s.startX + ", " + s.startY + ">,\n");
        buf.append("  <" + s.endX + ", " + s.endY + ">,\n");
        }
      else {
        Bezier b = (Bezier) s;
        buf.append("  <" + b.ctrl1X + ", " + b.ctrl1Y + ">,\n");
        buf.append("  <" + b.ctrl2X + ", " + b.ctrl2Y + ">,\n");
        }
      buf.append("  <" + s.endX + ", " + s.endY + ">" + (comma ? "," : "") + "\n");
      }
    return(buf);
    }


  /**
   * Writes eight points per segment, matching the segments.size()*8 count in writeSweepScene. An
   * empty segment list yields an empty buffer.
   */
  private StringBuffer formatBezierSweep(Polygon p, boolean comma) {
    StringBuffer buf = new StringBuffer("");
    if (p.segments.size() == 0) {
      return(buf);
      }
    // First point
    Segment s = (Segment) p.segments.lastElement();
    // Seeding with the last segment's end makes the first connector start where the closed outline
    // ends.
    double lastX = s.endX;
    double lastY = s.endY;
    for (int i = 0; i < p.segments.size(); i++) {
      s = (Segment) p.segments.elementAt(i);
      // Each segment becomes two cubic pieces. The first is a degenerate connector from the
      // previous end to this start. The second is the segment itself, with straight segments given
      // the repeated-endpoint control points.
      buf.append("<" + lastX + ", " + lastY + ">,\n");
      buf.append("<" + lastX + ", " + lastY + ">,\n");
      buf.append("<" + s.startX + ", " + s.startY + ">,\n");
      buf.append("<" + s.startX + ", " + s.startY + ">,\n");
      buf.append("<" + s.startX + ", " + s.startY + ">,\n");
      if (s.isStraight()) {
        buf.append("<" + s.startX + ", " + s.startY + ">,\n");
        buf.append("<" + s.endX + ", " + s.endY + ">,\n");
        }
      else {
        Bezier b = (Bezier) s;
        buf.append("<" + b.ctrl1X + ", " + b.ctrl1Y + ">,\n");
        buf.append("<" + b.ctrl2X + ", " + b.ctrl2Y + ">,\n");
        }
      buf.append("<" + s.endX + ", " + s.endY + ">" + (comma ? "," : "") + "\n\n");
      lastX = s.endX;
      lastY = s.endY;
      }
    return(buf);
    }


  /**
   * Builds the header and view setup in memory, opens the file, and then streams one prism per
   * polygon. In final mode it adds the line segments as merged spheres and cylinders, or as
   * AraBezierCurve calls. The file is closed only on the normal path.
   */
  private boolean writeSweepScene() throws FileNotFoundException, IOException {
    StringBuffer buf;
    buf = writeHeader(Arabeske.shapeTree.hasCurves());
    // CLocation is <0,1,0> and looking downwards <0,0,0>
    buf.append("camera{\n");
    buf.append("orthographic\n");
    // The orthographic camera looks down the y axis, so image height runs along world z. The
    // arabesque's 2D y coordinate is written as z throughout.
    buf.append("up z*" + Arabeske.settings.symmetryGroup.viewHeight(viewScale) + "\n");
    buf.append("right x*" + Arabeske.settings.symmetryGroup.viewWidth(viewScale) + "\n");
    buf.append("location <.00001, 1, .00001>\n");
    buf.append("look_at <.00001, 0, .00001>\n");
    buf.append("}\n");
    buf.append("light_source {y*10000 rgb .8 shadowless}\n");
    buf.append("light_source {<1, 1, 1>*10000 rgb .8 }\n");
    buf.append("light_source {<-1, 1, 2>*10000 rgb .6 }\n");
    buf.append("sky_sphere {pigment{bozo color_map{[0 rgb .5] [1 rgb .8]} scale .01}}\n");
    // Export all polygons
    DataFileWriter out = DataFileWriter.open(this.outputFile);
    out.writeStringBuffer(buf);
    // Order is important!
    Iterator it = Arabeske.shapeTree.iterator();
    while (it.hasNext()) {
      Polygon p = (Polygon) it.next();
      // Polygons with no vertices are skipped, since formatVertices needs vertex 0.
      if (p.xs.size() == 0) {
        continue;
        }
      boolean isCurved = p.hasCurves();
      // A curved polygon without segments has nothing for the bezier spline.
      if (isCurved && (p.segments.size() == 0)) {
        continue;
        }
      buf = new StringBuffer("prism{\n");
      if (isCurved) {
        // Bezier
        buf.append("linear_sweep bezier_spline\n");
        }
      else {
        buf.append("linear_sweep linear_spline\n");
        }
      // Sweep heights from -1 to 0, so the prism's top face lies on the y=0 plane where the line
      // objects are centred.
      buf.append("-1 0\n");
      int nPoints = 0;
      if (isCurved) {
        // Worked count: a curved polygon with 3 segments and one 2-segment child gives 3*8 + 2*8 =
        // 40. A straight polygon with 4 vertices and a 3-vertex child gives (4+1) + (3+1) = 9.
        nPoints = p.segments.size() * 8;
        }
      else {
        nPoints = p.xs.size() + 1;
        }
      // The children's outlines are appended to the parent's point list in the same prism. Their
      // counts must be included here, because POV-Ray reads exactly nPoints vectors.
      Iterator auxIt = Arabeske.shapeTree.iterateChildren(p);
      while (auxIt.hasNext()) {
        Polygon aux = (Polygon) auxIt.next();
        if (isCurved) {
          nPoints += aux.segments.size() * 8;
          }
        else {
          nPoints += (aux.xs.size() + 1);
          }
        }
      buf.append("" + nPoints + "\n");
      if (isCurved) {
        // Bezier sweep
        buf.append(this.formatBezierSweep(p, false));
        Iterator auxIt2 = Arabeske.shapeTree.iterateChildren(p);
        while (auxIt2.hasNext()) {
          Polygon aux = (Polygon) auxIt2.next();
          buf.append(this.formatBezierSweep(aux, false));
          }
        }
      else {
        // Linear polygon
        buf.append(this.formatVertices(p, false));
        Iterator auxIt2 = Arabeske.shapeTree.iterateChildren(p);
        while (auxIt2.hasNext()) {
          Polygon aux = (Polygon) auxIt2.next();
          buf.append(this.formatVertices(aux, false));
          }
        }
      buf.append("\n");
      buf.append("pigment {rgb" + formatColor(p.fillColor) + "}\n");
      // These two zOrder values lift or sink the prism by .001 along y. This separates it from
      // prisms that would otherwise share the same top face.
      if (p.zOrder == 1000000) {
        buf.append("translate .001*y\n");
        }
      if (p.zOrder == -1000000) {
        buf.append("translate -.001*y\n");
        }
      buf.append("clipped_by{");
      // The clip box is 10% larger than the view on each side. For example, a view width of 10
      // gives x from -5.5 to 5.5. In y it spans -1.001 to .1, which covers the whole sweep.
      buf.append( "box{" +
                  "<" + (-Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1) + ", -1.001, "
                  + (-Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1) + ">" );
      buf.append( "<" + (Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1) + ", .1, "
                  + (Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1) + ">}}\n" );
      buf.append("bounded_by{clipped_by}\n");
      buf.append("}\n");
      out.writeStringBuffer(buf);
      }
    // Export segments as userdefined objects in final scene
    if (Arabeske.settings.getModeState().isFinal()) {
      // The texture is written before the macro and the segments because both refer to
      // arabeske_lines_texture.
      if (Arabeske.scene.size() > 0) {
        // Segment texture
        buf = new StringBuffer("#local arabeske_lines_texture = texture{\n");
        buf.append("pigment {rgb" + formatColor(Arabeske.settings.getColor(1)) + "}\n");
        buf.append("finish {ambient .15 diffuse .6 specular .8 roughness 1/100 " +
                   "reflection .65 brilliance 5 metallic}\n");
        buf.append("}\n");
        out.writeStringBuffer(buf);
        if (Arabeske.scene.hasCurves()) {
          // The macro definition is written once, and only when some segment is curved, ahead of
          // every call to it. Its radius is half the line thickness.
          out.writeStringBuffer(AraBezierCurve(Arabeske.settings.thickness / 2.0));
          }
        for (int i = 0; i < Arabeske.scene.size(); i++) {
          Segment seg = Arabeske.scene.getElement(i);
          // Check if this is outside view-area
          if ((seg.minX() > Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1)
              || (seg.minY() > Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1)
              || (seg.maxX() < -Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0 * 1.1)
              || (seg.maxY() < -Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0 * 1.1)) {
            continue;
            }
          if (seg.isStraight()) {
            // A straight line is two end spheres joined by a cylinder, all of radius thickness
            // / 2. merge joins them into one solid.
            buf = new StringBuffer("merge {\n");
            // And three union objects
            buf.append("sphere{<" + seg.startX + ", 0, " + seg.startY
                       + ">, " + (Arabeske.settings.thickness / 2.0) + "}\n");
            buf.append("sphere{<" + seg.endX + ", 0, " + seg.endY
                       + ">, " + (Arabeske.settings.thickness / 2.0) + "}\n");
            buf.append("cylinder{<" + seg.endX + ", 0, " + seg.endY
                       + ">, <" + seg.startX + ", 0, " + seg.startY + ">, "
                       + (Arabeske.settings.thickness / 2.0) + "}\n");
            buf.append("texture {arabeske_lines_texture}\n");
            // Clip to bbox
            buf.append("clipped_by{");
            // Unlike the prisms, lines are clipped to the exact view, without the 10% margin.
            buf.append( "box{" +
                        "<" + (-Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0) + ", -1.001, "
                        + (-Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0) + ">" );
            buf.append( "<" + (Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0) + ", .1, "
                        + (Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0) + ">}}\n" );
            // The bounding box is the segment's extent padded by the sphere radius in x and z.
            buf.append("bounded_by{box{<"
                       + (seg.minX() - Arabeske.settings.thickness / 2.0) + ", 0, "
                       + (seg.minY() - Arabeske.settings.thickness / 2.0) + ">, <"
                       + (seg.maxX() + Arabeske.settings.thickness / 2.0) + ", 0, "
                       + (seg.maxY() + Arabeske.settings.thickness / 2.0) + ">}}\n");
            buf.append("}\n");
            }
          else {
            Bezier b = (Bezier) seg;
            // The curve is emitted as a call to the macro defined above, with the 2D points lifted
            // to y=0.
            buf = new StringBuffer("AraBezierCurve(\n");
            buf.append("<" + b.startX + ", 0, " + b.startY + ">,\n");
            buf.append("<" + b.ctrl1X + ", 0, " + b.ctrl1Y + ">,\n");
            buf.append("<" + b.ctrl2X + ", 0, " + b.ctrl2Y + ">,\n");
            buf.append("<" + b.endX + ", 0, " + b.endY + ">)\n");
            }
          out.writeStringBuffer(buf);
          }
        }
      }
    // Closing the writer ends the file. An exception before this point leaves it open and reaches
    // run's handler.
    out.writeString("\n// EOF");
    out.close();
    // Done
    return(true);
    }


  /**
   * Writes the expert layout: header, then constants and a 256-entry colour table, then one vertex
   * array plus one macro call per polygon. In final mode it also writes the line segments as macro
   * calls. None of the Ara* macros it calls are defined in this output.
   */
  private boolean writePolygonScene() throws FileNotFoundException, IOException {
    StringBuffer buf;
    buf = writeHeader(Arabeske.shapeTree.hasCurves());
    DataFileWriter out = DataFileWriter.open(this.outputFile);
    out.writeStringBuffer(buf);

    // Scan arabesque for colors and patterns
    Color[] colors = new Color[256];
    // Table slots 0 to 2 start from the three settings colours. Pattern fills can overwrite them
    // below.
    colors[0] = Arabeske.settings.getColor(0);
    colors[1] = Arabeske.settings.getColor(1);
    colors[2] = Arabeske.settings.getColor(2);
    Polygon p;

    Iterator it = Arabeske.shapeTree.iterator();
    while (it.hasNext()) {
      p = (Polygon) it.next();
      if (p.fillPattern != null) {
        // getEffectiveKind() must lie in 0..255. When polygons share an index, the last one's fill
        // colour wins.
        colors[p.fillPattern.getEffectiveKind()] = p.fillColor;
        }
      }
    // Patterns constants
    buf = new StringBuffer("// Exported constants\n");
    // Thickness is written raw here, without the halving that the sweep scene applies.
    buf.append("#local AraThickness = " + Arabeske.settings.thickness + ";\n");
    // Sub-line thickness is the line thickness scaled by engrave.
    buf.append("#local AraSubThickness = " + (Arabeske.settings.thickness * Arabeske.settings.engrave) + ";\n");
    // The view bounds are centred on the origin, with half the view width and height on each side.
    buf.append("#local AraBBoxLL=<" + (-Arabeske.settings.symmetryGroup.viewWidth(viewScale) / 2.0) + ", 0, " + (-Arabeske.settings.symmetryGroup.viewHeight(viewScale) / 2.0) + ">;\n");
    buf.append("#local AraBBoxUR=<" + ((Arabeske.settings.symmetryGroup.viewWidth(viewScale)) / 2.0) + ", 0, " + ((Arabeske.settings.symmetryGroup.viewHeight(viewScale)) / 2.0) + ">;\n\n");
    buf.append("#local AraColors=array[256] {");
    Color c;
    for (int i = 0; i < 256; i++) {
      c = colors[i];
      // Slots that no colour reached are written as black, so all 256 array entries exist.
      if (c == null) {
        c = Color.black;
        }
      buf.append(formatColor(c) + ", ");
      }
    buf.append("}\n");

    out.writeStringBuffer(buf);

    // Order is important!
    it = Arabeske.shapeTree.iterator();
    while (it.hasNext()) {
      buf = new StringBuffer("");
      p = (Polygon) it.next();
      // The curve test uses the whole tree, not this polygon. Once any shape has curves, every
      // polygon is written from its segments, and those without segments are skipped.
      boolean isCurved = Arabeske.shapeTree.hasCurves();
      if (isCurved && (p.segments.size() == 0)) {
        continue;
        }
      if (p.xs.size() == 0) {
        continue;
        }
      buf.append("#local vertices=array[");
      int nPoints = p.xs.size() + 1;
      if (isCurved) {
        // Worked count: 3 segments plus a 2-segment child gives 3*4 + 2*4 = 20 points. The
        // straight case uses xs.size()+1 per outline, as in the sweep scene.
        nPoints = p.segments.size() * 4;
        }
      Iterator auxIt = Arabeske.shapeTree.iterateChildren(p);
      while (auxIt.hasNext()) {
        Polygon aux = (Polygon) auxIt.next();
        if (isCurved) {
          nPoints += aux.segments.size() * 4;
          }
        else {
          nPoints += aux.xs.size() + 1;
          }
        }
      buf.append("" + nPoints + "] {\n");
      if (isCurved) {
        // Bezier polygon, use segments
        buf.append(this.formatSegments(p, true));
        }
      else {
        // Linear polygon, use vertices
        buf.append(this.formatVertices(p, true));
        }
      /* Inner polygons */
      Iterator auxIt2 = Arabeske.shapeTree.iterateChildren(p);
      while (auxIt2.hasNext()) {
        Polygon aux = (Polygon) auxIt2.next();
        if (isCurved) {
          // Bezier polygon, use segments
          buf.append(this.formatSegments(aux, true));
          }
        else {
          // Linear polygon, use vertices
          buf.append(this.formatVertices(aux, true));
          }
        }
      buf.append("\n" + "}\n");
      if (isCurved) {
        // The second macro argument is the pattern's effective kind, which indexes the AraColors
        // table written above.
        buf.append("AraUserBezierPolygon(vertices, " + p.fillPattern.getEffectiveKind() + ")\n");
        }
      else {
        buf.append("AraUserPolygon(vertices, " + p.fillPattern.getEffectiveKind() + ")\n");
        }
      out.writeStringBuffer(buf);
      }
    // Export segments as userdefined objects in final scene
    if (Arabeske.settings.getModeState().isFinal()) {
      if (Arabeske.scene.size() > 0) {
        // Straight segments become AraUserSegment calls, and curves become AraUserBezierCurve
        // calls. Every segment is written, with no view culling here.
        buf = new StringBuffer("#local AraUserSegmentThickness = " + Arabeske.settings.thickness + ";\n");
        out.writeStringBuffer(buf);
        for (int i = 0; i < Arabeske.scene.size(); i++) {
          buf = new StringBuffer("");
          Segment seg = Arabeske.scene.getElement(i);
          if (seg.isStraight()) {
            buf.append("AraUserSegment(");
            buf.append("<" + seg.startX + ", 0, " + seg.startY + ">, ");
            buf.append("<" + seg.endX + ", 0, " + seg.endY + ">)\n");
            }
          else {
            Bezier b = (Bezier) seg;
            buf.append("AraUserBezierCurve(");
            buf.append("<" + b.startX + ", 0, " + b.startY + ">, ");
            buf.append("<" + b.ctrl1X + ", 0, " + b.ctrl1Y + ">, ");
            buf.append("<" + b.ctrl2X + ", 0, " + b.ctrl2Y + ">, ");
            buf.append("<" + b.endX + ", 0, " + b.endY + ">)\n");
            }
          out.writeStringBuffer(buf);
          }
        }
      }
    // Marks the end of the file before the writer is closed.
    out.writeStringBuffer(new StringBuffer("\n// EOF"));
    out.close();
    return(true);
    }


  /** Builds the file header common to all POV exports. */
  private static StringBuffer writeHeader(boolean exportVersion) {
    // The generation date is formatted with the default locale's date style. The returned buffer
    // is written first by both scene writers.
    StringBuffer buf = new StringBuffer(
        "// PERSISTENCE OF VISION 3.5 SOURCE FILE\n");
    buf.append("// \n");
    buf.append("// This file was generated on "
               + DateFormat.getDateInstance().format(new Date()) + "\n");
    buf.append("// by Arabeske " + Arabeske.getAppVersion()
               + " (c) 1997-2003 J. Marlow\n\n");
    buf.append("// It is not meant to be edited manually.\n\n");
    buf.append("// \"Expert-style\" exported objects are intended to be #included from\n");
    buf.append("// an external scene. Please consult your documentation.\n\n");

    return(buf);
    }


  /* POV macro drawing a cubic Bezier curve as a chain of spheres and cylinders */
  private static StringBuffer AraBezierCurve(double stringWidth) {
    StringBuffer buf = new StringBuffer();
    // Defines a POV macro that approximates a cubic Bezier with 25 straight steps. Each step is a
    // cylinder, and every sample point carries a sphere, which rounds the joints.
    buf.append("#macro AraBezierCurve(Origin, Ctrl1, Ctrl2, End)\n");
    buf.append("  #local Step = 1/25;\n");
    // Draw polygon
    buf.append("  union{\n");
    buf.append("    sphere{Origin, " + stringWidth + "}\n");
    buf.append("    #local Pp = Origin;\n");
    buf.append("    #local T=Step;\n");
    // The half-step allowance makes sure the sample at T=1 is drawn even when repeated addition of
    // 1/25 lands slightly above 1.
    buf.append("    #while (T <= 1+Step/2)\n");
    buf.append("      #local U = 1-T;\n");
    // This is the standard cubic Bernstein form. At T=0 it gives Origin and at T=1 it gives End.
    buf.append("      #local P = U*U*U*Origin + 3*U*U*T*Ctrl1 + 3*U*T*T*Ctrl2 + T*T*T*End;\n");
    buf.append("      cylinder{Pp, P, " + stringWidth + "}\n");
    buf.append("      sphere {P, " + stringWidth + "}\n");
    buf.append("      #local Pp = P;\n");
    buf.append("      #local T = T+Step;\n");
    buf.append("      #end\n");
    buf.append("    texture{arabeske_lines_texture}\n");
    buf.append("  }\n");
    buf.append("#end\n");
    return(buf);
    }



  /* Converts a color into a POV vector with components in range 0-1 */
  private static StringBuffer formatColor(Color c) {
    // Each channel is divided by 256.0. For example, a red of 128 is written as 0.5.
    StringBuffer res = new StringBuffer("<");
    res.append(c.getRed() / 256.0);
    res.append(", ");
    res.append(c.getGreen() / 256.0);
    res.append(", ");
    res.append(c.getBlue() / 256.0);
    res.append(">");
    return(res);
    }
  }
