package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfAction;
import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfFormCheckBox;
import com.brinemex.pdfone.PdfFormComboBox;
import com.brinemex.pdfone.PdfFormField;
import com.brinemex.pdfone.PdfFormListBox;
import com.brinemex.pdfone.PdfFormRadioButton;
import com.brinemex.pdfone.PdfIndirectReference;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfReader;
import com.brinemex.pdfone.PdfString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 This class provides capabilities for reading an FDF file and
 setting the field values stored in it on form fields.
 */
public class FdfParser {

	PdfReader reader;

	public FdfParser(File file) throws IOException, PdfException{	
		reader = PdfReader.fileReaderFDF(file);
	}
	
	/** This function is used for setting the values to each individual Fields 
	 * from the Fdf file.
	 * 
	 * @param fieldDict This values are stored in Map. So Stored Map Object
	 * @param frmfld  This gives the Individual PdfFormField for which 
	 * 					the values are to be set
	 * @throws IOException The method can throw an IOException.
	 * 
	 * @throws PdfException the PdfException.
	 */
	public void setValue(PdfDict fieldDict, PdfFormField frmfld) throws 
													IOException, PdfException {
		
		if(fieldDict.getMap().containsKey(new PdfName("Kids") ))
		{
			PdfObject kidsObject = (PdfObject)fieldDict.getMap().get(new PdfName("Kids") );
			if(kidsObject instanceof PdfIndirectReference)
			{
				PdfArray arrayOfObjects = (PdfArray)reader.
					dereferObjectFDF(((PdfIndirectReference)kidsObject).getObjectNumber());
				processList((ArrayList)arrayOfObjects.getList(),(ArrayList)frmfld.getChildList());
			}
			else{
				PdfArray arrayOfObjects = (PdfArray)kidsObject;
				processList((ArrayList)arrayOfObjects.getList(),(ArrayList)frmfld.getChildList());
			}
		}
		else{
			PdfObject valObj = (PdfObject)fieldDict.
					getMap().get(new PdfName("") );
			
			switch(frmfld.getType())
			{			
				case 4: // check box
						String sChkBoxName="";
						PdfFormCheckBox fcheckBox=(PdfFormCheckBox)frmfld;
						
						if(valObj instanceof PdfString)
						{
							sChkBoxName=((PdfString)valObj).getString();
						}
						else if (valObj instanceof PdfName) {
							sChkBoxName=((PdfName)valObj).getString();
						}
						if(valObj != null)
						{
							if(sChkBoxName.equalsIgnoreCase("Off"))
									fcheckBox.setState(0);
							else									
								fcheckBox.setState(1);
						}
							
						break;
				case 2: // text field
						PdfString textValue = (PdfString)valObj;
						if(textValue != null)
							frmfld.setValue(textValue.getString());
						break;
				
				case 3: // radio button
						String sRadBtnName="";
						PdfFormRadioButton radiobtn=(PdfFormRadioButton)frmfld;
						
						if(valObj instanceof PdfString) {
							sRadBtnName=((PdfString)valObj).getString();
						}
						else if (valObj instanceof PdfName) {
							sRadBtnName=((PdfName)valObj).getString();
						}
						if(valObj != null){
							if(sRadBtnName.equalsIgnoreCase("Off"))
								radiobtn.setState(0);
							else
								radiobtn.setState(1);
						}							
						break;
				case 5: // list box
							PdfFormListBox listbox = (PdfFormListBox)frmfld;
							PdfString sListName= new PdfString("");
							if (valObj instanceof PdfString) {					
								sListName = (PdfString) valObj;
								listbox.setValue(sListName.getString());
							}
							else if (valObj instanceof PdfArray) {
								List arrValue = new ArrayList();
								for (int i = 0,size=((PdfArray)valObj).getList().size(); i<size; i++) {
									PdfObject o = (PdfObject)((PdfArray)valObj).getList().get(i);
									arrValue.add(((PdfString) o).getString());
								}
								listbox.setValues(arrValue);
							}							
						break;
				case 6: // combo box
					PdfFormComboBox combobox = (PdfFormComboBox) frmfld;
					PdfString sName;
					if (valObj instanceof PdfString) {
						sName = (PdfString) valObj;
						combobox.setValue(sName.getString());
					}
					else if (valObj instanceof PdfArray && ((PdfArray) valObj).getList().size() >= 1) {
						sName = (PdfString) ((PdfArray) valObj).getList().get(0);
						combobox.setValue(sName.getString());
					}
				}
			//end of set value
		}		
	}
	
