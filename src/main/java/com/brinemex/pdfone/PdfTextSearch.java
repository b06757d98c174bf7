/*
 * Searches a range of pages of a PdfDocument for text, rendering one page at a time and handing
 * out matches in document order. findFirst scans forward or backward from the start page until a
 * page yields matches. findNext and findPrevious step through the cached results list, and once
 * they pass its end or start they resume rendering from the furthest forward or backward match.
 * The rendered page, the two match markers and the results list are shared between these calls, so
 * findFirst must run first to fill them.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to perform text searches on a PdfDocument.
 */
class PdfTextSearch {

    /**
     * Page being searched; when a scan walks past either end of the range it is clamped back to
     * lastPage or firstPage.
     */
    int currentPage;
    /**
     * Page and bucket key of the furthest match found going forward; findNext resumes just after
     * this key on forwardMatchPage.
     */
    Object forwardMatchKey;
    /**
     * Page and bucket key of the earliest match found going backward; findPrevious resumes just
     * before this key on backwardMatchPage.
     */
    Object backwardMatchKey;
    int backwardMatchPage;
    int forwardMatchPage;
    private PdfDocument document;
    private String searchString;
    private int searchMode, searchOptions;
    /**
     * Last rendered page, kept between calls so that a resumed search can reuse it while it is
     * still the match page instead of rendering it again.
     */
    private PageTextRenderer pageContent;
    int firstPage, lastPage;
    boolean searchFlag;
    /**
     * Set once a resumed scan walks past lastPage or firstPage; later calls that need new matches
     * in that direction return null without rendering anything.
     */
    private boolean forwardExhausted, backwardExhausted;
    /**
     * All matches found so far in document order: forward hits are appended and backward hits are
     * inserted at the front, so neighbours in this list are neighbours in the document.
     */
    ArrayList results;

    public PdfTextSearch(PdfDocument d, String searchString, int searchMode, int searchOptions,
            int startPageNum, int firstPageNum, int lastPageNum) throws PdfException {
        this.searchString = searchString;
        this.searchMode = searchMode;
        this.searchOptions = searchOptions;
        this.document = d;
        currentPage = startPageNum;
        this.firstPage = firstPageNum;
        this.lastPage = lastPageNum;
        results = new ArrayList();
    }

