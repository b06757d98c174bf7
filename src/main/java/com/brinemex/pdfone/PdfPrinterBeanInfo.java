/*
 * Describes the bean properties of PdfPrinter to JavaBeans introspection: a descriptor with a
 * display name, sixteen property descriptors and an icon. getPropertyDescriptors builds fixed
 * choice arrays of integers and javax.print attribute constants, then attaches some of them to
 * their property descriptors as named attribute values. Every name, label and attribute key comes
 * from a decodeString call on PdfSignature or PdfCCITTDecodeFilter. All three getters rebuild
 * their objects on each call and share only the static beanClass.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

public class PdfPrinterBeanInfo extends SimpleBeanInfo{
	/**
	 * Resolved once during static initialization: beanClassCache is still null then, so both
	 * fields end up holding PdfPrinter.class.
	 */
	private static final Class beanClass = PdfPrinterBeanInfo.beanClassCache==null ? (PdfPrinterBeanInfo.beanClassCache=PdfPrinter.class): PdfPrinterBeanInfo.beanClassCache; 
    /**
     * Package-visible cache for the described bean class, written only by the beanClass
     * initializer above.
     */
    static Class beanClassCache;

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the original as its cause, so callers handle no checked exception.
     */
    static Class loadClass (String beanClassName) {
        try {
            return Class.forName(beanClassName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
	/**
	 * Returns a new descriptor on each call, naming PdfPrinter as the bean class and setting only
	 * its display name.
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(beanClass);
		bd.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
		return bd;
	}
	/**
	 * Each PropertyDescriptor constructor checks PdfPrinter for matching accessor methods and
	 * throws IntrospectionException if they are missing. That failure is rethrown as an Error that
	 * carries only the exception's text, so any mismatch between a property name and PdfPrinter's
	 * methods surfaces the first time introspection runs.
	 */
	public PropertyDescriptor[] getPropertyDescriptors(){
		try{
			// Every choice array is laid out in groups of three, with the actual value (an Integer
			// or an attribute constant) in the middle slot. Here there are two groups, for the
			// values 1 and 2.
			Object[] copiesChoices = new Object[]{PdfSignature.decodeString("") , new Integer(1), PdfCCITTDecodeFilter.decodeString(""),
								PdfSignature.decodeString("") , new Integer(2), PdfCCITTDecodeFilter.decodeString("")};
			// Three groups, for the values 0, 1 and 2. The first slot of the first group is a
			// literal empty string rather than a decodeString result.
			Object[] nupChoices = new Object[]{"" , new Integer(0), PdfSignature.decodeString(""), PdfCCITTDecodeFilter.decodeString(""),
								new Integer(1), PdfSignature.decodeString(""), PdfCCITTDecodeFilter.decodeString(""),
								new Integer(2), PdfSignature.decodeString("")};
			Object[] pageLayoutChoices = new Object[]{"" , new Integer(0), PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
												new Integer(1), PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
												new Integer(2), PdfCCITTDecodeFilter.decodeString("")};
			// Eighteen Finishings constants, one per group of three. Keeping this arrangement
			// matters when adding a constant: one missing string shifts every later value out of
			// its middle slot.
			Object[] finishingChoices = new Object[]{"",Finishings.NONE, PdfSignature.decodeString(""), PdfCCITTDecodeFilter.decodeString(""),
								Finishings.STAPLE, PdfSignature.decodeString(""), 
									"", Finishings.COVER, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.BIND, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.SADDLE_STITCH, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.EDGE_STITCH, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_TOP_LEFT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
							Finishings.STAPLE_BOTTOM_LEFT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_TOP_RIGHT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_BOTTOM_RIGHT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.EDGE_STITCH_LEFT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.EDGE_STITCH_TOP, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.EDGE_STITCH_RIGHT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.EDGE_STITCH_BOTTOM, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_DUAL_LEFT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_DUAL_TOP, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_DUAL_RIGHT, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
								Finishings.STAPLE_DUAL_BOTTOM, PdfCCITTDecodeFilter.decodeString("")};
			// Eight MediaTray constants, from TOP to SIDE, in groups of three.
			Object[] mediaTrayChoices = new Object[]{PdfSignature.decodeString(""), MediaTray.TOP, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.MIDDLE, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.BOTTOM, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.ENVELOPE, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.MANUAL, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.LARGE_CAPACITY, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.MAIN, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									MediaTray.SIDE, PdfCCITTDecodeFilter.decodeString("")};
			// Two SheetCollate values and five Sides values, each again in the middle of a group
			// of three.
			Object[] collateChoices = new Object[]{PdfSignature.decodeString(""), SheetCollate.UNCOLLATED, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									SheetCollate.COLLATED, PdfCCITTDecodeFilter.decodeString("")};
			Object[] sidesChoices = new Object[]{PdfSignature.decodeString(""), Sides.ONE_SIDED, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									Sides.TWO_SIDED_LONG_EDGE, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									Sides.TWO_SIDED_SHORT_EDGE, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									Sides.DUPLEX, PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""),
									Sides.TUMBLE, PdfCCITTDecodeFilter.decodeString("")};
			// Two-argument form: the accessor names are derived from the property name in the
			// usual JavaBeans way.
			PropertyDescriptor fY = new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fY.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			// Four-argument form: the read and write method names are given explicitly instead of
			// being derived, so they must match PdfPrinter's method names exactly.
			PropertyDescriptor fN = new PropertyDescriptor(PdfSignature.decodeString(""),beanClass,PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""));
			fN.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fS = new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fS.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fF = new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fF.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			// Only six of the sixteen descriptors receive a choice array through setValue:
			// finishings, copies, n-up, media tray, collation, sides and page layout.
			fF.setValue(PdfSignature.decodeString(""), finishingChoices);
			PropertyDescriptor fCS = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
			fCS.setDisplayName(PdfSignature.decodeString(""));
			fCS.setValue(PdfCCITTDecodeFilter.decodeString(""), copiesChoices);
			PropertyDescriptor fCC = new PropertyDescriptor(PdfSignature.decodeString(""),beanClass);
			fCC.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fNU = new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fNU.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			fNU.setValue(PdfSignature.decodeString(""), nupChoices);
			PropertyDescriptor fPP = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
			fPP.setDisplayName(PdfSignature.decodeString(""));
			PropertyDescriptor fPS = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
			fPS.setDisplayName(PdfSignature.decodeString(""));
			fPS.setValue(PdfCCITTDecodeFilter.decodeString(""), mediaTrayChoices);
			PropertyDescriptor fCL = new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fCL.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			fCL.setValue(PdfSignature.decodeString(""), collateChoices);
			PropertyDescriptor fCO= new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
			fCO.setDisplayName(PdfSignature.decodeString(""));
			fCO.setValue(PdfCCITTDecodeFilter.decodeString(""), sidesChoices);
			PropertyDescriptor fH = new PropertyDescriptor(PdfSignature.decodeString(""),beanClass,PdfCCITTDecodeFilter.decodeString(""), PdfSignature.decodeString(""));
			fH.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fRA= new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fRA.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fSC= new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fSC.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fFN= new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fFN.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			PropertyDescriptor fAA= new PropertyDescriptor(PdfSignature.decodeString(""), beanClass);
			fAA.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
			fAA.setValue(PdfSignature.decodeString(""), pageLayoutChoices);
			
	
			// The order of this array is the order in which introspection reports the properties.
			return new PropertyDescriptor[] {fY,fN,fS,fF,fCS,fCC,fNU,fPP,fPS,fCL,fCO,fH,fRA,fSC,fFN,fAA};
		}catch(java.beans.IntrospectionException e){
			// Wrapping in Error means callers need no checked exception, but the original stack
			// trace is not kept.
			throw new Error(e.toString());
		}
		
	}
		/**
		 * Ignores iconKind and always returns the same image. SimpleBeanInfo.loadImage resolves
		 * the resource name relative to this class and gives null if it cannot be loaded.
		 */
		public Image getIcon(int iconKind) {
		return loadImage(PdfCCITTDecodeFilter.decodeString(""));
	}

}
