/*
 * Copies a list into a new ArrayList in the same order, cloning every PdfObject element and
 * sharing all other elements; a null list gives null.
 */
package com.brinemex.pdfone;

import java.util.ArrayList;
import java.util.List;

class PdfObjectListCloner {
	List cloneList(List originalList) {
		Object tempObj;
		List clonedList = null;

		if (originalList != null) {
			clonedList = new ArrayList();

			int nCount = 0, nSize = originalList.size();
			for (nCount = 0; nCount < nSize; nCount++) {
				tempObj = originalList.get(nCount);
				if (tempObj instanceof PdfObject) {
					tempObj = ((PdfObject) tempObj).clone();
				}
				clonedList.add(tempObj);
			}
		}

		return clonedList;
	}
}
