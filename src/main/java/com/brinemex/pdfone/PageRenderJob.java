/*
 * Renders one page on a separate daemon thread and collects, in order, each object that thread
 * puts on a shared WaitingQueue, stopping at the end marker or when the pool worker's flag says to
 * stop. The whole run holds the viewer's renderLock, so two jobs never render at once. A finished,
 * non-empty list is cached under the page number; a stopped run empties the list and the queue
 * instead. setThreadPoolWorker must be called before run.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.Vector;

class PageRenderJob implements Runnable {

	private PdfViewer viewer;
	private int pageNum;
	private WaitingQueue objectQueue;
	private Vector renderedObjects;
	private PdfPageRenderer2 renderTask;
	private PoolWorker threadPoolWorker;

	public void setThreadPoolWorker(PoolWorker threadPoolWorker) {
		this.threadPoolWorker = threadPoolWorker;
	}

	public PageRenderJob(PdfViewer viewer, PdfDocument doc, int pageNum)
	throws IOException, PdfException
	{
		this.viewer = viewer;
		this.pageNum = pageNum;
		this.objectQueue = new WaitingQueue();
		this.renderedObjects = new Vector();
		this.renderTask = new PdfPageRenderer2(pageNum, doc,
				this.viewer.getRenderErrorHandler(), this.viewer, objectQueue);
	}

	public void run() {
		synchronized (viewer.renderLock) {
		Thread beingRenderedTask = new Thread(renderTask, PdfPagePresentation.decodeString(""));
		beingRenderedTask.setDaemon(true);
		beingRenderedTask.start();
		while (threadPoolWorker.canContinueTaskExecution) {
			Object item = objectQueue.get();
			renderedObjects.add(item);
			if (item instanceof WaitingQueue.PdfEndOfViewerObjects)
				break;
		}
		if (threadPoolWorker.canContinueTaskExecution) {
			if (renderedObjects != null && !renderedObjects.isEmpty()) {
				viewer.pageObjectsCache.put(new Integer(pageNum), renderedObjects);
			}
		} else {
			if (renderedObjects != null)
				renderedObjects.clear(); //forcibly disposing the references of rendered objects
			// Annotation rendering is ended before the join, and the queue is cleared only after
			// the render thread has finished adding to it.
			renderTask.endAnnotationRendering();
			try {
				beingRenderedTask.join();
			} catch (InterruptedException ex){
			}
			objectQueue.items.clear(); //forcibly disposing the references of items in queue
		}
		renderTask.dispose();
		}
	}
}
