package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
    protected boolean encryptDocument;
    protected PdfWriter writer;
    protected PdfReader reader;
    protected int objectRun;
    protected Hashtable writtenObjs, objMaps;
    protected PdfEncryption encrypto;
    protected PdfDict encryptDict;
    protected PdfArray procSet;
    protected PdfFont defaultFont;
    protected int currentPage;
    protected PdfPageCounter pageTree;
    protected AcroFormHolder catalog;
    protected PdfBrush brush;
    protected PdfPen pen;
    protected BookmarkTree bookmarkTree;
    protected ArrayList modifiedBookmarkDocs;
    protected int mode, measurementUnit;
    protected boolean isOwner;
    private static final String producerName = "Example PDF Toolkit (for Java) v5.0.0";
    protected long bytesWritten;
    private boolean encrypted;
    boolean closed;
    private boolean initialized;
    private boolean disposed;
    private String filePath;
    protected int mergeFlags = 0;
    protected PdfBookmarkMergeHandler pbmh;
    protected int pageLayoutValue;
    protected ArrayList acroFormsToMerge = null;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    PdfAutoPageCreationHandler autoPageCreationHandler;

    protected void write(PdfStdDocument doc, Hashtable writtyn) throws IOException, PdfException {
        if(writtyn == null || doc.mode != 2)
            return;
        PdfObject temp = null;
        Iterator iter = writtyn.keySet().iterator();
        PdfInteger key;
        while(iter.hasNext()) {
            key = (PdfInteger)iter.next();
            if(key.getInt() == 0) {
                continue;
            } else if(writtenObjs.get(new PdfInteger(getNewObjNo(doc, key.getInt()))) != null) {
                continue;
            }
            temp = doc.reader.readObject(key.getInt());
            updateIndirectRefs(doc, temp);
            addToObjMaps(doc, temp.originalObjNo, getNewObjNo(doc, temp.originalObjNo));
            temp.objNumber = getNewObjNo(doc, temp.originalObjNo);
            if(temp.objNumber > 0) {
                invokeRenameField(temp);
                recordObjectOffset(temp.objNumber);
                bytesWritten += writer.writeIndirectObject(temp);
            }
        }
    }

    protected void addToObjMaps(PdfStdDocument doc, int originalObjNo, int newObjNo) {
        if(originalObjNo == 0)
            return;
        doc = (doc == null)? this: doc;
        if(objMaps.get(doc) == null) {
            objMaps.put(doc, new Hashtable<PdfInteger, PdfInteger>());
        }
        ((Hashtable)objMaps.get(doc)).put(new PdfInteger(originalObjNo), new PdfInteger(newObjNo));
    }

    protected synchronized void drawImage(PdfImage image, double xAxis, double yAxis,
        double width, double height, String pageNumbers, double rotation, boolean scaled
    ) throws IOException, PdfException {
        drawImage(image, xAxis, yAxis, width, height, pageNumbers, rotation, scaled,
            34
        );
    }

    public void drawImage(PdfImage image, double xAxis, double yAxis, String pageNumbers
    ) throws IOException, PdfException {
        if(image == null)
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        double width = ((float)image.scaledWidth <= 0)?
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, (double)image.width) :
            image.scaledWidth;
        double height = ((float)image.scaledHeight <= 0)?
            PdfMeasurement.convertToMeasurementUnit(measurementUnit, (double)image.height) :
            image.scaledHeight;

        drawImage(image, xAxis, yAxis, width, height, pageNumbers, image.rotation, false);
    }

    /**
     * Draws an image.
     * @param path fully-qualified file name of the image.
     * @param xAxis X position of the image.
     * @param yAxis Y position of the image.
     * @param width width of the image.
     * @param height height of the image.
     * @param rotation rotation of the image.
     * @param pageNumbers the page numbers on which the image is drawn.
     * @param positionOfRotation position of the rotation.
     */
    public void drawImage(String path, double xAxis, double yAxis, double width,
      double height, double rotation, String pageNumbers, int positionOfRotation
    ) throws IOException, PdfException {
        if(path == null || path.equals(""))
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));

        PdfImage image = PdfImage.create(path);

        drawImage(image, xAxis, yAxis, width, height, pageNumbers, rotation, false,
            positionOfRotation);
    }

    protected void setLayout() {
        switch(pageLayoutValue) {
            case 0:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("SinglePage"));
                break;
            case 1:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
                break;
            case 2:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnLeft"));
                break;
            case 3:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnRight"));
                break;
            case 4:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageLeft"));
                break;
            case 5:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageRight"));
                break;
            default:
                catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
                break;
        }
    }

    /**
     * <p>
     * Writes a text on the current page using the specified font. A page is
     * added first if the document has no pages yet.</p>
     *
     * @param text String to be drawn.
     * @param font PdfFont used for drawing.
     * @param alignment Indicates the horizontal alignment for the text.
     * @param jump whether the text is wrapped.
     */
    public void writeText(String text, PdfFont font, int alignment, boolean jump
    ) throws PdfException, IOException {
        if(pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeText(text, font, alignment, jump, Integer.toString(currentPage));
    }

    protected void setProcSet() {
        if(procSet == null) {
            ArrayList list = new ArrayList();
            list.add(new PdfName("PDF"));
            list.add(new PdfName("Text"));
            list.add(new PdfName("ImageC"));
            list.add(new PdfName("ImageI"));
            list.add(new PdfName("ImageB"));
            procSet = new PdfArray(list);
        }
        procSet.setObjectNumber(objectRun++);
    }

    /**
    * <p>
    * Returns PdfPage object of the specified page number.</p>
    *
    * @param pageNo page number of the required page.
    */
    public synchronized PdfPage getPage(int pageNo) throws PdfException, IOException {
        return pageTree.getPage(pageNo);
    }

    protected void verifyPassword(String pwd) throws IOException, PdfException {
        if(pwd == null) return;
        if(reader.userPassword == null) reader.userPassword = "";
        try {
            PdfInteger revision = (PdfInteger)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            if(revision.getInt() == 4) {
                PdfEncryption encrypto = new PdfEncryption();
                encrypto.verifyPasswordUsingAES128Bit(this, pwd);
                return;
            }
            PdfString ownerStr = (PdfString)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            byte[] oKey = PdfString.toBytes(ownerStr.getString());
            PdfString userStr = (PdfString)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            byte[] uKey = PdfString.toBytes(userStr.getString());
            PdfObject keyParam = reader.resolveObject(encryptDict.getValue(new PdfName("")));
            PdfInteger rev = (PdfInteger)reader.resolveObject(encryptDict.getValue(new PdfName("")));
            PdfObject temp = reader.resolveObject(encryptDict.getValue(new PdfName("Length")));
            if(temp == null)
                temp = new PdfInteger(40);
            byte[] userPwd = PdfString.toBytes(reader.userPassword);
            byte[] ownerPwd = PdfString.toBytes(pwd);
            PdfEncryption encrypto = new PdfEncryption();
            if(keyParam instanceof PdfInteger) {
                encrypto.setupByUserPassword(userPwd, ownerPwd, oKey,
                    ((PdfInteger)keyParam).getInt(), rev.getInt() == 3);
            } else if(keyParam instanceof PdfLong) {
                encrypto.setupByUserPassword(userPwd, ownerPwd, oKey,
                    ((PdfLong)keyParam).getInt(), rev.getInt() == 3);
            }
            if(!prefixEquals(uKey, encrypto.userKey, (rev.getInt() == 3)? 16 : 32)) {
                if(keyParam instanceof PdfInteger) {
                    encrypto.setupByOwnerPassword(userPwd, ownerPwd, uKey, oKey,
                        ((PdfInteger)keyParam).getInt(), rev.getInt() == 3);
                } else if(keyParam instanceof PdfLong) {
                    encrypto.setupByOwnerPassword(userPwd, ownerPwd, uKey, oKey,
                        ((PdfLong)keyParam).getInt(), rev.getInt() == 3);
                }
                if(!Arrays.equals(uKey, encrypto.userKey))
                    throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
            } else {
                isOwner = false;
            }
            byte[] userK = PdfString.toBytes(userStr.getString());
            byte[] ownerK = PdfString.toBytes(ownerStr.getString());
            encrypto.setLevel((((PdfInteger)temp).getInt() > 40)? 1 : 0);
            reader.encryption = encrypto;
        } catch(ClassCastException e) {
            throw new PdfBadFileException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
    }

    protected void setEncrypt(PdfEncryption pdfEncrypto, boolean checkIsOwner
    ) throws PdfException {
        String userPwd = pdfEncrypto.getUserPwd();
        String ownerPwd = pdfEncrypto.getOwnerPwd();
        int encryptionLevel = pdfEncrypto.getLevel();
        int permissions = pdfEncrypto.getPermissions();
        encryptDocument = true;
        Hashtable keys = new Hashtable();
        PdfName filterName = new PdfName("Filter");
        PdfName filterValue = new PdfName(PdfGraphicsState.decodeString(""));
        PdfName versionKey = new PdfName("");
        PdfName revisionKey = new PdfName("");
        PdfName length = new PdfName("Length");
        PdfName ownerName = new PdfName("");
        PdfName userName = new PdfName("");
        keys.put(filterName, filterValue);
        byte[] userArray = PdfString.toBytes(userPwd);
        byte[] ownerArray = PdfString.toBytes(ownerPwd);
        loop:
        while(true) {
            switch(encryptionLevel) {
                case 0:
                    keys.put(versionKey, new PdfInteger(1));
                    keys.put(revisionKey, new PdfInteger(2));
                    keys.put(length, new PdfInteger(40));
                    pdfEncrypto.setupAllKeys(userArray, ownerArray, permissions, false);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
                    break loop;
                case 1:
                    keys.put(versionKey, new PdfInteger(2));
                    keys.put(revisionKey, new PdfInteger(3));
                    keys.put(length, new PdfInteger(128));
                    pdfEncrypto.setupAllKeys(userArray, ownerArray, permissions, true);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
                    break loop;
                case 2:
                    Hashtable cfilter = new Hashtable();
                    cfilter.put(new PdfName("Length"), new PdfInteger(16));
                    cfilter.put(new PdfName("AuthEvent"), new PdfName(PdfFileAttachment.decodeString("")));
                    cfilter.put(new PdfName(""), new PdfName(PdfGraphicsState.decodeString("")));
                    Hashtable filter = new Hashtable();
                    filter.put(new PdfName(PdfFileAttachment.decodeString("")), new PdfDict(cfilter));
                    keys.put(versionKey, new PdfInteger(4));
                    keys.put(revisionKey, new PdfInteger(4));
                    keys.put(length, new PdfInteger(128));
                    keys.put(new PdfName(""), new PdfDict(filter));
                    keys.put(new PdfName("StrF"), new PdfName(PdfGraphicsState.decodeString("")));
                    keys.put(new PdfName(""), new PdfName(PdfFileAttachment.decodeString("")));
                    pdfEncrypto.setupAllKeysForAES128Bit(userArray, ownerArray,
                        permissions, true);
                    ownerPwd = PdfString.fromBytes(pdfEncrypto.ownerKey);
                    userPwd = PdfString.fromBytes(pdfEncrypto.userKey);
            }
            break;
        }
        keys.put(ownerName, new PdfString(ownerPwd, true));
        keys.put(userName, new PdfString(userPwd, true));
        keys.put(new PdfName(""), new PdfInteger(permissions));
        encryptDict = new PdfDict(keys);
        if(mode == 1) {
            return;
        }
        if(checkIsOwner && !isOwner) {
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        }
        encrypto = pdfEncrypto;
    }

    /**
    * <p>
    * Merges all the pages in the PDF document. The newly added page
    * numbers starts from the total number of pages of existing document.</p>
    */
    public synchronized void merge(List docList) throws IOException, PdfException {
        if(docList == null) return;
        // no flags set: merge everything
        if(mergeFlags == 0)
            mergeFlags = 31;
        Object inputPdf;
        PdfDocument pdfInput = null;
        try {
            boolean doMergeBookmarks = ((mergeFlags & 2) == 2);
            boolean doMergeCatalog = ((mergeFlags & 4) == 4);
            boolean doMergeAcroForm = ((mergeFlags & 16) == 16);
            loadBookmarks();
            if(doMergeBookmarks && pbmh != null && bookmarkTree != null) {
                PdfBookmark mergeTarget = new PdfBookmark();
                pbmh.onBookmarkMerge((PdfDocument)this, mergeTarget);
                ArrayList children = bookmarkTree.root.childList;
                for(int i = 0, k = children.size(); i < k; ++i)
                    mergeTarget.addChild((PdfTreeNode)children.get(i));
                bookmarkTree.root.childList = new ArrayList();
                bookmarkTree.root.addChild(mergeTarget);
            }
            if(this.mode == 1 && pageTree == null) {
                pageTree = new PdfPageCounter(this);
            }
            for(Iterator i = docList.iterator(); i.hasNext(); ) {
                inputPdf = i.next();
                if(inputPdf instanceof String) {
                    pdfInput = new PdfDocument();
                    ((PdfDocument)pdfInput).load((String)inputPdf);
                    addToDisposeList(pdfInput);
                } else if(inputPdf instanceof File) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((File)inputPdf);
                    addToDisposeList(pdfInput);
                } else if(inputPdf instanceof FileInputStream) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((FileInputStream)inputPdf);
                } else if(inputPdf instanceof byte []) {
                    pdfInput = new PdfDocument();
                    pdfInput.load((byte [])inputPdf);
                    addToDisposeList(pdfInput);
                } else if(!(inputPdf instanceof PdfDocument)) {
                    throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
                } else {
                    pdfInput = (PdfDocument)inputPdf;
                }
                int beforePageCount = getPageCount();
                insertPagesFrom(pdfInput, PdfGraphicsState.decodeString(""), getPageCount());
                if(doMergeBookmarks) {
                    pdfInput.loadBookmarks();
                    if(bookmarkTree == null) {
                        if(pdfInput.bookmarkTree != null && beforePageCount > 0) {
                            shiftBookmarkPages(beforePageCount, (PdfBookmark)
                                pdfInput.bookmarkTree.getRoot().getChild(0));
                            if(modifiedBookmarkDocs == null) {
                                modifiedBookmarkDocs = new ArrayList();
                            }
                            modifiedBookmarkDocs.add(pdfInput);
                        }
                        bookmarkTree = pdfInput.bookmarkTree;
                        if(bookmarkTree != null) {
                            bookmarkTree.owner = this;
                            if(pbmh != null && bookmarkTree != null) {
                                PdfBookmark mergeTarget = new PdfBookmark();
                                pbmh.onBookmarkMerge((PdfDocument)this, mergeTarget);
                                ArrayList children = bookmarkTree.root.childList;
                                for(int n = 0, k = children.size(); n < k; ++n)
                                    mergeTarget.addChild((PdfTreeNode)children.get(n));
                                bookmarkTree.root.childList = new ArrayList();
                                bookmarkTree.root.addChild(mergeTarget);
                            }
                        }
                    } else if(pdfInput.bookmarkTree != null) {
                        shiftBookmarkPages(beforePageCount, (PdfBookmark)
                            pdfInput.bookmarkTree.getRoot().getChild(0));
                        if(modifiedBookmarkDocs == null) {
                            modifiedBookmarkDocs = new ArrayList();
                        }
                        modifiedBookmarkDocs.add(pdfInput);
                        if(pbmh != null) {
                            bookmarkTree.mergeFrom(pdfInput);
                        } else {
                             bookmarkTree.mergeFrom(pdfInput.bookmarkTree);
                        }
                    }
                }
                if(doMergeCatalog) {
                    mergeCatalog(pdfInput);
                }
                if(doMergeAcroForm) {
                    if(pdfInput.catalog != null && pdfInput.catalog.acroFormDict != null) {
                        if(acroFormsToMerge == null) {
                            acroFormsToMerge = new ArrayList();
                        }
                        acroFormsToMerge.add(pdfInput);
                    }
                }
            }
        } catch(ClassCastException e) {
            throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
        }
        mergeFlags = 0;
    }

    public void writeText(String text, PdfRect rect, int alignment,
        double rotation, double section, String pageNumbers) throws IOException, PdfException {
        Vector pages = null;
        if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfGraphicsState.decodeString("")));
        int len = pages.size();
        int[] p = new int[len];
        int i = 0;
        PdfPage temp = null;
        for(Iterator iter = pages.iterator(); iter.hasNext(); ++i)
            p[i] = ((Integer)iter.next()).intValue();
        PdfBrush brushTemp = null;
        PdfPen penTemp = null;
        double dblOri = rect.y;
        for(int j = 0, currPage = 1; j < len; ++j) {
            currPage = p[j];
            temp = pageTree.getPage(currPage);
            PdfFont textFont = (defaultFont == null)?
                (defaultFont = PdfFont.create("Arial", 10, 0)): defaultFont;
            rect.y = dblOri;
            if(rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    (double)textFont.getHeight()
                ) >=
                PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    temp.pageHeight - (temp.pageTopMargin + temp.pageCropTop +
                    temp.pageHeaderHeight + temp.pageBottomMargin +
                    temp.pageFooterHeight + temp.pageCropBottom))) {
                // No room left on this page: shift the remaining target pages
                // and continue on a newly inserted page
                for(int fillLoop = j; fillLoop < len; ++fillLoop) {
                    ++p[fillLoop];
                }
                temp = getNewPdfPage(temp);
                rect.y = 0;
                pageTree.insert(currPage + 1, temp);
                currPage += 1;
                currentPage = currPage;
            }
            PdfRect rectTemp = new PdfRect(rect.x, rect.y, rect.width, rect.height);
            rectTemp = temp.updatePageSettings(rectTemp, measurementUnit, true);
            PdfTextFormatter formatter = (PdfTextFormatter)temp.getTextFormatter().clone();
            formatter.setRotation(rotation);
            formatter.setFirstLinePosition(section);
            formatter.setAlignment(alignment);
            penTemp = temp.pen;
            temp.pen = (pen != null)? (PdfPen)pen.clone(): new PdfPen();
            brushTemp = temp.brush;
            temp.brush = (brush != null)? (PdfBrush)brush.clone(): new PdfBrush();
            temp.writeText(text, rectTemp, textFont, formatter, measurementUnit, true);
            temp.brush = brushTemp;
            temp.pen = penTemp;
        }
    }
}
