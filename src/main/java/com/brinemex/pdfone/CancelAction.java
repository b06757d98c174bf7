/*
 * Closes the given PrintDialog when triggered: actionPerformed disposes it if the event comes from
 * the dialog itself or has event ID 1001.
 */
package com.brinemex.pdfone;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class provides handling for Esc key
 */
class CancelAction extends AbstractAction {

	static final long serialVersionUID = 1L;

	private PrintDialog dialog;

	public CancelAction(PrintDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == dialog || actionEvent.getID() == 1001) {
			dialog.dispose();
		}
	}
}
