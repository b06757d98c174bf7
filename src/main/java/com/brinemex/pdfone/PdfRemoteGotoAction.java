/*
 * Models a go-to action that targets a page in another PDF file, with a file path, a one-based
 * page number, a new-window flag and one destination kind. Constructors and the setDestination
 * overloads choose destinationType: 0 to 5 come from a fit code, 6 uses a rectangle and 7 uses
 * left, top and zoom. They also clear the fields that the other kinds use. prepareActionDict turns
 * this state into actionDict, and applyActionPropertiesFrom fills the same fields back from a
 * parsed action dictionary. The public accessors are synchronized on the instance, but these two
 * methods are not.
 */
package com.brinemex.pdfone;


import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A go-to action that points to a page in another PDF file, shown in a new or the same window.
 * 
 */
public class PdfRemoteGotoAction extends PdfAction {
   /**
    * One-based page number; prepareActionDict writes it as pageNo - 1.
    */
   private int pageNo = 1;
   /**
    * Stays -1 for the rectangle and left/top/zoom destinations; otherwise it is the fit code from
    * 0 to 5.
    */
   private int fit = -1;
   /**
    * Single coordinate that only destination types 0 to 3 write out.
    */
   private double pos;
   /**
    * Only destination type 6 reads this; the other setDestination overloads set it to null.
    */
   private PdfRect rect;
   private boolean newWindow;
   private String pdfFilePath;
   private int destinationType;
   private double left;
   private double top;
   /**
    * Kept as a percentage and written as a factor, so 150 becomes 1.5.
    */
   private double zoom;
   
   protected void prepareActionDict() throws PdfException {
      HashMap map = new HashMap();
      ArrayList dest = new ArrayList();

      // destination array: zero-based page index, fit name, then the fit's parameters
      dest.add(new PdfInteger(pageNo - 1));

      // Types 0 to 3 add one coordinate after the name, 4 and 5 add only the name, 6 adds four
      // corner values and 7 adds left, top and zoom factor. Any other value leaves the array
      // holding only the page index.
      switch (destinationType) {
      case 0:
         dest.add(new PdfName(""));
         dest.add(new PdfFloat((float) pos));
         break;
      case 1:
         dest.add(new PdfName(""));
         dest.add(new PdfFloat((float) pos));
         break;
      case 2:
         dest.add(new PdfName(""));
         dest.add(new PdfFloat((float) pos));
         break;
      case 3:
         dest.add(new PdfName(""));
         dest.add(new PdfFloat((float) pos));
         break;
      case 4:
         dest.add(new PdfName(""));
         break;
      case 5:
         dest.add(new PdfName(""));
         break;
      case 6:
         dest.add(new PdfName(""));
         // The rectangle is stored as origin plus size but written as two corners, so x=10, y=20,
         // width=100, height=50 gives 10, 20, 110, 70. rect must be non-null for type 6.
         dest.add(new PdfFloat((float) rect.x));
         dest.add(new PdfFloat((float) rect.y));
         dest.add(new PdfFloat((float) (rect.x + rect.width)));
         dest.add(new PdfFloat((float) (rect.y + rect.height)));
         break;
      case 7:
         dest.add(new PdfName(""));
         dest.add(new PdfFloat((float) left));
         dest.add(new PdfFloat((float) top));
         // Converts the stored percentage back to a factor, which reverses the multiplication by
         // 100 in applyActionPropertiesFrom.
         dest.add(new PdfFloat((float) (zoom / 100.0)));
         break;
      }

      map.put(new PdfName(""), new PdfName(""));
      map.put(new PdfName(""), new PdfName(""));
      map.put(new PdfName(""), new PdfString(pdfFilePath, false));
      map.put(new PdfName(""), new PdfArray(dest));
      map.put(new PdfName(""), new PdfBoolean(newWindow));

      // Each call builds a new dictionary and replaces the previous actionDict.
      actionDict = new PdfDict(map);
   }

   public synchronized int getFit() {
      return fit;
   }

   public synchronized void setNewWindow(boolean newWindow) {
      this.newWindow = newWindow;
   }

   public synchronized void setPdfFilePath(String pdfFilePath) {
      this.pdfFilePath = pdfFilePath;
   }

