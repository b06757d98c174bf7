/*
 * Builds a Swing dialog that edits the print settings held by a PdfPrinter and then starts
 * printing. Each constructor fills the unit and paper-size label arrays, stores the printer and
 * calls initDialog. initDialog builds the nested GridBag panels through lazy getter methods, fills
 * every control from printer.printSettings and then shows the window. After that the dialog is its
 * own listener: itemStateChanged writes combo, radio and checkbox changes straight into the
 * printer, FieldVerifier parses text fields as focus leaves them and writes the numbers back, and
 * actionPerformed prints or closes. Panels must exist before values are applied, because the
 * initialization code uses the component fields directly.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/*
 * Interactive print properties dialog
 */
class PrintDialog extends JDialog implements ItemListener, ActionListener,
		CaretListener {
	/**
	 * Each panel and control below starts null and is created once by its getter. The getters can
	 * therefore be called in any order, and later calls return the same component.
	 */
	private JPanel mainPanel = null;
	private JPanel settingsPanel = null;
	private JPanel buttonPanel = null;
	private JPanel pageSetupPanel = null;
	private JPanel middlePanel = null;
	private JPanel printerPanel = null;
	private JComboBox printerBox = null;
	private JPanel paperSizePanel = null;
	private JComboBox paperSizeBox = null;
	private JLabel dimensionLabel;
	private JPanel customSizePanel = null;
	private JTextField widthField = null;
	private JTextField heightField = null;
	private JLabel unitLabel;
	private JComboBox unitBox = null;
	private JCheckBox printToFileBox = null;
	private JComboBox trayBox = null;
	private JCheckBox autoRotateBox = null;
	private JPanel orientationPanel = null;
	private JRadioButton portraitRadio = null;
	private JRadioButton landscapeRadio = null;
	private JPanel pageRangePanel = null;
	private JPanel rangeFieldPanel = null;
	private JRadioButton pageRangeRadio = null;
	private JTextField pageRangeField = null;
	private JRadioButton allPagesRadio = null;
	private JPanel subsetPanel = null;
	private JComboBox subsetBox = null;
	private JComboBox sidesBox;
	private JCheckBox reverseBox = null;
	private JPanel printOptionsPanel = null;
	private JPanel copiesPanel = null;
	private JTextField copiesField = null;
	private JCheckBox collateBox;
	private JPanel scalePanel = null;
	private JComboBox pageScaleBox = null;
	private JPanel marginsPanel;
	private JComboBox marginUnitBox;
	private JTextField leftMarginField;
	private JTextField topMarginField;
	private JTextField rightMarginField;
	private JTextField bottomMarginField;
	private JLabel sizeLabel;
	private JLabel widthLabel;
	private JLabel heightLabel;
	private JButton printButton = null;
	private JButton cancelButton = null;
	private ButtonGroup orientationGroup = null;
	private ButtonGroup pageRangeGroup = null;
	/**
	 * Combo index order is tied to the unit codes used throughout the class: index 0 is code 1,
	 * index 1 is code 4 and index 2 is code 3. The constructor must fill this array before
	 * initDialog, because getUnitBox and getMarginPanel read it.
	 */
	String[] unitLabels;
	/**
	 * The position of a label is the paper size code. That code is passed to printer.setPageSize
	 * and read back with getPaperSize. Index 8 is the custom entry, which enables the width and
	 * height fields.
	 */
	String[] paperSizeLabels;
	/**
	 * Source of every initial value and target of every change made in the dialog. Changes go
	 * through printSettings or through the printer's own setters.
	 */
	private PdfPrinter printer;
	/**
	 * Unit code used to show the margin fields and to interpret typed margins. It starts at 1, is
	 * reloaded from printSettings during initialization and is changed only by marginUnitBox.
	 */
	private int measureUnit = 1;
	/**
	 * Unit code for the custom width and height fields. It is changed only by the unitBox handler,
	 * which also stores it in printSettings.
	 */
	private int customUnit = 1;
	private JLabel pageSizeHintLabel;
	private static final long serialVersionUID = 1L;
    /**
     * Parallel to trayLabels and to the trayBox indexes: selecting item i sends mediaTrays[i] to
     * the printer.
     */
    private MediaTray[] mediaTrays; 
    private String[] trayLabels;
    /**
     * sidesLabels and sidesValues are parallel arrays. Item i of sidesBox maps to sidesValues[i].
     */
    private String[] sidesLabels;
    private Sides[] sidesValues; 
    /**
     * One verifier instance is shared by every checked text field. verify tells the fields apart
     * by comparing the source against each field reference.
     */
    private FieldVerifier fieldVerifier;

	/**
	 * Lays out one row across columns 0 to 6: caption, width label, width field, height label,
	 * height field, unit label and unit combo. The two text fields get extra weight and 40 pixels
	 * of padding so they stay readable. This getter also creates the labels that the enable and
	 * disable methods switch, so it must run before those methods.
	 */
	private JPanel getCustomSizePanel() {
		if (customSizePanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 6;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 5;
			gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints8.gridy = 0;
			unitLabel = new JLabel();
			unitLabel.setText(PdfMessages.getString(FdfParser.h("")));
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 4;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.ipadx = 40;
			gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 0;
			heightLabel = new JLabel();
			heightLabel.setText(PdfMessages.getString(PdfCell.h("")));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.ipadx = 40;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 0;
			widthLabel = new JLabel();
			widthLabel.setText(PdfMessages.getString(FdfParser.h("")));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints3.gridy = 0;
			sizeLabel = new JLabel();
			sizeLabel.setText(PdfMessages.getString(PdfCell.h("")));
			customSizePanel = new JPanel();
			customSizePanel.setLayout(new GridBagLayout());
			customSizePanel.add(sizeLabel, gridBagConstraints3);
			customSizePanel.add(widthLabel, gridBagConstraints4);
			customSizePanel.add(getWidthField(), gridBagConstraints5);
			customSizePanel.add(heightLabel, gridBagConstraints6);
			customSizePanel.add(getHeightField(), gridBagConstraints7);
			customSizePanel.add(unitLabel, gridBagConstraints8);
			customSizePanel.add(getUnitBox(), gridBagConstraints9);
		}
		return customSizePanel;
	}

	/**
	 * Print sits in column 0 and Cancel in column 1. Both buttons report to actionPerformed, which
	 * tells them apart by reference.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getPrintButton(), gridBagConstraints1);
			buttonPanel.add(getCancelButton(), gridBagConstraints2);
		}
		return buttonPanel;
	}

	/**
	 * A caption and subsetBox on one row. The selected index is later passed unchanged to
	 * setSubsetPageRange.
	 */
	private JPanel getSubsetPanel() {
		if (subsetPanel == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.gridy = 0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			JLabel subSetLabel = new JLabel();
			subSetLabel.setText(PdfMessages.getString(FdfParser.h("")));
			subsetPanel = new JPanel();
			subsetPanel.setLayout(new GridBagLayout());
			subsetPanel.add(subSetLabel, gridBagConstraints12);
			subsetPanel.add(getSubsetBox(), gridBagConstraints13);
		}
		return subsetPanel;
	}

	/**
	 * A caption and pageScaleBox on one row. The box index is the page scale code used by
	 * printSettings.
	 */
	private JPanel getScalePanel() {
		if (scalePanel == null) {
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints16.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints15.gridy = 0;
			JLabel pageScaleLabel = new JLabel();
			pageScaleLabel.setText(PdfMessages.getString(PdfCell.h("")));
			scalePanel = new JPanel();
			scalePanel.setLayout(new GridBagLayout());
			scalePanel.add(pageScaleLabel, gridBagConstraints15);
			scalePanel.add(getPageScaleBox(), gridBagConstraints16);
		}
		return scalePanel;
	}

	/**
	 * Places the caption and both orientation radios. The ButtonGroup that makes them exclusive is
	 * created later, in initializeComponentsValues, after the initial choice is set.
	 */
	private JPanel getOrientationPanel() {
		if (orientationPanel == null) {
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 2;
			gridBagConstraints22.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints22.gridy = 0;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints21.gridy = 0;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 0;
			gridBagConstraints20.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints20.gridy = 0;
			JLabel orientationLabel = new JLabel();
			orientationLabel.setText(PdfMessages.getString(FdfParser.h("")));
			orientationPanel = new JPanel();
			orientationPanel.setLayout(new GridBagLayout());
			orientationPanel.add(orientationLabel, gridBagConstraints20);
			orientationPanel
					.add(getPortraitRadio(), gridBagConstraints21);
			orientationPanel.add(getLandscapeRadio(),
					gridBagConstraints22);
		}
		return orientationPanel;
	}

	/**
	 * Columns: caption 0, paper combo 1, dimension text 2, hint 3. GridBagLayout places components
	 * by gridx, so adding dimensionLabel last does not change its position.
	 */
	private JPanel getPaperSizePanel() {
		if (paperSizePanel == null) {
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.gridx = 3;
			gridBagConstraints33.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints33.gridy = 0;
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.gridx = 2;
			gridBagConstraints29.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints29.gridy = 0;
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridy = 0;
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints27.gridx = 1;
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.gridx = 0;
			gridBagConstraints26.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints26.gridy = 0;
			JLabel paperSizeLabel = new JLabel();
			paperSizeLabel.setText(PdfMessages.getString(FdfParser.h("")));
			pageSizeHintLabel = new JLabel();
			pageSizeHintLabel.setText(PdfMessages.getString(PdfCell.h("")));
			paperSizePanel = new JPanel();
			paperSizePanel.setLayout(new GridBagLayout());
			paperSizePanel.add(paperSizeLabel, gridBagConstraints26);
			paperSizePanel.add(getPaperSizeBox(), gridBagConstraints27);
			paperSizePanel.add(pageSizeHintLabel, gridBagConstraints33);
			dimensionLabel = new JLabel(FdfParser.h(""));
			paperSizePanel.add(dimensionLabel, gridBagConstraints29);
		}
		return paperSizePanel;
	}

	/**
	 * Stacks four rows under a titled border: all pages, the range radio with its field, the
	 * subset order and the reverse checkbox.
	 */
	private JPanel getPageRangePanel() {
		if (pageRangePanel == null) {
			GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.gridx = 0;
			gridBagConstraints38.gridy = 3;
			gridBagConstraints38.anchor = GridBagConstraints.WEST;
			gridBagConstraints38.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.gridx = 0;
			gridBagConstraints37.gridy = 2;
			gridBagConstraints37.anchor = GridBagConstraints.WEST;
			gridBagConstraints37.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.gridx = 0;
			gridBagConstraints36.gridy = 1;
			gridBagConstraints36.anchor = GridBagConstraints.WEST;
			gridBagConstraints36.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.gridx = 0;
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints35.gridy = 0;
			pageRangePanel = new JPanel();
			pageRangePanel.setLayout(new GridBagLayout());
			pageRangePanel.setBorder(BorderFactory.createTitledBorder(PdfMessages
					.getString(FdfParser.h(""))));
			pageRangePanel.add(getAllPagesRadio(), gridBagConstraints35);
			pageRangePanel.add(getRangePanel(), gridBagConstraints36);
			pageRangePanel.add(getSubsetPanel(), gridBagConstraints37);
			pageRangePanel.add(getReverseBox(), gridBagConstraints38);
		}
		return pageRangePanel;
	}

	/**
	 * Places the printer name combo and the tray combo on one row, each after its caption.
	 */
	private JPanel getPrinterPanel() {
		if (printerPanel == null) {
			GridBagConstraints gridBagConstraints77 = new GridBagConstraints();
			gridBagConstraints77.gridy = 0;
			gridBagConstraints77.anchor = GridBagConstraints.WEST;
			gridBagConstraints77.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints77.gridx = 3;
			GridBagConstraints gridBagConstraints76 = new GridBagConstraints();
			gridBagConstraints76.gridy = 0;
			gridBagConstraints76.anchor = GridBagConstraints.WEST;
			gridBagConstraints76.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints76.gridx = 2;
			GridBagConstraints gridBagConstraints72 = new GridBagConstraints();
			gridBagConstraints72.gridy = 0;
			gridBagConstraints72.anchor = GridBagConstraints.WEST;
			gridBagConstraints72.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints72.gridx = 1;
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.gridx = 0;
			gridBagConstraints71.anchor = GridBagConstraints.WEST;
			gridBagConstraints71.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints71.gridy = 0;
			JLabel printerNameLabel = new JLabel();
			printerNameLabel.setText(PdfMessages.getString(PdfCell.h("")));
			JLabel traySelectionLabel = new JLabel();
			traySelectionLabel.setText(PdfMessages.getString(FdfParser.h("")));
			printerPanel = new JPanel();
			printerPanel.setLayout(new GridBagLayout());
			printerPanel.add(printerNameLabel, gridBagConstraints71);
			printerPanel.add(getPrinterBox(), gridBagConstraints72);
			printerPanel.add(traySelectionLabel, gridBagConstraints76);
			printerPanel.add(getTrayBox(), gridBagConstraints77);
		}
		return printerPanel;
	}

	/**
	 * The first item is selected before the listener is attached, so this default does not send an
	 * event into the printer.
	 */
	private JComboBox getUnitBox() {
		if (unitBox == null) {
			unitBox = new JComboBox(unitLabels);
			unitBox.setSelectedIndex(0);
			unitBox.addItemListener(this);
		}
		return unitBox;
	}

	/**
	 * Toggling this box calls printer.printToFile. actionPerformed later checks
	 * printer.isPrintToFile to decide whether to ask for a file name.
	 */
	private JCheckBox getPrintToFileBox() {
		if (printToFileBox == null) {
			printToFileBox = new JCheckBox();
			printToFileBox.setText(PdfMessages.getString(FdfParser.h("")));
			printToFileBox.addItemListener(this);
		}
		return printToFileBox;
	}

	private JCheckBox getAutoRotateBox() {
		if (autoRotateBox == null) {
			autoRotateBox = new JCheckBox(); 
			autoRotateBox.setText(PdfMessages.getString(PdfCell.h("")));
			autoRotateBox.addItemListener(this);
		}
		return autoRotateBox;
	}

	/**
	 * Selecting this radio rewrites printSettings' page range to cover the whole document and
	 * locks the range field (see itemStateChanged).
	 */
	private JRadioButton getAllPagesRadio() {
		if (allPagesRadio == null) {
			allPagesRadio = new JRadioButton();
			allPagesRadio.setText(PdfMessages.getString(FdfParser.h("")));
			allPagesRadio.addItemListener(this);
		}
		return allPagesRadio;
	}

	/**
	 * Selecting this radio only unlocks the range field. The typed range reaches printSettings
	 * through the verifier.
	 */
	private JRadioButton getRangeRadio() {
		if (pageRangeRadio == null) {
			pageRangeRadio = new JRadioButton();
			pageRangeRadio.setText(PdfMessages.getString(PdfCell.h("")));
			pageRangeRadio.addItemListener(this);
		}
		return pageRangeRadio;
	}

	/**
	 * This field has no item or caret listener. Its text is applied only when FieldVerifier
	 * accepts it as focus leaves.
	 */
	private JTextField getPageRangeField() {
		if (pageRangeField == null) {
			pageRangeField = new JTextField();
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			pageRangeField.setInputVerifier(fieldVerifier);
		}
		return pageRangeField;
	}

	/**
	 * Its SELECTED event sets orientation code 1 on the printer.
	 */
	private JRadioButton getPortraitRadio() {
		if (portraitRadio == null) {
			portraitRadio = new JRadioButton();
			portraitRadio.setText(PdfMessages.getString(FdfParser.h("")));
			portraitRadio.addItemListener(this);
		}
		return portraitRadio;
	}

	/**
	 * Its SELECTED event sets orientation code 2 on the printer.
	 */
	private JRadioButton getLandscapeRadio() {
		if (landscapeRadio == null) {
			landscapeRadio = new JRadioButton();
			landscapeRadio.setText(PdfMessages.getString(PdfCell.h("")));
			landscapeRadio.addItemListener(this);
		}
		return landscapeRadio;
	}

	/**
	 * Row 0 holds the copies caption, field and collate box. Row 1 holds the sides caption and
	 * sidesBox, which spans four columns.
	 */
	private JPanel getCopiesPanel() {
		if (copiesPanel == null) {
			GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
			gridBagConstraints58.gridx = 1;
			gridBagConstraints58.gridy = 1;
			gridBagConstraints58.gridwidth = 4;
			gridBagConstraints58.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints58.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
			gridBagConstraints56.gridx = 0;
			gridBagConstraints56.gridy = 1;
			gridBagConstraints56.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints56.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
			gridBagConstraints52.anchor = GridBagConstraints.WEST;
			gridBagConstraints52.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints52.gridx = 2;
			gridBagConstraints52.gridy = 0;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.ipadx = 20;
			gridBagConstraints51.anchor = GridBagConstraints.WEST;
			gridBagConstraints51.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints51.gridx = 1;
			gridBagConstraints51.gridy = 0;
			GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
			gridBagConstraints49.gridx = 0;
			gridBagConstraints49.gridy = 0;
			gridBagConstraints49.insets = new Insets(2, 2, 2, 2);
			JLabel copiesLabel = new JLabel();
			copiesLabel.setText(PdfMessages.getString(PdfCell.h("")));
			JLabel imposeSidesLabel = new JLabel(PdfMessages.getString(FdfParser.h("")));
			copiesPanel = new JPanel();
			copiesPanel.setLayout(new GridBagLayout());
			copiesPanel.add(copiesLabel, gridBagConstraints49);
			copiesPanel.add(getCopiesField(), gridBagConstraints51);
			copiesPanel.add(getCollateBox(), gridBagConstraints52);
			copiesPanel.add(imposeSidesLabel, gridBagConstraints56);
			copiesPanel.add(getSidesBox(), gridBagConstraints58);
		}
		return copiesPanel;
	}

	/**
	 * The caret listener updates the collate box while the user types. The verifier commits the
	 * copy count when focus leaves.
	 */
	private JTextField getCopiesField() {
		if (copiesField == null) {
			copiesField = new JTextField();
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			copiesField.setInputVerifier(fieldVerifier);
			copiesField.addCaretListener(this);
		}
		return copiesField;
	}

	/**
	 * Builds one row of ten columns: a caption, then label and field pairs for left, top, right
	 * and bottom, then a unit combo. Each field uses the shared verifier. Its margin is written
	 * with the current measureUnit. The combo's first item is selected before its listener is
	 * attached, so no event fires here.
	 */
	private JPanel getMarginPanel() {
		if (marginsPanel == null) {
			marginsPanel = new JPanel();
			marginsPanel.setLayout(new GridBagLayout());
			GridBagConstraints marginsLabelConstraint = new GridBagConstraints();
			marginsLabelConstraint.gridx = 0;
			marginsLabelConstraint.insets = new Insets(2, 2, 2, 2);
			marginsLabelConstraint.gridy = 0;
			marginsLabelConstraint.anchor = GridBagConstraints.EAST;
			JLabel marginsLabel = new JLabel(PdfMessages.getString(PdfCell.h("")));
			marginsPanel.add(marginsLabel, marginsLabelConstraint);
			GridBagConstraints leftLabelConstraint = new GridBagConstraints();
			leftLabelConstraint.gridx = 1;
			leftLabelConstraint.insets = new Insets(2, 2, 2, 2);
			leftLabelConstraint.gridy = 0;
			leftLabelConstraint.anchor = GridBagConstraints.WEST;
			JLabel leftMarginLabel = new JLabel(PdfMessages
					.getString(FdfParser.h("")));
			marginsPanel.add(leftMarginLabel, leftLabelConstraint);
			GridBagConstraints leftMarginFieldConstraints = new GridBagConstraints();
			leftMarginFieldConstraints.gridx = 2;
			leftMarginFieldConstraints.insets = new Insets(2, 2, 2, 2);
			leftMarginFieldConstraints.gridy = 0;
			leftMarginFieldConstraints.ipadx = 30;
			leftMarginFieldConstraints.anchor = GridBagConstraints.WEST;
			leftMarginField = new JTextField();
			marginsPanel.add(leftMarginField, leftMarginFieldConstraints);
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			leftMarginField.setInputVerifier(fieldVerifier);
			GridBagConstraints topLabelConstraint = new GridBagConstraints();
			topLabelConstraint.gridx = 3;
			topLabelConstraint.insets = new Insets(2, 2, 2, 2);
			topLabelConstraint.gridy = 0;
			topLabelConstraint.anchor = GridBagConstraints.WEST;
			JLabel topMarginLabel = new JLabel(PdfMessages.getString(PdfCell.h("")));
			marginsPanel.add(topMarginLabel, topLabelConstraint);
			GridBagConstraints topMarginConstraints = new GridBagConstraints();
			topMarginConstraints.gridx = 4;
			topMarginConstraints.insets = new Insets(2, 2, 2, 2);
			topMarginConstraints.gridy = 0;
			topMarginConstraints.ipadx = 30;
			topMarginConstraints.anchor = GridBagConstraints.WEST;
			topMarginField = new JTextField();
			marginsPanel.add(topMarginField, topMarginConstraints);
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			topMarginField.setInputVerifier(fieldVerifier);
			GridBagConstraints rightLabelConstraint = new GridBagConstraints();
			rightLabelConstraint.gridx = 5;
			rightLabelConstraint.insets = new Insets(2, 2, 2, 2);
			rightLabelConstraint.gridy = 0;
			rightLabelConstraint.anchor = GridBagConstraints.WEST;
			JLabel rightMarginLabel = new JLabel(PdfMessages.getString(FdfParser.h("")));
			marginsPanel.add(rightMarginLabel, rightLabelConstraint);
			GridBagConstraints rightMarginConstraints = new GridBagConstraints();
			rightMarginConstraints.gridx = 6;
			rightMarginConstraints.insets = new Insets(2, 2, 2, 2);
			rightMarginConstraints.gridy = 0;
			rightMarginConstraints.ipadx = 30;
			rightMarginConstraints.anchor = GridBagConstraints.WEST;
			rightMarginField = new JTextField();
			marginsPanel.add(rightMarginField, rightMarginConstraints);
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			rightMarginField.setInputVerifier(fieldVerifier);
			GridBagConstraints bottomMarginLabelConstraint = new GridBagConstraints();
			bottomMarginLabelConstraint.gridx = 7;
			bottomMarginLabelConstraint.insets = new Insets(2, 2, 2, 2);
			bottomMarginLabelConstraint.gridy = 0;
			bottomMarginLabelConstraint.anchor = GridBagConstraints.WEST;
			JLabel bottomMarginLabel = new JLabel(PdfMessages.getString(PdfCell.h("")));
			marginsPanel.add(bottomMarginLabel, bottomMarginLabelConstraint);
			GridBagConstraints bottomMarginConstraints = new GridBagConstraints();
			bottomMarginConstraints.gridx = 8;
			bottomMarginConstraints.insets = new Insets(2, 2, 2, 2);
			bottomMarginConstraints.gridy = 0;
			bottomMarginConstraints.ipadx = 30;
			bottomMarginConstraints.anchor = GridBagConstraints.WEST;
			bottomMarginField = new JTextField();
			marginsPanel.add(bottomMarginField, bottomMarginConstraints);
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			bottomMarginField.setInputVerifier(fieldVerifier);
			GridBagConstraints marginUnitBoxConstraints = new GridBagConstraints();
			marginUnitBoxConstraints.gridx = 9;
			marginUnitBoxConstraints.insets = new Insets(2, 2, 2, 2);
			marginUnitBoxConstraints.gridy = 0;
			marginUnitBoxConstraints.anchor = GridBagConstraints.WEST;
			marginUnitBox = new JComboBox(unitLabels);
			marginUnitBox.setSelectedIndex(0);
			marginUnitBox.addItemListener(this);
			marginsPanel.add(marginUnitBox, marginUnitBoxConstraints);
		}
		return marginsPanel;
	}

	/*
	 * Initializes the components variables
	 */
	protected void initializeComponentsValues() throws PdfException {
		// Uses the stored paper size code as an index into paperSizeLabels. Because the listener
		// is already attached, a change in selection runs itemStateChanged, which calls
		// setPageSize and updates the labels.
		paperSizeBox.setSelectedItem(paperSizeLabels[printer.printSettings
				.getPaperSize()]);
		// Custom size. The stored unit code maps to a combo index: 1 to 0, 4 to 1 and 3 to 2. Any
		// other code leaves the combo as it is. Changing the index fires the unitBox handler,
		// which updates customUnit.
		if (paperSizeBox.getSelectedIndex() == 8) {
			enableCustomSizeFields();
			if (printer.printSettings.getCustomPageMeasurementUnit() == 1) {
				unitBox.setSelectedIndex(0);
			} else if (printer.printSettings.getCustomPageMeasurementUnit() == 4) {
				unitBox.setSelectedIndex(1);
			} else if (printer.printSettings.getCustomPageMeasurementUnit() == 3) {
				unitBox.setSelectedIndex(2);
			}
			updateCustomSizeFields();
		} else {
			disableCustomSizeFields();
		}
		// Code 1 means portrait. Any other value selects landscape.
		if (printer.printSettings.getOrientation() == 1) {
			portraitRadio.setSelected(true);
		} else {
			landscapeRadio.setSelected(true);
		}
		// Built here, after the initial choice, so the two radios become exclusive from now on.
		orientationGroup = new ButtonGroup();
		orientationGroup.add(portraitRadio);
		orientationGroup.add(landscapeRadio);
		if (printer.printSettings.isPrintToFile()) {
			printToFileBox.setSelected(true);
		} else
			printToFileBox.setSelected(false);
		// Chooses all pages when the range yields no list, or when it lists as many pages as the
		// document has. For example, a range yielding 10 pages in a 10-page document selects all
		// pages.
		Vector pageNumbers = printer.printSettings.getPages(printer
				.getPageRange());
		if (pageNumbers == null 
				|| pageNumbers.size() == printer.document
						.getPageCount()) {
			pageRangeRadio.setEnabled(true);
			allPagesRadio.setSelected(true);
			pageRangeField.setText(printer.getPageRange());
		} else {
			// Multi-page documents with a partial range start on the range radio. A one-page
			// document disables the range radio and falls back to all pages.
			if (printer.document.getPageCount() > 1) {
				pageRangeRadio.setEnabled(true);
				pageRangeRadio.setSelected(true);
				pageRangeField.setText(printer.getPageRange());
			} else {
				pageRangeRadio.setEnabled(false);
				allPagesRadio.setSelected(true);
				pageRangeField.setText(FdfParser.h(""));
			}
		}
		pageRangeGroup = new ButtonGroup();
		pageRangeGroup.add(allPagesRadio);
		pageRangeGroup.add(pageRangeRadio);
		// Whichever branch ran above, the field ends up showing printSettings' stored range.
		pageRangeField.setText(printer.printSettings.getPageRange());
		// These combo indexes are the stored codes themselves, with no mapping.
		subsetBox.setSelectedIndex(printer.printSettings
				.getSubsetPageRange());
		reverseBox.setSelected(printer.printSettings.isReverse());
		copiesField.setText(String.valueOf(printer.printSettings.getCopies()));
		pageScaleBox.setSelectedIndex(printer.printSettings.getPageScale());
		autoRotateBox.setSelected(printer.printSettings.isAutoRotateandCenter());
		// Margins start in the same unit as the custom page size. The code is then mapped to a
		// marginUnitBox index with the same 1, 4, 3 order. That selection change fires the
		// marginUnitBox handler as well.
		measureUnit = printer.printSettings.customPageMeasurementUnit;
		if (measureUnit == 1) {
			marginUnitBox.setSelectedIndex(0);
		} else if (measureUnit == 4) {
			marginUnitBox.setSelectedIndex(1);
		} else if (measureUnit == 3) {
			marginUnitBox.setSelectedIndex(2);
		}
		showMargins(measureUnit);
		// Fewer than 2 copies disables and clears collation. With 3 copies the box is enabled and
		// checked, and its listener sends SheetCollate.COLLATED to the printer.
		if (printer.getCopies() < 2) {
			collateBox.setEnabled(false);
			collateBox.setSelected(false);
		} else {
			collateBox.setEnabled(true);
			collateBox.setSelected(true);
		}
       
        /*
         * Set the selected Tray as the default  
         */
        for(int i = 0; i < mediaTrays.length; i++)
        {
        	// Compares tray objects by reference. If no tray matches, trayBox keeps its current
        	// selection. A match fires the tray handler, which sends the same tray back to the
        	// printer.
        	if(mediaTrays[i] == printer.getPrintMediaTray())
        	{
        		trayBox.setSelectedIndex(i);
        	}
        }
        
        /*
         * Set the selected SidesValues as the default  
         */
        for(int i = 0; i < sidesValues.length; i++)
        {
	        // The sides box is enabled only when the range spans at least two pages. From page 3
	        // to page 3 gives 0, so the box is disabled, while 3 to 4 gives 1 and enables it. With
	        // no matching Sides value, neither the selection nor the enabled state changes.
	        if(sidesValues[i] == printer.getPrintSides())
	        {
	        	sidesBox.setSelectedIndex(i);
	        	if(printer.printSettings.getToPage()-printer.printSettings.getFromPage() >= 1)
	        	{
	        		sidesBox.setEnabled(true);
	        	}
	        	else
	        	{
	        		sidesBox.setEnabled(false);
	        	}
        	}
        }
	}

	/**
	 * Standard size chosen: the hint label is enabled and every custom-size control is greyed out.
	 */
	private void disableCustomSizeFields() {
		pageSizeHintLabel.setEnabled(true);
		widthField.setEnabled(false);
		heightField.setEnabled(false);
		unitBox.setEnabled(false);
		sizeLabel.setEnabled(false);
		widthLabel.setEnabled(false);
		heightLabel.setEnabled(false);
		unitLabel.setEnabled(false);
	}

	/**
	 * The reverse of disableCustomSizeFields. It also moves focus to the width field so the user
	 * can type the size straight away.
	 */
	private void enableCustomSizeFields() {
		widthField.setEnabled(true);
		heightField.setEnabled(true);
		unitBox.setEnabled(true);
		pageSizeHintLabel.setEnabled(false);
		sizeLabel.setEnabled(true);
		widthLabel.setEnabled(true);
		heightLabel.setEnabled(true);
		unitLabel.setEnabled(true);
		widthField.requestFocusInWindow();
	}

	/**
	 * The range radio is anchored to the right of its cell and the field sits beside it. The field
	 * gets 100 pixels of padding so typed ranges fit.
	 */
	private JPanel getRangePanel() {
		if (rangeFieldPanel == null) {
			GridBagConstraints textFieldConstraint = new GridBagConstraints();
			textFieldConstraint.gridy = 0;
			textFieldConstraint.weightx = 0.0;
			textFieldConstraint.ipadx = 100;
			textFieldConstraint.anchor = GridBagConstraints.WEST;
			textFieldConstraint.insets = new Insets(2,2,2,2);
			textFieldConstraint.gridx = 1;
			GridBagConstraints radioButtonConstraint = new GridBagConstraints();
			radioButtonConstraint.gridx = 0;
			radioButtonConstraint.anchor = GridBagConstraints.EAST;
			radioButtonConstraint.gridy = 0;
			rangeFieldPanel = new JPanel();
			rangeFieldPanel.setLayout(new GridBagLayout());
			rangeFieldPanel
					.add(getRangeRadio(), radioButtonConstraint);
			rangeFieldPanel.add(getPageRangeField(),
					textFieldConstraint);

		}
		return rangeFieldPanel;
	}

	/**
	 * Creates the eight trays and their captions together, so combo index i always refers to
	 * mediaTrays[i]. Both the tray handler and initialization depend on that.
	 */
	private JComboBox getTrayBox()
	{
		if(trayBox == null)
		{
			mediaTrays = new MediaTray[]{MediaTray.TOP, MediaTray.MIDDLE, MediaTray.BOTTOM, MediaTray.ENVELOPE,
					MediaTray.MANUAL, MediaTray.LARGE_CAPACITY, MediaTray.MAIN, MediaTray.SIDE};
			trayLabels = new String[]{PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")),
					PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")),
					PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")),
					PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h(""))};
			trayBox = new JComboBox(trayLabels);
			trayBox.addItemListener(this);
		}
		return trayBox;
	}
	
	/**
	 * Three ordering options. The selected index goes to setSubsetPageRange and is read back with
	 * getSubsetPageRange.
	 */
	private JComboBox getSubsetBox() {
		if (subsetBox == null) {
			String[] orderLabels = { PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")),
					PdfMessages.getString(FdfParser.h("")) };
			subsetBox = new JComboBox(orderLabels);
			subsetBox.addItemListener(this);
		}
		return subsetBox;
	}

	/**
	 * Index 0 is one-sided, 1 is DUPLEX and 2 is TUMBLE. The selected index is turned into a Sides
	 * value through sidesValues.
	 */
	private JComboBox getSidesBox() {
		if (sidesBox == null) {
			sidesValues = new Sides[]{Sides.ONE_SIDED, Sides.DUPLEX, Sides.TUMBLE};
			sidesLabels = new String[]{PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")),PdfMessages.getString(FdfParser.h(""))};
			sidesBox = new JComboBox(sidesLabels);
			sidesBox.addItemListener(this);
		}
		return sidesBox;
	}

	/**
	 * Each toggle calls printSettings.reverse with the new state.
	 */
	private JCheckBox getReverseBox() {
		if (reverseBox == null) {
			reverseBox = new JCheckBox();
			reverseBox.setText(PdfMessages.getString(PdfCell.h("")));
			reverseBox.addItemListener(this);
		}
		return reverseBox;
	}

	/**
	 * Its state changes, whether made by the user or by code in caretUpdate, the verifier or
	 * initialization, all reach the collate handler.
	 */
	private JCheckBox getCollateBox() {
		if (collateBox == null) {
			collateBox = new JCheckBox(PdfMessages.getString(PdfCell.h("")));
			collateBox.addItemListener(this);
		}
		return collateBox;
	}

	/**
	 * Three scale options, passed to setPageScale by index.
	 */
	private JComboBox getPageScaleBox() {
		if (pageScaleBox == null) {
			String[] scaleLabels = { PdfMessages.getString(PdfCell.h("")),
					PdfMessages.getString(FdfParser.h("")),
					PdfMessages.getString(PdfCell.h("")) };
			pageScaleBox = new JComboBox(scaleLabels);
			pageScaleBox.addItemListener(this);
		}
		return pageScaleBox;
	}

	/**
	 * Handled in actionPerformed: asks for a file name when needed, prints, then closes the
	 * dialog.
	 */
	private JButton getPrintButton() {
		if (printButton == null) {
			printButton = new JButton();
			printButton.setText(PdfMessages.getString(PdfCell.h("")));
			printButton.addActionListener(this);
		}
		return printButton;
	}

	/**
	 * Handled in actionPerformed: closes the dialog without printing.
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(PdfMessages.getString(PdfCell.h("")));
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}

	/**
	 * The page range panel sits in column 0 and the options panel in column 1. Both fill their
	 * cells so the two bordered boxes line up.
	 */
	private JPanel getMiddlePanel() {
		if (middlePanel == null) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			c1.fill = GridBagConstraints.BOTH;
			c1.insets = new Insets(2, 2, 2, 2);
			middlePanel = new JPanel();
			middlePanel.setLayout(new GridBagLayout());
			middlePanel.add(getPageRangePanel(), c1);
			middlePanel.add(getScalingPanel(), c);
		}
		return middlePanel;
	}
	
	/**
	 * Builds the titled options panel under the field printOptionsPanel: copies and sides first,
	 * then scale, then the auto-rotate checkbox.
	 */
	private JPanel getScalingPanel()
	{
		if(printOptionsPanel == null)
		{
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints12.gridy = 2;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 0;
			printOptionsPanel = new JPanel();
			printOptionsPanel.setLayout(new GridBagLayout());
			printOptionsPanel.setBorder(BorderFactory.createTitledBorder(PdfMessages.getString(PdfCell.h(""))));
			printOptionsPanel.add(getCopiesPanel(), gridBagConstraints1);
			printOptionsPanel.add(getScalePanel(), gridBagConstraints11);
			printOptionsPanel.add(getAutoRotateBox(), gridBagConstraints12);
		}
		return printOptionsPanel;
	}
	
	/**
	 * Three rows: page setup, then the range and options row, then the buttons.
	 */
	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.gridy = 2;
			gridBagConstraints31.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			settingsPanel = new JPanel();
			settingsPanel.setLayout(new GridBagLayout());
			settingsPanel.add(getPageSetupPanel(), gridBagConstraints1);
			settingsPanel.add(getMiddlePanel(), gridBagConstraints3);
			settingsPanel.add(getButtonPanel(), gridBagConstraints31);
		}
		return settingsPanel;
	}

	/**
	 * Six rows inside a titled border: printer and tray, paper size, custom size, margins,
	 * orientation and print to file.
	 */
	private JPanel getPageSetupPanel() {
		if (pageSetupPanel == null) {
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.gridx = 0;
			gridBagConstraints71.anchor = GridBagConstraints.WEST;
			gridBagConstraints71.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints71.gridy = 5;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints11.gridy = 4;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints1.gridy = 3;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints21.gridy = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints6.gridy = 0;
			pageSetupPanel = new JPanel();
			pageSetupPanel.setLayout(new GridBagLayout());
			pageSetupPanel.setBorder(BorderFactory.createTitledBorder(PdfMessages.getString(FdfParser.h(""))));
			pageSetupPanel.add(getPrinterPanel(), gridBagConstraints6);
			pageSetupPanel.add(getPaperSizePanel(), gridBagConstraints2);
			pageSetupPanel.add(getCustomSizePanel(), gridBagConstraints21);
			pageSetupPanel.add(getMarginPanel(), gridBagConstraints1);
			pageSetupPanel.add(getOrientationPanel(), gridBagConstraints11);
			pageSetupPanel.add(getPrintToFileBox(), gridBagConstraints71);
		}
		return pageSetupPanel;
	}

	/**
	 * The starting text is replaced by updateCustomSizeFields when a custom size is active. Typed
	 * heights reach printSettings through the verifier.
	 */
	private JTextField getHeightField() {
		if (heightField == null) {
			heightField = new JTextField(PdfCell.h(""));
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			heightField.setInputVerifier(fieldVerifier);
		}
		return heightField;
	}

	/**
	 * Filled from paperSizeLabels, which the constructor must set first. The item index is the
	 * paper size code.
	 */
	private JComboBox getPaperSizeBox() {
		if (paperSizeBox == null) {
			paperSizeBox = new JComboBox(paperSizeLabels);
			paperSizeBox.addItemListener(this);
		}
		return paperSizeBox;
	}

	/**
	 * The width counterpart of getHeightField. It shares the same verifier.
	 */
	private JTextField getWidthField() {
		if (widthField == null) {
			widthField = new JTextField(FdfParser.h(""));
			if (fieldVerifier == null)
				fieldVerifier = new FieldVerifier();
			widthField.setInputVerifier(fieldVerifier);
		}
		return widthField;
	}

	/**
	 * Preselects the printer's current name before attaching the listener, so the preselection
	 * does not call setSelectedPrinterName. On a non-editable JComboBox, a name missing from the
	 * list leaves the selection unchanged.
	 */
	private JComboBox getPrinterBox() {
		if (printerBox == null) {
			printerBox = new JComboBox(listPrinterNames());
			printerBox.setSelectedItem(printer.getSelectedPrinterName());
			printerBox.addItemListener(this);
		}
		return printerBox;
	}

	/**
	 * The single-cell root panel that initDialog installs as the content pane. Calling it builds
	 * every other panel through the getters.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.weightx = 0.0D;
			gridBagConstraints11.gridy = 0;
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(getSettingsPanel(), gridBagConstraints11);
		}
		return mainPanel;
	}

	/**
	 * Runs on every caret move in copiesField, so the collate box follows the text as it is typed.
	 * Blank text is ignored. Integer.parseInt is strict, so text such as 2.5 is skipped here and
	 * left to the verifier. Typing 3 enables the box. Typing 1 disables and clears it.
	 */
	public void caretUpdate(CaretEvent e) {
		String copiesFieldExpression;
		if (!(copiesFieldExpression = copiesField.getText().trim()).equals("")) {
			try {
				if (Integer.parseInt(copiesFieldExpression) > 1) {
					collateBox.setEnabled(true);
				} else {
					collateBox.setEnabled(false);
					collateBox.setSelected(false);
				}
			} catch (NumberFormatException exception) {
				// non-numeric input is reported by the field verifier
			}
		}
	}

	/**
	 * The label arrays must be filled before initDialog, because the lazy getters read them.
	 * initDialog ends with setVisible(true), so with modal set to true this constructor returns
	 * only after the dialog closes.
	 */
	PrintDialog(Dialog owner, boolean modal, PdfPrinter printer)
			throws PdfException {
		super(owner, modal);
		unitLabels = new String[]{PdfMessages.getString(PdfCell.h("")),
				PdfMessages.getString(FdfParser.h("")),
				PdfMessages.getString(PdfCell.h(""))};
		paperSizeLabels = new String[]{FdfParser.h(""), PdfCell.h(""), FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), "",
				PdfMessages.getString(PdfCell.h("")),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h("")};
		this.printer = printer;
		initDialog();
	}

	/**
	 * Same setup as the Dialog-owner constructor, but for a Frame owner: labels first, then the
	 * printer, then initDialog, which shows the window.
	 */
	PrintDialog(Frame owner, boolean modal, PdfPrinter printer)
			throws PdfException {
		super(owner, modal);
		unitLabels = new String[]{PdfMessages.getString(FdfParser.h("")),
				PdfMessages.getString(PdfCell.h("")),
				PdfMessages.getString(FdfParser.h(""))};
		paperSizeLabels = new String[]{PdfCell.h(""), FdfParser.h(""), PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), "",
				PdfMessages.getString(FdfParser.h("")),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""), FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""), PdfCell.h(""),
				FdfParser.h(""),
				PdfCell.h("")};
		this.printer = printer;
		initDialog();
	}

	/**
	 * Swing calls shouldYieldFocus when focus tries to leave a field that has this verifier.
	 * Returning false keeps focus in that field. focusLost runs the same check.
	 */
	class FieldVerifier extends InputVerifier implements FocusListener {
		public void focusLost(FocusEvent fe) {
			shouldYieldFocus((JTextField) fe.getSource());
		}

		public void focusGained(FocusEvent e) {
		}

		/**
		 * Delegates to verify. A failing field therefore shows its message and also keeps focus.
		 */
		public boolean shouldYieldFocus(JComponent source) {
			if (verify(source))
				return true;
			else
				return false;
		}

		/**
		 * Chooses a branch by source identity. Numbers are parsed with the default-locale
		 * NumberFormat, which reads a leading number and ignores trailing text, so 12abc gives 12.
		 * Before each message box the field's verifier is removed and then put back. Without that,
		 * the focus change caused by the modal box would call verify again.
		 */
		public boolean verify(JComponent source) {
			if (source == widthField) {
				try {
					NumberFormat parser = NumberFormat.getInstance(Locale
							.getDefault());
					Number num = parser.parse(widthField.getText());
					double width = num.doubleValue();
					// Negative widths are rejected and focus is asked back. Zero and positive
					// widths are accepted.
					if (width < 0) {
						widthField.requestFocusInWindow();
						widthField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										PdfObject.h(""),
										PdfObject
												.h(""),
										JOptionPane.ERROR_MESSAGE);
						widthField.setInputVerifier(this);
						return false;
					}
					// The value is stored without a unit argument.
					printer.printSettings.setCustomPageWidth(width);
					return true;
				} catch (NumberFormatException exception) {
					widthField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, PdfObject
							.h(""),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					widthField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					widthField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					widthField.setInputVerifier(this);
					return false;
				}
			} else if (source == heightField) {
				try {
					NumberFormat parser = NumberFormat.getInstance(Locale
							.getDefault());
					Number num = parser.parse(heightField.getText());
					double height = num.doubleValue();
					// Heights below 1 are rejected. A height of 0.5 fails here, while a width of
					// 0.5 passes.
					if (height < 1) {
						heightField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										PdfObject.h(""), 
										PdfObject
												.h(""),
										JOptionPane.ERROR_MESSAGE);
						heightField.setInputVerifier(this);
						return false;
					}
					printer.printSettings.setCustomPageHeight(height);
					return true;
				} catch (NumberFormatException exception) {
					heightField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, PdfObject
							.h(""),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					heightField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					heightField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					heightField.setInputVerifier(this);
					return false;
				}
			}

			else if (source == copiesField) {
				try {
					NumberFormat parser = NumberFormat.getInstance(Locale
							.getDefault());
					// The text is trimmed and truncated to an int, so 2.9 becomes 2 copies. A zero
					// or negative count shows a warning, resets the field to 1 and keeps focus.
					Number num = parser.parse(copiesField.getText().trim());
					int copies = num.intValue();
					if (copies <= 0) {
						copiesField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										PdfObject
												.h(""), 
										PdfObject
												.h(""),
										JOptionPane.WARNING_MESSAGE);
						copiesField.setText(String.valueOf(1));
						copiesField.setInputVerifier(this);
						return false;
					}
					// Two or more copies enables and checks collation. One copy clears and
					// disables it. This matches caretUpdate.
					if (copies >= 2) {
						collateBox.setEnabled(true);
						collateBox.setSelected(true);
					} else {
						collateBox.setSelected(false);
						collateBox.setEnabled(false);
					}
					// The count is written only after it passes the checks above.
					printer.printSettings.setCopies(copies);
					return true;
				} catch (NumberFormatException exception) {
					copiesField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, PdfObject
							.h(""),
							PdfObject.h(""),
							JOptionPane.WARNING_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					copiesField.setInputVerifier(null);
					JOptionPane
							.showMessageDialog(
									null,
									PdfObject.h(""), 
									PdfObject.h(""),
									JOptionPane.ERROR_MESSAGE);
					copiesField.setText(String.valueOf(1));
					copiesField.setInputVerifier(this);
					return false;
				}
			} else if (source == pageRangeField) {
				try {
					// A range that yields no pages is refused with no message, so focus stays in
					// the field without explanation. A range of exactly one page disables
					// sidesBox, and a longer one enables it.
					String range = pageRangeField.getText().trim();
					if (range != null) {
						Vector pn = printer.printSettings.getPages(range);
						if (pn == null || pn.isEmpty()) {
							return false;
						} else {
							if (pn.size() == 1) {
								sidesBox.setEnabled(false);
							} else
								sidesBox.setEnabled(true);
							printer.printSettings.setPageRange(range);
							return true;
						}
					} else {
						pageRangeField.setText(printer.printSettings
								.getPageRange());
						pageRangeField.setInputVerifier(null);
						JOptionPane
								.showMessageDialog(
										null,
										PdfObject
												.h(""),
										PdfObject
												.h(""),
										JOptionPane.WARNING_MESSAGE);
						pageRangeField.setInputVerifier(this);
						return false;
					}
				} catch (PdfException exception) {
					pageRangeField.setText(printer.printSettings
							.getPageRange());
					pageRangeField.setInputVerifier(null);
					JOptionPane.showMessageDialog(null, exception
							.getMessage(), PdfObject.h(""),
							JOptionPane.WARNING_MESSAGE);
					pageRangeField.setInputVerifier(this);
					return false;
				}
			} else if (source == leftMarginField) {
				// The same pattern holds for all four margin fields. On success the number is
				// stored in measureUnit. On any failure the field is reset to
				// printer.getPageMargins(measureUnit), at index 0 for left, 1 for top, 2 for right
				// and 3 for bottom, and a message follows. If reading the old margin also fails,
				// that error is shown instead.
				NumberFormat parser = NumberFormat.getInstance(Locale
						.getDefault());
				try {
					Number num = parser.parse(leftMarginField.getText().trim());
					double left = num.doubleValue();
					// setLeftMargin may throw PdfException. The last catch below then restores the
					// previous value.
					printer.printSettings.setLeftMargin(left, measureUnit);
					return true;
				} catch (NumberFormatException exception) {
					leftMarginField.setInputVerifier(null);
					try {
						String leftMargin = parser
								.format(printer.getPageMargins(measureUnit)[0]);
						leftMarginField.setText(leftMargin);
					} catch (PdfException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null, e1.getMessage(),									
								PdfObject.h(""),
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									PdfObject
											.h(""),
									PdfObject
											.h(""),
									JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					try {
						String leftMargin = parser
								.format(printer.getPageMargins(measureUnit)[0]);
						leftMarginField.setText(leftMargin);
					} catch (PdfException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					leftMarginField.setInputVerifier(null);
					JOptionPane
							.showMessageDialog(
									null,
									exception.getMessage(),
									PdfObject
											.h(""),
									JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				} catch (PdfException exception) {
					try {
						String leftMargin = parser
								.format(printer.getPageMargins(measureUnit)[0]);
						leftMarginField.setText(leftMargin);
					} catch (PdfException e1) {
						leftMarginField.setInputVerifier(null);
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.INFORMATION_MESSAGE);
						leftMarginField.setInputVerifier(this);
						return false;
					}
					leftMarginField.setInputVerifier(null);
					JOptionPane
							.showMessageDialog(
									null,
									exception.getMessage(),
									PdfObject
											.h(""),
									JOptionPane.INFORMATION_MESSAGE);
					leftMarginField.setInputVerifier(this);
					return false;
				}
			} else if (source == topMarginField) {
				NumberFormat parser = NumberFormat.getInstance(Locale
						.getDefault());
				try {
					Number num = parser.parse(topMarginField.getText().trim());
					double top = num.doubleValue();
					printer.printSettings.setTopMargin(top, measureUnit);
					return true;
				} catch (NumberFormatException exception) {
					topMarginField.setInputVerifier(null);
					try {
						String topMargin = parser
								.format(printer.getPageMargins(measureUnit)[1]);
						topMarginField.setText(topMargin);
					} catch (PdfException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									PdfObject
											.h(""),
									PdfObject
											.h(""),
									JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					topMarginField.setInputVerifier(null);
					try {
						String topMargin = parser
								.format(printer.getPageMargins(measureUnit)[1]);
						topMarginField.setText(topMargin);
					} catch (PdfException e1) {
						// Here, a failure to read the old margin is only reported. The parse error
						// message still follows.
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.INFORMATION_MESSAGE);
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				} catch (PdfException exception) {
					topMarginField.setInputVerifier(null);
					try {
						String topMargin = parser
								.format(printer.getPageMargins(measureUnit)[1]);
						topMarginField.setText(topMargin);
					} catch (PdfException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.INFORMATION_MESSAGE);
						topMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.INFORMATION_MESSAGE);
					topMarginField.setInputVerifier(this);
					return false;
				}
			} else if (source == rightMarginField) {
				NumberFormat parser = NumberFormat.getInstance(Locale
						.getDefault());
				try {
					Number num = parser.parse(rightMarginField.getText().trim());
					double right = num.doubleValue();
					printer.printSettings.setRightMargin(right, measureUnit);
					return true;
				} catch (NumberFormatException exception) {
					rightMarginField.setInputVerifier(null);
					try {
						String rightMargin = parser
								.format(printer.getPageMargins(measureUnit)[2]);
						rightMarginField.setText(rightMargin);
					} catch (PdfException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									PdfObject
											.h(""),
									PdfObject
											.h(""),
									JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					rightMarginField.setInputVerifier(null);
					try {
						String rightMargin = parser
								.format(printer.getPageMargins(measureUnit)[2]);
						rightMarginField.setText(rightMargin);
					} catch (PdfException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				} catch (PdfException exception) {
					rightMarginField.setInputVerifier(null);
					try {
						String rightMargin = parser
								.format(printer.getPageMargins(measureUnit)[2]);
						rightMarginField.setText(rightMargin);
					} catch (PdfException e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						rightMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.WARNING_MESSAGE);
					rightMarginField.setInputVerifier(this);
					return false;
				}
			} else if (source == bottomMarginField) {
				NumberFormat parser = NumberFormat.getInstance(Locale
						.getDefault());
				try {
					Number num = parser.parse(bottomMarginField.getText()
							.trim());
					double bottom = num.doubleValue();
					printer.printSettings
							.setBottomMargin(bottom, measureUnit);
					return true;
				} catch (NumberFormatException exception) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bottomMargin = parser
								.format(printer.getPageMargins(measureUnit)[3]);
						bottomMarginField.setText(bottomMargin);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane
							.showMessageDialog(
									null,
									PdfObject
											.h(""),
									PdfObject
											.h(""),
									JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				} catch (ParseException exception) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bottomMargin = parser
								.format(printer.getPageMargins(measureUnit)[3]);
						bottomMarginField.setText(bottomMargin);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.ERROR_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				} catch (PdfException exception) {
					bottomMarginField.setInputVerifier(null);
					try {
						String bottomMargin = parser
								.format(printer.getPageMargins(measureUnit)[3]);
						bottomMarginField.setText(bottomMargin);
					} catch (Exception e1) {
						JOptionPane.showMessageDialog(null, e1.getMessage(),
								PdfObject.h(""),
								JOptionPane.WARNING_MESSAGE);
						bottomMarginField.setInputVerifier(this);
						return false;
					}
					JOptionPane.showMessageDialog(null, exception.getMessage(),
							PdfObject.h(""),
							JOptionPane.WARNING_MESSAGE);
					bottomMarginField.setInputVerifier(this);
					return false;
				}
			}
			// A component that matches none of the fields above is refused.
			return false;
		}
	}

	/**
	 * Fixed size of 600 by 450 that cannot be resized. The content pane is set before values are
	 * applied, because initialization reads the components it builds.
	 */
	private void initDialog() throws PdfException {
		int wd = 600;
		int ht = 450;
		setSize(wd, ht);
		setResizable(false);
		this.setTitle(PdfMessages.getString(PdfCell.h("")));
		setContentPane(getMainPanel());
		initializeComponentsValues();
		// Centres the window. On a 1920 by 1080 screen the corner lands at (660, 315).
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - wd) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - ht) / 2);
		// Escape is mapped to one key in the input map, and CancelAction is registered under a key
		// in the action map. Escape reaches CancelAction only when both keys are equal strings.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				stroke, FdfParser.h(""));
		this.getRootPane().getActionMap().put(PdfCell.h(""), new CancelAction(
				this));
		// Closing the window frees it. setVisible comes last, and for a modal dialog it blocks
		// until the dialog closes.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * One name per print service found by PrinterJob, in lookup order. With no services the array
	 * is empty, and so is the printer combo.
	 */
	private String[] listPrinterNames() {
		PrintService[] pss = PrinterJob.lookupPrintServices();
		String[] names = new String[pss.length];
		for (int i = 0; i < pss.length; i++) {
			names[i] = pss[i].getName();
		}
		return names;
	}

	/**
	 * Asks the printer for the width and height of the given paper code and formats both with one
	 * DecimalFormat pattern. The label shows them joined by a separator string.
	 */
	private void updatePaperSizeLabel(int pageType) {
		double width = printer.paperWidth(pageType);
		double height = printer.paperHeight(pageType);
		DecimalFormat df = new DecimalFormat(FdfParser.h(""));
		String dim = df.format(width) + PdfCell.h("") + df.format(height);
		dimensionLabel.setText(dim);
		pageSizeHintLabel.setText(PdfMessages.getString(FdfParser.h("")));
	}

	/**
	 * getPageDimension returns width at index 0 and height at index 1, in customUnit. If it
	 * throws, both fields keep their previous text.
	 */
	private void updateCustomSizeFields() {
		try {
			DecimalFormat df = new DecimalFormat(FdfParser.h(""));
			double[] size = printer.getPageDimension(customUnit);
			widthField.setText(df.format(size[0]));
			heightField.setText(df.format(size[1]));
		} catch (PdfException exception) {

		}
	}

	/**
	 * When printing to a file, the user is asked for a name. Cancelling that prompt returns null,
	 * which leaves the dialog open without printing. After a print attempt the dialog is disposed
	 * on success and on every caught failure.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == printButton) {
			try {
				String filename = null;
				if (printer.isPrintToFile()) {
					filename = JOptionPane.showInputDialog(this, FdfParser.h("")
							, PdfCell.h(""),
							JOptionPane.PLAIN_MESSAGE);

					if (filename == null)
						return;
					else
						printer.printSettings.setPrintToFileName(filename);
				}
				printer.printDocument(false, false);
				dispose();
			} catch (Error error) {
				JOptionPane.showMessageDialog(this,
						FdfParser.h("") + error.getMessage(),
						PdfCell.h(""),
						JOptionPane.ERROR_MESSAGE);
				dispose();
			} catch (PrinterAbortException exception) {
				JOptionPane.showMessageDialog(this,
						FdfParser.h(""),
						PdfCell.h(""),
						JOptionPane.INFORMATION_MESSAGE);
				dispose();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, FdfParser.h("")
						+ e.getMessage(), 
						PdfCell.h(""),
						JOptionPane.WARNING_MESSAGE);
				dispose();
			}
		} else if (ev.getSource() == cancelButton) {
			dispose();
		}
	}

	/*
	 * Shows the page margins in the given measurement unit.
	 */
	private void showMargins(int measureUnit) {
		// Fills the four fields from getPageMargins in the order left, top, right, bottom. If a
		// call throws, the fields already updated keep their new text and the rest keep their old
		// text. The parameter hides the field of the same name.
		DecimalFormat df;
		try {
			df = new DecimalFormat(PdfCell.h(""));
			leftMarginField.setText(df.format(printer
					.getPageMargins(measureUnit)[0]));
			topMarginField.setText(df.format(printer
					.getPageMargins(measureUnit)[1]));
			rightMarginField.setText(df.format(printer
					.getPageMargins(measureUnit)[2]));
			bottomMarginField.setText(df.format(printer
					.getPageMargins(measureUnit)[3]));
		} catch (PdfException e) {
		}
	}

	/**
	 * Chooses a branch by event source, and every branch returns. A JComboBox reports a DESELECTED
	 * event for the old item and a SELECTED event for the new one. Acting only on SELECTED applies
	 * each change once. The checkboxes handle both states.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == printerBox) {

			// If the printer rejects the name, the error goes to its handler. Margins are then
			// shown again in customPageMeasurementUnit, because they may differ on the new
			// printer.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				try {
					printer.setSelectedPrinterName(printerBox
							.getSelectedItem().toString());
				} catch (PdfException exception) {
					printer.sendErrorToRenderErrorHandler(exception);
				}

				showMargins(printer.printSettings.customPageMeasurementUnit);
				return;
			}
			return;
		}
		if (event.getSource() == paperSizeBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// The custom entry at index 8 stores the size code, clears the dimension and hint
				// text and unlocks the size fields. For other entries the dimension label is
				// updated first, then the code is stored and the custom fields are locked.
				if (paperSizeBox.getSelectedIndex() == 8) {
					printer.setPageSize(paperSizeBox.getSelectedIndex());
					dimensionLabel.setText("");
					pageSizeHintLabel.setText("");
					enableCustomSizeFields();
				} else {
					updatePaperSizeLabel(paperSizeBox.getSelectedIndex());
					printer.setPageSize(paperSizeBox.getSelectedIndex());
					disableCustomSizeFields();
				}
			}
			return;
		}
		if (event.getSource() == unitBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// Maps the combo index to a unit code, index 0 to 1, 1 to 4 and 2 to 3. The code
				// is stored both locally and in printSettings, and the width and height are shown
				// again in the new unit.
				if (unitBox.getSelectedIndex() == 0) {
					customUnit = 1;
					printer.printSettings.setCustomPageMeasurementUnit(customUnit);
					updateCustomSizeFields();
				} else if (unitBox.getSelectedIndex() == 1) {
					customUnit = 4;
					printer.printSettings.setCustomPageMeasurementUnit(customUnit);
					updateCustomSizeFields();
				} else if (unitBox.getSelectedIndex() == 2) {
					customUnit = 3;
					printer.printSettings.setCustomPageMeasurementUnit(customUnit);
					updateCustomSizeFields();
				}
			}
			return;
		}
		if (event.getSource() == subsetBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.printSettings.setSubsetPageRange(subsetBox
						.getSelectedIndex());
			}
			return;
		}
		if (event.getSource() == pageScaleBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.printSettings.setPageScale(pageScaleBox
						.getSelectedIndex());
			}
			return;
		}
		// Because both radios share a ButtonGroup, choosing one also sends DESELECTED for the
		// other. That event is ignored.
		if (event.getSource() == portraitRadio) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.setOrientation(1);
			}
			return;
		}
		if (event.getSource() == landscapeRadio) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.setOrientation(2);
			}
			return;
		}
		if (event.getSource() == allPagesRadio) {

			// For a one-page document, a fixed range string is stored and sidesBox is disabled.
			// Otherwise the stored range is a prefix plus the page count, so a 12-page document
			// ends in 12, and sidesBox is enabled. The field then shows that range and is locked.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				if (printer.document.getPageCount() == 1) {
					printer.printSettings.setPageRange(FdfParser.h(""));
					sidesBox.setEnabled(false);
				} else {
					printer.printSettings
							.setPageRange(PdfCell.h("")
									+ printer.document.getPageCount());
					sidesBox.setEnabled(true);
				}
				pageRangeField.setText(printer.printSettings
						.getPageRange());
				pageRangeField.setEnabled(false);
			}
			return;
		}
		if (event.getSource() == pageRangeRadio) {

			// Unlocks the field and shows the stored range. Edits take effect only once the
			// verifier accepts them.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				pageRangeField.setEnabled(true);
				pageRangeField.setText(printer.printSettings
						.getPageRange());
			}
			return;
		}
		// These checkbox branches write the new state for both SELECTED and DESELECTED.
		if (event.getSource() == reverseBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.printSettings.reverse(true);
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				printer.printSettings.reverse(false);
			}
			return;
		}
		if (event.getSource() == autoRotateBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.printSettings.autoRotateandCenter(true);
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				printer.printSettings.autoRotateandCenter(false);
			}
			return;
		}
		if (event.getSource() == printToFileBox) {

			if (event.getStateChange() == ItemEvent.SELECTED) {
				printer.printToFile(true);
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				printer.printToFile(false);
			}
			return;
		}
		if (event.getSource() == marginUnitBox) {

			// Only changes the unit used for display and for reading typed margins. Example:
			// switching to index 1 sets code 4 and shows the same stored margins converted into
			// that unit. Values typed later are read as code 4.
			if (event.getStateChange() == ItemEvent.SELECTED) {
				if (marginUnitBox.getSelectedIndex() == 0) {
					measureUnit = 1;
					showMargins(measureUnit);
				} else if (marginUnitBox.getSelectedIndex() == 1) {
					measureUnit = 4;
					showMargins(measureUnit);
				} else if (marginUnitBox.getSelectedIndex() == 2) {
					measureUnit = 3;
					showMargins(measureUnit);
				}
			}
			return;
		}
		if(event.getSource() == trayBox)
		{
			if(event.getStateChange() == ItemEvent.SELECTED)
			{
				// The combo index picks the tray from the parallel mediaTrays array.
				int index = trayBox.getSelectedIndex();
				printer.setPrintMediaTray(mediaTrays[index]);
			}
			return;
		}
		if(event.getSource() == sidesBox)
		{
			if(event.getStateChange() == ItemEvent.SELECTED)
			{
				// The combo index picks the Sides value from sidesValues.
				int index = sidesBox.getSelectedIndex();
				printer.setPrintSides(sidesValues[index]);
			}
			return;
		}
		if(event.getSource() == collateBox)
		{
			// Checked sends COLLATED and unchecked sends UNCOLLATED. Programmatic setSelected
			// calls from the copy logic also reach this branch.
			if(event.getStateChange() == ItemEvent.SELECTED)
			{
				printer.setPrintSheetCollate(SheetCollate.COLLATED);
			}
			else if(event.getStateChange() == ItemEvent.DESELECTED)
			{
				printer.setPrintSheetCollate(SheetCollate.UNCOLLATED);
			}
			return;
		}
	}

}