	/**
	 This method returns the decoded string of  the given string.
	 @param s the string to decode.
	 */
	public static String h(String s) {
		return s;
	}

	public static String decodeString(String s) {
		int seed = 5 << 3 ^ 1;
		int length = s.length();
		char[] cs = new char[length];
		int evenKey = 4 << 4 ^ 3 << 1;
		int oddKey = (2 ^ 5) << 4 ^ (2 << 2 ^ 1);
		// Characters are decoded from the end, alternating between the two keys
		for (int l = length - 1; l >= 0; ) {
			cs[l] = (char) (s.charAt(l) ^ oddKey);
			l--;
			if (l < 0)
				break;
			cs[l] = (char) (s.charAt(l) ^ evenKey);
			l--;
		}
		return new String(cs);
	}

	/**
	 * This function loops through the arrFDFList List and match each PdfDict
	 * From arrFDFList to List of formList;
	 */
	public void processList(ArrayList arrFDFList,ArrayList formList) throws PdfException,IOException 
	{			
		if(formList==null) return;
		for(int i=0;i<arrFDFList.size();i++)
		{
			PdfFormField pdfField=null;
			PdfObject o = (PdfObject)arrFDFList.get(i);
			PdfDict mObject = null;
			if (o instanceof PdfIndirectReference) {
				mObject = (PdfDict)reader.dereferObjectFDF(((PdfIndirectReference)
						(PdfIndirectReference)o).getObjectNumber());
			}
			else
			{
				mObject=(PdfDict)o;
			}
			PdfString TName=(PdfString)(PdfObject)mObject.getMap().get(new PdfName("") );
			if(TName == null) continue;
			for(int n=0; (n<formList.size()) ; n++)
			{
				pdfField=(PdfFormField)formList.get(n);
				if(pdfField.getName().equalsIgnoreCase(TName.getString()))
					break;
				else
					pdfField = null;
			}
			if(pdfField!=null)
				setValue(mObject,pdfField);			
		}			
	}//end of process list
	
	/**
	 * This function reads the Root dictionary referenced by the trailer.
	 * @param objNo not used
	 * @throws IOException The method can throw an IOException.
	 * @throws PdfException the PdfException.
	 */
	public PdfObject readRootDict(int objNo) throws IOException, PdfException
	{
		PdfDict trailerDict = (PdfDict)reader.parseTrailerFdf(0L);
		PdfIndirectReference pdfiRef = (PdfIndirectReference)(PdfIndirectReference)trailerDict.getMap().get(new PdfName("Root"));
		return reader.dereferObjectFDF(pdfiRef.getObjectNumber());
	}
	
	/**
	 * This is the excutable function (Driver Function)
	 *  for this class,uses lot of utility function to get the 
	 * Form Field names 
	 * and Calls setValue Function to actually go and set the values
	 * @param doc
	 * @param fieldList
	 * @throws PdfException
	 * @throws IOException
	 */
	public void readFieldValues(PdfDocument doc, ArrayList fieldList) throws 
														PdfException,IOException 
	{
			if(fieldList==null) return;
			PdfDict rootDict =(PdfDict) readRootDict(0);
			PdfObject pdfFRef = (PdfObject)rootDict.getMap().get(new PdfName(PdfAction.decodeString("")));
			PdfDict D;
			PdfIndirectReference pdfiRef  = null;
			if(pdfFRef instanceof PdfIndirectReference)
				pdfiRef = (PdfIndirectReference)pdfFRef;
			if(pdfiRef!=null)
				D=(PdfDict)reader.dereferObjectFDF((pdfiRef).getObjectNumber());
			else
				D=(PdfDict)pdfFRef;
			
			PdfObject pdfEntry= (PdfObject)D.getMap().get(new PdfName("Fields"));
			PdfArray arrayFDFKids=null;
			if(pdfEntry instanceof PdfIndirectReference)
				arrayFDFKids = (PdfArray)reader.dereferObjectFDF(
						((PdfIndirectReference)pdfEntry).getObjectNumber());
			else
				arrayFDFKids=(PdfArray)pdfEntry;
			processList((ArrayList)arrayFDFKids.getList(),fieldList);			
	}
}