   public synchronized double getZoom() {
      return zoom;
   }

   public synchronized void setPageNo(int pageNo) {
      this.pageNo = pageNo;
   }

   public synchronized double getPos() {
      return pos;
   }

   public synchronized String getPdfFilePath() {
      return pdfFilePath;
   }

   public synchronized int getDestinationType() {
      return destinationType;
   }

   public synchronized int getPageNo() {
      return pageNo;
   }

   public synchronized double getTop() {
      return top;
   }

   public synchronized double getLeft() {
      return left;
   }

   /**
    * Switches to a rectangle destination and zeroes left, top, zoom and pos so no stale values
    * remain from an earlier kind.
    */
   public synchronized void setDestination(PdfRect rect) {
      this.rect = rect;
      destinationType = 6;
      fit = -1;
      left = top = zoom = pos = 0;
   }

   /**
    * Accepts fit codes 0 to 5, and destinationType takes the same number. fit and pos are assigned
    * before the switch, so when an exception is thrown they already hold the new values while
    * destinationType keeps its old one.
    */
   public synchronized void setDestination(double pos, int fit) throws PdfException {
      this.fit = fit;
      this.pos = pos;

      switch (fit) {
      case 0:
         destinationType = 0;
         break;
      case 1:
         destinationType = 1;
         break;
      case 2:
         destinationType = 2;
         break;
      case 3:
         destinationType = 3;
         break;
      case 4:
         destinationType = 4;
         break;
      case 5:
         destinationType = 5;
         break;
      default:
         throw new PdfException(PdfMessages
               .getString(PdfPagePresentation.decodeString("")));
      }

      left = top = zoom = 0;
      rect = null;
   }

   /**
    * Only fit codes 4 and 5 are accepted here, because this overload takes no coordinate. As in
    * the overload above, fit is stored before the check.
    */
   public synchronized void setDestination(int fit) throws PdfException {
      this.fit = fit;

      switch (fit) {
      case 4:
         destinationType = 4;
         break;
      case 5:
         destinationType = 5;
         break;
      default:
         throw new PdfException(PdfMessages
               .getString(CacheFactory.G("")));
      }

      left = top = zoom = pos = 0;
      rect = null;
   }

   /**
    * zoom is a percentage; fit goes back to -1, and pos and rect are cleared.
    */
   public synchronized void setDestination(double left, double top, double zoom) {
      this.left = left;
      this.top = top;
      this.zoom = zoom;
      destinationType = 7;
      fit = -1;
      pos = 0;
      rect = null;
   }

   /**
    * Wraps the four values into a PdfRect and delegates to the rectangle overload.
    */
   public synchronized void setDestination(double x, double y, double width, double height) {
      setDestination(new PdfRect(x, y, width, height));
   }

   public synchronized boolean isNewWindow() {
      return newWindow;
   }

   public synchronized PdfRect getRect() {
      return rect;
   }

   /**
    * Changes only the kind and leaves every coordinate field as it is.
    */
   protected void setDestinationType(int destinationType) {
      this.destinationType = destinationType;
   }