    public PdfSearchElement findFirst(boolean forward) throws PdfException, IOException {
        PdfSearchElement result = null;
        // Reset so that a range with no pages to search leaves no earlier page cached; the loops
        // below set it to each page they render.
        pageContent = null;
        if (forward) {//If the original search direction is forward
            while (currentPage <= lastPage) {//Search till the end of document    
                pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                pageContent.startProcessing();
                // Buckets are tried in key order and the page stops at the first bucket with any
                // match, so only that bucket's matches are recorded; later buckets are reached
                // through findNext.
                Iterator keys = pageContent.pageBuckets.keySet().iterator();
                Object key = null;
                PageTextIndex tempIndex = null;
                List matches = null;
                while (keys.hasNext()) {
                    key = keys.next();
                    tempIndex = (PageTextIndex) pageContent.pageBuckets.get(key);
                    matches = tempIndex.search(searchString, searchMode, searchOptions);
                    if (!matches.isEmpty()) {
                        // All four markers point at the same bucket, because findNext and
                        // findPrevious both continue outward from this first hit.
                        backwardMatchPage = currentPage;
                        backwardMatchKey = key;
                        forwardMatchPage = currentPage;
                        forwardMatchKey = key;
                        results.addAll(matches);
                        result = (PdfSearchElement) matches.get(0);
                        break;
                    }
                }
                if (matches != null && !matches.isEmpty()) {
                    break;
                }
                currentPage++;
            }
            // With no match the loop ends at lastPage + 1, so the page is clamped back into the
            // range.
            if (currentPage > lastPage) {
                //Stay on the last page
                currentPage = lastPage;
            }

        } else {
            // The backward scan begins on the page before the start page; for example, start 5
            // searches 4, 3 and so on down to firstPage, and page 5 is never searched in this
            // direction.
            currentPage--;
            while (currentPage >= firstPage) {
                pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                pageContent.startProcessing();
                // A page with no buckets gives a null key, so the inner loop is skipped and the
                // scan moves to the previous page.
                Object key = pageContent.pageBuckets.isEmpty() ? null : pageContent.pageBuckets.lastKey();
                PageTextIndex tempIndex = null;
                List matches = null;
                while (key != null) {
                    tempIndex = (PageTextIndex) pageContent.pageBuckets.get(key);
                    matches = tempIndex.search(searchString, searchMode, searchOptions);
                    if (!matches.isEmpty()) {
                        backwardMatchPage = currentPage;
                        backwardMatchKey = key;
                        forwardMatchPage = currentPage;
                        forwardMatchKey = key;
                        // The matches go to the front to keep document order, and the last one is
                        // returned because it is nearest the start point.
                        results.addAll(0, matches);
                        result = (PdfSearchElement) matches.get(matches.size() - 1);
                        break;
                    }
                    // The previous bucket comes from pendingKeys; stepping back from index 0 gives
                    // -1, which get rejects, and the null key ends this page.
                    int tempIndexNum = pageContent.pendingKeys.indexOf(key) - 1;
                    try {
                        key = pageContent.pendingKeys.get(tempIndexNum);
                    } catch (IndexOutOfBoundsException ex) {
                        key = null;
                    }
                }
                if (matches != null && !matches.isEmpty()) {
                    break;
                }
                currentPage--;
            }
            if (currentPage < firstPage) {
                //Stay on the first page
                currentPage = firstPage;
            }
        }
        return result;
    }

    public PdfSearchElement findNext(PdfSearchElement currentSearchElement) throws PdfException, IOException {
        PdfSearchElement result = null;
        if (currentSearchElement == null) {
            return null;
        }
        // indexOf compares with equals, so the element must be one that this search has already
        // returned; anything else gives null.
        int indexNum = results.indexOf(currentSearchElement);
        if (indexNum == -1) {
            return null;
        }
        // For example, with results [a, b, c], asking after b returns c straight from the list,
        // while asking after c resumes rendering after forwardMatchKey.
        if ((indexNum + 1) < results.size()) {//If we already have the next match element
            result = (PdfSearchElement) results.get(indexNum + 1);
        } else {
            //Else keep searching from the page on which we found this element
            if (forwardExhausted) {
                return null;
            }
            currentPage = forwardMatchPage;
            Object key = forwardMatchKey;
            // The match page is rendered again only when the cached page is a different one, for
            // example after findPrevious has moved elsewhere.
            if (pageContent == null || pageContent.pageNum != currentPage) {//the match page again, to go on after its key
                pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                pageContent.startProcessing();
            }
            while (currentPage <= lastPage) {
                // On the match page the scan continues with the bucket after the last matched key;
                // each later page is rendered fresh and starts at its first key.
                if (pageContent != null && pageContent.pageNum == currentPage) {
                    //If page already processed
                    indexNum = pageContent.pendingKeys.indexOf(key) + 1;
                    try {
                        key = pageContent.pendingKeys.get(indexNum);
                    } catch (IndexOutOfBoundsException ex) {
                        key = null;
                    }
                } else {
                    pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                    pageContent.startProcessing();
                    key = pageContent.pageBuckets.isEmpty() ? null : pageContent.pageBuckets.firstKey();
                }
                PageTextIndex tempIndex = null;
                List matches = null;
                while (key != null) {
                    tempIndex = (PageTextIndex) pageContent.pageBuckets.get(key);
                    matches = tempIndex.search(searchString, searchMode, searchOptions);
                    if (!matches.isEmpty()) {
                        forwardMatchPage = currentPage;
                        forwardMatchKey = key;
                        //If match found on this page
                        //Add all matches to the results
                        results.addAll(matches);
                        result = (PdfSearchElement) matches.get(0);
                        break;
                    }
                    //Else keep searching in other page elements
                    indexNum = pageContent.pendingKeys.indexOf(key) + 1;
                    try {
                        key = pageContent.pendingKeys.get(indexNum);
                    } catch (IndexOutOfBoundsException ex) {
                        key = null;
                    }
                }
                if (matches != null && !matches.isEmpty()) {
                    break;
                }
                //If no match found on this page
                currentPage++;
            }
            // The scan passed lastPage without a match, so forward search is marked as finished
            // and later calls stop at the end of results.
            if (currentPage > lastPage) {
                //Stay on the last page
                currentPage = lastPage;
                forwardExhausted = true;
            }
        }
        return result;
    }

