package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfFormCheckBox;
import com.brinemex.pdfone.PdfFormField;
import com.brinemex.pdfone.PdfFormListBox;
import com.brinemex.pdfone.PdfFormPushButton;
import com.brinemex.pdfone.PdfFormRadioButton;
import com.brinemex.pdfone.PdfFormTextField;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfPagePresentation;
import com.brinemex.pdfone.PdfPoint;
import com.brinemex.pdfone.PdfString;
import com.brinemex.pdfone.PdfTextString;
import com.brinemex.pdfone.Usable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 FdfDocument represents an FDF document.

 <p> Objects of this class are constructed and used for creating Fdf
 documents. Field values are taken over using the {@link
com.brinemex.pdfone.fdf.FdfDocument#set(ArrayList, PdfDocument) set} method
 and written to the {@link FdfWriter} output stream using the {@link
com.brinemex.pdfone.fdf.FdfDocument#write() write} method. Once written,
 the FDF document object should not be used further.

 */
public class FdfDocument implements Usable {

	private FdfWriter writer;
	private PdfDict root;
	private int nextObjectNumber; // Used for getting the Next object number
	private ArrayList fields; // Stores all the Fields in FDF as Pdf Objects
	/**
	 It instantiates a new FdfDocument object. The object is constructed only
	   if the <CODE>writer</CODE> parameter is not <CODE>null</CODE>.

	   The <CODE>writer</CODE> object specifies the output stream to be used for
	   constructed objects.

	   @param writer an FdfWriter object to be used by this FDF document to write
	                 to the underlying output stream.

	   @exception com.brinemex.pdfone.PdfException
	                 is thrown if the <CODE>writer</CODE> parameter is <CODE>null</CODE>.
	 */
	public FdfDocument (FdfWriter writer) throws PdfException {
	    if (writer == null)
	        throw new PdfException(PdfPoint.decodeString(""));
	    this.writer = writer;
		nextObjectNumber=1;
	}

	protected void processFields(PdfFormField kidsEntity,
			ArrayList parentField, PdfDocument pdfDoc) {

		HashMap fieldsMap = new HashMap();
		parentField.add(new PdfDict(fieldsMap));
		
		if((!kidsEntity.getChildList().isEmpty()) && kidsEntity.getChildList().get(0)!=kidsEntity)
		{
			/*
			 Here kidsEntity is a parent field,
			 so its kids are processed into the
			 parent's Kids array
			 */
			ArrayList arrList= new ArrayList();
			PdfArray arrKids = new PdfArray(arrList);
		
			if(kidsEntity.getName() != null)
				fieldsMap.put(new PdfName(""), 
						new PdfTextString(kidsEntity.getName()));
			
			fieldsMap.put(new PdfName("Kids"), arrKids);
		
			//For Parent Field, all childs is to be added
			for(int i=0; i<kidsEntity.getChildList().size(); i++)
			{
				PdfFormField tFormField = (PdfFormField)kidsEntity.getChildList().get(i);
				if(tFormField != kidsEntity)
				{
					this.processFields(tFormField, (ArrayList)arrKids.getList(),pdfDoc);
				}
			}
		}
		else
		{
			/*  Here kidsEntity is a individual form Field
			 		(Radio Button, Check Box, Text Form Field ...)
			Assign appropriate parameters 
			 */
			if(kidsEntity.getName() != null)
				fieldsMap.put(new PdfName(""), 
						new PdfTextString(kidsEntity.getName()));
			
			fieldsMap.put(new PdfName(""), fieldValue(kidsEntity));
		}
	}

	private PdfObject fieldValue(PdfFormField field) {
		PdfObject o = null;
		switch(field.getType())
		{
		case 4: // check box
			PdfFormCheckBox cb = (PdfFormCheckBox)field;
			if(cb.getState() == 1)
			{
				if( (cb.getValue()!=null) && !"".equals(cb.getValue()) )
					o = new PdfName(cb.getValue());
				else
					o = new PdfName(cb.getName());
			}
			else
				o = new PdfName("Off");
			break;
		case 2: // text field
			o = new PdfString(((PdfFormTextField)field).getValue());
			break;
		case 3: // radio button
			if(((PdfFormRadioButton)field).getState() == 1)
				o = new PdfName(((PdfFormRadioButton)field).getName());
			else
				o = new PdfName("Off");
			break;
		case 5: // list box
			if(((PdfFormListBox)field).getSelectedValues()!=null &&
					((PdfFormListBox)field).getSelectedValues().size() >= 1)
			{
				ArrayList arrValues = (ArrayList)((PdfFormListBox)field).getSelectedValues();
				ArrayList arrlist = new ArrayList();
				PdfString s;
				String k;
				for(int i=0;i<arrValues.size();i++)
				{
					k = (String)arrValues.get(i);
					s=new PdfString(k, false);
					arrlist.add(s);
				}
				o = new PdfArray(arrlist);
			}
			else
				o = new PdfString(field.getValue());
			break;
		case 6: // combo box
			o = new PdfString((field).getValue());
			break;
		default:
			o = new PdfNull();
		}	
		return o;
	}
	
	/**
	 Writes the FDF document and closes the <CODE>FdfDocument</CODE> object.
	   This method can be called only once after the objects are set.
	   This object should not be used after the <CODE>write</CODE> method
	   has completed execution.

	 */
	public void write() throws IOException {
		//Writer writes to the File
		DataOutputStream dataOpStream = writer.getOutputStream();
	
		//FDF File Header
		dataOpStream.writeBytes(PdfPagePresentation.decodeString(""));
		dataOpStream.writeBytes("");
		
		//Adding Root to Pdf File
		writer.writeIndirectObject(root);
		
		//Updating Trailer Dictionary
		dataOpStream.writeBytes(PdfPoint.decodeString(""));
		dataOpStream.writeBytes(PdfPagePresentation.decodeString("") + root.getObjectNumber()
				+ PdfPoint.decodeString("") + "\r\n");
		
		//Ending FDF File
		dataOpStream.writeBytes("%%EOF");
		//Flusing Writing Stream, So that all write operation completes in File
		dataOpStream.flush();
	}

	/**
	 Sets field values using PdfFormField objects specified in <CODE>fieldList</CODE>
	 parameter from the given PdfDocument object. Push buttons are skipped.
	 
	 @param fieldList a List object containing the list of PdfFormField objects to set values for
	 
	 @param pdfDoc the PdfDocument from which the field values to be set
	 */
	public void set(ArrayList fieldList, PdfDocument pdfDoc) {
		if(fields==null)
		 fields= new ArrayList();

		PdfFormField tmp;
		for(int i=0;i<fieldList.size();i++)
		{
			tmp=(PdfFormField)fieldList.get(i);
			 if ( !(tmp instanceof PdfFormPushButton) )
				processFields(tmp,fields,pdfDoc);
		}

		HashMap ro = new HashMap();
		root = new PdfDict(ro);
		ro.put(new PdfName("Version"),new PdfString(pdfDoc.getVersion()));
		HashMap map = new HashMap();
		PdfArray arrayF = new PdfArray(fields);
		map.put(new PdfName("Fields"),arrayF);
		PdfDict dict = new PdfDict(map);
		ro.put(new PdfName(PdfPagePresentation.decodeString("")),dict);
		root.setObjectNumber(nextObjectNumber++);
	}	
}