   protected PdfRemoteGotoAction() {
      // nothing to do
   }

   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double x, double y, double width,
         double height, boolean newWindow) {
      this(pdfFilePath, pageNo, new PdfRect(x, y, width, height), newWindow);
   }

   /**
    * Leaves fit at -1 and pos, left, top and zoom at 0, which matches a type 6 destination.
    */
   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, PdfRect rect, boolean newWindow) {
      actionType = 2;
      destinationType = 6;
      this.pageNo = pageNo;
      this.rect = rect;
      this.pdfFilePath = pdfFilePath;
      this.newWindow = newWindow;
   }

   /**
    * Only fit codes 4 and 5 are accepted. The exception comes before any field other than
    * actionType is set.
    */
   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, int fit, boolean newWindow)
         throws PdfException {
      actionType = 2;

      switch (fit) {
      case 4:
         destinationType = 4;
         break;
      case 5:
         destinationType = 5;
         break;
      default:
         throw new PdfException(PdfMessages
               .getString(PdfPagePresentation.decodeString("")));
      }

      this.pageNo = pageNo;
      this.fit = fit;
      this.pdfFilePath = pdfFilePath;
      this.newWindow = newWindow;
   }

   /**
    * Uses destinationType 5 but leaves fit at -1, so getFit returns -1 for an action built this
    * way.
    */
   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, boolean newWindow) {
      actionType = 2;
      destinationType = 5;
      this.pageNo = pageNo;
      this.pdfFilePath = pdfFilePath;
      this.newWindow = newWindow;
   }

   /**
    * zoom is a percentage, and fit stays -1.
    */
   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double left, double top,
         double zoom, boolean newWindow) {
      actionType = 2;
      destinationType = 7;
      this.pageNo = pageNo;
      this.pdfFilePath = pdfFilePath;
      this.newWindow = newWindow;
      this.left = left;
      this.top = top;
      this.zoom = zoom;
   }

   /**
    * Accepts fit codes 0 to 5, and destinationType copies the code. The exception comes before
    * pageNo, fit and pos are stored.
    */
   public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double pos, int fit,
         boolean newWindow) throws PdfException {
      actionType = 2;

      switch (fit) {
      case 0:
         destinationType = 0;
         break;
      case 1:
         destinationType = 1;
         break;
      case 2:
         destinationType = 2;
         break;
      case 3:
         destinationType = 3;
         break;
      case 4:
         destinationType = 4;
         break;
      case 5:
         destinationType = 5;
         break;
      default:
         throw new PdfException(PdfMessages
               .getString(CacheFactory.G("")));
      }

      this.pageNo = pageNo;
      this.fit = fit;
      this.pos = pos;
      this.pdfFilePath = pdfFilePath;
      this.newWindow = newWindow;
   }

   /**
    * Reads the file, new-window flag and destination array from a parsed dictionary and sets the
    * matching fields. Coordinates that are missing or not numbers are read as 0.
    */
   protected void applyActionPropertiesFrom(PdfStdDocument doc, PdfDict actionDict)
         throws IOException, PdfException {
      // resolveObject resolves the file entry. It may be a dictionary holding the path string or
      // the string itself, and any other kind leaves file null.
      PdfObject objDict = doc.reader.resolveObject((PdfObject) actionDict.dictMap
            .get(new PdfName("")));
      PdfString file = null;
      if (objDict instanceof PdfDict) {
         file = (PdfString) ((PdfDict) objDict).dictMap.get(new PdfName(""));
      } else if (objDict instanceof PdfString) {
         file = (PdfString) objDict;
      }
      // With no file string found, the path becomes empty.
      String filePath = file == null ? "" : file.getString();

      PdfBoolean newWindowVal = (PdfBoolean) actionDict.dictMap.get(new PdfName(""));
      // A missing new-window flag means false.
      boolean newWin = newWindowVal != null ? newWindowVal.getBooleanValue() : false;

      // The destination array entry must be present, since its list is taken without a null check.
      ArrayList dest = (ArrayList) ((PdfArray) actionDict.dictMap.get(new PdfName(""))).getList();
      // The first element is zero-based, so index 0 gives pageNo 1.
      int page = dest.get(0) != null ? ((PdfInteger) dest.get(0)).getInt() + 1 : 2;
      PdfObject destName = (PdfObject) dest.get(1);

      // A name in the second element picks the destination kind, and PdfKeyCodes.lookup maps it to
      // a code.
      if (destName instanceof PdfName) {
         // the lookup code tells which destination type the name stands for
         switch (PdfKeyCodes.lookup(((PdfName) destName).getString())) {
         // Elements 2 to 4 are left, top and zoom. The zoom factor is stored as a percentage, so
         // 1.5 becomes 150.
         case 32: {
            Object leftObj = null;
            Object topObj = null;
            Object zoomObj = null;

            if (2 < dest.size()) {
               leftObj = dest.get(2);
               if (3 < dest.size()) {
                  topObj = dest.get(3);
               }
               if (4 < dest.size()) {
                  zoomObj = dest.get(4);
               }
            }

            double leftVal = leftObj instanceof PdfNumber ? ((PdfNumber) leftObj).getVal() : 0;
            double topVal = topObj instanceof PdfNumber ? ((PdfNumber) topObj).getVal() : 0;
            double zoomVal = zoomObj instanceof PdfNumber ? ((PdfNumber) zoomObj).getVal() * 100.0
                  : 0;

            destinationType = 7;
            pageNo = page;
            pdfFilePath = filePath;
            newWindow = newWin;
            left = leftVal;
            top = topVal;
            zoom = zoomVal;
            break;
         }
         // Stored as fit 5, which takes no coordinate.
         case 33:
            pageNo = page;
            fit = 5;
            destinationType = 5;
            pdfFilePath = filePath;
            newWindow = newWin;
            break;
         // Stored as fit 4, which takes no coordinate.
         case 34:
            pageNo = page;
            fit = 4;
            pdfFilePath = filePath;
            newWindow = newWin;
            destinationType = 4;
            break;
         // Element 2 becomes pos, with fit 0.
         case 35: {
            Object posObj = null;
            if (2 < dest.size()) {
               posObj = dest.get(2);
            }
            double posVal = posObj instanceof PdfNumber ? ((PdfNumber) posObj).getVal() : 0;

            pageNo = page;
            fit = 0;
            pos = posVal;
            pdfFilePath = filePath;
            newWindow = newWin;
            destinationType = 0;
            break;
         }
         // Element 2 becomes pos, with fit 3.
         case 36: {
            Object posObj = null;
            if (2 < dest.size()) {
               posObj = dest.get(2);
            }
            double posVal = posObj instanceof PdfNumber ? ((PdfNumber) posObj).getVal() : 0;

            pageNo = page;
            fit = 3;
            pos = posVal;
            pdfFilePath = filePath;
            newWindow = newWin;
            destinationType = 3;
            break;
         }
         // Reads elements 2 to 5 and passes them to PdfRect in the order element 2, element 5,
         // element 4, element 3.
         case 37: {
            Object leftObj = null;
            if (2 < dest.size()) {
               leftObj = dest.get(2);
            }
            double leftVal = leftObj instanceof PdfNumber ? ((PdfNumber) leftObj).getVal() : 0;

            Object y2 = null;
            if (3 < dest.size()) {
               y2 = dest.get(3);
            }
            double y2Val = y2 instanceof PdfNumber ? ((PdfNumber) y2).getVal() : 0;

            Object x2 = null;
            if (4 < dest.size()) {
               x2 = dest.get(4);
            }
            double x2Val = x2 instanceof PdfNumber ? ((PdfNumber) x2).getVal() : 0;

            Object y1 = null;
            if (5 < dest.size()) {
               y1 = dest.get(5);
            }
            double y1Val = y1 instanceof PdfNumber ? ((PdfNumber) y1).getVal() : 0;

            destinationType = 6;
            pageNo = page;
            rect = new PdfRect(leftVal, y1Val, x2Val, y2Val);
            pdfFilePath = filePath;
            newWindow = newWin;
            break;
         }
         // Element 2 becomes pos, with fit 1.
         case 38: {
            Object posObj = null;
            if (2 < dest.size()) {
               posObj = dest.get(2);
            }
            double posVal = posObj instanceof PdfNumber ? ((PdfNumber) posObj).getVal() : 0;

            pageNo = page;
            fit = 1;
            pos = posVal;
            pdfFilePath = filePath;
            newWindow = newWin;
            destinationType = 1;
            break;
         }
         // Element 2 becomes pos, with fit 2.
         case 39: {
            Object posObj = null;
            if (2 < dest.size()) {
               posObj = dest.get(2);
            }
            double posVal = posObj instanceof PdfNumber ? ((PdfNumber) posObj).getVal() : 0;

            pageNo = page;
            fit = 2;
            pos = posVal;
            pdfFilePath = filePath;
            newWindow = newWin;
            destinationType = 2;
            break;
         }
         // For an unrecognised code the destination fields keep their previous values, and only
         // actionType below is set.
         default:
            break;
         }
      } else { // no destination name given
         // Without a name, the action falls back to a left/top/zoom destination with all three set
         // to 0.
         destinationType = 7;
         pageNo = page;
         pdfFilePath = filePath;
         newWindow = newWin;
         left = top = zoom = 0;
      }

      // Runs on every path through this method, including an unrecognised name.
      actionType = 2;
   }

}