    public PdfSearchElement findPrevious(PdfSearchElement currentSearchElement) throws PdfException, IOException {
        PdfSearchElement result = null;
        if (currentSearchElement == null) {
            return null;
        }
        int indexNum = results.indexOf(currentSearchElement);
        if (indexNum == -1) {
            return null;
        }
        // For example, with results [a, b, c], asking before b returns a from the list, while
        // asking before a resumes rendering before backwardMatchKey.
        if (indexNum - 1 > -1) {//If we already have the previous match element
            result = (PdfSearchElement) results.get(indexNum - 1);
        } else {
            //Else keep searching from the page on which we found this element
            if (backwardExhausted) {
                return null;
            }
            currentPage = backwardMatchPage;
            Object key = backwardMatchKey;
            // The match page is rendered again only when the cached page is a different one, for
            // example after findNext has moved forward.
            if (pageContent == null || pageContent.pageNum != currentPage) {//the match page again, to go on before its key
                pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                pageContent.startProcessing();
            }
            while (currentPage >= firstPage) {
                if (pageContent != null && pageContent.pageNum == currentPage) {
                    // On the match page the scan continues with the bucket before the last matched
                    // key; an index of -1 makes get throw, which ends this page.
                    indexNum = pageContent.pendingKeys.indexOf(key) - 1;
                    //If page already processed
                    try {
                        key = pageContent.pendingKeys.get(indexNum);
                    } catch (IndexOutOfBoundsException ex) {
                        key = null;
                    }
                } else {
                    pageContent = new PageTextRenderer(currentPage, document, document.getRenderErrorHandler(), document);
                    pageContent.startProcessing();
                    // Each earlier page is rendered fresh and scanned from its last key, so the
                    // hits nearest the current position are found first.
                    key = pageContent.pageBuckets.isEmpty() ? null : pageContent.pageBuckets.lastKey();
                }
                List matches = null;
                PageTextIndex tempIndex = null;
                while (key != null) {
                    tempIndex = (PageTextIndex) pageContent.pageBuckets.get(key);
                    matches = tempIndex.search(searchString, searchMode, searchOptions);
                    if (!matches.isEmpty()) {
                        backwardMatchPage = currentPage;
                        backwardMatchKey = key;
                        //If match found on this page
                        //Add all matches to the results
                        results.addAll(0, matches);
                        result = (PdfSearchElement) matches.get(matches.size() - 1);
                        break;
                    }
                    //Else keep searching in other page elements
                    indexNum = pageContent.pendingKeys.indexOf(key) - 1;
                    try {
                        key = pageContent.pendingKeys.get(indexNum);
                    } catch (IndexOutOfBoundsException ex) {
                        key = null;
                    }
                }
                if (matches != null && !matches.isEmpty()) {
                    break;
                }
                //If no match found on this page
                currentPage--;
            }
            // The scan passed firstPage without a match, so backward search is marked as finished
            // and later calls stop at the start of results.
            if (currentPage < firstPage) {
                //Stay on the first page
                currentPage = firstPage;
                backwardExhausted = true;
            }
        }
        return result;
    }
}
