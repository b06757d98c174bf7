/*
 * Shows the bookmark tree of the document held by a linked PdfViewer and turns clicks on tree
 * nodes into viewer navigation. setPdfViewer must be called before loadBookmarks, which takes the
 * viewer's bookmark builder, builds a single-selection JTree from its root node inside a scroll
 * pane and registers this panel as the tree's mouse listener. mouseClicked reads the actions of
 * the selected node's BookmarkNode and runs them in list order: go-to actions jump to a page and
 * destination, URI actions open a link, and named actions step through pages. Go-to and named
 * actions record the view in the viewer's history before and after moving.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeSelectionModel;

public class PdfOutlineViewer extends JPanel
  implements MouseListener
{

  private static final long serialVersionUID = 1L;

  PdfDocument document = null;

  PdfViewer pdfViewer;

  boolean loaded = false;

  PdfOutlineActionHandler outlineActionHandler;

  /**
   * Stays null until loadBookmarks copies it from the viewer, so hasBookmarks needs loadBookmarks
   * to have run first.
   */
  private BookmarkTreeBuilder bookmarks;

  /**
   * Set the <code>pdfViewer</code>.
   * 
   * @param pdfViewer the viewer whose document bookmarks are shown
   */
  public void setPdfViewer(PdfViewer pdfViewer)
  {
    this.pdfViewer = pdfViewer;
  }

  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */

  public void mouseClicked(MouseEvent evt)
  {
    try
    {
      // The source is always a JTree because loadBookmarks registers this listener only on the
      // trees it creates.
      JTree tree = (JTree)evt.getSource();
      Object nodeObj = tree.getLastSelectedPathComponent();
      // With nothing selected the path component is null, which fails this test, so the click is
      // ignored.
      if(!(nodeObj instanceof JTree.DynamicUtilTreeNode))
        return;
      JTree.DynamicUtilTreeNode node = (JTree.DynamicUtilTreeNode)nodeObj;
      Object userObj = node.getUserObject();
      BookmarkNode bookMarkNode = null;
      // The user object is either a BookmarkNode itself or a NamedVector whose source field holds
      // the BookmarkNode.
      if(userObj instanceof BookmarkNode)
      {
        bookMarkNode = (BookmarkNode)userObj;

      }
      else if(userObj instanceof NamedVector)
      {
        NamedVector namedVector = (NamedVector)userObj;
        bookMarkNode = namedVector.source;
      }
      // If the user object is neither type, bookMarkNode is still null here, and the resulting
      // exception goes to the catch block below.
      ArrayList actions = bookMarkNode.actions;
      PdfAction action = null;
      // Actions run in order, so a node with two go-to actions ends on the page of the second one.
      for(int i = 0; i < actions.size(); i++)
      {
        action = (PdfAction)actions.get(i);
        switch(action.getActionType())
        {
          // go-to action
          case 1 :
            PdfGotoAction gotoAct = (PdfGotoAction)action;
            int pageNum = gotoAct.getPageNo();
            // The history gets the view from before the jump here and, through the invokeLater
            // below, the view after it, once events already queued by the page change have run.
            pdfViewer.addCurrentViewToHistoryManager(false);
            {
              Point scrollPoint = null;
              // Types 0 and 1 use getPos as a vertical scroll offset, 2 and 3 as a horizontal one,
              // 4 and 5 pass only the type, 6 fits a rectangle, 7 uses left, top and zoom, and any
              // other value opens the page alone.
              switch(gotoAct.getDestinationType())
              {
                case 0 :
                  scrollPoint = new Point(0, (int)gotoAct.getPos());
                  pdfViewer.setCurrentPage(pageNum, 0, scrollPoint);
                  break;
                case 1 :
                  scrollPoint = new Point(0, (int)gotoAct.getPos());
                  pdfViewer.setCurrentPage(pageNum, 1, scrollPoint);
                  break;
                case 2 :
                  scrollPoint = new Point((int)gotoAct.getPos(), 0);
                  pdfViewer.setCurrentPage(pageNum, 2, scrollPoint);
                  break;
                case 3 :
                  scrollPoint = new Point((int)gotoAct.getPos(), 0);
                  pdfViewer.setCurrentPage(pageNum, 3, scrollPoint);
                  break;
                case 4 :
                  pdfViewer.setCurrentPage(pageNum, 4);
                  break;
                case 5 :
                  pdfViewer.setCurrentPage(pageNum, 5);
                  break;
                case 6 :
                  pdfViewer.setCurrentPage(pageNum, gotoAct.getRect()
                    .getRectangle2D());
                  break;
                case 7 :
                  // falls back to the viewer's zoom when none is given
                  double zoom = gotoAct.getZoom();
                  if(zoom <= 0.0)
                  {
                    zoom = pdfViewer.getZoom();
                  }
                  // Coordinates are cut to int, so a left of 72.9 scrolls to x 72.
                  scrollPoint = new Point((int)gotoAct.getLeft(),
                    (int)gotoAct.getTop());
                  pdfViewer.setCurrentPage(pageNum, scrollPoint, zoom);
                  break;
                default :
                  pdfViewer.setCurrentPage(pageNum);
              }
            }
            SwingUtilities.invokeLater(new Runnable()
            {

              public void run()
              {
                pdfViewer.addCurrentViewToHistoryManager(true);
              }
            });
            if(outlineActionHandler != null)
            {
              outlineActionHandler.notifyOutlineAction();
            }
            // The change handler is called only after go-to actions, and every value is read back
            // from the viewer after the jump, so listeners see the state that resulted.
            if(pdfViewer.getViewerChangeHandler() != null)
            {
              PdfViewerChangeHandler changeHandle = pdfViewer
                .getViewerChangeHandler();
              changeHandle.onPageChange(pdfViewer, pdfViewer
                .getCurrentPage());
              changeHandle.onZoomChange(pdfViewer, pdfViewer.getZoom());
              changeHandle.onPageViewChange(pdfViewer, pdfViewer
                .getPageView());
              changeHandle.onChange(pdfViewer, pdfViewer.getCurrentPage(),
                pdfViewer.getZoom(), pdfViewer.getRotationAngle(),
                pdfViewer.getPageView(), pdfViewer.getPageLayout(),
                pdfViewer.getPageColumnsCustomCount(), pdfViewer
                  .isShowGapsBetweenPages(), pdfViewer
                  .isShowCoverPageDuringSideBySide(), pdfViewer
                  .isShowPageBordersWhenNoPageGaps());
            }
            break;
          // URI action
          case 3 :
            PdfURIAction uriAct = (PdfURIAction)action;
            String uri = uriAct.getUri();
            UrlOpener.openURL(uri);
            break;
          // named action
          case 13 :
            PdfNamedAction namedAction = (PdfNamedAction)action;
            pdfViewer.addCurrentViewToHistoryManager(false);
            // Named values 5 to 8 move the page and notify the outline handler; any other value
            // moves nothing but still records history.
            switch(namedAction.getNamedAction())
            {
              // next page
              case 5 :
                pdfViewer.nextPage();
                if(outlineActionHandler != null)
                {
                  outlineActionHandler.notifyOutlineAction();
                }
                break;
              // previous page
              case 6 :
                pdfViewer.previousPage();
                if(outlineActionHandler != null)
                {
                  outlineActionHandler.notifyOutlineAction();
                }
                break;
              // first page
              case 7 :
                pdfViewer.firstPage();
                if(outlineActionHandler != null)
                {
                  outlineActionHandler.notifyOutlineAction();
                }
                break;
              // last page
              case 8 :
                pdfViewer.lastPage();
                if(outlineActionHandler != null)
                {
                  outlineActionHandler.notifyOutlineAction();
                }
                break;
            }
            SwingUtilities.invokeLater(new Runnable()
            {

              public void run()
              {
                pdfViewer.addCurrentViewToHistoryManager(true);
              }
            });
        }
      }
    }
    catch(Exception e)
    {
      // Any failure while handling a click goes to the viewer's error handler instead of escaping
      // into the Swing event thread.
      pdfViewer.sendErrorToRenderErrorHandler(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  public void mousePressed(MouseEvent evt)
  {

  }

  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public void mouseReleased(MouseEvent evt)
  {
  }

  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public void mouseEntered(MouseEvent evt)
  {
  }

  /*
   * (non-Javadoc)
   * @see
   * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public void mouseExited(MouseEvent evt)
  {

  }

  /**
   * Checks if document has bookmarks or not.
   * 
   * @return true if document has bookmarks. Otherwise returns false.
   */
  public boolean hasBookmarks() throws PdfException
  {
    return bookmarks.hasBookmarks();
  }

  /**
   * Creates bookmarks viewer for document (if any) loaded in the
   * PdfViewer.
   */
  public PdfOutlineViewer()
  {
    super();
    // Layout and background are set here and again in loadBookmarks, so a panel that was never
    // loaded is an empty gray area.
    setLayout(new BorderLayout());
    this.setBackground(Color.GRAY);
  }

  /**
   * Unloads bookmarks for document (if any) loaded in the PdfViewer.
   */
  public void unloadBookmarks()
  {
    // Only the child components are removed; the bookmarks field keeps the last builder, so
    // hasBookmarks still answers for the previous load.
    this.removeAll();
    this.validate();
  }

  /**
   * Sets a <code>PdfOutlineActionHandler</code> which gets invoked when an
   * <code>OutlineAction</code> has been invoked.
   * 
   * @param handler PdfOutlineActionHandler
   */
  public void setOutlineActionHandler(PdfOutlineActionHandler handler)
  {
    this.outlineActionHandler = handler;
  }

  /**
   * Loads bookmarks of document (if any) loaded in the PdfViewer.
   */
  public void loadBookmarks() throws IOException, PdfException
  {
    // A viewer is required, because the bookmark data comes from its pdfViewerBookmarks field.
    if(pdfViewer == null)
      throw new PdfException(PdfMessages.getString(PdfTable.decode("")));
    bookmarks = pdfViewer.pdfViewerBookmarks;
    // Existing children are not removed here, so unloadBookmarks should come before loading again.
    this.setLayout(new BorderLayout());
    this.setBackground(Color.GRAY);
    if(bookmarks.hasBookmarks())
    {
      JTree tree = new JTree(bookmarks.rootNode);
      tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.putClientProperty(FdfParser.decodeString(""), "");
      // Registering this panel is what makes clicks reach mouseClicked, which depends on the event
      // source being this tree.
      tree.addMouseListener(this);
      tree.setFont(new Font(PdfTable.decode(""),
        Font.PLAIN, 12));
      JScrollPane scroll = new JScrollPane(tree);
      scroll.setBackground(Color.WHITE);
      // With BorderLayout, add without a constraint puts the scroll pane in the center, so it
      // fills the panel.
      this.add(scroll);
      this.setVisible(true);
    }
    else
    {
      // Without bookmarks the panel hides itself rather than showing an empty tree.
      this.setVisible(false);
    }
  }
}
