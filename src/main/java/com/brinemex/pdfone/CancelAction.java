package com.brinemex.pdfone;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    private final PrintDialog dialog;
    private static final long serialVersionUID = 1L;

    CancelAction(PrintDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
