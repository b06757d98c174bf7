/*
 * Holds a document catalog dictionary and its interactive-form dictionary, and rebuilds the
 * catalog's AcroForm entry before output. updateReferences first calls mergeForms. mergeForms
 * hands off to mergeAcroForms when other documents are queued in acroFormsToMerge. Otherwise it
 * combines the catalog's own form dictionary with the map returned by getAcroFormMap,
 * concatenating the field arrays and joining the font resource maps. updateReferences then
 * rewrites the indirect references of every non-null value in objectMap. write only serializes the
 * catalog dictionary, so the merge must run before writing for the new AcroForm entry to appear in
 * the output.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AcroFormHolder extends PdfObject
{
	/**
	 * Its values are passed to updateIndirectRefs by updateReferences; keys with a null value are
	 * skipped there.
	 */
	HashMap objectMap;
	/**
	 * acroFormDict is null when the catalog has no form dictionary; mergeForms and mergeAcroForms
	 * choose their branch on that.
	 */
	PdfDict catalogDict, acroFormDict;
	/**
	 * Filled from the Fields array the first time removeField runs, then reused so later removals
	 * act on the same list.
	 */
	List fieldRefs;
		
	/**
	 * Names mapped to PdfNull.DUMMY, so only the key set carries information.
	 */
	static HashMap reservedKeys;
	
	/**
	 * Cached by getText; once it is non-null, later calls return it without reading the form
	 * dictionary.
	 */
	String text;
	static
	{
		reservedKeys = new HashMap();
		reservedKeys.put("Pages", PdfNull.DUMMY);	
		reservedKeys.put("Outlines", PdfNull.DUMMY);
		reservedKeys.put("Type", PdfNull.DUMMY);
		reservedKeys.put("PageLayout", PdfNull.DUMMY);
		reservedKeys.put("PageMode", PdfNull.DUMMY);
		reservedKeys.put("AcroForm", PdfNull.DUMMY);		
	}
	
	/**
	 * Takes the catalog's object number, so this holder is written under the catalog's number.
	 */
	AcroFormHolder(PdfDict _catalogDict)
	{
		catalogDict= _catalogDict;
		setObjectNumber(catalogDict.getObjectNumber());
		
		objectMap= new HashMap();	
	}		
						
	/**
	 * Synchronized like getDict; replacing the catalog leaves acroFormDict untouched.
	 */
	synchronized void setDict(PdfDict _catalogDict)
	{
		catalogDict= _catalogDict;
	}		
	
	/**
	 * With a form dictionary, the entry under this key is resolved and cast to PdfString, so any
	 * other type throws; if the entry is missing, text stays null and the next call tries again.
	 * With no form dictionary, "" is cached.
	 */
	String getText(PdfStdDocument doc) throws IOException, PdfException
	{
		if(text != null)
			return text;
		
		if(acroFormDict != null)
		{		
			PdfName key= new PdfName("");
			PdfObject temp= doc.reader.resolve( acroFormDict.getValue(key) );
			if(temp != null)
				text= ((PdfString)temp).getString();						
		}
		else
			text= "";
			
		return text;		
	}	
	
	synchronized PdfDict getDict()
	{
		return catalogDict;
	}
	
	/**
	 * Only the queued-merge path runs when acroFormsToMerge is non-null; the later branches cover
	 * a supplied map, an existing form, or both.
	 */
	void mergeForms(PdfStdDocument doc) throws IOException, PdfException
	{
		HashMap forms= doc.getAcroFormMap();
		
		//// start merge acroforms
		if(doc.acroFormsToMerge != null)
		{
			mergeAcroForms(doc, forms);
			return;
		}
		//// end merge acroforms
		
		
		if(forms == null)
		{
			// With no supplied map, the existing form dictionary is kept and only its references
			// are rewritten for output.
			if(acroFormDict != null)
			{
				doc.updateIndirectRefs(doc, acroFormDict, true);
				catalogDict.entries.put(new PdfName("AcroForm"), acroFormDict);
			}
			return;
		}
		// With no existing form, the supplied map becomes the AcroForm dictionary as it stands.
		if(acroFormDict == null)
		{
			catalogDict.entries.put(new PdfName("AcroForm"), new PdfDict(forms));
			return;
		}
		
		// temp collects the merged entries, which replace the catalog's AcroForm entry at the end.
		HashMap temp= new HashMap();
		PdfName key= new PdfName("Fields");
		PdfArray value1= (PdfArray)doc.reader.resolve( acroFormDict.getValue(key) );
		doc.updateIndirectRefs(doc, value1, true);
		// Existing fields come first and supplied ones follow, so 3 existing and 2 supplied give 5
		// entries. The supplied map must hold a Fields array, or the cast and the call on it fail.
		List fieldsList= (value1 == null)? new ArrayList(): value1.getList();
		fieldsList.addAll( ((PdfArray)forms.get(key)).getList() );
		temp.put(key, new PdfArray(fieldsList));
					
		key= new PdfName("");
		PdfName key1= new PdfName("Font");	
		PdfDict _value= (PdfDict)doc.reader.resolve(acroFormDict.getValue(key));
		PdfObject fontsMapPDN= null;
		Map fontsMap= null;
		
		Map acroformDictMap= null;
		// The empty branch leaves fontsMap null when there is no such entry or it has no Font key;
		// a fresh map is created below.
		if(_value == null || (fontsMapPDN= (PdfObject) (acroformDictMap= _value.getMap()).get(key1)) == null)
		{
		}
		else
		{
			PdfDict fontsDict= (PdfDict) doc.reader.resolve(fontsMapPDN);
			Map fontEntries= fontsDict.entries;
			// Replaces the Font value, which may be an indirect reference, with a dictionary built
			// over the resolved entries, so the read just below gets a dictionary without
			// resolving again.
			_value.entries.put(key1, new PdfDict(fontEntries));
			doc.updateIndirectRefs(doc, _value, true);
			fontsMap= ((PdfDict)acroformDictMap.get(key1)).entries;		
		}//// end else
		if(fontsMap == null)
			fontsMap= new HashMap();
		Map fontsMap1= ((PdfDict)forms.get(key)).getMap();
		// Supplied fonts are added after existing ones, so on a shared resource name the supplied
		// font wins: {F1:a,F2:b} plus {F2:c} gives {F1:a,F2:c}.
		fontsMap.putAll( ((PdfDict)fontsMap1.get(key1)).entries );
		if(acroformDictMap == null)
			acroformDictMap= new HashMap();
		acroformDictMap.put(key1, new PdfDict(fontsMap));
		temp.put(key, new PdfDict(acroformDictMap));
		
		// NeedAppearances is taken only from the supplied map and is left out when that map lacks
		// it.
		key= new PdfName("NeedAppearances");
		PdfObject _value1= (PdfObject)forms.get(key);
		if( _value1 != null)
			temp.put(key, _value1);			
		
		key= new PdfName("");
		// Copied from the supplied map without resolving, and put even when the value is null.
		temp.put(key, forms.get(key));
		
		// The following entries come only from the existing form dictionary; each is resolved, its
		// references are rewritten, and it is added only if present.
		key= new PdfName("");
		PdfObject tempObject= doc.reader.resolve(acroFormDict.getValue(key));
		doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject != null)
			temp.put(key, tempObject);
		
		key= new PdfName(decodeText(""));
		tempObject= doc.reader.resolve(acroFormDict.getValue(key));
		doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject != null)
			temp.put(key, tempObject);
		
		key= new PdfName(PdfPrinter.decodeText(""));
		tempObject= doc.reader.resolve(acroFormDict.getValue(key));
		doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject != null)
			temp.put(key, tempObject);
					
		key= new PdfName(decodeText(""));
		tempObject= doc.reader.resolve(acroFormDict.getValue(key));
		doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject != null)
			temp.put(key, tempObject);		
		
		catalogDict.entries.put(new PdfName("AcroForm"), new PdfDict(temp));					
	}
	
	/**
	 * Does nothing when there is no form dictionary. Otherwise it removes the first element of the
	 * cached Fields list that equals a reference with the given numbers, and leaves the list
	 * unchanged when none matches. The Fields array must exist the first time this runs.
	 */
	void removeField(int objNum, int gen, PdfStdDocument doc) throws IOException, PdfException
	{
		if(acroFormDict != null)
		{
			if(fieldRefs == null)
			{
				PdfName fieldsKey= new PdfName("Fields");
				PdfArray fieldsVal= (PdfArray)doc.reader.resolve(acroFormDict.getValue(fieldsKey));
				fieldRefs= fieldsVal.getList();
			}
			fieldRefs.remove(new PdfIndirectReference(objNum, gen));
		}	
	}
	
	/**
	 * Adds catalog's AcroForm dictionary to the new PDF document being created
	 */
	private void mergeAcroForms(PdfStdDocument doc, HashMap forms) throws IOException, PdfException
	{
		// Sources are this document's form dictionary, the supplied map, and each queued document,
		// in that order.
		ArrayList acroFormsToMerge= doc.acroFormsToMerge;
		
		// With a single queued document and nothing local, that document's form entries go into a
		// new dictionary whose references are rewritten relative to it; that document must have a
		// form dictionary.
		if(forms == null && acroFormDict == null && acroFormsToMerge.size() == 1)
		{
			PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(0);	
			PdfDict dict= new PdfDict( new HashMap (mergeDoc.catalog.acroFormDict.entries) );
			
			doc.updateIndirectRefs(mergeDoc, dict, true);			
			catalogDict.entries.put(new PdfName("AcroForm"), dict);
			doc.acroFormsToMerge.clear();
			doc.acroFormsToMerge= null;
			return;
		}
				
		HashMap temp= new HashMap();
		PdfArray fieldsVal= null;
		PdfObject tempObject;
		List fieldsList;
		PdfName key= new PdfName("Fields");
		
		// Fields order is existing, then supplied, then each queued document in queue order;
		// documents without a form or without Fields are skipped.
		if(acroFormDict != null)
			doc.updateIndirectRefs( doc,  fieldsVal= (PdfArray) doc.reader.resolve(acroFormDict.getValue( key )), true );
		fieldsList= (fieldsVal == null)? new ArrayList(): fieldsVal.getList();
		if(forms != null)
		{
			fieldsList.addAll( ((PdfArray)forms.get(key)).getList() );
		}
		
		int numDocsToBeMerged= acroFormsToMerge.size();
		
		for(int i= 0; i < numDocsToBeMerged; i++)
		{
			PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(i);
			
			if( mergeDoc.catalog.acroFormDict == null || ( tempObject= mergeDoc.reader.resolve( mergeDoc.catalog.acroFormDict.getValue( key ) ) ) == null )
				continue;
			
			// A new array over the queued document's list is built before its references are
			// rewritten relative to that document.
			PdfArray dupFieldsVal= new PdfArray ( ((PdfArray)tempObject).getList() );
			
			doc.updateIndirectRefs(mergeDoc, dupFieldsVal, true);			
			fieldsList.addAll(dupFieldsVal.getList());
		}
		temp.put(key, new PdfArray(fieldsList));
				
		key= new PdfName("");
		PdfName fontKey= new PdfName("Font");
		Map fontsDictMap= null;
		PdfDict fontsDict= null;
		Map fontsMap= null;
		PdfObject fontPDO= null;
		if(acroFormDict != null && (fontsDict= (PdfDict)doc.reader.resolve(acroFormDict.getValue(key))) != null && (fontPDO= (PdfObject) (fontsDictMap= fontsDict.getMap()).get(fontKey)) != null)
		{
			Map fontEntries= ((PdfDict) doc.reader.resolve(fontPDO)).entries;
			fontsDict.entries.put(fontKey, new PdfDict(fontEntries));
			doc.updateIndirectRefs(doc, fontsDict, true);
			fontsMap= ((PdfDict)fontsDictMap.get(fontKey)).entries;
		}//// end if
		// Font precedence rises in each step: existing, then supplied, then queued documents, a
		// later queued document winning on a shared name.
		if(forms != null)
		{
			PdfDict fontsDictForms= (PdfDict)((PdfDict)forms.get(key)).getMap().get(fontKey);
			Map fontsMapForms= fontsDictForms.entries;
			if(fontsMap == null)
				fontsMap= new HashMap();
			fontsMap.putAll(fontsMapForms);			
		}
		if(fontsMap == null)
			fontsMap= new HashMap();
				
		for(int i= 0; i < numDocsToBeMerged; i++)
		{
				PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(i);
				
				if( mergeDoc.catalog.acroFormDict == null || ( fontsDict= (PdfDict)mergeDoc.reader.resolve(mergeDoc.catalog.acroFormDict.getValue(key)) ) == null || ( fontPDO= (PdfObject) fontsDict.getMap().get(fontKey) ) == null )
					continue;
				
				PdfDict _dict= (PdfDict)mergeDoc.reader.resolve(fontPDO);								
				PdfDict dupFontsDict= new PdfDict( _dict.entries );				
				doc.updateIndirectRefs(mergeDoc, dupFontsDict, true);				
				fontsMap.putAll(dupFontsDict.entries);
		}
		// Both branches store the merged font map under Font; the first one also creates the map
		// when no existing form supplied it.
		if(fontsDictMap == null)
		{
			fontsDictMap= new HashMap();
			fontsDictMap.put(fontKey, new PdfDict(fontsMap));
		}
		else
			fontsDictMap.put(fontKey, new PdfDict(fontsMap));
		temp.put(key, new PdfDict(fontsDictMap));
		
		//// NeedAppearances is taken from the first source that has it
		PdfObject _value1= null;
		key= new PdfName("NeedAppearances");
		if(forms != null)
			_value1= (PdfObject)forms.get(key);
		if(_value1 == null && acroFormDict != null)
			_value1= acroFormDict.getValue(key);
		// The last fallback reads the first queued document's form dictionary, so reaching it
		// requires that document to have one.
		if(_value1 == null)
			_value1= ((PdfDocument)acroFormsToMerge.get(0)).catalog.acroFormDict.getValue(key);
		if( _value1 != null)
			temp.put(key, _value1);
		
		key= new PdfName("");
		// Takes the value from the first source that exists (supplied map, then existing form,
		// then first queued document), even when that source's value is null.
		PdfObject acroformKey= (forms != null)? (PdfObject)forms.get(key): (acroFormDict != null)? acroFormDict.getValue(key): ((PdfDocument)acroFormsToMerge.get(0)).catalog.acroFormDict.getValue(key);
		if( acroformKey != null)
			temp.put(key, acroformKey);
		
		// This and the next three entries prefer the existing form dictionary and fall back to the
		// first queued document; references are rewritten relative to whichever source supplied
		// the value.
		key= new PdfName("");
		tempObject= (acroFormDict != null)? doc.reader.resolve(acroFormDict.getValue(key)): null;
		if(acroFormDict != null)
			doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject == null)
		{
			PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(0);
			tempObject= mergeDoc.reader.resolve(mergeDoc.catalog.acroFormDict.getValue(key));
			doc.updateIndirectRefs(mergeDoc, tempObject, true);
		}
		if(tempObject != null)
			temp.put(key, tempObject);
		
		key= new PdfName(PdfPrinter.decodeText(""));
			tempObject= (acroFormDict != null)? doc.reader.resolve(acroFormDict.getValue(key)): null;
			if(acroFormDict != null)
				doc.updateIndirectRefs(doc, tempObject, true);
			if(tempObject == null)
			{
				PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(0);
				tempObject= mergeDoc.reader.resolve(mergeDoc.catalog.acroFormDict.getValue(key));
				doc.updateIndirectRefs(mergeDoc, tempObject, true);
			}					
			if(tempObject != null)
				temp.put(key, tempObject);
			
			
		key= new PdfName(decodeText(""));
		tempObject= (acroFormDict != null)? doc.reader.resolve(acroFormDict.getValue(key)): null;
		if(acroFormDict != null)
			doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject == null)
		{
			PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(0);
			tempObject= mergeDoc.reader.resolve(mergeDoc.catalog.acroFormDict.getValue(key));
			doc.updateIndirectRefs(mergeDoc, tempObject, true);
		}					
		if(tempObject != null)
			temp.put(key, tempObject);
			
		key= new PdfName(PdfPrinter.decodeText(""));
		tempObject= (acroFormDict != null)? doc.reader.resolve(acroFormDict.getValue(key)): null;
		if(acroFormDict != null)
			doc.updateIndirectRefs(doc, tempObject, true);
		if(tempObject == null)
		{
			PdfDocument mergeDoc= (PdfDocument)acroFormsToMerge.get(0);
			tempObject= mergeDoc.reader.resolve(mergeDoc.catalog.acroFormDict.getValue(key));
			doc.updateIndirectRefs(mergeDoc, tempObject, true);
		}					
		if(tempObject != null)
			temp.put(key, tempObject);			
				
		// Clearing and nulling the queue keeps a later mergeForms call from merging the same
		// documents again.
		catalogDict.entries.put(new PdfName("AcroForm"), new PdfDict(temp));
		doc.acroFormsToMerge.clear();
		doc.acroFormsToMerge= null;		
	}
	
	/**
	 * The merge runs first so the rebuilt AcroForm is in the catalog before objectMap values are
	 * rewritten.
	 */
	void updateReferences(PdfStdDocument doc) throws IOException, PdfException
	{
		mergeForms(doc);
		if(! objectMap.isEmpty() )			
		{			
			Iterator keys= objectMap.keySet().iterator();
			while(keys.hasNext())
			{				
				PdfObject key= (PdfObject)keys.next();
				PdfObject pdo= (PdfObject)objectMap.get(key);
				if(pdo == null)
					continue;
				doc.updateIndirectRefs(doc, pdo, true);
			}//// end while
		}
	}
	
	protected int write(PdfWriter pdfWriter) throws IOException
	{
		return catalogDict.write(pdfWriter);
	}	

	/**
	 * Returns its argument unchanged.
	 */
	static String decodeText(String s)
	{
		return s;
	}

}//// end class
